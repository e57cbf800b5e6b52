/*
 * Plain holder for one cache definition: a group name and an expiry in seconds, set either through
 * the two-argument constructor or the setters.
 */
package cn.selrevan.ams.support.config.pojo;

public class AmsCache {

    /**
     * 缓存组名
     */
    private String name;

    /**
     * 内容失效时间
     */
    private Integer expirationTimeOfSeconds;

    public AmsCache() {
    }

    /**
     * Stores both values as given, with no checks; either may be null.
     */
    public AmsCache(String name, Integer expirationTimeOfSeconds) {
        this.name = name;
        this.expirationTimeOfSeconds = expirationTimeOfSeconds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getExpirationTimeOfSeconds() {
        return expirationTimeOfSeconds;
    }

    public void setExpirationTimeOfSeconds(Integer expirationTimeOfSeconds) {
        this.expirationTimeOfSeconds = expirationTimeOfSeconds;
    }
}
