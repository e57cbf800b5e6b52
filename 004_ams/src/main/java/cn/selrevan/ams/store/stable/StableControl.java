/*
 * Guards one trade with two limits read from a SysTradeConsole record: a concurrency counter and a
 * Guava token-bucket rate limiter. setSysServerConsole must be called before synInstance, which
 * builds both limits from the record's maximum-execution and maximum-rate values and logs the
 * settings. For each request a caller checks tryAcquireRate and tryAcquireConc, and calls release
 * to give back the concurrency slot.
 */
package cn.selrevan.ams.store.stable;

import cn.selrevan.ams.repository.entity.SysTradeConsole;
import cn.selrevan.ams.support.exception.ExceptionUtil;

import com.google.common.util.concurrent.RateLimiter;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StableControl {
	private static final Logger logger = LoggerFactory.getLogger(StableControl.class);
	
	private String tradeCode;
	private SysTradeConsole sysServerConsole;
	/**
	 * Rejects rates below one through ExceptionUtil; a null maximum fails on unboxing.
	 */
	private RateLimiter rateLimiter;
	private AtomicLong atomicLong;
	private Integer permitsConNumber;

	public StableControl synInstance(){
		this.createConc(sysServerConsole.getMaxExec());    
		this.createRate(sysServerConsole.getMaxRate());      
		logger.info("交易控制信息: " +
				"交易代码[{}],交易名称[{}],最大并发[{}],最大流量[{}],交易状态[{}]", 
				new Object[]{this.sysServerConsole.getTradeCode(),
				this.sysServerConsole.getTradeName(),
				this.sysServerConsole.getMaxExec(),
				this.sysServerConsole.getMaxRate(),
				this.sysServerConsole.getTradeStatus()
				});
		return this;
	}
	
	public StableControl createConc(Integer permitsConNumber){
		// Replaces the counter, so any in-flight count is reset to zero.
		atomicLong          = new AtomicLong();                 //客户端并发控制
		this.permitsConNumber = permitsConNumber;  //最大并发管理数
		return this;
	}
	
	public StableControl createRate(Integer permitsPerSecond){
		if(permitsPerSecond < 1){
			ExceptionUtil.throwAppException("流量速率必须大于零");
		}
		// Uses Guava's smooth bursty limiter; setRate later changes the rate without rebuilding
		// it.
		rateLimiter       = RateLimiter.create(permitsPerSecond);       //新建一个每秒支持permitsPerSecond的流量的查询实例
		return this;
	}
	
	//更新参数
	public void setRate(Integer permitsPerSecond){
		rateLimiter.setRate(permitsPerSecond);
	}
	
	public void setConc(Integer permitsConNumber){
		
	}

	public void setSysServerConsole(SysTradeConsole sysServerConsole) {
		this.sysServerConsole = sysServerConsole;
	}

	public SysTradeConsole getSysServerConsole() {
		return sysServerConsole;
	}
	
	public void tryAcquireRate(){
		// The no-argument tryAcquire returns at once instead of waiting for a token.
		if (rateLimiter.tryAcquire()) {
			logger.debug("获取令牌成功");
		}else{
			logger.debug("获取令牌失败");
			ExceptionUtil.throwAppException("超最大流量["+rateLimiter.getRate()+"]限制");
		}
	}
	
	public void tryAcquireConc(){
		// The increment happens before the comparison, so every call raises the count by one
		// whether or not it throws; release is the only decrement.
		if(atomicLong.incrementAndGet() > permitsConNumber){
			ExceptionUtil.throwAppException("超最大并发["+permitsConNumber+"]限制  ");
		}
	}

	public void release() {
		atomicLong.decrementAndGet();
	}

	public Integer getCurrExec() {
		// Reports the live counter, including calls that went over the limit.
		return atomicLong.intValue();
	}

	public Double getCurrRate() {
		// Returns the configured permits per second, not a measured throughput.
		return rateLimiter.getRate();
	}

	public void setTradeCode(String tradeCode) {
		this.tradeCode = tradeCode;
	}

	public String getTradeCode() {
		return tradeCode;
	}
	
}
