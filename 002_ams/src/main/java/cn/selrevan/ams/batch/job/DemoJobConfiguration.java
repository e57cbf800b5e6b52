/*
 * Defines the Spring Batch job demoJob as a single chunk-oriented step. The step-scoped reader
 * streams sys_trade_log rows in id order and maps each onto SysTradeLog by matching column and
 * property names. DemoProcessor turns each row into a String, and the writer logs each chunk.
 * DemoStepListener is attached to the step.
 */
package cn.selrevan.ams.batch.job;

import cn.selrevan.ams.batch.step.DemoProcessor;
import cn.selrevan.ams.batch.step.DemoStepListener;
import cn.selrevan.ams.repository.entity.SysTradeLog;

import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.batch.item.database.builder.JdbcCursorItemReaderBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.BeanPropertyRowMapper;

/**
 * 示例批量任务demoJob: 读取交易日志(sys_trade_log), 经DemoProcessor处理后输出交易代码.
 * <p>
 * Bean名称与任务名称均为demoJob, 由/open/job/invoker启动, 由/open/job/stop/demoJob停止.
 */
@Configuration
public class DemoJobConfiguration {
    private static final Logger logger = LoggerFactory.getLogger(DemoJobConfiguration.class);

    @Autowired
    private JobBuilderFactory jobBuilders;
    @Autowired
    private StepBuilderFactory stepBuilders;

    @Bean
    public Job demoJob(Step demoStep) {
        // The job is looked up by this name in the registry and by the JobExplorer queries, so
        // renaming it changes which name the invoker, stop and log-query endpoints must use.
        return jobBuilders.get("demoJob").start(demoStep).build();
    }

    @Bean
    public Step demoStep(JdbcCursorItemReader<SysTradeLog> demoReader, DemoProcessor demoProcessor,
                         DemoStepListener demoStepListener) {
        // Items are processed and committed in chunks of 10: with 23 rows the writer is called
        // three times, with 10, 10 and 3 items.
        return stepBuilders.get("demoStep")
                .<SysTradeLog, String>chunk(10)
                .reader(demoReader)
                .processor(demoProcessor)
                .writer(demoWriter())
                .listener(demoStepListener)
                .build();
    }

    /**
     * 按id顺序读取交易日志, 每次步骤执行重新打开游标
     */
    @Bean
    @StepScope
    public JdbcCursorItemReader<SysTradeLog> demoReader(DataSource dataSource) {
        // The reader name prefixes the keys under which the cursor position is saved in the step's
        // execution context.
        return new JdbcCursorItemReaderBuilder<SysTradeLog>()
                .name("demoReader")
                .dataSource(dataSource)
                .sql("select id, req_sys, req_date, req_seq, trade_code, trans_seq, busi_sign from sys_trade_log order by id")
                .rowMapper(new BeanPropertyRowMapper<>(SysTradeLog.class))
                .build();
    }

    /**
     * 输出处理结果(大写的交易代码)
     */
    private ItemWriter<String> demoWriter() {
        // Called once per chunk, so items.size() is at most 10; no bean is registered for this
        // writer.
        return (List<? extends String> items) -> logger.info("demoJob写入{}条: {}", items.size(), items);
    }
}
