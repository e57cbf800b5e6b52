package cn.selrevan.ams.service;

import cn.selrevan.ams.assembler.DataDicConvertor;
import cn.selrevan.ams.pojo.bo.DataDicConfig;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.dao.mapper.CommDataDicMapper;
import cn.selrevan.ams.repository.entity.CommDataDic;
import cn.selrevan.ams.repository.entity.CommDataDicExample;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.util.AmsAssert;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Service;

/**
 * 数据字典服务：将枚举字典(@DataDic)与字典表(comm_data_dic)中的字典加载到缓存
 */
@Service
public class DataDicService {
	private static final Logger logger = LoggerFactory.getLogger(DataDicService.class);

	/**
	 * 字典缓存名称及键前缀，缓存值为该分组的字典项列表
	 */
	private static final String DATADIC_CACHE = "UserStaticCache";
	private static final String DATADIC_CACHE_KEY_PREFIX = "DATADIC_";

	@Autowired
	private CommDataDicMapper commDataDicMapper;

	@Autowired
	private DataDicConvertor dataDicConvertor;

	@Autowired
	private CacheManager cacheManager;

	/**
	 * 初始化全部数据字典
	 */
	public void init() {
		Map<String, List<CommDataDic>> dataDics = loadDataDic(null);
		dataDics.forEach(this::putCache);
		logger.info("数据字典加载完成，共[" + dataDics.size() + "]个分组");
	}

	/**
	 * 按字典分组重新加载数据字典(如用户新增后刷新"USER"字典)
	 *
	 * @param dataType 字典分组
	 */
	public void reloadDataDicByType(String dataType) {
		AmsAssert.notNull(dataType, "字典分组不能为空");
		List<CommDataDic> dataDics = loadDataDic(dataType).get(dataType);
		putCache(dataType, null == dataDics ? new ArrayList<>() : dataDics);
	}

	/**
	 * 读取字典项并按分组归类；dataType为空时读取全部分组
	 * <p>
	 * Enum entries come first. A table row with attribute "02" is an external dictionary: its
	 * data_sql is run and each returned row (data_no, data_name) becomes an entry of that group.
	 */
	private Map<String, List<CommDataDic>> loadDataDic(String dataType) {
		Map<String, List<CommDataDic>> dataDics = new LinkedHashMap<>();

		// 枚举字典
		for (Map.Entry<String, List<DataDicConfig>> entry : AmsConfigUtil.getAmsDataDic().entrySet()) {
			if (null != dataType && !dataType.equals(entry.getKey())) {
				continue;
			}
			for (DataDicConfig config : entry.getValue()) {
				add(dataDics, dataDicConvertor.dtoToEntity(config));
			}
		}

		// 字典表中的字典
		for (CommDataDic dataDic : commDataDicMapper.selectByExample(new CommDataDicExample())) {
			if (null != dataType && !dataType.equals(dataDic.getDataType())) {
				continue;
			}
			if (SysBaseDefine.DATADIC_TYPE_EXTER_02.equals(dataDic.getDataAttr())) {
				AmsAssert.notNull(dataDic.getDataSql(), "外部字典[" + dataDic.getDataType() + "]的查询SQL不能为空");
				for (CommDataDic exterDic : commDataDicMapper.selectBySql(dataDic.getDataSql(), dataDic)) {
					exterDic.setDataType(dataDic.getDataType());
					exterDic.setDataTypeName(dataDic.getDataTypeName());
					exterDic.setDataAttr(SysBaseDefine.DATADIC_TYPE_EXTER_02);
					add(dataDics, exterDic);
				}
			} else {
				add(dataDics, dataDic);
			}
		}
		return dataDics;
	}

	private void add(Map<String, List<CommDataDic>> dataDics, CommDataDic dataDic) {
		dataDics.computeIfAbsent(dataDic.getDataType(), key -> new ArrayList<>()).add(dataDic);
	}

	private void putCache(String dataType, List<CommDataDic> dataDics) {
		Cache cache = cacheManager.getCache(DATADIC_CACHE);
		AmsAssert.notNull(cache, "缓存[" + DATADIC_CACHE + "]不存在");
		cache.put(DATADIC_CACHE_KEY_PREFIX + dataType, new ArrayList<>(dataDics));
	}
}
