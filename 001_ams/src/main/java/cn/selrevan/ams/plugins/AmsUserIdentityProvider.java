/*
 * Read-only Camunda identity provider that answers user, group and password questions from the
 * application's own user management instead of engine tables. Users and roles come from trades run
 * through TradeService: PE1001 finds a role by code, PE1002 finds a user by login name together
 * with that user's roles, and PE1003 lists the users holding a role. The AmsUserQueryImpl and
 * AmsGroupQueryImpl objects created here call back into findUserByQueryCriteria and
 * findGroupByQueryCriteria when they execute. Passwords are checked by Spring Security's
 * authentication manager, tenants are answered with a single empty tenant entity, and native user
 * queries are refused.
 */
package cn.selrevan.ams.plugins;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.plugins.vo.AmsProcessEngineGroupEntity;
import cn.selrevan.ams.plugins.vo.AmsProcessEngineUserEntity;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.support.security.service.CustomAuthenticationFilter;
import cn.selrevan.ams.support.trade.TradeService;
import cn.selrevan.ams.util.AmsBeanUtils;
import cn.selrevan.ams.util.AmsCollectionUtils;
import cn.selrevan.ams.util.AmsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.camunda.bpm.engine.BadUserRequestException;
import org.camunda.bpm.engine.identity.Group;
import org.camunda.bpm.engine.identity.GroupQuery;
import org.camunda.bpm.engine.identity.NativeUserQuery;
import org.camunda.bpm.engine.identity.Tenant;
import org.camunda.bpm.engine.identity.TenantQuery;
import org.camunda.bpm.engine.identity.User;
import org.camunda.bpm.engine.identity.UserQuery;
import org.camunda.bpm.engine.impl.Page;
import org.camunda.bpm.engine.impl.TenantQueryImpl;
import org.camunda.bpm.engine.impl.context.Context;
import org.camunda.bpm.engine.impl.identity.ReadOnlyIdentityProvider;
import org.camunda.bpm.engine.impl.interceptor.CommandContext;
import org.camunda.bpm.engine.impl.persistence.entity.TenantEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;

/**
 * 自定义用户管理插件
 *
 */
@Component
public class AmsUserIdentityProvider implements ReadOnlyIdentityProvider {
	private static final Logger logger = LoggerFactory
			.getLogger(AmsUserIdentityProvider.class);

	public User findUserById(String userId) {
		// createUserQuery(CommandContext) does not read its argument, so this builds a query with
		// no executor and resolves the id through findUserByQueryCriteria and getUserByUsername;
		// an unknown id goes to ExceptionUtil.throwAppException instead of yielding null.
		return this.createUserQuery(Context.getCommandContext())
				.userId(userId).singleResult();
	}

	public UserQuery createUserQuery() {
		// Bound to the engine's transaction-required executor, so list and count run as engine
		// commands whose context hands this provider back.
		return new AmsUserQueryImpl(Context.getProcessEngineConfiguration()
				.getCommandExecutorTxRequired());
	}

	public UserQuery createUserQuery(CommandContext commandContext) {
		return new AmsUserQueryImpl();
	}

	public NativeUserQuery createNativeUserQuery() {
		throw new BadUserRequestException(
				"Native user queries are not supported for identity service provider.");
	}

	/**
	 * 在这里简单验证一下用户名密码（也可以用其他更复杂的方式）
	 */
	@Override
	public boolean checkPassword(String userId, String password) {
		// Returns false when isNotNull rejects the arguments or the authentication fails.
		if (!AmsUtils.isNotNull(userId, password)) {
			return false;
		} else {
			// The user id serves as the principal and the password as the credentials of an
			// unauthenticated token.
			UsernamePasswordAuthenticationToken authRequest = new UsernamePasswordAuthenticationToken(
					userId, password);
			// Looked up from AppContext on every call to reach the authentication manager held by
			// that filter.
			CustomAuthenticationFilter authenticationFilter = AppContext
					.getBean(CustomAuthenticationFilter.class);
			// Spring's authenticate throws on a wrong password; that is a mismatch, not an error.
			Authentication authentication;
			try {
				authentication = authenticationFilter.holdAuthenticationManager()
						.authenticate(authRequest);
			} catch (AuthenticationException e) {
				return false;
			}
			logger.info("用户验证通过[{}]", authentication.getPrincipal());

			return true;
		}
	}

