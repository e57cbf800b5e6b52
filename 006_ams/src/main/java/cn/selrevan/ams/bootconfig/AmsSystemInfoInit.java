/*
 * Loads global data when the application starts: first the data dictionary, then the exception
 * text definitions read from the database. @Lazy(false) creates the bean eagerly, so this runs
 * during context startup and not on first use.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.repository.dao.SysExceptionInfoDAO;
import cn.selrevan.ams.service.DataDicService;
import cn.selrevan.ams.support.exception.ExceptionUtil;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 初始化一些全局信息：数据字典、异常信息
 *
 */
@Component
@Lazy(false)
public class AmsSystemInfoInit {
	private static final Logger logger = LoggerFactory.getLogger(AmsSystemInfoInit.class);

	@Autowired
	private SysExceptionInfoDAO sysExceptionInfoDAO;

	@Autowired
	private DataDicService dataDicService;

	@PostConstruct
	public void init() {
		// The dictionary is loaded first. Any exception from it propagates unwrapped, and the
		// exception texts are then not loaded.
		initDataDic();
		initExceptionInfo();
	}

	/**
	 * 初始化异常定义信息
	 */
	private void initExceptionInfo() {
		try {
			logger.info("------------ -----初始化异常信息开始------  ----------");

			// The full exception definition list from the DAO is handed to ExceptionUtil in one
			// call.
			ExceptionUtil.initExceptionText(sysExceptionInfoDAO.getList());

			logger.info("------------------初始化异常信息完成------------------");
		}catch (Throwable e) {
			logger.error("------------------初始化异常信息错误------------------", e);

			// The error is wrapped in IllegalStateException and rethrown from the @PostConstruct
			// chain, so a failure here fails creation of this bean.
			throw new IllegalStateException("------------------初始化异常信息错误------------------", e);
		}
	}

	private void initDataDic() {
		logger.debug("-----------------初始化数据字典信息开始----------------");

		dataDicService.init();

		logger.debug("-----------------初始化数据字典信息完成----------------");
	}
}
