/*
 * Runs the application under the mysql profile against a real database and checks what only that
 * mode exercises. These checks cover the schema and seed rows built at start-up, a repeated
 * initialization, the writing of trade logs, the rate limit of the trade console, and the cleanup
 * of old trade logs. Where they can, the tests leave the database as they found it: the console
 * row is deleted and reloaded in finally, and the cleanup test deletes its own rows. The class
 * runs only when the system property ams.it.mysql is true.
 */
package cn.selrevan.ams.portal;

import static org.assertj.core.api.Assertions.assertThat;

import cn.selrevan.ams.bootconfig.AmsDataSourceInitializer;
import cn.selrevan.ams.bootconfig.SpringScheduledConfig;
import cn.selrevan.ams.store.stable.TradeConsoleService;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.util.FileCopyUtils;

/**
 * Starts the program in MySQL mode (profile mysql) on MariaDB at 127.0.0.1:3306, database ams.
 * Runs only with -Dams.it.mysql=true, in its own surefire execution (own JVM).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("mysql")
@EnabledIfSystemProperty(named = "ams.it.mysql", matches = "true")
class MysqlModeIT {

    /**
     * Injected for the random port and used only as the base that rest is built from.
     */
    @Autowired
    private TestRestTemplate anonymous;

    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        // Runs before every test, so each test starts with a template built afresh by
        // AdminRest.of.
        rest = AdminRest.of(anonymous);
    }

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Called directly to run the start-up initialization a second time.
     */
    @Autowired
    private AmsDataSourceInitializer amsDataSourceInitializer;

    /**
     * Its loadServerConsole rereads sys_trade_console, so a row inserted by a test takes effect
     * without a restart.
     */
    @Autowired
    private TradeConsoleService tradeConsoleService;

    @Autowired
    private SpringScheduledConfig springScheduledConfig;

    @Test
    void everyPartsTablesAndSeedRowsAndSecondInitChangesNothing() throws Exception {
        // every part's check.sql finds its tables
        Resource[] checks = new PathMatchingResourcePatternResolver().getResources("classpath*:initsql/**/mysql/check.sql");
        // Finds check.sql under every part's initsql folder on the class path; an empty result
        // would let the loop below pass without checking anything.
        assertThat(checks).isNotEmpty();
        for (Resource check : checks) {
            // Strips comment lines and semicolons so the file's query runs through queryForList,
            // which must return at least one row.
            String sql = FileCopyUtils.copyToString(new InputStreamReader(check.getInputStream(), StandardCharsets.UTF_8))
                    .replaceAll("(?m)^--.*$", "").replace(";", "").trim();
            assertThat(jdbcTemplate.queryForList(sql)).as(check.getDescription()).isNotEmpty();
        }
        // Seed rows the start-up must have inserted.
        assertThat(jdbcTemplate.queryForObject("select sys_id from sys_info where id = 1", String.class)).isEqualTo("AMS");
        assertThat(jdbcTemplate.queryForObject("select value from sys_param where name = ?", String.class,
                "ams.core.tradelog-saved-days")).isEqualTo("30");
        assertThat(jdbcTemplate.queryForObject("select count(*) from sys_task_job where job_name = 'QuartzDemo'", Integer.class))
                .isEqualTo(1);

        // a second start runs the same initialization: it must leave tables and seed rows as they are
        Map<String, Integer> before = tableCounts();
        // Runs the initialization again for the mysql profile; the row counts of every table not
        // ending in _log must come out unchanged.
        amsDataSourceInitializer.initialize("mysql", false);
        assertThat(tableCounts()).isEqualTo(before);
    }

    @Test
    void openTestAnswersTrueAndTradeLeavesLogRow() throws Exception {
        // /open/test answers with the string true in retMsg.
        Map<?, ?> body = rest.getForObject("/open/test", Map.class);
        assertThat(body.get("retMsg")).isEqualTo("true");

        // Counts first, because earlier calls may already have logged this trade.
        Integer before = countLogs("TEST_1001");
        body = rest.getForObject("/open/noparam", Map.class);
        assertThat(body.get("retCode")).isEqualTo("000000");
        // the log is written by the log thread
        for (int i = 0; i < 50 && countLogs("TEST_1001") <= before; i++) {
            // Polls up to 50 times at 200 ms, about ten seconds in all, and stops as soon as a new
            // row shows.
            Thread.sleep(200);
        }
        assertThat(countLogs("TEST_1001")).isGreaterThan(before);
    }

    @Test
    void tradeConsoleRefusesTradePastItsRate() throws Exception {
        // A console row for OPS004 with max_rate 1 and max_exec 10; finally deletes it.
        jdbcTemplate.update("insert into sys_trade_console (trade_code, trade_name, max_exec, max_rate, trade_status)"
                + " values (?, ?, ?, ?, ?)", "OPS004", "loglevel list", 10, 1, "01");
        try {
            // the console is read at context refresh; read it again now that the row is there
            tradeConsoleService.loadServerConsole();
            // eight calls at once: at 1 per second at most two of them get a permit
            ExecutorService pool = Executors.newFixedThreadPool(8);
            // All eight calls are submitted before any result is read, so they overlap in time.
            List<Future<Object>> calls = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                calls.add(pool.submit(() -> rest.getForObject("/open/loglevel/list", Map.class).get("retMsg")));
            }
            List<Object> answers = new ArrayList<>();
            for (Future<Object> call : calls) {
                // get waits for each call in turn; a call that threw fails the test here.
                answers.add(call.get());
            }
            pool.shutdown();
            // At least one call must pass and at least one must be refused for exceeding the
            // maximum rate.
            assertThat(answers).contains("交易成功");
            assertThat(answers).anySatisfy(msg -> assertThat((String) msg).contains("超最大流量"));
        } finally {
            // Removes the row and reloads the console, so later tests run without the limit.
            jdbcTemplate.update("delete from sys_trade_console where trade_code = ?", "OPS004");
            tradeConsoleService.loadServerConsole();
        }
    }

    @Test
    void nightlyCleanUpDeletesOldTradeLogs() {
        // The eight-digit form that req_date is stored in.
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        // Inserted with plain SQL rather than through the log service, so both rows are in place
        // before the cleanup runs.
        jdbcTemplate.update("insert into sys_trade_log (req_sys, req_date, req_seq, trade_code, trans_seq) values (?, ?, ?, ?, ?)",
                "AMS", "20000101", "IT-OLD", "IT_CLEAN", "IT-OLD");
        jdbcTemplate.update("insert into sys_trade_log (req_sys, req_date, req_seq, trade_code, trans_seq) values (?, ?, ?, ?, ?)",
                "AMS", today, "IT-NEW", "IT_CLEAN", "IT-NEW");

        // Called directly rather than on its schedule; the row dated 20000101 is well past the 30
        // days kept, and today's row is not.
        springScheduledConfig.cleanUpSysTradeLog();

        assertThat(jdbcTemplate.queryForList("select req_seq from sys_trade_log where trade_code = 'IT_CLEAN'", String.class))
                .containsExactly("IT-NEW");
        // Removes the row the cleanup kept.
        jdbcTemplate.update("delete from sys_trade_log where trade_code = 'IT_CLEAN'");
    }

    private Integer countLogs(String tradeCode) {
        // The number of sys_trade_log rows for one trade code.
        return jdbcTemplate.queryForObject("select count(*) from sys_trade_log where trade_code = ?", Integer.class, tradeCode);
    }

    /**
     * Row counts of the tables in the current database, leaving out the log tables that running jobs write.
     */
    private Map<String, Integer> tableCounts() {
        Map<String, Integer> counts = new TreeMap<>();
        // Lists the tables of the connection's current database from information_schema.
        for (String table : jdbcTemplate.queryForList(
                "select table_name from information_schema.tables where table_schema = database()", String.class)) {
            // The suffix test ignores case, so upper-case names ending in _LOG are skipped too.
            if (!table.toLowerCase().endsWith("_log")) {
                // Backquotes are MySQL's identifier quoting, so any table name is read as a name.
                counts.put(table, jdbcTemplate.queryForObject("select count(*) from `" + table + "`", Integer.class));
            }
        }
        return counts;
    }
}
