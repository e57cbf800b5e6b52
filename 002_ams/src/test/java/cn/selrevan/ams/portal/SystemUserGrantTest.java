/*
 * Exercises user management under /system/userinfo, the grant, registration and identity trades,
 * and two services against the running application. Before each test the seeded admin logs in, and
 * its cookie calls the admin-only endpoints. newUser saves users through HTTP as that admin, while
 * newOrg and newRole write orgs and roles directly or through RoleInfoService, all named from one
 * counter so they stay unique. call sends the cookie and picks a form or JSON body by the body's
 * type, and the assertSucc, assertFail and assertDenied helpers read retCode "000000", "9999" and
 * "403" from the reply. Tests that touch sys_param or the thread's security context undo it in
 * finally.
 */
package cn.selrevan.ams.portal;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.pojo.dto.Tree;
import cn.selrevan.ams.repository.entity.AuthROrgReso;
import cn.selrevan.ams.repository.entity.AuthRRoleReso;
import cn.selrevan.ams.repository.entity.AuthRUserRole;
import cn.selrevan.ams.repository.entity.CommOrgInfo;
import cn.selrevan.ams.repository.entity.CommRoleInfo;
import cn.selrevan.ams.repository.entity.CommUserInfo;
import cn.selrevan.ams.service.BusinessAuthorityService;
import cn.selrevan.ams.service.RoleInfoService;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.exception.AppException;
import cn.selrevan.ams.support.security.bo.SecurityUser;
import cn.selrevan.ams.support.security.config.AmsSecurityConfiguration;
import cn.selrevan.ams.support.trade.TradeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.camunda.bpm.engine.IdentityService;
import org.camunda.bpm.engine.identity.Group;
import org.camunda.bpm.engine.identity.User;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * System management users (/system/userinfo) and the grant, registration and identity trades,
 * called as the seeded admin and as a plain user against the started program (no-DB mode).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SystemUserGrantTest {

    /**
     * Every user saved through /system/userinfo/save can log in with this password, as the save
     * test shows.
     */
    private static final String DEFAULT_PWD = "Ams@123123";

    /** URL resource '/system/userinfo/queryAuthOrg/*', granted to the admin role only. */
    private static final int RES_QUERY_AUTH_ORG = 13;

    /**
     * Names made from it are unique within one run of the class.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Used as a bean here, though a few lines call the static TradeService.execute instead.
     */
    @Autowired
    private TradeService tradeService;

    @Autowired
    private RoleInfoService roleInfoService;

    @Autowired
    private BusinessAuthorityService authorityService;

    /**
     * Lets tests count the sessions held for a user before and after a kick-out or clear.
     */
    @Autowired
    private SessionRegistry sessionRegistry;

    /**
     * The workflow engine's identity service; a test checks it sees the same users and roles.
     */
    @Autowired
    private IdentityService identityService;

    /**
     * The admin's session cookie, renewed before every test by loginAdmin.
     */
    private String admin;

    @BeforeEach
    void loginAdmin() {
        admin = login("admin", DEFAULT_PWD);
    }

    // ------------------------------------------------------------------ users over HTTP

    @Test
    void queryPagesUsersWithRoleAndAuthOrgNames() {
        // Two users at one new org; the first is given root and that org as auth orgs and role 2,
        // the second gets neither.
        int org = newOrg();
        // authOrgId is a comma-separated list of org ids, here root 1 then the new org.
        String first = newUser(org, "1," + org);
        String second = newUser(org, null);
        grantRoles(userId(first), 2);

        // Filtered by org with one row a page, so total is 2 while rows holds a single user.
        Map<String, Object> page = call(admin, HttpMethod.POST, "/system/userinfo/query", Map.of("orgId", org, "page", 1, "rows", 1));
        assertSucc(page);
        assertThat(((Number) page.get("total")).intValue()).isEqualTo(2);
        List<Map<String, Object>> rows = rows(page);
        assertThat(rows).hasSize(1);
        // The reply names role 2 and the auth orgs joined by commas in authOrgId order, and leaves
        // passWord null.
        assertThat(rows.get(0)).containsEntry("loginName", first).containsEntry("roleNames", "游客")
                .containsEntry("authOrgNames", "总部," + orgName(org)).containsEntry("passWord", null);

        // A page past the end is empty but keeps the total.
        Map<String, Object> beyond = call(admin, HttpMethod.POST, "/system/userinfo/query", Map.of("orgId", org, "page", 3, "rows", 1));
        assertThat(rows(beyond)).isEmpty();
        assertThat(((Number) beyond.get("total")).intValue()).isEqualTo(2);

        // The second user has no role, so the query is refused.
        assertDenied(call(login(second, DEFAULT_PWD), HttpMethod.POST, "/system/userinfo/query", Map.of("page", 1, "rows", 10)));
    }

    @Test
    void saveGivesTheDefaultPasswordAndRefusesDuplicateOrEmptyLoginNames() {
        String name = newUser(1, null);
        // Stored as an {MD5}-prefixed hash, with the plain text nowhere in it.
        assertThat(jdbc.queryForObject("select pass_word from comm_user_info where login_name = ?", String.class, name))
                .startsWith("{MD5}").doesNotContain(DEFAULT_PWD);
        String plain = login(name, DEFAULT_PWD);

        // A repeated login name and an empty one are both refused, and a user without the admin
        // role gets 403 first.
        assertFail(call(admin, HttpMethod.POST, "/system/userinfo/save", Map.of("loginName", name, "orgId", 1)),
                "用户登录号[" + name + "]已存在");
        assertFail(call(admin, HttpMethod.POST, "/system/userinfo/save", Map.of("loginName", "", "orgId", 1)), "用户登录名不能为空");
        assertDenied(call(plain, HttpMethod.POST, "/system/userinfo/save", Map.of("loginName", name + "x", "orgId", 1)));
    }

    @Test
    void saveChecksTheEmpNoAgainstTheEmpNosOfOtherUsers() {
        String name = "ug" + SEQ.incrementAndGet();
        String empNo = "E" + name;
        // The first save takes this emp no, so a later user may not reuse it.
        assertSucc(call(admin, HttpMethod.POST, "/system/userinfo/save", Map.of("loginName", name, "orgId", 1, "empNo", empNo)));

        assertFail(call(admin, HttpMethod.POST, "/system/userinfo/save", Map.of("loginName", name + "x", "orgId", 1, "empNo", empNo)),
                "关联员工号[" + empNo + "]已存在");
        // An emp no that only equals some login name is free.
        assertSucc(call(admin, HttpMethod.POST, "/system/userinfo/save", Map.of("loginName", name + "y", "orgId", 1, "empNo", name)));
    }

    @Test
    void saveWithIdUpdatesSelectivelyAndClearsDroppedAuthOrgs() {
        String name = newUser(1, "1");
        int id = userId(name);

        // Only id, loginName and userName are sent: the name changes, orgId keeps its value and
        // the unsent authOrgId is cleared to null.
        assertSucc(call(admin, HttpMethod.POST, "/system/userinfo/save", Map.of("id", id, "loginName", name, "userName", "改名")));
        Map<String, Object> row = jdbc.queryForMap("select user_name, auth_org_id, org_id from comm_user_info where id = ?", id);
        assertThat(row.get("USER_NAME")).isEqualTo("改名");
        assertThat(row.get("AUTH_ORG_ID")).isNull();
        assertThat(row.get("ORG_ID")).isEqualTo(1);
        // The password was left alone, since the default still logs in.
        login(name, DEFAULT_PWD);
    }

    @Test
    void removeDeletesTheUser() {
        String name = newUser(1, null);
        String plain = login(name, DEFAULT_PWD);
        // The plain user may not remove even the admin; the request is refused before anything
        // happens.
        assertDenied(call(plain, HttpMethod.DELETE, "/system/userinfo/admin/remove", null));

        assertSucc(call(admin, HttpMethod.DELETE, "/system/userinfo/" + name + "/remove", null));
        assertThat(jdbc.queryForObject("select count(*) from comm_user_info where login_name = ?", Integer.class, name)).isZero();
        // The removed user's login now answers 401, read through loginAnswer.
        assertThat(loginAnswer(name, DEFAULT_PWD)).containsEntry("retCode", "401");

        // An unknown login name is not looked for before the removal, which then fails.
        assertThat(call(admin, HttpMethod.DELETE, "/system/userinfo/" + name + "/remove", null).get("retCode")).isEqualTo("9999");
    }

    @Test
    void modifyPwdInAllFourFormsChecksTheOldPassword() {
        String name = newUser(1, null);
        String plain = login(name, DEFAULT_PWD);

        // Four forms, each taking the last new password as its old one: login name in the path
        // with a form body, under modifyPwd and modfiyPwd, then in a JSON body under both.
        assertSucc(call(plain, HttpMethod.POST, "/system/userinfo/" + name + "/modifyPwd", pwdForm(DEFAULT_PWD, "Pwd@000001")));
        assertSucc(call(plain, HttpMethod.POST, "/system/userinfo/" + name + "/modfiyPwd", pwdForm("Pwd@000001", "Pwd@000002")));
        assertSucc(call(plain, HttpMethod.POST, "/system/userinfo/modifyPwd", pwdJson(name, "Pwd@000002", "Pwd@000003")));
        assertSucc(call(plain, HttpMethod.POST, "/system/userinfo/modfiyPwd", pwdJson(name, "Pwd@000003", "Pwd@000004")));
        // The admin may change it too, knowing the old password.
        assertSucc(call(admin, HttpMethod.POST, "/system/userinfo/modifyPwd", pwdJson(name, "Pwd@000004", "Pwd@000005")));
        login(name, "Pwd@000005");
        // After the chain only the latest password logs in.
        assertThat(loginAnswer(name, "Pwd@000004")).containsEntry("retCode", "401");

        // A wrong old password, an unknown login name and an empty old password are each refused.
        assertFail(call(plain, HttpMethod.POST, "/system/userinfo/" + name + "/modifyPwd", pwdForm("Pwd@000004", "Pwd@000006")), "旧密码输入错误");
        assertFail(call(plain, HttpMethod.POST, "/system/userinfo/modifyPwd", pwdJson("nobody" + name, "Pwd@000005", "Pwd@000006")),
                "用户名[nobody" + name + "]不存在");
        assertFail(call(plain, HttpMethod.POST, "/system/userinfo/modfiyPwd", pwdJson(name, "", "Pwd@000006")), "旧密码不能为空");
    }

    @Test
    void newPasswordsFollowTheStrengthRulesInSysParam() {
        String name = newUser(1, null);
        String plain = login(name, DEFAULT_PWD);
        String path = "/system/userinfo/" + name + "/modifyPwd";

        // With the defaults the minimum length is 9, so four characters are refused.
        assertFail(call(plain, HttpMethod.POST, path, pwdForm(DEFAULT_PWD, "Ab@1")), "密码长度不应小于[9]位");
        // Nine characters pass the length, but the reply reports strength 3 against the required
        // 4.
        assertFail(call(plain, HttpMethod.POST, path, pwdForm(DEFAULT_PWD, "Abcd12345")), "当前密码强度为[3],不能小于[4]");
        try {
            // The parameters are read at call time, so the change applies without a restart.
            setParam("ams.web.pwd.pwdlength", "12");
            setParam("ams.web.pwd.pwdstrength", "2");
            assertFail(call(plain, HttpMethod.POST, path, pwdForm(DEFAULT_PWD, "Abcd@12345")), "密码长度不应小于[12]位");
            // Twelve characters meet the new length, and strength 2 is now enough.
            assertSucc(call(plain, HttpMethod.POST, path, pwdForm(DEFAULT_PWD, "abcdefgh1234")));
        } finally {
            // Puts back 9 and 4, the values the first two checks saw.
            setParam("ams.web.pwd.pwdlength", "9");
            setParam("ams.web.pwd.pwdstrength", "4");
        }
        // The password set under the changed rules stays in force.
        login(name, "abcdefgh1234");
    }

    @Test
    void resetGivesTheAdminANewRandomPasswordAndUnlockAnswersSuccess() {
        String name = newUser(1, null);
        String plain = login(name, DEFAULT_PWD);
        assertSucc(call(plain, HttpMethod.POST, "/system/userinfo/" + name + "/modifyPwd", pwdForm(DEFAULT_PWD, "Pwd@000001")));
        // Reset and unlock are refused to the plain user, even for its own name.
        assertDenied(call(plain, HttpMethod.POST, "/system/userinfo/" + name + "/reset", null));
        assertDenied(call(plain, HttpMethod.POST, "/system/userinfo/" + name + "/unlock", null));

        Map<String, Object> reset = call(admin, HttpMethod.POST, "/system/userinfo/" + name + "/reset", null);
        assertSucc(reset);
        // The new password comes back in data: 16 characters, not the default.
        String newPassword = (String) reset.get("data");
        assertThat(newPassword).hasSize(16).isNotEqualTo(DEFAULT_PWD);
        login(name, newPassword);
        // Both the default and the user's own earlier password stop working after the reset.
        assertThat(loginAnswer(name, DEFAULT_PWD)).containsEntry("retCode", "401");
        assertThat(loginAnswer(name, "Pwd@000001")).containsEntry("retCode", "401");
        // Each reset draws a new password.
        assertThat(call(admin, HttpMethod.POST, "/system/userinfo/" + name + "/reset", null).get("data")).isNotEqualTo(newPassword);
        // Nothing locks an account, so unlocking has nothing to undo.
        assertSucc(call(admin, HttpMethod.POST, "/system/userinfo/" + name + "/unlock", null));

        // An unknown login name is refused.
        assertThat(call(admin, HttpMethod.POST, "/system/userinfo/nobody" + name + "/reset", null).get("retCode")).isEqualTo("9999");
    }

    @Test
    void kickOutExpiresTheUsersSessionsAndClearOnlyUnlistsThem() {
        String name = newUser(1, null);
        String first = login(name, DEFAULT_PWD);
        String second = login(name, DEFAULT_PWD);
        // A bare SecurityUser holding only the login name finds both sessions, so the registry
        // matches on that name.
        assertThat(sessionRegistry.getAllSessions(principal(name), false)).hasSize(2);
        // Kicking out is refused to the plain user itself.
        assertDenied(call(first, HttpMethod.POST, "/system/userinfo/" + name + "/kickOut", null));

        assertSucc(call(admin, HttpMethod.POST, "/system/userinfo/" + name + "/kickOut", null));
        // Both sessions now answer 401, the first with the session-expired message.
        assertThat(call(first, HttpMethod.GET, "/system/userinfo/current", null)).containsEntry("retCode", "401").containsEntry("retMsg", "会话已失效, 请重新登录");
        assertThat(call(second, HttpMethod.GET, "/system/userinfo/current", null)).containsEntry("retCode", "401");

        String third = login(name, DEFAULT_PWD);
        // clear takes the sessions out of the registry without ending them.
        assertSucc(call(admin, HttpMethod.POST, "/system/userinfo/" + name + "/clear", null));
        assertThat(sessionRegistry.getAllSessions(principal(name), false)).isEmpty();
        // The unlisted session still works, and a kick-out no longer finds it.
        assertSucc(call(admin, HttpMethod.POST, "/system/userinfo/" + name + "/kickOut", null));
        assertSucc(call(third, HttpMethod.GET, "/system/userinfo/current", null));

        // An unknown login name has no sessions, and the kick-out still succeeds.
        assertSucc(call(admin, HttpMethod.POST, "/system/userinfo/nobody" + name + "/kickOut", null));
    }

    @Test
    void changeLoginAuthOrgSwitchesTheSessionAndIsRemembered() {
        int org = newOrg();
        int other = newOrg();
        String name = newUser(1, "1," + org);
        String plain = login(name, DEFAULT_PWD);
        // A new user starts at its own org, number "000000", even with auth orgs listed.
        assertThat(current(plain)).containsEntry("loginAuthOrgNo", "000000");

        // The switch changes the session at once and stores login_org_id and a 14-character
        // login_time on the user row.
        assertSucc(call(plain, HttpMethod.GET, "/system/userinfo/changeLoginAuthOrg/" + org, null));
        assertThat(current(plain)).containsEntry("loginAuthOrgNo", orgNo(org));
        Map<String, Object> row = jdbc.queryForMap("select login_org_id, login_time from comm_user_info where login_name = ?", name);
        assertThat(row.get("LOGIN_ORG_ID")).isEqualTo(org);
        assertThat((String) row.get("LOGIN_TIME")).hasSize(14);
        // A fresh login starts at the stored org, not the user's own one.
        assertThat(current(login(name, DEFAULT_PWD))).containsEntry("loginAuthOrgNo", orgNo(org));

        // Refused in turn: the org already in use, an org missing from the auth list, an unknown
        // id, and a user with no auth orgs at all.
        assertFail(call(plain, HttpMethod.GET, "/system/userinfo/changeLoginAuthOrg/" + org, null), "切换目标机构[" + orgName(org) + "]与当前登录机构相同，无需切换");
        assertFail(call(plain, HttpMethod.GET, "/system/userinfo/changeLoginAuthOrg/" + other, null), "切换目标机构[" + orgName(other) + "]不在当前用户的授权机构列表中");
        assertFail(call(plain, HttpMethod.GET, "/system/userinfo/changeLoginAuthOrg/999999", null), "切换目标机构不存在");
        assertFail(call(admin, HttpMethod.GET, "/system/userinfo/changeLoginAuthOrg/" + org, null), "当前用户无可切换的授权机构");
    }

    @Test
    void queryAuthOrgListsTheUsersAuthOrgs() {
        int org = newOrg();
        String name = newUser(1, "1," + org);
        String without = newUser(1, null);

        // The names follow the order of the ids in authOrgId; a user without auth orgs gets an
        // empty list.
        assertThat(rows(call(admin, HttpMethod.GET, "/system/userinfo/queryAuthOrg/" + userId(name), null)))
                .extracting("orgName").containsExactly("总部", orgName(org));
        assertThat(rows(call(admin, HttpMethod.GET, "/system/userinfo/queryAuthOrg/" + userId(without), null))).isEmpty();
        // Only the admin role holds this resource, so the user is refused even when asking about
        // itself.
        assertDenied(call(login(name, DEFAULT_PWD), HttpMethod.GET, "/system/userinfo/queryAuthOrg/" + userId(name), null));
    }

    // ------------------------------------------------------------------ trades other code calls

    @Test
    void roleGrantChangesTheUrlPermissionAtOnce() {
        // A new role with no grants, given to a new user that starts without access to the path.
        CommRoleInfo role = newRole(null);
        String name = newUser(1, null);
        int id = userId(name);
        grantRoles(id, role.getId());
        String plain = login(name, DEFAULT_PWD);
        String path = "/system/userinfo/queryAuthOrg/" + id;
        assertDenied(call(plain, HttpMethod.GET, path, null));

        // Resource 1 has children, so only the leaf is granted.
        tradeService.execute("AO1002", new Object[] {List.of(roleReso(role.getId(), RES_QUERY_AUTH_ORG), roleReso(role.getId(), 1)), List.of()});
        assertSucc(call(plain, HttpMethod.GET, path, null));
        List<AuthRRoleReso> grants = grantsOf(role.getId());
        assertThat(grants).extracting("resId").containsExactly(RES_QUERY_AUTH_ORG);
        // The test expects this auth code on the stored grant.
        assertThat(grants.get(0).getAuthCode()).isEqualTo("10000000");

        // AO1001 gives the resource tree for the role: a granted node is checked "true" and
        // carries its grant row id as keyID.
        List<Tree> tree = (List<Tree>) tradeService.execute("AO1001", role.getId());
        assertThat(node(tree, RES_QUERY_AUTH_ORG).getChecked()).isEqualTo("true");
        assertThat(node(tree, RES_QUERY_AUTH_ORG).getAttributes()).containsEntry("keyID", grants.get(0).getId());
        // Resource 1 stays unchecked because it was never stored.
        assertThat(node(tree, 1).getChecked()).isNull();
        // The admin still has the path.
        assertSucc(call(admin, HttpMethod.GET, path, null));

        // The grants read back, passed as the remove list, take the access away at once.
        tradeService.execute("AO1002", new Object[] {List.of(), grants});
        assertDenied(call(plain, HttpMethod.GET, path, null));
        assertThat(node((List<Tree>) tradeService.execute("AO1001", role.getId()), RES_QUERY_AUTH_ORG).getChecked()).isNull();

        // A grant without roleId is refused.
        assertTradeFails("AO1002", new Object[] {List.of(roleReso(null, RES_QUERY_AUTH_ORG)), List.of()}, "[roleId]和[resId]不能为空");
    }

    @Test
    void orgResoTradesQueryAndSaveLeafGrants() {
        int org = newOrg();
        // Asked for resources 3 and 1; only 3 is stored, as the SQL check shows.
        tradeService.execute("AO2002", new Object[] {List.of(orgReso(org, 3), orgReso(org, 1)), List.of()});
        List<Tree> tree = (List<Tree>) tradeService.execute("AO2001", org);
        assertThat(node(tree, 3).getChecked()).isEqualTo("true");
        assertThat(node(tree, 1).getChecked()).isNull();
        // The keyID of the checked node is the grant row's id, and an id alone is enough to remove
        // that grant.
        Integer keyId = (Integer) node(tree, 3).getAttributes().get("keyID");
        assertThat(jdbc.queryForList("select res_id from auth_r_org_reso where org_id = ?", Integer.class, org)).containsExactly(3);

        AuthROrgReso grant = new AuthROrgReso();
        grant.setId(keyId);
        tradeService.execute("AO2002", new Object[] {List.of(), List.of(grant)});
        assertThat(node((List<Tree>) tradeService.execute("AO2001", org), 3).getChecked()).isNull();

        // A grant without orgId is refused.
        assertTradeFails("AO2002", new Object[] {List.of(orgReso(null, 3)), List.of()}, "orgId和resId不完整");
    }

    @Test
    void userRoleTradesQueryAndSaveTheUsersRoles() {
        String name = newUser(1, null);
        int id = userId(name);
        grantRoles(id, 2);
        // Role 2's code shows in the session of a fresh login.
        assertThat(current(login(name, DEFAULT_PWD)).get("roleCodes")).isEqualTo(List.of("guest"));

        List<Tree> tree = (List<Tree>) tradeService.execute("AO3001", id);
        assertThat(node(tree, 2).getChecked()).isEqualTo("true");
        assertThat(node(tree, 1).getChecked()).isNull();

        AuthRUserRole link = new AuthRUserRole();
        // The link to remove needs only its id, taken from keyID in the AO3001 tree.
        link.setId((Integer) node(tree, 2).getAttributes().get("keyID"));
        tradeService.execute("AO3002", new Object[] {List.of(), List.of(link)});
        // After removal a fresh login carries no role codes.
        assertThat(current(login(name, DEFAULT_PWD)).get("roleCodes")).isEqualTo(List.of());

        // A link without roleId is refused.
        assertTradeFails("AO3002", new Object[] {List.of(userRole(id, null)), List.of()}, "[roleId]和[userId]不能为空");
    }

    @Test
    void registerUserCreatesAnActiveUserInOrgOneWithRoleOne() {
        CommUserInfo user = new CommUserInfo();
        user.setLoginName("reg" + SEQ.incrementAndGet());
        user.setUserName("自注册");
        user.setPassWord("Reg@123456");
        // UG1001 saves the user with status 01 in org 1 and links role 1, and the password given
        // here logs in.
        tradeService.execute("UG1001", user);

        Map<String, Object> row = jdbc.queryForMap("select id, status, org_id from comm_user_info where login_name = ?", user.getLoginName());
        assertThat(row.get("STATUS")).isEqualTo("01");
        assertThat(row.get("ORG_ID")).isEqualTo(1);
        assertThat(jdbc.queryForList("select role_id from auth_r_user_role where user_id = ?", Integer.class, row.get("ID"))).containsExactly(1);
        login(user.getLoginName(), "Reg@123456");

        CommUserInfo noName = new CommUserInfo();
        noName.setPassWord("Reg@123456");
        // A user without a login name is refused.
        assertTradeFails("UG1001", noName, "用户登录名不能为空");
    }

    @Test
    void workflowIdentityLookupsFindRolesAndUsers() {
        // PE1001 looks up a role by code and PE1002 a user by login name, the user with its
        // roleList; PE1003 lists the users holding a role.
        Map<String, Object> role = (Map<String, Object>) tradeService.executeTrade("PE1001", "admin");
        assertThat(role).containsEntry("roleCode", "admin").containsEntry("roleName", "系统管理员");
        Map<String, Object> user = (Map<String, Object>) tradeService.executeTrade("PE1002", "admin");
        assertThat(user).containsEntry("loginName", "admin").containsEntry("userName", "系统管理员");
        assertThat((List<CommRoleInfo>) user.get("roleList")).extracting("roleCode").containsExactly("admin");
        assertThat((List<CommUserInfo>) TradeService.execute("PE1003", "admin")).extracting("loginName").contains("admin");

        // Unknown codes and names give null or an empty list.
        assertThat(tradeService.executeTrade("PE1001", "nosuchrole")).isNull();
        assertThat(tradeService.executeTrade("PE1002", "nosuchuser")).isNull();
        assertThat((List<?>) TradeService.execute("PE1003", "nosuchrole")).isEmpty();

        // The same lookups through the workflow engine's identity service.
        User admin = identityService.createUserQuery().userId("admin").singleResult();
        assertThat(admin.getFirstName()).isEqualTo("系统管理员");
        assertThat(identityService.createGroupQuery().groupMember("admin").list()).extracting(Group::getId).containsExactly("admin");
        assertThat(identityService.createUserQuery().memberOfGroup("admin").list()).extracting(User::getId).contains("admin");
        assertThat(identityService.createUserQuery().memberOfGroup("nosuchrole").list()).isEmpty();
        // An unknown user raises an AppException rather than giving null.
        assertThatThrownBy(() -> identityService.createUserQuery().userId("nosuchuser").singleResult())
                .isInstanceOf(AppException.class).hasMessageContaining("不存在用户[nosuchuser]");
    }

    @Test
    void roleInfoServiceKeepsUrlPermissionsInStepWithRoleChanges() {
        CommRoleInfo source = newRole(null);
        // The source role gets resource 13; a query by its code alone finds just this role.
        tradeService.execute("AO1002", new Object[] {List.of(roleReso(source.getId(), RES_QUERY_AUTH_ORG)), List.of()});
        assertThat(roleInfoService.queryRoleInfo(role(source.getRoleCode(), null))).extracting("id").containsExactly(source.getId());

        // A copy takes over the source role's grants.
        CommRoleInfo copy = newRole(source.getId());
        assertThat(grantsOf(copy.getId())).extracting("resId").containsExactly(RES_QUERY_AUTH_ORG);
        String name = newUser(1, null);
        int id = userId(name);
        grantRoles(id, copy.getId());
        String path = "/system/userinfo/queryAuthOrg/" + id;
        assertSucc(call(login(name, DEFAULT_PWD), HttpMethod.GET, path, null));

        // A new code keeps the role's access.
        copy.setRoleCode(copy.getRoleCode() + "n");
        // Changing the code keeps the role's grants, and a fresh login still reaches the path.
        roleInfoService.modifyRoleInfo(copy);
        String renamed = login(name, DEFAULT_PWD);
        assertSucc(call(renamed, HttpMethod.GET, path, null));

        // The role cannot be removed while a user is linked to it; the links are read from
        // auth_r_user_role and removed through AO3002 by id.
        assertThatThrownBy(() -> roleInfoService.removeRoleInfo(copy)).hasMessageContaining("存在[1]个用户绑定该角色，不能删除");
        tradeService.execute("AO3002", new Object[] {List.of(), jdbc.query("select id from auth_r_user_role where user_id = ?",
                (rs, i) -> userRole(rs.getInt(1)), id)});
        // Removal also deletes the role's grants, as the next check shows.
        roleInfoService.removeRoleInfo(copy);
        assertThat(grantsOf(copy.getId())).isEmpty();
        assertThat(jdbc.queryForObject("select count(*) from comm_role_info where id = ?", Integer.class, copy.getId())).isZero();
        // The session still holds the removed role, which no longer opens the path.
        assertDenied(call(renamed, HttpMethod.GET, path, null));

        // A second removal finds nothing to delete and is refused.
        assertThatThrownBy(() -> roleInfoService.removeRoleInfo(copy)).hasMessageContaining("没有删除成功的数据，请确认结果");
        // A code already in use is refused, and so is an empty code.
        assertThatThrownBy(() -> roleInfoService.addRoleInfo(role(source.getRoleCode(), "01"))).hasMessageContaining("角色代码[" + source.getRoleCode() + "]已存在");
        assertThatThrownBy(() -> roleInfoService.addRoleInfo(role("", "01"))).hasMessageContaining("角色代码、角色名称、角色状态都不能为空");
    }

    @Test
    void businessAuthorityAnswersForTheAdminAndForAPlainUser() {
        int org = newOrg();
        String name = newUser(org, null);
        try {
            // actAs puts the admin into this thread's security context, which the service reads
            // for the current user.
            actAs("admin");
            assertThat(authorityService.isAdminRole()).isTrue();
            assertThat(authorityService.isAdminUser()).isTrue();
            authorityService.tryAdminAuth();
            // Both org lists take in the root and the new org under it.
            assertThat(authorityService.selectSelfAndSubByLoginAuthOrgId()).contains(1, org);
            assertThat(authorityService.selectSelfAndSubById()).contains(1, org);
            assertThat(authorityService.getSelfAndOwnerOrg()).extracting(CommOrgInfo::getId).contains(1, org);

            // The plain user sits at the new org, which has no orgs below it.
            actAs(name);
            assertThat(authorityService.isAdminRole()).isFalse();
            assertThat(authorityService.isAdminUser()).isFalse();
            // The refusal carries error code 7001.
            assertThatThrownBy(() -> authorityService.tryAdminAuth()).isInstanceOf(AppException.class)
                    .hasMessageContaining("无管理员权限").extracting("errorCode").isEqualTo("7001");
            assertThat(authorityService.selectSelfAndSubById()).containsExactly(org);
            assertThat(authorityService.getSelfAndOwnerOrg()).extracting(CommOrgInfo::getId).containsExactly(org);
            // getOwnerOrg(1) lists the orgs under the root, the new one among them.
            assertThat(authorityService.getOwnerOrg(1)).extracting(CommOrgInfo::getId).contains(org);
        } finally {
            // Clears the context and DataBus so this thread's security state does not reach later
            // tests.
            SecurityContextHolder.clearContext();
            DataBus.remove();
        }
    }

    // ------------------------------------------------------------------ helpers

    private String login(String loginName, String password) {
        ResponseEntity<Map> response = rest.postForEntity("/login", Map.of("username", loginName, "password", password), Map.class);
        assertSucc(response.getBody());
        String cookie = response.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
        // Keeps only the name=value part of the first Set-Cookie header.
        return cookie.substring(0, cookie.indexOf(';'));
    }

    /** A refused login answers 401, which a streaming connection cannot read back. */
    private Map<String, Object> loginAnswer(String loginName, String password) {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        // With output streaming off, the 401 reply to a refused login can be read back.
        factory.setOutputStreaming(false);
        RestTemplate template = new RestTemplate(factory);
        // Reporting no error for any status lets the 401 body be returned as a map instead of
        // thrown.
        template.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                return false;
            }
        });
        // The same server as rest, reached through its root URI.
        return template.postForObject(rest.getRootUri() + "/login", Map.of("username", loginName, "password", password), Map.class);
    }

    private Map<String, Object> call(String cookie, HttpMethod method, String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, cookie);
        headers.add("X-Requested-With", "XMLHttpRequest");
        // A MultiValueMap body goes as a form and any other body, null included, as JSON.
        headers.setContentType(body instanceof MultiValueMap ? MediaType.APPLICATION_FORM_URLENCODED : MediaType.APPLICATION_JSON);
        return rest.exchange(path, method, new HttpEntity<>(body, headers), Map.class).getBody();
    }

    private Map<String, Object> current(String cookie) {
        Map<String, Object> body = call(cookie, HttpMethod.GET, "/system/userinfo/current", null);
        assertSucc(body);
        // The current user's session data sits under "data".
        return (Map<String, Object>) body.get("data");
    }

    /** Saves a new user through /system/userinfo/save as the admin. */
    private String newUser(int orgId, String authOrgId) {
        String name = "ug" + SEQ.incrementAndGet();
        // A mutable copy, because authOrgId is added only when given and Map.of rejects null
        // values.
        Map<String, Object> user = new HashMap<>(Map.of("loginName", name, "userName", "用户" + name, "orgId", orgId));
        if (authOrgId != null) {
            user.put("authOrgId", authOrgId);
        }
        assertSucc(call(admin, HttpMethod.POST, "/system/userinfo/save", user));
        return name;
    }

    private int userId(String loginName) {
        return jdbc.queryForObject("select id from comm_user_info where login_name = ?", Integer.class, loginName);
    }

    /** An org under the root; its number and name come back from {@link #orgNo} and {@link #orgName}. */
    private int newOrg() {
        String orgNo = "O" + SEQ.incrementAndGet();
        // Always made under root 1, and named "机构" plus its number.
        jdbc.update("insert into comm_org_info (org_no, org_name, parent_id) values (?, ?, 1)", orgNo, "机构" + orgNo);
        return jdbc.queryForObject("select id from comm_org_info where org_no = ?", Integer.class, orgNo);
    }

    private String orgNo(int id) {
        return jdbc.queryForObject("select org_no from comm_org_info where id = ?", String.class, id);
    }

    private String orgName(int id) {
        return jdbc.queryForObject("select org_name from comm_org_info where id = ?", String.class, id);
    }

    private CommRoleInfo newRole(Integer copyRoleId) {
        // The code is "r" plus the counter, with status 01 and a name taken from the code.
        CommRoleInfo role = role("r" + SEQ.incrementAndGet(), "01");
        role.setCopyRoleId(copyRoleId);
        roleInfoService.addRoleInfo(role);
        // addRoleInfo writes the new id back onto the object passed in.
        assertThat(role.getId()).isNotNull();
        return role;
    }

    private static CommRoleInfo role(String code, String status) {
        CommRoleInfo role = new CommRoleInfo();
        role.setRoleCode(code);
        // A null status also leaves the name null, so a role with only a code can serve as a
        // query.
        role.setRoleName(status == null ? null : "角色" + code);
        role.setStatus(status);
        return role;
    }

    private void grantRoles(int userId, int roleId) {
        // Adds one user-role link through AO3002 and removes none.
        tradeService.execute("AO3002", new Object[] {List.of(userRole(userId, roleId)), List.of()});
    }

    private List<AuthRRoleReso> grantsOf(int roleId) {
        // Reads the role's grants straight from the table, ordered by id.
        return jdbc.query("select id, res_id, auth_code from auth_r_role_reso where role_id = ? order by id", (rs, i) -> {
            AuthRRoleReso grant = new AuthRRoleReso();
            grant.setId(rs.getInt(1));
            grant.setResId(rs.getInt(2));
            grant.setAuthCode(rs.getString(3));
            return grant;
        }, roleId);
    }

    private static AuthRRoleReso roleReso(Integer roleId, Integer resId) {
        AuthRRoleReso grant = new AuthRRoleReso();
        grant.setRoleId(roleId);
        grant.setResId(resId);
        return grant;
    }

    private static AuthROrgReso orgReso(Integer orgId, Integer resId) {
        AuthROrgReso grant = new AuthROrgReso();
        grant.setOrgId(orgId);
        grant.setResId(resId);
        return grant;
    }

    private static AuthRUserRole userRole(Integer userId, Integer roleId) {
        AuthRUserRole link = new AuthRUserRole();
        link.setUserId(userId);
        link.setRoleId(roleId);
        return link;
    }

    /**
     * A link holding only its id, which is all the remove list needs.
     */
    private static AuthRUserRole userRole(int id) {
        AuthRUserRole link = new AuthRUserRole();
        link.setId(id);
        return link;
    }

    private static Tree node(List<Tree> trees, int id) {
        for (Tree tree : trees) {
            // Searches depth first, skips nodes without children, and gives null when the id is
            // absent.
            if (tree.getId() == id) {
                return tree;
            }
            Tree found = tree.getChildren() == null ? null : node(tree.getChildren(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Puts the user, as the login builds it, into this thread's security context. */
    private void actAs(String loginName) {
        // Builds the user through the same lookup the login uses, authorities included.
        SecurityUser user = AmsConfigUtil.getBean(AmsSecurityConfiguration.class).getUserInfo(loginName);
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
        // DataBus is removed and got again only after the new authentication is in the context.
        DataBus.remove();
        DataBus.getInstance();
    }

    private static SecurityUser principal(String loginName) {
        SecurityUser user = new SecurityUser();
        user.setLoginName(loginName);
        return user;
    }

    private void setParam(String name, String value) {
        // Writes the value straight into sys_param; callers restore the old value themselves.
        jdbc.update("update sys_param set value = ? where name = ?", value, name);
    }

    private static MultiValueMap<String, String> pwdForm(String oldPassword, String newPassword) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("oldPassword", oldPassword);
        form.add("newPassword", newPassword);
        return form;
    }

    private static Map<String, Object> pwdJson(String loginName, String oldPassword, String newPassword) {
        // The JSON form of the password change names the user in the body.
        return Map.of("loginName", loginName, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    private void assertTradeFails(String tradeCode, Object input, String message) {
        // Passes only when the trade throws an AppException whose message holds the given text.
        assertThatThrownBy(() -> tradeService.execute(tradeCode, input)).isInstanceOf(AppException.class).hasMessageContaining(message);
    }

    private static List<Map<String, Object>> rows(Map<String, Object> body) {
        assertSucc(body);
        // Checks for success first, so a refused call fails here, not on a missing rows list.
        return (List<Map<String, Object>>) body.get("rows");
    }

    private static void assertSucc(Map<?, ?> body) {
        assertThat(body.get("retCode")).as(String.valueOf(body)).isEqualTo("000000");
    }

    private static void assertFail(Map<?, ?> body, String message) {
        // Refusals come back as retCode "9999" with the reason in retMsg.
        assertThat(body.get("retCode")).as(String.valueOf(body)).isEqualTo("9999");
        assertThat((String) body.get("retMsg")).contains(message);
    }

    private static void assertDenied(Map<?, ?> body) {
        // Missing grants show as retCode "403" in the body.
        assertThat(body.get("retCode")).as(String.valueOf(body)).isEqualTo("403");
    }
}
