/*
 * Camunda user query that hands its criteria to AmsUserIdentityProvider, taken from the command
 * context and cast, instead of reading engine tables. executeCount returns the size of the full
 * lookup, and executeList does not pass the Page on, so callers get every matching user.
 */
package cn.selrevan.ams.plugins;

import java.util.List;

import org.camunda.bpm.engine.identity.User;
import org.camunda.bpm.engine.impl.Page;
import org.camunda.bpm.engine.impl.UserQueryImpl;
import org.camunda.bpm.engine.impl.interceptor.CommandContext;
import org.camunda.bpm.engine.impl.interceptor.CommandExecutor;

/**
 * 自定义用户查询插件
 *
 */
public class AmsUserQueryImpl extends UserQueryImpl {

	/**
	 * Used by createUserQuery(CommandContext), which attaches no command executor.
	 */
	public AmsUserQueryImpl() {
	}

	public AmsUserQueryImpl(CommandExecutor commandExecutor) {
		super(commandExecutor);
	}

	@Override
	public long executeCount(CommandContext commandContext) {
		AmsUserIdentityProvider provider = getIdentityProvider(commandContext);
		return provider.findUserCountByQueryCriteria(this);
	}

	@Override
	public List<User> executeList(CommandContext commandContext, Page page) {
		AmsUserIdentityProvider provider = getIdentityProvider(commandContext);
		return provider.findUserByQueryCriteria(this);
	}

	protected AmsUserIdentityProvider getIdentityProvider(
			CommandContext commandContext) {
		return (AmsUserIdentityProvider) commandContext
				.getReadOnlyIdentityProvider();
	}
}
