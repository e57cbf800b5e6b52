/*
 * Camunda engine plugin that replaces the identity provider session factory with
 * AmsIdentityProviderSessionFactory, so the engine's user, group and password lookups go to
 * AmsUserIdentityProvider. Only preInit does any work; the other two hooks are empty.
 */
package cn.selrevan.ams.plugins;

import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.camunda.bpm.engine.impl.cfg.ProcessEnginePlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 流程引擎扩展插件
 *
 */
@Component
public class AmsProcessEnginePlugin implements ProcessEnginePlugin{

	@Autowired
	private AmsIdentityProviderSessionFactory amsIdentityProviderSessionFactory;
	
	private static final Logger logger = LoggerFactory.getLogger(AmsProcessEnginePlugin.class);
	
	public AmsProcessEnginePlugin(){
		logger.info("流程引擎扩展插件开始注册");
	}
	
	@Override
	public void preInit(ProcessEngineConfigurationImpl processEngineConfiguration){
		logger.info("Identity Provider Plugin[AmsProcessEnginePlugin] starts to init. ");
		// Set in preInit, before the configuration initializes, so this factory replaces the
		// default identity provider; Spring injects the field after the constructor runs, so the
		// constructor could not use it.
		processEngineConfiguration.setIdentityProviderSessionFactory(this.amsIdentityProviderSessionFactory);
	}
	
	@Override
	public void postInit(ProcessEngineConfigurationImpl processEngineConfiguration){
	}
	
	@Override
	public void postProcessEngineBuild(ProcessEngine processEngine) {
	}
	
}
