/*
 * Supplies the Spring Batch configurer that carries the batch setup enabled through
 * EnableAmsBatchProcessing. It builds a DefaultBatchConfigurer on the application's DataSource, so
 * the batch metadata lives in that database.
 */
package cn.selrevan.ams.bootconfig;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.BatchConfigurer;
import org.springframework.batch.core.configuration.annotation.DefaultBatchConfigurer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * 启动EnableAmsBatchProcessing注解,进行Spring Batch基础配置
 */
@Configuration
@EnableAmsBatchProcessing
public class SpringBatchConfiguration {

    @Autowired
    private DataSource dataSource;
    @Autowired
    private PlatformTransactionManager transactionManager;

    @Bean
    public BatchConfigurer batchConfigurer() {
        return new DefaultBatchConfigurer(dataSource) {
            // Overridden so batch metadata updates use the application's shared transaction
            // manager instead of one the default configurer would create for itself.
            @Override
            public PlatformTransactionManager getTransactionManager() {
                return SpringBatchConfiguration.this.transactionManager;
            }
        };
    }
}
