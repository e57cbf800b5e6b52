/*
 * Paged query object for cache monitoring, extending PageQuery. It carries the cache name, key,
 * value type and value as plain strings.
 */
package cn.selrevan.ams.pojo.dto;

import cn.selrevan.ams.pojo.dto.standard.PageQuery;

/**
 * Query缓存监控DTO对象
 */
public class CacheMonitorDTO extends PageQuery {

	private static final long serialVersionUID = 1L;

	private String cacheName;
	private String cacheKey;
	/**
	 * The type name is kept as free text; nothing ties it to the content of cacheValue.
	 */
	private String cacheValType;
	private String cacheValue;

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getCacheValue() {
		return cacheValue;
	}

	public void setCacheValue(String cacheValue) {
		this.cacheValue = cacheValue;
	}

	public void setCacheValType(String cacheValType) {
		this.cacheValType = cacheValType;
	}
	public String getCacheValType() {
		return cacheValType;
	}

	/**
	 * Prints only the four fields declared here; nothing inherited from PageQuery appears in the
	 * output.
	 */
	@Override
	public String toString() {
		return "CacheMonitorDTO{" +
				"cacheName='" + cacheName + '\'' +
				", cacheKey='" + cacheKey + '\'' +
				", cacheValType='" + cacheValType + '\'' +
				", cacheValue='" + cacheValue + '\'' +
				'}';
	}
}
