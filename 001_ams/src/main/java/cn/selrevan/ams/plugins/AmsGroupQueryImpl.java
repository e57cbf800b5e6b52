/*
 * Camunda group query that hands its criteria to AmsUserIdentityProvider, taken from the command
 * context and cast, instead of reading the engine's own tables. The count is the size of the full
 * result list, and the Page argument is not passed on, so results are not paged here.
 */
package cn.selrevan.ams.plugins;

import java.util.List;

import org.camunda.bpm.engine.identity.Group;
import org.camunda.bpm.engine.impl.GroupQueryImpl;
import org.camunda.bpm.engine.impl.Page;
import org.camunda.bpm.engine.impl.interceptor.CommandContext;
import org.camunda.bpm.engine.impl.interceptor.CommandExecutor;

/**
 * 自定义用户组查询插件
 *
 */
public class AmsGroupQueryImpl extends GroupQueryImpl {

	public AmsGroupQueryImpl() {
	}

	public AmsGroupQueryImpl(CommandExecutor commandExecutor) {
		super(commandExecutor);
	}

	@Override
	public long executeCount(CommandContext commandContext) {
		AmsUserIdentityProvider identityProvider = getIdentityProvider(commandContext);
		return identityProvider.findGroupCountByQueryCriteria(this);
	}

	@Override
	public List<Group> executeList(CommandContext commandContext, Page page) {
		AmsUserIdentityProvider identityProvider = getIdentityProvider(commandContext);
		return identityProvider.findGroupByQueryCriteria(this);
	}

	protected AmsUserIdentityProvider getIdentityProvider(
			CommandContext commandContext) {
		// The cast holds only while the engine's read-only identity session is
		// AmsUserIdentityProvider, as installed by AmsProcessEnginePlugin.
		return (AmsUserIdentityProvider) commandContext
				.getReadOnlyIdentityProvider();
	}

}
