/*
 * Drives core services that have no HTTP endpoint by calling the application's own beans and
 * static helpers inside a Spring Boot context on a random port. The tests share one database, so
 * several of them tag rows with a trade code or name of their own and compare counts relative to a
 * value read first. Others undo their changes in a finally block: sys_param and sys_info edits are
 * reverted and followed by a fresh call to the matching cache refresh, and scratch tables are
 * dropped. The tradeLog helper writes trade-log rows through logManageService.synAddLog, and the
 * paging, cleanup and log tests then read those rows right away.
 */
package cn.selrevan.ams.portal;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.selrevan.ams.bootconfig.SpringScheduledConfig;
import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.pojo.bo.DataDicConfig;
import cn.selrevan.ams.pojo.bo.Head;
import cn.selrevan.ams.pojo.dto.standard.PageQuery;
import cn.selrevan.ams.repository.dao.SysTradeLogDAO;
import cn.selrevan.ams.repository.entity.SysInfo;
import cn.selrevan.ams.repository.entity.SysParam;
import cn.selrevan.ams.repository.entity.SysTradeLog;
import cn.selrevan.ams.repository.entity.SysTradeLogExample;
import cn.selrevan.ams.service.LogManageService;
import cn.selrevan.ams.service.ParamManageService;
import cn.selrevan.ams.store.concurrent.queue.MappingBlockingQueue;
import cn.selrevan.ams.store.extend.AmsExtendConfig;
import cn.selrevan.ams.store.extend.ExtInfoHandle;
import cn.selrevan.ams.store.extend.ExtendFieldInfo;
import cn.selrevan.ams.store.page.Page;
import cn.selrevan.ams.store.page.PageHandle;
import cn.selrevan.ams.store.text.transform.ExpDataBase;
import cn.selrevan.ams.store.text.transform.TableToText;
import cn.selrevan.ams.store.text.transform.TextToTable;
import cn.selrevan.ams.store.text.transform.UtilsCommon;
import cn.selrevan.ams.support.comm.SequenceService;
import cn.selrevan.ams.support.config.AmsCacheConfiguration;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.service.WebCacheConfiguration;
import cn.selrevan.ams.support.trade.TradeService;
import cn.selrevan.ams.util.SysInfoUtils;
import cn.selrevan.ams.web.controller.ExceptionLogTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.CacheManager;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Calls the core's services that have no endpoint, through the program's own beans.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CoreServicesTest {

    /**
     * Used to set up and inspect rows directly, bypassing the services under test.
     */
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Supplies the raw Connection that TableToText and TextToTable take.
     */
    @Autowired
    private DataSource dataSource;

    @Autowired
    private LogManageService logManageService;

    @Autowired
    private SysTradeLogDAO sysTradeLogDAO;

    /**
     * Its refresh and cleanup methods are called directly here, so they take effect at once rather
     * than on their schedule.
     */
    @Autowired
    private SpringScheduledConfig scheduledConfig;

    @Autowired
    private ParamManageService paramManageService;

    @Autowired
    private CacheManager cacheManager;

    /**
     * Today as eight digits, year, month and day with no separators, the same form as the old
     * req_date used in the cleanup test.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);

    /**
     * Fills a trade-log row, reusing reqSeq as transSeq, writes it through synAddLog, and returns
     * the object so callers can change it and call updateLog.
     */
    private SysTradeLog tradeLog(String tradeCode, String reqDate, String reqSeq) {
        SysTradeLog log = new SysTradeLog();
        log.setReqSys("AMS");
        log.setReqDate(reqDate);
        log.setReqSeq(reqSeq);
        log.setTradeCode(tradeCode);
        log.setTransSeq(reqSeq);
        logManageService.synAddLog(log);
        return log;
    }

    @Test
    void tradeServiceFindsTradesByCode() {
        // isExistTrade, execute and executeTrade all resolve a trade by code. For OPS001, execute
        // returns a SysInfo, while executeTrade's result is checked as a map with a sysId key. An
        // unknown code throws with the code in the message.
        assertThat(TradeService.isExistTrade("OPS001")).isTrue();
        assertThat(TradeService.isExistTrade("NOPE")).isFalse();
        assertThat(((SysInfo) TradeService.execute("OPS001", null)).getSysId()).isEqualTo("AMS");
        assertThat((Map<String, Object>) TradeService.getInstance().executeTrade("OPS001", null)).containsEntry("sysId", "AMS");
        assertThatThrownBy(() -> TradeService.execute("NOPE", null)).hasMessage("交易[NOPE]不存在");

        // cluster off: ALL is skipped, PARTITION and ASSIGN run on this node
        assertThat(TradeService.getInstance().executeTradeForCluster("TEST_1001")).isEmpty();
        // With the cluster off, a partition trade runs the whole list here and returns it
        // unchanged, and an assign trade with an empty node name runs here and returns null.
        ExceptionLogTest item = new ExceptionLogTest();
        item.setTransSeq("P1");
        item.setErrorMsg("分片服务测试");
        assertThat(TradeService.getInstance().executeTradeForPartition("TEST_PARTITION", Arrays.asList(item))).containsExactly(item);
        assertThat(TradeService.getInstance().executeTradeForAssign("", "TEST_ASSIGN", new Object[0])).isNull();
    }

    @Test
    void scannedDictionariesAndAmsConfigReachAmsConfigUtil() {
        // Dictionaries are keyed by type name; TradeNode must hold exactly four codes and
        // JobResult exactly five, in any order.
        Map<String, List<DataDicConfig>> dics = AmsConfigUtil.getAmsDataDic();
        assertThat(dics.get("TradeNode")).extracting(DataDicConfig::getDataNo).containsExactlyInAnyOrder("10", "20", "30", "40");
        assertThat(dics.get("JobResult")).extracting(DataDicConfig::getDataNo).containsExactlyInAnyOrder("1", "2", "3", "4", "5");

        // the @AmsConfig class of the system part wins over AmsDefaultCacheConfig
        assertThat(AmsConfigUtil.getBean(AmsCacheConfiguration.class)).isInstanceOf(WebCacheConfiguration.class);
    }

    @Test
    void pagingGivesOnePageWithTotalAndCapsExport() {
        // Three rows under a trade code no other test uses give a known total, whatever other rows
        // the table holds.
        for (int i = 1; i <= 3; i++) {
            tradeLog("PAGE_TEST", TODAY, "PAGE" + i);
        }
        SysTradeLogExample example = new SysTradeLogExample();
        example.createCriteria().andTradeCodeEqualTo("PAGE_TEST");
        // Page 1 with two rows per page: the select returns two rows while the page reports the
        // full total of three.
        PageQuery query = new PageQuery();
        query.setPage(1);
        query.setRows(2);

        // Pairs with endPage below; the select between them is the one that is paged, and endPage
        // returns the Page with its total.
        PageHandle.startPage(query);
        List<SysTradeLog> rows = sysTradeLogDAO.selectByExample(example);
        Page page = PageHandle.endPage();
        assertThat(rows).hasSize(2);
        assertThat(page.getTotal()).isEqualTo(3);

        // a page for one statement keeps that statement's rows and leaves the next statement whole
        Page once = PageHandle.startPage(query).global(false);
        assertThat(sysTradeLogDAO.selectByExample(example)).hasSize(2);
        assertThat(sysTradeLogDAO.selectByExample(example)).hasSize(3);
        PageHandle.endPage();
        assertThat((List<?>) ReflectionTestUtils.getField(once, "result")).hasSize(2);

        // A CORE parameter that sets the export cap to 2, below the three PAGE_TEST rows.
        jdbc.update("insert into sys_param (type, name, value, status) values ('CORE', 'ams.core.max-export', '2', '01')");
        try {
            // The new cap reaches SysBaseDefine.MAX_EXPORT_EXCEL_NUMBER only after this cache
            // refresh.
            scheduledConfig.updateCacheSysParam();
            assertThat(SysBaseDefine.MAX_EXPORT_EXCEL_NUMBER).isEqualTo(2);
            // A head with model expall placed on DataBus turns the next paged select into an
            // export; three matching rows exceed the cap of 2, so the select is refused.
            Head head = new Head();
            head.setModel("expall");
            DataBus.setObject(head);
            PageHandle.startPage(query);
            assertThatThrownBy(() -> sysTradeLogDAO.selectByExample(example)).hasStackTraceContaining("导出条数不能超出[2]");
        } finally {
            // Takes the head off DataBus so later work is not treated as an export, then removes
            // the parameter and refreshes again.
            DataBus.remove();
            jdbc.update("delete from sys_param where name = 'ams.core.max-export'");
            scheduledConfig.updateCacheSysParam();
        }
        // The cap is back at its default of 5000 once the parameter is gone.
        assertThat(SysBaseDefine.MAX_EXPORT_EXCEL_NUMBER).isEqualTo(5000);
    }

    @Test
    void scheduledTasksRefreshSysInfoAndCleanOldTradeLogs() {
        // Keeps the current name so finally can restore both the row and the cached value for
        // later tests.
        String name = SysInfoUtils.getSysName();
        jdbc.update("update sys_info set sys_name = ? where id = 1", "AMS-REFRESHED");
        try {
            // The new name shows only after updateCacheSysInfo reloads the cache from the table.
            scheduledConfig.updateCacheSysInfo();
            assertThat(SysInfoUtils.getSysName()).isEqualTo("AMS-REFRESHED");
        } finally {
            jdbc.update("update sys_info set sys_name = ? where id = 1", name);
            scheduledConfig.updateCacheSysInfo();
        }

        // ams.core.tradelog-saved-days is 30
        tradeLog("CLEAN_TEST", "20000101", "OLD1");
        // One row far older than the 30 days kept and one from today; after the cleanup the old
        // row is gone and today's row remains.
        tradeLog("CLEAN_TEST", TODAY, "NEW1");
        scheduledConfig.cleanUpSysTradeLog();
        // selectSysTradeLog returns null when no row matches.
        assertThat(logManageService.selectSysTradeLog("AMS", "20000101", "OLD1", null)).isNull();
        assertThat(logManageService.selectSysTradeLog("AMS", TODAY, "NEW1", null)).isNotNull();
    }

    @Test
    void tradeLogServiceWritesFindsAndUpdatesRows() {
        // busiSign is set after the insert, so the lookup by business sign alone finds the row
        // only if updateLog wrote it.
        SysTradeLog log = tradeLog("LOG_TEST", TODAY, "LOG1");
        log.setBusiSign("BS-LOG1");
        logManageService.updateLog(log);
        assertThat(logManageService.selectSysTradeLog(null, null, null, "BS-LOG1").getReqSeq()).isEqualTo("LOG1");
        // With a system given but neither a request sequence nor a business sign, the lookup
        // refuses to run.
        assertThatThrownBy(() -> logManageService.selectSysTradeLog("AMS", null, null, null))
                .hasMessage("请求流水和业务标识不能同时为空");
    }

    @Test
    void paramServiceReadsValidParams() {
        // Looks up by name alone and by type plus name; an unknown name yields an empty string,
        // not null.
        assertThat(paramManageService.getValueByName("ams.core.tradelog-saved-days")).isEqualTo("30");
        assertThat(paramManageService.getValueByTypeAndName("CORE", "ForkJoinPoolSize")).isEqualTo("8");
        assertThat(paramManageService.getValueByName("no.such.param")).isEmpty();
    }

    @Test
    void sequenceServiceCountsUpFromSysSeqControl() {
        // The arguments are counter name, prefix and total length: AB followed by the counter
        // padded with zeros to 12 characters gives AB0000000001 first, then AB0000000002.
        assertThat(SequenceService.genSeq("CORE_TEST", "AB", 12)).isEqualTo("AB0000000001");
        assertThat(SequenceService.genSeq("CORE_TEST", "AB", 12)).isEqualTo("AB0000000002");
        // one block of 1000 is taken from the table
        assertThat(jdbc.queryForObject("select VALUE_CURR from SYS_SEQ_CONTROL where VALUE_NO = 'CORE_TEST'", Long.class))
                .isEqualTo(1001L);

        // a name longer than VALUE_NO fails the insert and leaves no transaction open
        assertThatThrownBy(() -> SequenceService.genSeq("S".repeat(51), "AB", 12)).isInstanceOf(DataAccessException.class);
        // isActualTransactionActive looks only at the current thread, so this checks that the
        // failed genSeq left no transaction bound to the caller's thread.
        assertThat(TransactionSynchronizationManager.isActualTransactionActive()).isFalse();
    }

    @Test
    void extendFieldsLiveInTheirOwnTable() {
        // A scratch table for the extension fields, keyed by ID; finally drops it.
        jdbc.execute("create table sys_param_ext (ID int, REMARK varchar(100))");
        try {
            // Registers SysParam's extension: the table, its key column, and one field, remark,
            // mapped to column REMARK as a String.
            AmsExtendConfig.config().setTableName("sys_param_ext").setPrimaryKeyColumnName("ID")
                    .setFieldInfo(new ExtendFieldInfo("remark", "REMARK", String.class)).submit(SysParam.class);
            // newExtend yields an object that is still a SysParam, and its id and remark are then
            // set by property name through a BeanWrapper.
            Object ext = AmsExtendConfig.newExtend(SysParam.class);
            assertThat(ext).isInstanceOf(SysParam.class);
            BeanWrapper fields = PropertyAccessorFactory.forBeanPropertyAccess(ext);
            fields.setPropertyValue("id", 1);
            fields.setPropertyValue("remark", "first");
            ExtInfoHandle handle = AmsExtendConfig.getExtendConfig(SysParam.class).getExtInfoHandle();

            // Insert, update, query and delete by key 1 all go to sys_param_ext; the query after
            // the update must see second, and the query after the delete returns null.
            handle.insert(SysParam.class, ext);
            fields.setPropertyValue("remark", "second");
            handle.update(SysParam.class, ext);
            Object stored = handle.query(SysParam.class, 1);
            assertThat(PropertyAccessorFactory.forBeanPropertyAccess(stored).getPropertyValue("remark")).isEqualTo("second");
            handle.delete(SysParam.class, 1);
            assertThat(handle.query(SysParam.class, 1)).isNull();
        } finally {
            jdbc.execute("drop table sys_param_ext");
        }
    }

    @Test
    void tableToTextAndBackToTable(@TempDir Path dir) throws Exception {
        // The number of CORE parameters, so the export and import counts can be checked against it
        // whatever the table holds.
        int coreParams = jdbc.queryForObject("select count(*) from sys_param where type = 'CORE'", Integer.class);
        String file = dir.resolve("sys_param.txt").toString();
        // The import target, with the same three columns that are exported.
        jdbc.execute("create table text_copy (name varchar(100), value varchar(500), status varchar(2))");
        try (Connection conn = dataSource.getConnection()) {
            // Exports NAME, VALUE and STATUS of sys_param to the file; setWhereStr limits the
            // export to CORE rows.
            TableToText export = new TableToText(conn, "NAME,VALUE,STATUS", "sys_param", file);
            export.setWhereStr("WHERE TYPE = 'CORE'");
            export.setCharsetName("UTF-8");
            // The check fails ForkJoinPoolSize and passes every other row, so exactly one CORE row
            // is left out of the file.
            export.addDataCheck(new ExpDataBase() {
                @Override
                public int dataCheckAndConvert(Hashtable<String, String> row) {
                    return "ForkJoinPoolSize".equals(row.get("NAME"))
                            ? UtilsCommon.CHECK_RETURN_CODE_FAIL : UtilsCommon.CHECK_RETURN_CODE_SUCCESS;
                }

                @Override
                public void doDataProcess(Object... args) {
                }
            });
            // The first count is every CORE row and the second is one fewer, for the row the check
            // refused; for example, 10 CORE rows give 10 and 9.
            assertThat(export.doExportProcess()).containsExactly(coreParams, coreParams - 1);
            // Fields are joined by | in the column order given to the exporter.
            assertThat(Files.readAllLines(dir.resolve("sys_param.txt"), StandardCharsets.UTF_8))
                    .contains("ams.core.tradelog-saved-days|30|01");

            conn.setAutoCommit(false);
            TextToTable load = new TextToTable(conn, "text_copy", file);
            load.addFileFields("NAME,VALUE,STATUS");
            // Both counts are one less than coreParams, because the file holds only the rows the
            // export check passed.
            assertThat(load.doImportProcess()).containsExactly(coreParams - 1, coreParams - 1);
            assertThat(jdbc.queryForList("select value from text_copy where name = 'ams.core.tradelog-saved-days'", String.class))
                    .containsExactly("30");
            // truncateData empties text_copy and leaves the table for finally to drop.
            load.truncateData();
            assertThat(jdbc.queryForObject("select count(*) from text_copy", Integer.class)).isZero();
        } finally {
            jdbc.execute("drop table text_copy");
        }
    }

    @Test
    void mappingQueueHandsEachMessageToItsPoller() throws Exception {
        // Two threads, so two pollers can block at the same time.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            MappingBlockingQueue<String> queue = new MappingBlockingQueue<>();
            // Each poll waits only for a message put under its own key; the sleeps make A start
            // waiting before B.
            Future<String> forA = pool.submit(() -> queue.poll("A", 5, TimeUnit.SECONDS));
            Thread.sleep(100);
            Future<String> forB = pool.submit(() -> queue.poll("B", 5, TimeUnit.SECONDS));
            Thread.sleep(100);
            // B gets its message although A has waited longer, and A still gets its own
            // afterwards.
            queue.put("B", "b");
            assertThat(forB.get(2, TimeUnit.SECONDS)).isEqualTo("b");
            queue.put("A", "a");
            assertThat(forA.get(2, TimeUnit.SECONDS)).isEqualTo("a");

            // a timed poll frees the slot a blocked put waits for
            MappingBlockingQueue<String> single = new MappingBlockingQueue<>(1);
            // This put fills the one-message queue, so the producer's put of Y blocks until a slot
            // frees.
            single.put("X", "x");
            Future<?> producer = pool.submit(() -> {
                single.put("Y", "y");
                return null;
            });
            Thread.sleep(100);
            // Taking X frees the slot; the producer must then finish within two seconds, Y is
            // there to take, and the queue ends empty.
            assertThat(single.poll("X", 1, TimeUnit.SECONDS)).isEqualTo("x");
            producer.get(2, TimeUnit.SECONDS);
            assertThat(single.poll("Y")).isEqualTo("y");
            assertThat(single.size()).isZero();
        } finally {
            // shutdownNow interrupts any poll or put still blocked when an assertion fails early.
            pool.shutdownNow();
        }
    }
}