	private AmsProcessEngineGroupEntity getGroupByGroupid(String groupId) {
		// Runs trade PE1001 with the group id; the result must be a Map, and the role counts as
		// found only when the map contains roleCode. The map's id becomes tableId, roleCode
		// becomes the group id and roleName the name; String.valueOf turns an absent roleName into
		// the text "null". A missing trade or role goes to ExceptionUtil.throwAppException.
		TradeService tradeService = AppContext.getBean(TradeService.class);
		AmsProcessEngineGroupEntity groupEntity = new AmsProcessEngineGroupEntity();
		if (TradeService.isExistTrade("PE1001")) {
			Map<String, Object> result = (Map<String, Object>) tradeService
					.executeTrade("PE1001", groupId);
			if (null != result && result.containsKey("roleCode")) {
				groupEntity.setTableId(String.valueOf(result.get("id")));
				groupEntity.setId(String.valueOf(result.get("roleCode")));
				groupEntity.setName(String.valueOf(result.get("roleName")));
			} else {
				ExceptionUtil.throwAppException("不存在角色[" + groupId + "]");
			}

		} else {
			ExceptionUtil.throwAppException("未基础用户管理模块");
		}
		return groupEntity;
	}

	@Override
	public Group findGroupById(String groupId) {
		return getGroupByGroupid(groupId);
	}

	@Override
	public GroupQuery createGroupQuery() {
		return new AmsGroupQueryImpl(Context.getProcessEngineConfiguration()
				.getCommandExecutorTxRequired());
	}

	@Override
	public GroupQuery createGroupQuery(CommandContext commandContext) {
		return new AmsGroupQueryImpl();
	}

	@Override
	public Tenant findTenantById(String tenantId) {
		// Any tenant id yields a new, empty TenantEntity.
		return new TenantEntity();
	}

	@Override
	public TenantQuery createTenantQuery() {
		// The count always reports 0 while the list always holds one empty TenantEntity; the
		// CommandContext variant below builds the same query.
		return new TenantQueryImpl() {
			@Override
			public long executeCount(CommandContext commandContext) {
				return 0;
			}

			@Override
			public List<Tenant> executeList(CommandContext commandContext,
					Page page) {
				return AmsCollectionUtils.newArrayList(new TenantEntity());
			}
		};
	}

	@Override
	public TenantQuery createTenantQuery(CommandContext commandContext) {
		return new TenantQueryImpl() {
			@Override
			public long executeCount(CommandContext commandContext) {
				return 0;
			}

			@Override
			public List<Tenant> executeList(CommandContext commandContext,
					Page page) {
				return AmsCollectionUtils.newArrayList(new TenantEntity());
			}
		};
	}

	@Override
	public void flush() {
		// do nothing
	}

	@Override
	public void close() {
		// do nothing
	}

	public long findGroupCountByQueryCriteria(AmsGroupQueryImpl groupQuery) {
		// Counting runs the full lookup, including its trades, and takes the list size.
		return findGroupByQueryCriteria(groupQuery).size();
	}

	public List<Group> findGroupByQueryCriteria(AmsGroupQueryImpl query) {

		// The id and userId criteria add up rather than narrow. For example, with id "A" and
		// userId "u1" whose roles are A and B, the list holds A from PE1001 and then A and B from
		// the user's roles: three entries, with A twice. Other group criteria such as name or type
		// are not consulted, and with neither id nor userId set the list is empty.
		List<Group> groupList = new ArrayList<Group>();
		if (query.getId() != null) {
			AmsProcessEngineGroupEntity groupEntity = getGroupByGroupid(query
					.getId());
			if (groupEntity != null) {
				groupList.add(groupEntity);
			}
		}
		if (query.getUserId() != null) {
			List<AmsProcessEngineGroupEntity> userGroupEntities = getGroupByUsername(query
					.getUserId());
			groupList.addAll(userGroupEntities);
		}
		return groupList;
	}

	private List<AmsProcessEngineGroupEntity> getGroupByUsername(String username) {
		// Groups built from the user's role codes carry the code as both id and name and have no
		// tableId, unlike the full role that getGroupByGroupid reads.
		AmsProcessEngineUserEntity userEntity = this
				.getUserByUsername(username);
		List<AmsProcessEngineGroupEntity> groupEntities = new ArrayList<AmsProcessEngineGroupEntity>();
		if (null != userEntity.getGroupId()) {
			for (String groupId : userEntity.getGroupId()) {
				AmsProcessEngineGroupEntity groupEntity = new AmsProcessEngineGroupEntity();
				groupEntity.setId(groupId);
				groupEntity.setName(groupId);
				groupEntities.add(groupEntity);
			}
		}

		return groupEntities;
	}

