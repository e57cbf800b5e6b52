/*
 * Hands out padded sequence strings whose numbers come from blocks reserved in the SYS_SEQ_CONTROL
 * table, and also reads Oracle sequences directly. genSeqStr calls genSeqSyn, which serves numbers
 * from a per-name SeqControl in seqValMap. When that block is used up, genSeqSyn calls
 * genControlForDb, which locks the row, reads its settings and advances VALUE_CURR by the cache
 * size in its own transaction. Each name has one SeqControl, created once and then used as the
 * lock, so numbers for one name are served one at a time within this instance.
 */
package cn.selrevan.ams.support.comm;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.util.AmsDateUtils;
import cn.selrevan.ams.util.AmsStringUtils;
import cn.selrevan.ams.util.SysInfoUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 序列生成器
 * 序列耗尽后重新从最小值开始, 并保证不重复
 *
 */
@Service
public class SequenceService {
	private static final Logger logger = LoggerFactory.getLogger(SequenceService.class);
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	@Autowired
	private PlatformTransactionManager transactionManager;

	//static单例获取
	public static final SequenceService getInstance() {
		return AppContext.getBean(SequenceService.class);
	}

	/**
	 * One control per sequence name, created on first use and never removed.
	 */
	private Map<String,SeqControl> seqValMap = new ConcurrentHashMap<>();
	
	/***
	 * 生成传入编号序列
	 * @param valueNo    : 序列名
	 * @return           : 传入编号序列
	 */
	public static String genSeq(String valueNo) {
		// With only a name, the prefix is empty and the length 0, so a row created for it gets
		// length 12.
		return getInstance().genSeqStr(getInstance().new GenSeqRuleDTO(valueNo));
	}

	public static String genSeq(String valueNo, String valueIndex, Integer valueLength) {
		return getInstance().genSeqStr(getInstance().new GenSeqRuleDTO(valueNo, valueIndex, valueLength));
	}

	//生成esb消息序列号
	public static String getEsbSeq(){
		// Prefixed with the system id and padded to 12 characters in total.
		return genSeq("ESBREQSEQ", SysInfoUtils.getSysId(), 12);
	}
	
	//生成全局ID，用于外系统数据贯标
	public static String getGlobalSeq() {
		// Drops the first three characters of the ESB sequence and wraps the rest with the system
		// id, the value of getCurrentDate6 and fixed zero fills.
		return "G"+SysInfoUtils.getSysId()+AmsDateUtils.getCurrentDate6()+"000"+getEsbSeq().substring(3)+"00";
	}

	//生成序列号
	public String genSeqStr(GenSeqRuleDTO genSeqRuleDTO) {
		long currSeqNum = genSeqSyn(genSeqRuleDTO);
		
		SeqControl sc = seqValMap.get(genSeqRuleDTO.valueNo);
		// Prefix and length come from the table row read at the last refill, not from the DTO.
		// Example: prefix AB, length 12 and number 57 give AB plus 57 padded to 10 digits,
		// AB0000000057.
		if(null == sc.valueIndex) {
			sc.valueIndex = "";
		}
		int length = sc.valueLength-sc.valueIndex.length();
		return sc.valueIndex+AmsStringUtils.leftPad(String.valueOf(currSeqNum), length, '0');
	}
	
	
	/**
	 * 获取Oracle数据库提供的序列号, 可替代其他方式. 主要用于与Ams字段有关联的场景
	 * @param sequenceName 数据库序列名
	 * @return 序列的下一个值
	 */
	public static Long getSequenceByOracle(String sequenceName) {
		return getInstance().genOracleSequence(sequenceName, 1).get(0);
	}
	public static List<Long> getSequenceByOracle(String sequenceName, Integer count) {
		return getInstance().genOracleSequence(sequenceName, count);
	}
	private List<Long> genOracleSequence(String sequenceName, Integer count) {
		// connect by rownum yields count rows, each with its own NEXTVAL, so the list holds count
		// values.
		String sql = "select " + sequenceName + ".NEXTVAL from dual connect by rownum <= " + count;
		return jdbcTemplate.queryForList(sql, Long.class);
	}
	
	//从本地缓存获取序列号，一次同步，多次返回
	private long genSeqSyn(GenSeqRuleDTO genSeqRuleDTO) {
		SeqControl objLocker = seqValMap.get(genSeqRuleDTO.valueNo);
		//以下是获取锁对象的方法
		if(null == objLocker) {
			synchronized (seqValMap) {
				objLocker = seqValMap.get(genSeqRuleDTO.valueNo);
				if(null == objLocker) {
					objLocker = new SeqControl();
					seqValMap.put(genSeqRuleDTO.valueNo,objLocker);
				}
			}
		}
		
		synchronized (objLocker) {
			//加锁完成之后重新获取数据
			SeqControl sc = seqValMap.get(genSeqRuleDTO.valueNo);
			//内存散装了,需要刷新
			if (sc.freeSize <= 0 || sc.currSeq >= sc.maxValue) {
				//加锁区
				sc = genControlForDb(sc,genSeqRuleDTO);
				// A new control starts with freeSize 0, so its first use refills; reaching
				// maxValue also forces a refill. After a refill the first number of the block is
				// returned: with VALUE_CURR 1 and cache 1000 this call returns 1, the next 999
				// calls return 2 to 1000, and the row now holds 1001.
				sc.freeSize = sc.cacheSize - 1;
			} else {
				sc.freeSize -= 1;
				sc.currSeq += 1;
 			}
			return sc.currSeq;
		}
	}

