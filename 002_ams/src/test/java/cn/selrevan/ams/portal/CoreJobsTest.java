/*
 * Exercises the core's HTTP endpoints on one node, started by Spring Boot on a random port with no
 * cluster configured, and checks both the JSON answers and the rows they leave in the database.
 * Every test reaches the server through rest, which signIn rebuilds before each test. JSON goes
 * out through the post helper, and database effects are read back through count on the context's
 * JdbcTemplate. Where a test checks written rows, it compares counts before and after the call
 * rather than absolute numbers, because earlier tests in the same context may already have written
 * rows.
 */
package cn.selrevan.ams.portal;

import static org.assertj.core.api.Assertions.assertThat;

import cn.selrevan.ams.repository.dao.SysExceptionInfoDAO;
import cn.selrevan.ams.support.exception.ExceptionUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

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
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Calls the core's endpoints in no-DB mode as a user does, one node, no cluster.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CoreJobsTest {

    /**
     * Injected by Spring Boot for the random port and used only as the base that rest is built
     * from.
     */
    @Autowired
    private TestRestTemplate anonymous;

    /**
     * The template every test calls through; signIn reassigns it before each test.
     */
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        // Runs before every test, so each test starts with a template built afresh by AdminRest.of
        // from the injected one.
        rest = AdminRest.of(anonymous);
    }

    /**
     * Reads the tables the endpoints write, so tests can check side effects beyond the JSON
     * answer.
     */
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Used only to reload the error texts from the database after
     * requestHeadErrorsAnswerJsonAndAreLogged replaces them.
     */
    @Autowired
    private SysExceptionInfoDAO sysExceptionInfoDAO;

    /**
     * Posts a JSON string with a JSON content type and reads the answer as a raw Map, so tests can
     * look at retCode, retMsg, rows and total without a typed response class; an empty string is
     * sent as an empty body.
     */
    private ResponseEntity<Map> post(String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.exchange(path, HttpMethod.POST, new HttpEntity<>(json, headers), Map.class);
    }

    /**
     * Returns the single number a count query yields; args fill the ? placeholders in order.
     */
    private int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    @Test
    void logLevelListFiltersByPackageAndLevel() {
        // The assertions below accept any package name that contains catalina in any case, so the
        // package filter is checked as a case-insensitive substring match while the level must
        // match exactly.
        List<Map<String, String>> rows = (List<Map<String, String>>) post("/open/loglevel/list",
                "{\"packageName\":\"CATALINA\",\"level\":\"ERROR\"}").getBody().get("rows");
        assertThat(rows).isNotEmpty().allSatisfy(row -> {
            assertThat(row.get("level")).isEqualTo("ERROR");
            assertThat(row.get("packageName")).containsIgnoringCase("catalina");
        });

        // An unknown level matches nothing, so the answer is a normal list with total 0 rather
        // than an error.
        assertThat(post("/open/loglevel/list", "{\"level\":\"BOGUS\"}").getBody().get("total")).isEqualTo(0);
    }

    @Test
    void logLevelChangeAnswersAsTheCodeSaysForOneNode() {
        assertThat(post("/open/loglevel/change", "{\"packageName\":\"cn.selrevan.demo\",\"level\":\"WARN\"}")
                .getBody().get("retMsg")).isEqualTo("包名[cn.selrevan.demo]的日志级别已变更为[WARN]");
        // an unknown or missing level name is refused
        Map<?, ?> unknown = post("/open/loglevel/change", "{\"packageName\":\"cn.selrevan.demo\",\"level\":\"NOPE\"}").getBody();
        // A refused change answers with code 9999, and the reason is wrapped in brackets after a
        // fixed prefix.
        assertThat(unknown.get("retCode")).isEqualTo("9999");
        assertThat(unknown.get("retMsg")).isEqualTo("动态修改日志级别出错[日志级别[NOPE]不存在]");
        // A body with no level reaches the same check, with null as the level name.
        assertThat(post("/open/loglevel/change", "{\"packageName\":\"cn.selrevan.demo\"}").getBody().get("retMsg"))
                .isEqualTo("动态修改日志级别出错[日志级别[null]不存在]");

        // An empty body fails before the endpoint runs, yet still comes back as JSON with retCode
        // 9999 and the exception's simple class name in front of its message.
        Map<?, ?> empty = post("/open/loglevel/change", "").getBody();
        assertThat(empty.get("retCode")).isEqualTo("9999");
        assertThat((String) empty.get("retMsg")).startsWith("HttpMessageNotReadableException[Required request body is missing");
    }

    @Test
    void noParamSkipsTheAllTradeWithoutCluster() {
        // With no cluster, the trade behind /open/noparam is not run, so the answer is a success
        // with no data.
        Map<?, ?> body = rest.getForObject("/open/noparam", Map.class);
        assertThat(body.get("retCode")).isEqualTo("000000");
        assertThat(body.get("data")).isNull();
    }

    @Test
    void testClusterAnswersWithTheTime() {
        // retMsg holds the elapsed-time label followed only by digits.
        assertThat((String) rest.getForObject("/open/testCluster", Map.class).get("retMsg")).matches("耗时：\\d+");
    }

    @Test
    void testPartitionWritesThousandRowsHere() {
        // Counting first makes the test hold whatever rows earlier tests left; the call must add
        // exactly 1000 rows with this error text on this node.
        int before = count("select count(*) from sys_exception_log where error_msg = '分布式测试'");
        Map<?, ?> body = rest.getForObject("/open/testPartition", Map.class);
        assertThat((String) body.get("retMsg")).matches("耗时：\\d+毫秒");
        assertThat(count("select count(*) from sys_exception_log where error_msg = '分布式测试'")).isEqualTo(before + 1000);
    }

    @Test
    void testAssignRunsHereAndLeavesOneTradeLogRow() throws Exception {
        // A trade-log row is matched by trade code and requesting system.
        String sql = "select count(*) from sys_trade_log where trade_code = 'TEST_ASSIGN' and req_sys = 'AMS'";
        int before = count(sql);
        assertThat(rest.getForObject("/open/testAssign", Map.class).get("retMsg")).isEqualTo("交易成功");
        // the log is written in batches about once a second
        Thread.sleep(2500);
        // Exactly one new row shows the assigned trade ran once on this node and its log reached
        // the table.
        assertThat(count(sql)).isEqualTo(before + 1);
    }

    @Test
    void actuatorClusterHasNoNodes() {
        // The cluster view lists no nodes when this node runs alone.
        Map<?, ?> body = rest.getForObject("/actuator/cluster", Map.class);
        assertThat((List<?>) body.get("rows")).isEmpty();
    }

    @Test
    void h2ConsoleIsServed() {
        // A 200 whose page names H2 Console shows the H2 web console is mounted under /dbconsole/.
        ResponseEntity<String> page = rest.getForEntity("/dbconsole/", String.class);
        assertThat(page.getStatusCodeValue()).isEqualTo(200);
        assertThat(page.getBody()).contains("H2 Console");
    }

    @Test
    void requestHeadErrorsAnswerJsonAndAreLogged() {
        // A head with model expall and neither columnTitle nor columnValue, which the request-head
        // check rejects; it is sent to an ordinary list endpoint.
        String badExport = "{\"head\":{\"model\":\"expall\"}}";
        // The exact error_msg the exception-log row must carry; it is used both to count rows and
        // to build the expected retMsg.
        String text = "报文头head中columnTitle或columnValue字段格式不正确";
        int before = count("select count(*) from sys_exception_log where error_msg = ?", text);

        ResponseEntity<Map> answer = post("/open/loglevel/list", badExport);
        assertThat(answer.getBody().get("retCode")).isEqualTo("9999");
        // retMsg is the user text for code 9999 followed by the detail in brackets, and each
        // refused request adds one exception-log row.
        assertThat(answer.getBody().get("retMsg")).isEqualTo(ExceptionUtil.getUserErrorText("9999") + "[" + text + "]");
        assertThat(count("select count(*) from sys_exception_log where error_msg = ?", text)).isEqualTo(before + 1);

        // Replaces the cached error texts with a single entry, so the next answer must take its
        // prefix from that cache, which shows the text is looked up for each request.
        ExceptionUtil.initExceptionText(Collections.singletonList(new ErrorText("9999", "请求有误")));
        try {
            assertThat(post("/open/loglevel/list", badExport).getBody().get("retMsg")).isEqualTo("请求有误[" + text + "]");
        } finally {
            // Reloads the texts from sys_exception_info in finally, so later tests see the real
            // texts even when the assertion fails.
            ExceptionUtil.initExceptionText(sysExceptionInfoDAO.getList());
        }
    }


    /**
     * One row of sys_exception_info as ExceptionUtil.initExceptionText reads it.
     */
    public static class ErrorText {
        private final String errorCode;
        private final String errorText;

        /**
         * Error code and user text; the first argument is the code, such as 9999, and the second
         * is the text that becomes the retMsg prefix.
         */
        ErrorText(String errorCode, String errorText) {
            this.errorCode = errorCode;
            this.errorText = errorText;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorText() {
            return errorText;
        }
    }
}