	public long findUserCountByQueryCriteria(AmsUserQueryImpl query) {
		return findUserByQueryCriteria(query).size();
	}

	/**
	 * Both paths end in findUsersWithoutGroupId, where an id criterion is looked up directly and
	 * a groupId alongside it must be one of the user's groups.
	 */
	public List<User> findUserByQueryCriteria(AmsUserQueryImpl query) {
		if (query.getGroupId() != null) {
			return findUsersByGroupId(query);
		}
		return findUsersWithoutGroupId(query, false);
	}

	protected List<User> findUsersByGroupId(AmsUserQueryImpl query) {
		return findUsersWithoutGroupId(query, true);
	}

	private AmsProcessEngineUserEntity getUserByUsername(String username) {

		TradeService tradeService = AppContext.getBean(TradeService.class);
		AmsProcessEngineUserEntity userEntity = new AmsProcessEngineUserEntity();
		if (TradeService.isExistTrade("PE1002")) {
			// Trade PE1002 must return a Map containing loginName, and its roleList value must be
			// a List; each element's roleCode property becomes one group id. The map's id becomes
			// tableId, loginName becomes the user id, and userName fills both first and last name.
			// A missing trade or user goes to ExceptionUtil.throwAppException.
			Map<String, Object> result = (Map<String, Object>) tradeService
					.executeTrade("PE1002", username);
			if (null != result && result.containsKey("loginName")) {
				userEntity.setTableId(String.valueOf(result.get("id")));
				userEntity.setId(String.valueOf(result.get("loginName")));
				userEntity.setFirstName(String.valueOf(result.get("userName")));
				userEntity.setLastName(String.valueOf(result.get("userName")));
				List<Object> groups = (List<Object>) result.get("roleList");
				List<String> groupIds = new ArrayList<>();
				// A result without roleList makes this loop throw NullPointerException, so the
				// trade must supply the list, empty for a user with no roles.
				for (Object group : groups) {
					groupIds.add(String.valueOf(AmsBeanUtils.getProperty(group,
							"roleCode")));
				}
				userEntity.setGroupId(groupIds);
			} else {
				ExceptionUtil.throwAppException("不存在用户[" + username + "]");
			}

		} else {
			ExceptionUtil.throwAppException("未基础用户管理模块");
		}

		return userEntity;
	}

	@SuppressWarnings("unchecked")
	public List<User> findUsersWithoutGroupId(AmsUserQueryImpl query,
			boolean ignorePagination) {
		TradeService tradeService = AppContext.getBean(TradeService.class);

		List<User> userList = new ArrayList<User>();

		// 根据用户code查询用户
		if (query.getId() != null) {
			// With a groupId as well, the user is returned only as a member of that group; with
			// neither id nor groupId set the result is empty.
			AmsProcessEngineUserEntity userEntity = this.getUserByUsername(query.getId());
			if (query.getGroupId() == null || userEntity.getGroupId().contains(query.getGroupId())) {
				userList.add(userEntity);
			}
		} else if (query.getGroupId() != null) {
			// 根据用户组获取用户列表
			// 流程中的角色限制是用户角色
			if (TradeService.isExistTrade("PE1003")) {
				// Called through the static TradeService.execute; a result that is not a List
				// leaves the user list empty without an error.
				Object result = TradeService.execute("PE1003", query.getGroupId());
				if (result instanceof List) {
					List<?> userBeans = (List<?>) result;
					for (Object bean : userBeans) {
						// Users from the role lookup get tableId, id and names but no group id
						// list, unlike those from getUserByUsername.
						AmsProcessEngineUserEntity userEntity = new AmsProcessEngineUserEntity();
						userEntity.setTableId(String.valueOf(AmsBeanUtils
								.getProperty(bean, "id")));
						userEntity.setId(String.valueOf(AmsBeanUtils
								.getProperty(bean, "loginName")));
						userEntity.setFirstName(String.valueOf(AmsBeanUtils
								.getProperty(bean, "userName")));
						userEntity.setLastName(String.valueOf(AmsBeanUtils
								.getProperty(bean, "userName")));
						userList.add(userEntity);
					}
				}
			} else {
				ExceptionUtil.throwAppException("未集成用户管理模块");
			}

		}

		return userList;
	}
}