	/**
	 * 从数据库中获取下一段seq片段并更新,如果不存在根据基础参数创建sequence control
	 * @param sc             ：本地序列控制状态
	 * @param genSeqRuleDTO  ：生成序号的规则
	 * @return
	 */
	private SeqControl genControlForDb(SeqControl sc,GenSeqRuleDTO genSeqRuleDTO) {
		// 开启事务
		TransactionStatus status = beginTransaction();
		try {
			// FOR UPDATE 请求行锁
			List<Map<String,Object>> seqMapList = jdbcTemplate.queryForList("SELECT VALUE_NO,VALUE_INDEX,VALUE_LENGTH,VALUE_CURR,MAX_VALUE,MIN_VALUE,CACHE_SIZE FROM SYS_SEQ_CONTROL WHERE VALUE_NO = ? FOR UPDATE ", genSeqRuleDTO.valueNo);
			// A missing row is inserted with current value 1, range 1 to 999999999 and cache 1000,
			// then committed. It is read again by a recursive call that opens its own transaction.
			if (null == seqMapList || seqMapList.size() != 1) {
				logger.warn("序号生成器" + genSeqRuleDTO.valueNo + "不存在, 自动创建序列");
				String index = (null != genSeqRuleDTO.valueIndex)?genSeqRuleDTO.valueIndex:"";
				int length = (null != genSeqRuleDTO.valueLength && genSeqRuleDTO.valueLength>0)?genSeqRuleDTO.valueLength:12;

				String insertSql = "insert into SYS_SEQ_CONTROL (VALUE_NO, VALUE_INDEX, VALUE_LENGTH, VALUE_CURR, MAX_VALUE, MIN_VALUE, CACHE_SIZE)values (?, ?, " + length + ", 1, 999999999, 1, 1000)";
				jdbcTemplate.update(insertSql, genSeqRuleDTO.valueNo, index);
				transactionManager.commit(status);
				return genControlForDb(sc,genSeqRuleDTO);
			}
		
			Map<String,Object> seqMap = seqMapList.get(0);
			// 序列当前值
			sc.currSeq = new BigDecimal(seqMap.get("VALUE_CURR").toString()).longValue();
			// 序列索引
			sc.valueIndex = (String) seqMap.get("VALUE_INDEX");
			// 序号长度(数字部分)
			sc.valueLength = new BigDecimal(seqMap.get("VALUE_LENGTH").toString()).intValue();
			//缓存长度
			sc.cacheSize = new BigDecimal(seqMap.get("CACHE_SIZE").toString()).intValue();
			// 最大值
			long maxSeq = new BigDecimal(seqMap.get("MAX_VALUE").toString()).longValue();
			sc.maxValue = maxSeq;

			//处理到最大值重新从最小值开始计数
			long dbcurrSeq = sc.currSeq + sc.cacheSize;
			// The row is moved past the block just taken; if that passes MAX_VALUE it restarts at
			// MIN_VALUE. Example: current 999999500, cache 1000 and max 999999999 set the row to
			// the minimum, while this instance still serves from 999999500 up to the maximum.
			if(dbcurrSeq > maxSeq) {
				dbcurrSeq = new BigDecimal(seqMap.get("MIN_VALUE").toString()).longValue();
			}
		
			// 更新已分配的最大值
			jdbcTemplate.update("UPDATE SYS_SEQ_CONTROL SET VALUE_CURR = " + dbcurrSeq + " WHERE VALUE_NO = ?", genSeqRuleDTO.valueNo);
			transactionManager.commit(status);
			return sc;
		} finally {
			// 出错未提交时回滚, 释放行锁和连接并恢复外层事务
			if (!status.isCompleted()) {
				transactionManager.rollback(status);
			}
		}
	}
	
	// 开启事务
	private TransactionStatus beginTransaction() {
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		// REQUIRES_NEW suspends any caller transaction, so the row lock is released and the
		// reserved block stays committed whatever the caller does later.
		def.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRES_NEW);
		return transactionManager.getTransaction(def);
	}
	
	//序列当前控制状态
	private class SeqControl{
		/**
		 * currSeq is the last number served and freeSize counts the numbers left in the block;
		 * genSeqSyn changes them only while holding this control's lock.
		 */
		private int  cacheSize = 1;//缓存数量,一次性请求并锁住的数量
		private int  freeSize = 0;//剩余数量
		private long currSeq = 0;//本地序列值
		private long maxValue = 0;//本地序列最大值

		private String valueIndex;
		private int valueLength;
	}
	
	//生成序号的规则
	private class GenSeqRuleDTO {
		private String valueNo;
		/**
		 * The prefix and length here are used only when the table row has to be created.
		 */
		private String valueIndex = "";
		private Integer valueLength = 0;
		
		GenSeqRuleDTO(String valueNo){
			this.valueNo = valueNo;
		}
		
		GenSeqRuleDTO(String valueNo, String valueIndex, Integer valueLength){
			this.valueNo = valueNo;
			this.valueIndex = valueIndex;
			this.valueLength = valueLength;
		}
	}
}
