/*
 * Runs the whole Spring Boot program on a random port and checks its Quartz jobs through the
 * database. A test inserts a job row into sys_task_job, clears the scheduler and refills it
 * through AmsJobSchedulerManager.initJobs, then polls sys_task_job_log and sys_task_job until the
 * job has fired. Two nested BaseJobDetail classes give fixed outcomes: one writes a row and then
 * throws, and one ends its day on the first run. After each test, NORMAL rows whose
 * process_function names a nested class here are paused and the jobs are reloaded, so triggers
 * that fire every second do not outlive their test.
 */
package cn.selrevan.ams.portal;

import static org.assertj.core.api.Assertions.assertThat;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;

import cn.selrevan.ams.pojo.enumvalue.JobResult;
import cn.selrevan.ams.scheduler.bean.BaseJobDetail;
import cn.selrevan.ams.scheduler.service.AmsJobSchedulerManager;
import cn.selrevan.ams.util.SysInfoUtils;

/**
 * Starts the program in no-DB mode and checks the scheduled jobs: their sys_task_job_log rows,
 * sys_task_job.last_run_time, rollback of a failing job and the end-of-day results.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SchedulerJobsTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private Scheduler scheduler;

    @Autowired
    private AmsJobSchedulerManager amsJobSchedulerManager;

    @Test
    void quartzDemoFiresAndLogsSuccess() throws Exception {
        // QuartzDemo is not scheduled by this test, so this waits up to 30 seconds for the
        // program's own schedule to write a log row with result code '1'.
        waitFor(() -> count("select count(*) from sys_task_job_log where job_name = 'QuartzDemo' and excute_result = '1'") > 0);

        // order by id limit 1 takes the earliest QuartzDemo log row, because further firings may
        // already have added more rows.
        Map<String, Object> log = jdbc.queryForMap("select * from sys_task_job_log where job_name = 'QuartzDemo' order by id limit 1");
        assertThat(log.get("EXCUTE_DATE")).isEqualTo(SysInfoUtils.getBusiDate());
        assertThat(log.get("EXCUTE_NODE")).isEqualTo(SysBaseDefine.TRADE_NODE);
        assertThat((String) log.get("EXCUTE_TIME")).matches("\\d{14}");
        assertThat(log.get("USE_TIME")).isNotNull();
        String lastRunTime = jdbc.queryForObject("select last_run_time from sys_task_job where job_name = 'QuartzDemo'", String.class);
        // Both values are 14-digit strings, so comparing them as text orders them in time.
        // last_run_time must not be earlier than the earliest log row's time.
        assertThat(lastRunTime).matches("\\d{14}").isGreaterThanOrEqualTo((String) log.get("EXCUTE_TIME"));
    }

    @Test
    void throwingJobLogsFailureAndRollsBackItsWrite() throws Exception {
        int jobId = scheduleTestJob(ThrowingJob.class);
        // The last run time is written after the log row, so once it is set both are there.
        waitFor(() -> jdbc.queryForObject("select last_run_time from sys_task_job where id = ?", String.class, jobId) != null);

        // Every log row of this job must carry the failure code, however many firings happened
        // before this check.
        List<String> results = jdbc.queryForList("select excute_result from sys_task_job_log where job_id = ?", String.class, jobId);
        assertThat(results).containsOnly(JobResult.RESULT_FAIL.getCode());
        // ThrowingJob inserted a row named WRITTEN before it threw, so finding none shows that its
        // write was rolled back along with the failure.
        assertThat(count("select count(*) from sys_task_job where job_name = ?", ThrowingJob.WRITTEN)).isZero();
        assertThat(jdbc.queryForObject("select last_run_time from sys_task_job where id = ?", String.class, jobId)).matches("\\d{14}");
    }

    @Test
    void jobEndingTheDayDoesNotRunAgain() throws Exception {
        int jobId = scheduleTestJob(EndingJob.class);
        waitFor(() -> count("select count(*) from sys_task_job_log where job_id = ?", jobId) > 0);
        // The trigger fires every second; later firings must stop before running the job.
        Thread.sleep(3000);

        // RUNS is static and shared across the JVM, so the count of 1 holds only while no other
        // test schedules EndingJob.
        assertThat(EndingJob.RUNS.get()).isEqualTo(1);
        List<String> results = jdbc.queryForList("select excute_result from sys_task_job_log where job_id = ?", String.class, jobId);
        // containsExactly with one code means there is exactly one log row: the later firings were
        // stopped without writing a row of their own.
        assertThat(results).containsExactly(JobResult.RESULT_SUCCESS_TO_END.getCode());
    }

    @AfterEach
    void unscheduleTestJobs() throws Exception {
        // The LIKE pattern is the outer class name plus '$%'. It matches the binary names of
        // nested job classes that scheduleTestJob stored in process_function, such as
        // SchedulerJobsTest$ThrowingJob. The rows stay in the table but become PAUSED, so initJobs
        // no longer picks them up.
        int paused = jdbc.update("update sys_task_job set trigger_state = 'PAUSED' where trigger_state = 'NORMAL' and process_function like ?",
                SchedulerJobsTest.class.getName() + "$%");
        // Reloading only when a row changed avoids clearing the scheduler after tests that
        // scheduled nothing.
        if (paused > 0) {
            reloadJobs();
        }
    }

    /**
     * Adds a sys_task_job row firing every second and registers the jobs again through the program's manager.
     */
    private int scheduleTestJob(Class<? extends BaseJobDetail> jobClass) throws Exception {
        // The insert asks for the generated "id" column, so the caller can find this job's log
        // rows by job_id.
        GeneratedKeyHolder key = new GeneratedKeyHolder();
        jdbc.update(con -> {
            // The cron '0/1 * * * * ?' fires every second, and trigger_state NORMAL is what lets
            // initJobs register the row. process_function holds the binary class name of the
            // nested job.
            PreparedStatement ps = con.prepareStatement("insert into sys_task_job (job_name, remark, cron_expression, repeat_count, trigger_state, process_function)"
                    + " values (?, ?, '0/1 * * * * ?', 0, 'NORMAL', ?)", new String[] {"id"});
            ps.setString(1, jobClass.getSimpleName());
            ps.setString(2, jobClass.getSimpleName());
            ps.setString(3, jobClass.getName());
            return ps;
        }, key);
        // The row is inserted before reloadJobs because initJobs builds the schedule from the
        // table.
        reloadJobs();
        return key.getKey().intValue();
    }

    /** initJobs registers every NORMAL row, so the scheduler is emptied first. */
    private void reloadJobs() throws Exception {
        // clear removes every job and trigger, the program's own included, and initJobs then adds
        // back one for each NORMAL row.
        scheduler.clear();
        amsJobSchedulerManager.initJobs();
    }

    private int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 200 ms. Once 30 seconds pass with the condition still false, the assertion
        // fails the test.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertThat(System.currentTimeMillis()).as("condition not met within 30 s").isLessThan(deadline);
            Thread.sleep(200);
        }
    }

    /** Writes a row, then throws. */
    public static class ThrowingJob extends BaseJobDetail {

        /**
         * The job_name used by the insert that must be rolled back; the test counts rows with this
         * name.
         */
        static final String WRITTEN = "written-by-throwing-job";

        @Autowired
        private JdbcTemplate jdbc;

        @Override
        public JobResult executeJob(JobExecutionContext context) {
            // PAUSED keeps this row out of any later initJobs if it were ever committed.
            jdbc.update("insert into sys_task_job (job_name, trigger_state) values (?, 'PAUSED')", WRITTEN);
            throw new IllegalStateException("test job fails");
        }
    }

    /** Ends its polling for the business day on the first run. */
    public static class EndingJob extends BaseJobDetail {

        /**
         * Counts executions across all firings. It is static because each firing may run on a
         * fresh job instance.
         */
        static final AtomicInteger RUNS = new AtomicInteger();

        @Override
        public JobResult executeJob(JobExecutionContext context) {
            RUNS.incrementAndGet();
            // The test expects this result to stop any further firing of the job for the business
            // day.
            return JobResult.RESULT_SUCCESS_TO_END;
        }
    }
}
