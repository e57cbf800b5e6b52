/*
 * Drives organisation, menu and resource, page, trade and start-up behaviour of the running
 * application through HTTP, direct trade calls and JdbcTemplate checks. Every test logs in over
 * /login and passes the session cookie by hand on each request through exchange, gotoPage or tree.
 * tag() gives each test unique org numbers, menu names and login names, so tests can share one
 * database without clashing. Users, roles and grants are set up partly by SQL inserts and partly
 * by the grant trades AO1002 and AO2002. Tests that change shared state, such as a sys_param row
 * or a calendar day, put it back in a finally block.
 */
package cn.selrevan.ams.portal;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.pojo.dto.standard.PageQuery;
import cn.selrevan.ams.repository.entity.AuthROrgReso;
import cn.selrevan.ams.repository.entity.AuthRRoleReso;
import cn.selrevan.ams.repository.entity.CommDataDic;
import cn.selrevan.ams.repository.entity.CommReportMeta;
import cn.selrevan.ams.repository.entity.SysTradeLog;
import cn.selrevan.ams.service.DataDicService;
import cn.selrevan.ams.service.ReportService;
import cn.selrevan.ams.store.page.Page;
import cn.selrevan.ams.store.page.PageHandle;
import cn.selrevan.ams.support.exception.AppException;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.support.trade.TradeService;
import cn.selrevan.ams.util.AmsCalendarUtils;
import cn.selrevan.ams.util.AmsDateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.cache.CacheManager;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * System management as the program runs: organisations, menus and resources, the pages, the
 * trades other code calls (calendar, trade-count top list, report) and what start-up loads.
 * Calls are made as the seeded admin and as a plain user made here (rows in comm_user_info).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SystemOrgMenuTest {

    /** md5 of the default password Ams@123123, as the seeded admin has it. */
    private static final String DEFAULT_PWD_HASH = "{MD5}9d16e889946ae16459ecbda5ddc7315b";

    /**
     * Appended to the time part in tag(), so two tags made in the same millisecond still differ.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /**
     * Talks to the random port; it keeps no login between calls, so every call that needs a
     * session sends its cookie explicitly.
     */
    @Autowired
    private TestRestTemplate rest;

    /**
     * Seeds rows and reads results straight from the tables, beside the HTTP layer under test.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ReportService reportService;

    @Autowired
    private DataDicService dataDicService;

    /**
     * Used to read the "UserStaticCache" entries, keyed "DATADIC_" plus the dictionary group.
     */
    @Autowired
    private CacheManager cacheManager;

    // ---------------------------------------------------------------- organisations

    @Test
    void orgSaveAddsThenChangesAnOrg() {
        String admin = login("admin");
        // A fresh tag keeps this test's org number apart from rows left by other tests, since a
        // repeated org number is refused.
        String tag = tag();
        // Parent 1 is the root org, the one the admin logs in at.
        assertSucc(post(admin, "/system/orginfo/save", Map.of("orgNo", tag, "orgName", tag + "分行", "parentId", 1)));
        // The save reply is only checked for its retCode, so the new id is read back by org
        // number.
        Integer id = orgId(tag);

        // Sending the id makes the same endpoint change the existing row instead of adding one.
        assertSucc(post(admin, "/system/orginfo/save", Map.of("id", id, "orgNo", tag, "orgName", tag + "改名", "parentId", 1)));

        // JdbcTemplate returns the column keys in upper case, hence ORG_NAME and PARENT_ID below.
        Map<?, ?> row = jdbc.queryForMap("select org_no, org_name, parent_id from comm_org_info where id = ?", id);
        assertThat(row.get("ORG_NAME")).isEqualTo(tag + "改名");
        assertThat(row.get("PARENT_ID")).isEqualTo(1);
    }

    @Test
    void orgSaveRefusesAnEmptyNameAndADuplicateOrgNo() {
        String admin = login("admin");
        String tag = tag();
        // A refusal still comes back as a reply body, with retCode "9999" and the reason in
        // retMsg.
        Map<?, ?> noName = post(admin, "/system/orginfo/save", Map.of("orgNo", tag, "orgName", "", "parentId", 1));
        assertThat(noName.get("retCode")).isEqualTo("9999");
        assertThat((String) noName.get("retMsg")).contains("机构名称不能为空");

        assertSucc(post(admin, "/system/orginfo/save", Map.of("orgNo", tag, "orgName", tag, "parentId", 1)));
        // The second save with the same org number is refused, and the count below shows no second
        // row was written.
        Map<?, ?> twice = post(admin, "/system/orginfo/save", Map.of("orgNo", tag, "orgName", tag, "parentId", 1));
        assertThat((String) twice.get("retMsg")).contains("机构号[" + tag + "]已存在");
        assertThat(jdbc.queryForObject("select count(*) from comm_org_info where org_no = ?", Integer.class, tag)).isEqualTo(1);
    }

    @Test
    void orgQueryIsLimitedToTheLoginOrgAndItsSubordinates() {
        String admin = login("admin");
        String tag = tag();
        // Builds root to A to A1 and root to B, so the name filter matches three orgs and A's
        // subtree holds two.
        Integer a = newOrg(admin, tag + "A", 1);
        newOrg(admin, tag + "A1", a);
        newOrg(admin, tag + "B", 1);

        // The admin's login org is the root: every org named with the tag, paged two a page.
        Map<?, ?> page = post(admin, "/system/orginfo/query", Map.of("orgName", tag, "page", 1, "rows", 2));
        assertSucc(page);
        // total counts all three matches, while rows holds only page 1 of size 2; the test expects
        // A and then A1 on it.
        assertThat(((Number) page.get("total")).intValue()).isEqualTo(3);
        assertThat(orgNos(page)).containsExactly(tag + "A", tag + "A1");

        // A plain user logged in at A sees A and A1 only, whatever it asks for.
        String clerk = login(plainUser(a, orgGrantedRole()));
        // An empty filter still returns only the subtree of the login org.
        Map<?, ?> own = post(clerk, "/system/orginfo/query", Map.of());
        assertThat(orgNos(own)).containsExactlyInAnyOrder(tag + "A", tag + "A1");
        // Asking for B by name gives nothing, because B lies outside A's subtree.
        assertThat(orgNos(post(clerk, "/system/orginfo/query", Map.of("orgName", tag + "B")))).isEmpty();
    }

    @Test
    void orgCallsNeedTheOrgUrlGrant() {
        String tag = tag();
        Integer org = newOrg(login("admin"), tag, 1);
        // A user with no role holds no grant for the organisation URLs.
        String clerk = login(plainUser(org, null));

        Map<?, ?> body = post(clerk, "/system/orginfo/query", Map.of());
        // The refusal comes back as retCode "403" in the reply body.
        assertThat(body.get("retCode")).isEqualTo("403");
        assertThat(post(clerk, "/system/orginfo/save", Map.of("orgNo", tag + "X", "orgName", "x", "parentId", org)).get("retCode"))
                .isEqualTo("403");
    }

    @Test
    void orgRemoveByPathAndByBody() {
        String admin = login("admin");
        String tag = tag();
        Integer a = newOrg(admin, tag + "A", 1);
        newOrg(admin, tag + "A1", a);

        // The org number goes in the path here; removal is refused while A1 still hangs under A.
        Map<?, ?> refused = exchange(admin, HttpMethod.DELETE, "/system/orginfo/" + tag + "A/remove", null).getBody();
        assertThat((String) refused.get("retMsg")).contains("存在下级机构，不允许删除");

        // Removing the leaf first lets the parent go next, this time by org number in the JSON
        // body.
        assertSucc(exchange(admin, HttpMethod.DELETE, "/system/orginfo/" + tag + "A1/remove", null).getBody());
        assertSucc(post(admin, "/system/orginfo/remove", Map.of("orgNo", tag + "A")));
        assertThat(jdbc.queryForObject("select count(*) from comm_org_info where org_no like ?", Integer.class, tag + "%"))
                .isZero();

        // A second removal of the same number is refused as unknown instead of passing silently.
        Map<?, ?> unknown = post(admin, "/system/orginfo/remove", Map.of("orgNo", tag + "A"));
        assertThat((String) unknown.get("retMsg")).contains("机构号[" + tag + "A]不存在");
    }

    @Test
    void orgTreeStartsAtTheRootOrAtTheGivenOrg() {
        String admin = login("admin");
        String tag = tag();
        Integer a = newOrg(admin, tag + "A", 1);
        newOrg(admin, tag + "A1", a);

        // With no orgNo the tree starts at the root, so exactly one top node is returned.
        List<Map<String, Object>> whole = tree(admin, null);
        assertThat(whole).hasSize(1);
        assertThat(whole.get(0).get("text")).isEqualTo("总部");
        Map<String, Object> nodeA = child(whole.get(0), tag + "A");
        assertThat(child(nodeA, tag + "A1")).isNotNull();

        // With orgNo the tree starts at that org; A1 has no children, and the test expects an
        // empty list there, not null.
        List<Map<String, Object>> fromA = tree(admin, tag + "A");
        assertThat(fromA).extracting("text").containsExactly(tag + "A");
        assertThat(child(fromA.get(0), tag + "A1").get("children")).isEqualTo(List.of());

        // A plain user gets the tree from the root above its login org.
        String clerk = login(plainUser(a, orgGrantedRole()));
        assertThat(tree(clerk, null)).extracting("text").containsExactly("总部");
    }

    // ---------------------------------------------------------------- menus and resources

    @Test
    void resourceQueryGivesTheAdminEveryResource() {
        String admin = login("admin");
        // An empty filter gives the admin every row of resource_info, checked against the table's
        // count.
        Map<?, ?> all = post(admin, "/resource/query", Map.of());
        assertSucc(all);
        assertThat(((List<?>) all.get("rows")).size())
                .isEqualTo(jdbc.queryForObject("select count(*) from resource_info", Integer.class));

        // A resourceType filter narrows the rows to that type only.
        Map<?, ?> menus = post(admin, "/resource/query", Map.of("resourceType", "URL"));
        assertThat((List<Map<String, Object>>) menus.get("rows")).isNotEmpty().extracting("resourceType").containsOnly("URL");
    }

    @Test
    void resourceQueryGivesAPlainUserItsRoleGrantsWithinItsOrgGrants() {
        String admin = login("admin");
        String tag = tag();
        // Parent 0 makes a top-level menu; the two leaves below send no resourceType and take it
        // from their parent.
        Integer root = newMenu(admin, Map.of("parentId", 0, "resourceName", tag + "M", "resourceType", "MENU", "resourceStatus", "01"));
        Integer leaf1 = newMenu(admin, Map.of("parentId", root, "resourceName", tag + "M1", "resourceStatus", "01"));
        Integer leaf2 = newMenu(admin, Map.of("parentId", root, "resourceName", tag + "M2", "resourceStatus", "01"));
        // The role is granted both leaves while the org is granted only M1, so each grant table
        // limits the other.
        Integer roleId = newRole();
        grantRole(roleId, leaf1, leaf2);
        Integer org = newOrg(admin, tag, 1);
        grantOrg(org, leaf1);
        // The clerk works at that org with that role, which sets both limits at once.
        String clerk = login(plainUser(org, roleId));

        // Role grants M1 and M2, the org only M1: M1 and its parent.
        assertThat(menuNames(post(clerk, "/resource/query", Map.of("resourceType", "MENU"))))
                .containsExactly(tag + "M", tag + "M1");

        // With org grants switched off, every role grant and its parent.
        jdbc.update("update sys_param set value = 'false' where name = 'ams.web.org-reso-enable'");
        // The finally block puts the switch back to 'true', so later tests see org grants in force
        // again.
        try {
            // The flag is read again on this call; no restart is needed for the change to show.
            assertThat(menuNames(post(clerk, "/resource/query", Map.of("resourceType", "MENU"))))
                    .containsExactly(tag + "M", tag + "M1", tag + "M2");
        } finally {
            jdbc.update("update sys_param set value = 'true' where name = 'ams.web.org-reso-enable'");
        }

        // A user with no role sees nothing.
        assertThat(menuNames(post(login(plainUser(org, null)), "/resource/query", Map.of()))).isEmpty();
    }

    @Test
    void resourceSaveOrUpdateSetsGradeAndTypeFromTheParent() {
        String admin = login("admin");
        String tag = tag();
        // Grade is the parent's grade plus one: root 1, child 2, grandchild 3.
        Integer root = newMenu(admin, Map.of("parentId", 0, "resourceName", tag + "M", "resourceType", "MENU", "resourceStatus", "01"));
        // The child asks for URL but is stored as MENU, the root's type.
        Integer child = newMenu(admin, Map.of("parentId", root, "resourceName", tag + "C", "resourceType", "URL", "resourceStatus", "01"));
        Integer grandChild = newMenu(admin, Map.of("parentId", child, "resourceName", tag + "G", "resourceStatus", "01"));
        // The type of a descendant comes from its parent rather than from what the request sent.
        assertThat(menu(root)).containsEntry("RESOURCE_GRADE", 1).containsEntry("RESOURCE_TYPE", "MENU");
        assertThat(menu(child)).containsEntry("RESOURCE_GRADE", 2).containsEntry("RESOURCE_TYPE", "MENU");
        assertThat(menu(grandChild)).containsEntry("RESOURCE_GRADE", 3).containsEntry("RESOURCE_TYPE", "MENU");

        // Changing the root passes its type on to its direct children.
        assertSucc(post(admin, "/resource/saveOrUpdate",
                Map.of("id", root, "parentId", 0, "resourceName", tag + "M改", "resourceType", "BUTTON")));
        assertThat(menu(root)).containsEntry("RESOURCE_NAME", tag + "M改").containsEntry("RESOURCE_TYPE", "BUTTON");
        // The child keeps grade 2 while its type follows the root's new type.
        assertThat(menu(child)).containsEntry("RESOURCE_GRADE", 2).containsEntry("RESOURCE_TYPE", "BUTTON");
    }

    @Test
    void resourceDeleteRemovesALeafAndRefusesAMenuWithChildren() {
        String admin = login("admin");
        String tag = tag();
        Integer root = newMenu(admin, Map.of("parentId", 0, "resourceName", tag + "M", "resourceType", "MENU", "resourceStatus", "01"));
        Integer leaf = newMenu(admin, Map.of("parentId", root, "resourceName", tag + "L", "resourceStatus", "01"));

        // The root still has a leaf under it, so its delete is refused with that reason.
        Map<?, ?> refused = post(admin, "/resource/delete", Map.of("id", root));
        assertThat((String) refused.get("retMsg")).contains("该菜单存在子菜单不允许删除！");

        // After the leaf is gone, the same delete of the root succeeds.
        assertSucc(post(admin, "/resource/delete", Map.of("id", leaf)));
        assertSucc(post(admin, "/resource/delete", Map.of("id", root)));
        assertThat(jdbc.queryForObject("select count(*) from resource_info where resource_name like ?", Integer.class, tag + "%"))
                .isZero();
    }

    @Test
    void resourceChangesNeedTheAdminRole() {
        String admin = login("admin");
        Integer root = newMenu(admin, Map.of("parentId", 0, "resourceName", tag() + "M", "resourceType", "MENU", "resourceStatus", "01"));
        // At root org 1 with the org-URL grant, this user still lacks the role that resource
        // changes require.
        String clerk = login(plainUser(1, orgGrantedRole()));

        // Both calls are refused with "403" in the body before anything is written.
        assertThat(post(clerk, "/resource/saveOrUpdate", Map.of("parentId", 0, "resourceName", "x")).get("retCode")).isEqualTo("403");
        assertThat(post(clerk, "/resource/delete", Map.of("id", root)).get("retCode")).isEqualTo("403");
        // The refused delete left the menu row in place.
        assertThat(menu(root)).isNotNull();
    }

    // ---------------------------------------------------------------- pages

    @Test
    void rootAndRegisterShowTheirPagesWithoutLogin() {
        // No cookie is sent; both pages answer 200 and are told apart by their title.
        ResponseEntity<String> index = rest.getForEntity("/", String.class);
        assertThat(index.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(index.getBody()).contains("<title>登录</title>");

        ResponseEntity<String> register = rest.getForEntity("/register", String.class);
        assertThat(register.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(register.getBody()).contains("<title>用户注册</title>");
    }

    @Test
    void gotoShowsTheNamedPage() {
        // The page path goes in the form field "html" posted to /goto.
        ResponseEntity<String> page = gotoPage(login("admin"), "/html/systemManage/userManage/register");
        assertThat(page.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(page.getBody()).contains("<title>用户注册</title>");
    }

    @Test
    void gotoRefusesUnsafeNamesAndCallersWithoutLogin() {
        String clerk = login(plainUser(1, null));
        // A parent-directory step and a "redirect:" prefix must each give a non-2xx reply with no
        // page in the body.
        for (String unsafe : List.of("/html/../application", "redirect:/html/index/login")) {
            ResponseEntity<String> page = gotoPage(clerk, unsafe);
            assertThat(page.getStatusCode().is2xxSuccessful()).as(unsafe).isFalse();
            assertThat(page.getBody()).as(unsafe).doesNotContain("<title>");
        }

        // Without a session, /goto answers 302 and sends the browser to the root path.
        ResponseEntity<String> anonymous = gotoPage(null, "/html/index/login");
        assertThat(anonymous.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        assertThat(anonymous.getHeaders().getLocation().getPath()).isEqualTo("/");
    }

    // ---------------------------------------------------------------- trades other code calls

    @Test
    void calendarUpdateChangesTheDayType() {
        // The test expects this day to be a non-working day in the loaded calendar.
        assertThat(AmsCalendarUtils.isWorkDay("20271225")).isFalse();
        // CA1001 takes a map from a yyyyMMdd day to its day-type string.
        TradeService.execute("CA1001", Map.of("20271225", AmsCalendarUtils.WORK_DAY_STRING));
        try {
            assertThat(AmsCalendarUtils.isWorkDay("20271225")).isTrue();
            // Once the day is a work day, it is also the next work day after the day before it.
            assertThat(AmsCalendarUtils.getNextWorkDay("20271224")).isEqualTo("20271225");
        } finally {
            // Runs in finally so the shared calendar gets the holiday back even if an assertion
            // fails.
            TradeService.execute("CA1001", Map.of("20271225", AmsCalendarUtils.HOLI_DAY_STRING));
        }
        assertThat(AmsCalendarUtils.isWorkDay("20271225")).isFalse();
    }

    @Test
    void calendarUpdateRefusesAWrongTypeOrAnUnknownDay() {
        // A type string other than the known ones is refused, and so is a day the calendar does
        // not hold.
        assertThatThrownBy(() -> TradeService.execute("CA1001", Map.of("20271226", "2")))
                .isInstanceOf(AppException.class).hasMessageContaining("类型[2]不正确");
        assertThatThrownBy(() -> TradeService.execute("CA1001", Map.of("20991231", "0")))
                .isInstanceOf(AppException.class).hasMessageContaining("不在日历范围内");
    }

    @Test
    void calendarUtilsCountDaysAfterTheStartUpToTheEnd() {
        // 2024-01-01 is a Monday; 6 and 7 January are the weekend.
        assertThat(AmsCalendarUtils.isWorkDay("20240105")).isTrue();
        assertThat(AmsCalendarUtils.isWorkDay(AmsDateUtils.parseDate("20240106", "yyyyMMdd"))).isFalse();
        // From the Friday the next work day skips the weekend and lands on the Monday.
        assertThat(AmsCalendarUtils.getNextWorkDay("20240105")).isEqualTo("20240108");
        assertThat(AmsCalendarUtils.getNextWorkDay(AmsDateUtils.parseDate("20240105", "yyyyMMdd")))
                .isEqualTo(AmsDateUtils.parseDate("20240108", "yyyyMMdd"));
        // Counting starts after the first day: Tuesday to Sunday holds 4 work days and 2 weekend
        // days, and countDays gives 6 for the span.
        assertThat(AmsCalendarUtils.countWorkDays("20240101", "20240107")).isEqualTo(4);
        assertThat(AmsCalendarUtils.countHolidayDays("20240101", "20240107")).isEqualTo(2);
        assertThat(AmsCalendarUtils.countDays(AmsDateUtils.parseDate("20240101", "yyyyMMdd"),
                AmsDateUtils.parseDate("20240107", "yyyyMMdd"))).isEqualTo(6);

        // A dashed date is refused with the same format or range message.
        assertThatThrownBy(() -> AmsCalendarUtils.isWorkDay("2024-01-05")).isInstanceOf(AppException.class)
                .hasMessageContaining("格式不正确或不在日历范围内");
    }

    @Test
    void tradeCountTopListsTradesByCountForADay() {
        // A day far from any real logs keeps these rows apart; the delete lets a rerun start from
        // zero.
        String day = "20990102";
        jdbc.update("delete from sys_trade_log where req_date = ?", day);
        // Three codes with 3, 1 and 2 rows; every row gets req_seq and trans_seq code plus index,
        // so no two rows share them.
        Map<String, Integer> counts = Map.of("TOPA", 3, "TOPB", 1, "TOPC", 2);
        counts.forEach((code, n) -> {
            for (int i = 0; i < n; i++) {
                jdbc.update("insert into sys_trade_log (req_sys, req_date, req_seq, trade_code, trade_name, trans_seq) values (?, ?, ?, ?, ?, ?)",
                        "AMS", day, code + i, code, code + "名称", code + i);
            }
        });

        // CH1001 groups the day's rows by trade code and orders by count, highest first: TOPA 3,
        // TOPC 2, TOPB 1, each with its trade name.
        List<SysTradeLog> top = topOf(day);
        assertThat(top).extracting("tradeCode").containsExactly("TOPA", "TOPC", "TOPB");
        assertThat(top).extracting("tradeCount").containsExactly(3, 2, 1);
        assertThat(top).extracting("tradeName").containsExactly("TOPA名称", "TOPC名称", "TOPB名称");

        // A day with no log rows gives an empty list, not null.
        assertThat(topOf("20990103")).isEmpty();
    }

    @Test
    void tradeLogRowsCarryTheTradeName() throws InterruptedException {
        // Running any trade through TradeService should leave a log row for it.
        TradeService.execute("CA1001", Map.of("20271226", AmsCalendarUtils.HOLI_DAY_STRING));

        // Trade logs are written by a background writer about once a second.
        List<String> names = List.of();
        // Polls at most 50 times at 200 ms, about 10 seconds, and stops as soon as a name appears.
        for (int i = 0; i < 50 && names.isEmpty(); i++) {
            Thread.sleep(200);
            names = jdbc.queryForList("select distinct trade_name from sys_trade_log where trade_code = 'CA1001'", String.class);
        }
        assertThat(names).containsExactly("节假日维护");
    }

    @Test
    void reportQueryAddsConditionsFromParametersItsColumnsName() {
        String tag = tag();
        for (String no : List.of("1", "2", "3")) {
            // Three orgs under the root named tag+"报表"+n, so filters can pick one of them or all
            // three.
            jdbc.update("insert into comm_org_info (org_no, org_name, parent_id) values (?, ?, 1)", tag + no, tag + "报表" + no);
        }
        CommReportMeta meta = new CommReportMeta();
        // No condition is written into the SQL; the service adds them from parameters that match a
        // selected column, here o.org_no and the alias name.
        meta.setReportSql("select o.org_no, o.org_name as name from comm_org_info o where o.parent_id = 1");

        // An exact value for org_no leaves one of the three rows.
        List<Map<String, Object>> one = reportService.queryForList(meta, Map.of("org_no", tag + "2"));
        assertThat(one).extracting(row -> row.get("NAME")).containsExactly(tag + "报表2");

        // Values ending in % match as patterns here, so both conditions together keep all three
        // rows.
        List<Map<String, Object>> both = reportService.queryForList(meta, Map.of("name", tag + "报表%", "org_no", tag + "%"));
        assertThat(both).hasSize(3);

        // An unqualified column or an expression is filtered by its own text when named by its alias.
        CommReportMeta aliased = new CommReportMeta();
        aliased.setReportSql("select org_no as code, lower(org_name) as lname from comm_org_info where parent_id = 1");
        // "code" filters on org_no and "lname" on lower(org_name); the tag is lower-cased because
        // lname holds lower-case text.
        assertThat(reportService.queryForList(aliased, Map.of("code", tag + "3"))).extracting(row -> row.get("LNAME"))
                .containsExactly(tag.toLowerCase() + "报表3");
        assertThat(reportService.queryForList(aliased, Map.of("lname", tag.toLowerCase() + "报表%"))).hasSize(3);

        // A parameter that names no column of the report adds no condition.
        assertThat(reportService.queryForList(meta, Map.of("parent_id", "2")).size())
                .isEqualTo(jdbc.queryForObject("select count(*) from comm_org_info where parent_id = 1", Integer.class));
    }

    @Test
    void reportQueryPagesWhenAPageIsOpen() {
        String tag = tag();
        for (String no : List.of("1", "2", "3")) {
            jdbc.update("insert into comm_org_info (org_no, org_name, parent_id) values (?, ?, 1)", tag + no, tag + no);
        }
        CommReportMeta meta = new CommReportMeta();
        // Ordered by org_no, so with two rows a page, page 2 holds only the third org.
        meta.setReportSql("select org_no from comm_org_info order by org_no");
        PageQuery query = new PageQuery();
        query.setPage(2);
        query.setRows(2);
        try {
            // startPage before the query and endPage after it frame the paged call; endPage
            // reports a total of 3 across both pages.
            PageHandle.startPage(query);
            List<Map<String, Object>> rows = reportService.queryForList(meta, Map.of("org_no", tag + "%"));
            Page page = PageHandle.endPage();
            assertThat(rows).extracting(row -> row.get("ORG_NO")).containsExactly(tag + "3");
            assertThat(page.getTotal()).isEqualTo(3);
        } finally {
            // Runs in finally, so this thread is reset whatever the assertions do.
            DataBus.remove();
        }
    }

    // ---------------------------------------------------------------- start-up

    @Test
    void startupLoadedTheDataDictionaryAndTheExceptionTexts() {
        // Read from the cache rather than the table, to show start-up filled it.
        List<CommDataDic> status = dataDic("UserStatusCode");
        assertThat(status).extracting("dataNo", "dataName").contains(
                tuple("01", "正常"), tuple("02", "无效"));
        assertThat(dataDic("USER")).extracting("dataNo").contains("admin");

        // Error texts are looked up by code; an unknown code gives null rather than an exception.
        assertThat(ExceptionUtil.getUserErrorText("7001")).isEqualTo("权限不足");
        assertThat(ExceptionUtil.getUserErrorText("no-such-code")).isNull();
    }

    @Test
    void dataDictionaryReloadsOneGroupAndRefusesNone() {
        String tag = tag();
        // Inserted by SQL only, so no cache entry exists for this group until it is reloaded.
        jdbc.update("insert into comm_data_dic (data_no, data_name, data_type, data_type_name, data_attr) values (?, ?, ?, ?, '01')",
                "01", "甲", tag, "测试字典");
        assertThat(cacheManager.getCache("UserStaticCache").get("DATADIC_" + tag)).isNull();

        // Reloads just this one group into the cache.
        dataDicService.reloadDataDicByType(tag);
        assertThat(dataDic(tag)).extracting("dataNo", "dataName").containsExactly(tuple("01", "甲"));

        // A null group is refused with an AppException.
        assertThatThrownBy(() -> dataDicService.reloadDataDicByType(null)).isInstanceOf(AppException.class)
                .hasMessageContaining("字典分组不能为空");
    }

    // ---------------------------------------------------------------- helpers

    private static String tag() {
        // "T" plus the last eight digits of the clock in milliseconds plus the counter: clock
        // digits 12345678 and counter 3 give T123456783.
        return "T" + (System.currentTimeMillis() % 100000000L) + SEQ.incrementAndGet();
    }

    /** Logs in with the default password and returns the session cookie. */
    private String login(String loginName) {
        // The credentials go as a JSON body, and a failed login stops the test right here.
        ResponseEntity<Map> response = rest.postForEntity("/login",
                Map.of("username", loginName, "password", "Ams@123123"), Map.class);
        assertThat(response.getBody().get("retCode")).as("login " + loginName).isEqualTo("000000");
        // Takes the first Set-Cookie header and keeps the part before the first ';', the
        // name=value pair the later calls send back.
        String cookie = response.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
        return cookie.substring(0, cookie.indexOf(';'));
    }

    /** A user in the given org with the given role (none when null); returns its login name. */
    private String plainUser(Integer orgId, Integer roleId) {
        // The login name doubles as emp_no; status '01' and the default password's hash let
        // login() sign this user in.
        String loginName = "u" + tag();
        jdbc.update("insert into comm_user_info (login_name, user_name, pass_word, status, org_id, emp_no) values (?, ?, ?, '01', ?, ?)",
                loginName, "柜员", DEFAULT_PWD_HASH, orgId, loginName);
        // No role row is written when roleId is null, which gives a user with no grants.
        if (null != roleId) {
            Integer userId = jdbc.queryForObject("select id from comm_user_info where login_name = ?", Integer.class, loginName);
            jdbc.update("insert into auth_r_user_role (user_id, role_id) values (?, ?)", userId, roleId);
        }
        return loginName;
    }

    private Integer newRole() {
        String code = "r" + tag().toLowerCase();
        jdbc.update("insert into comm_role_info (role_code, role_name, status) values (?, ?, '01')", code, "柜员角色");
        return jdbc.queryForObject("select id from comm_role_info where role_code = ?", Integer.class, code);
    }

    /** A new role granted the organisation URLs (/system/orginfo/**) through trade AO1002. */
    private Integer orgGrantedRole() {
        Integer roleId = newRole();
        // queryForObject expects exactly one resource with this access path.
        grantRole(roleId, jdbc.queryForObject("select id from resource_info where access_path = '/system/orginfo/**'", Integer.class));
        return roleId;
    }

    private void grantRole(Integer roleId, Integer... resIds) {
        List<AuthRRoleReso> grants = new ArrayList<>();
        for (Integer resId : resIds) {
            AuthRRoleReso grant = new AuthRRoleReso();
            grant.setRoleId(roleId);
            grant.setResId(resId);
            grants.add(grant);
        }
        // AO1002 takes an array of two lists: grants to add, then grants to remove.
        TradeService.execute("AO1002", new Object[] {grants, Collections.emptyList()});
    }

    private void grantOrg(Integer orgId, Integer resId) {
        AuthROrgReso grant = new AuthROrgReso();
        grant.setOrgId(orgId);
        grant.setResId(resId);
        // AO2002 takes the same two-list array, for org grants.
        TradeService.execute("AO2002", new Object[] {List.of(grant), Collections.emptyList()});
    }

    private Integer newOrg(String cookie, String orgNo, Integer parentId) {
        // The org number also serves as its name; the id is read back by number.
        assertSucc(post(cookie, "/system/orginfo/save", Map.of("orgNo", orgNo, "orgName", orgNo, "parentId", parentId)));
        return orgId(orgNo);
    }

    private Integer orgId(String orgNo) {
        return jdbc.queryForObject("select id from comm_org_info where org_no = ?", Integer.class, orgNo);
    }

    private Integer newMenu(String cookie, Map<String, Object> menu) {
        assertSucc(post(cookie, "/resource/saveOrUpdate", menu));
        // The id is found by name, so each menu name must be unique, which the tag in it ensures.
        return jdbc.queryForObject("select id from resource_info where resource_name = ?", Integer.class, menu.get("resourceName"));
    }

    private Map<String, Object> menu(Integer id) {
        // The keys come back upper-case, as RESOURCE_GRADE and RESOURCE_TYPE in the checks.
        return jdbc.queryForMap("select resource_name, resource_type, resource_grade from resource_info where id = ?", id);
    }

    private List<SysTradeLog> topOf(String reqDate) {
        SysTradeLog query = new SysTradeLog();
        query.setReqDate(reqDate);
        // CH1001 takes a query object holding reqDate and returns the counted rows.
        return (List<SysTradeLog>) TradeService.execute("CH1001", query);
    }

    private List<CommDataDic> dataDic(String dataType) {
        // Reads the cached group; a group missing from the cache ends in an exception at get().
        return (List<CommDataDic>) cacheManager.getCache("UserStaticCache").get("DATADIC_" + dataType).get();
    }

    private Map<?, ?> post(String cookie, String url, Object body) {
        return exchange(cookie, HttpMethod.POST, url, body).getBody();
    }

    private ResponseEntity<Map> exchange(String cookie, HttpMethod method, String url, Object body) {
        HttpHeaders headers = new HttpHeaders();
        // JSON body with the session cookie; the reply body is read as a Map whatever its status.
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add(HttpHeaders.COOKIE, cookie);
        return rest.exchange(url, method, new HttpEntity<>(body, headers), Map.class);
    }

    private List<Map<String, Object>> tree(String cookie, String orgNo) {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, cookie);
        // The org number is optional and goes in the query string; the reply is a bare list of
        // nodes.
        String url = "/system/orginfo/tree" + (null == orgNo ? "" : "?orgNo=" + orgNo);
        return rest.exchange(url, HttpMethod.POST, new HttpEntity<>(headers), List.class).getBody();
    }

    private static Map<String, Object> child(Map<String, Object> node, String text) {
        // Searches only the direct children and gives null when no child has that text.
        return ((List<Map<String, Object>>) node.get("children")).stream()
                .filter(c -> text.equals(c.get("text"))).findFirst().orElse(null);
    }

    private ResponseEntity<String> gotoPage(String cookie, String html) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // A page request, as a browser sends it (a JSON request without login gets a 401 reply).
        headers.setAccept(List.of(MediaType.TEXT_HTML));
        if (null != cookie) {
            headers.add(HttpHeaders.COOKIE, cookie);
        }
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // The page path travels as the form field "html".
        form.add("html", html);
        return rest.exchange("/goto", HttpMethod.POST, new HttpEntity<>(form, headers), String.class);
    }

    private static List<Object> orgNos(Map<?, ?> page) {
        // Pulls orgNo from each row in reply order, so containsExactly also checks the order.
        return ((List<Map<String, Object>>) page.get("rows")).stream().map(row -> row.get("orgNo")).toList();
    }

    private static List<Object> menuNames(Map<?, ?> page) {
        // Pulls resourceName from each row in reply order.
        return ((List<Map<String, Object>>) page.get("rows")).stream().map(row -> row.get("resourceName")).toList();
    }

    private static void assertSucc(Map<?, ?> body) {
        // The whole body is the failure description, so a failed check shows retMsg too.
        assertThat(body.get("retCode")).as(String.valueOf(body)).isEqualTo("000000");
    }
}
