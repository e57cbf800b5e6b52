/*
 * Boots the whole program on a random port and drives the batch endpoints over HTTP as the admin
 * user. Before each test it signs in and inserts three more sys_trade_log rows. It then checks the
 * outcome through JobExplorer and through the batch-log query endpoint. One test holds demoStep at
 * its start with a listener, so a stop request meets a running execution.
 */
package cn.selrevan.ams.portal;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.listener.StepExecutionListenerSupport;
import org.springframework.batch.core.step.AbstractStep;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs the batch jobs through their HTTP endpoints against the started program (no-DB mode).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BatchJobsTest {

    @Autowired
    private TestRestTemplate anonymous;

    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        rest = AdminRest.of(anonymous);
    }

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private JobExplorer jobExplorer;

    /**
     * The qualifier yields the very step instance the job runs, so a listener added to it in a
     * test takes effect on the next launch.
     */
    @Autowired
    @Qualifier("demoStep")
    private Step demoStep;

    /** Trade log rows for demoJob to read. */
    @BeforeEach
    void addTradeLogRows() {
        // Rows accumulate across tests within the same context: each test adds three, so the table
        // only grows. trans_seq gets System.nanoTime() so every inserted value differs.
        for (int i = 0; i < 3; i++) {
            jdbc.update("insert into sys_trade_log (req_sys, req_date, req_seq, trade_code, trans_seq) values (?, ?, ?, ?, ?)",
                    "AMS", "20240101", "T" + i, "bm100" + i, "S" + System.nanoTime());
        }
    }

    @Test
    void invokerRunsDemoJobAndLogQueryListsTheExecutions() {
        // The reader reads every row of the table, so each run's read count equals the row count
        // at that moment; the before and after counts bound it.
        int rowsBefore = tradeLogRows();
        assertSucc(rest.getForObject("/open/job/invoker", Map.class));
        assertSucc(rest.getForObject("/open/job/invoker", Map.class));
        assertSucc(rest.getForObject("/open/job/invoker/demoJob", Map.class));
        int rowsAfter = tradeLogRows();

        // Page 1 with 3 rows asks for the first three COMPLETED demoJob executions, while total
        // counts all of them.
        Map<?, ?> body = rest.postForObject("/batch/sysBatchLogQuery",
                Map.of("jobName", "demoJob", "status", "COMPLETED", "page", 1, "rows", 3), Map.class);
        assertSucc(body);
        // Counts COMPLETED executions over the first 1000 instances, the figure the endpoint's
        // total must match.
        long completed = jobExplorer.findJobInstancesByJobName("demoJob", 0, 1000).stream()
                .flatMap(instance -> jobExplorer.getJobExecutions(instance).stream())
                .filter(execution -> execution.getStatus() == BatchStatus.COMPLETED).count();
        assertThat(((Number) body.get("total")).longValue()).isEqualTo(completed);
        List<Map<?, ?>> rows = (List<Map<?, ?>>) body.get("rows");
        assertThat(rows).hasSize(3);
        assertThat(rows).extracting("jobName", "status", "exitCode").containsOnly(tuple("demoJob", "COMPLETED", "COMPLETED"));
        // Each launch must create a new job instance, not re-run an existing one, or two rows
        // would share an instance id.
        assertThat(rows).extracting("jobInstanceId").doesNotHaveDuplicates();
        List<Long> ids = rows.stream().map(row -> ((Number) row.get("jobExecutionId")).longValue()).toList();
        // The reversed comparator demands descending execution ids, newest first.
        assertThat(ids).isSortedAccordingTo((a, b) -> Long.compare(b, a));
        for (Long id : ids) {
            StepExecution step = jobExplorer.getJobExecution(id).getStepExecutions().iterator().next();
            // A read count equal to the write count means no item was filtered or skipped between
            // reader and writer.
            assertThat(step.getReadCount()).isBetween(rowsBefore, rowsAfter).isEqualTo(step.getWriteCount());
        }
    }

    @Test
    void unknownBatchNameAnswersErrorJson() {
        Map<?, ?> body = rest.getForObject("/open/job/invoker/noSuchJob", Map.class);
        // An unknown job name is answered with the error code 9999, and the message carries the
        // requested name.
        assertThat(body.get("retCode")).isEqualTo("9999");
        assertThat((String) body.get("retMsg")).contains("noSuchJob");
    }

    @Test
    void stopWithNothingRunningAnswersSuccess() {
        // Precondition: with no running execution, the stop endpoint must still answer success.
        assertThat(jobExplorer.findRunningJobExecutions("demoJob")).isEmpty();
        assertSucc(rest.getForObject("/open/job/stop/demoJob", Map.class));
    }

    @Test
    void stopEndsTheRunningExecutionStopped() throws Exception {
        // started reports that beforeStep was reached; release lets the step go on.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Holds demoStep at its start until the stop has been sent; once released it no longer waits.
        ((AbstractStep) demoStep).registerStepExecutionListener(new StepExecutionListenerSupport() {
            @Override
            public void beforeStep(StepExecution stepExecution) {
                started.countDown();
                try {
                    // The wait is bounded at 30 seconds so a failing test cannot hang the run.
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        // The launch request is sent from another thread, so this thread can send the stop while
        // that request is still open.
        CompletableFuture<Map> run = CompletableFuture.supplyAsync(() -> rest.getForObject("/open/job/invoker", Map.class));
        assertThat(started.await(30, TimeUnit.SECONDS)).isTrue();
        Set<JobExecution> running = jobExplorer.findRunningJobExecutions("demoJob");
        // Exactly one execution is running: the one held in beforeStep.
        assertThat(running).hasSize(1);

        // The stop is requested while the step is held, so once released the execution must end
        // STOPPED and not COMPLETED. The launch request still answers success.
        assertSucc(rest.getForObject("/open/job/stop/demoJob", Map.class));
        release.countDown();
        assertSucc(run.get(30, TimeUnit.SECONDS));

        // The execution is read again from the repository, because the object taken from the
        // running set is a snapshot from before the stop.
        JobExecution stopped = jobExplorer.getJobExecution(running.iterator().next().getId());
        assertThat(stopped.getStatus()).isEqualTo(BatchStatus.STOPPED);
        assertThat(stopped.getExitStatus().getExitCode()).isEqualTo("STOPPED");
    }

    private int tradeLogRows() {
        return jdbc.queryForObject("select count(*) from sys_trade_log", Integer.class);
    }

    private static void assertSucc(Map<?, ?> body) {
        // 000000 is the program's success code.
        assertThat(body.get("retCode")).isEqualTo("000000");
    }
}
