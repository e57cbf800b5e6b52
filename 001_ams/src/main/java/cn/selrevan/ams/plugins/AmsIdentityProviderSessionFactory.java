/*
 * Supplies the engine's ReadOnlyIdentityProvider sessions: getSessionType registers this factory
 * for that type, and openSession returns the same injected AmsUserIdentityProvider bean on every
 * call rather than a new session.
 */
package cn.selrevan.ams.plugins;

import org.camunda.bpm.engine.impl.identity.ReadOnlyIdentityProvider;
import org.camunda.bpm.engine.impl.interceptor.Session;
import org.camunda.bpm.engine.impl.interceptor.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 流程引擎扩展实现
 *
 */
@Component
public class AmsIdentityProviderSessionFactory implements SessionFactory {
	
	@Autowired
	private AmsUserIdentityProvider amsUserIdentityProvider;
	
	@Override
	public Class<?> getSessionType() {
		return ReadOnlyIdentityProvider.class;
	}

	@Override
	public Session openSession() {
		return amsUserIdentityProvider;
	}

}
