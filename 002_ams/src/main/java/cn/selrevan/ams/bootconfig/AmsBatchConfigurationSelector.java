/*
 * Chooses what @EnableAmsBatchProcessing imports: SimpleBatchConfiguration or, when modular is
 * true, ModularBatchConfiguration, together with Spring Batch's ScopeConfiguration. The simple
 * configuration exposes the repository, launcher and explorer of the single BatchConfigurer as
 * beans. It also builds an in-memory job registry that a bean post-processor fills with every Job
 * bean, and builder factories tied to the configurer's repository and transaction manager. The
 * modular variant inherits all of that and adds a registrar that loads jobs from child contexts
 * into the same registry.
 */
package cn.selrevan.ams.bootconfig;

import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.configuration.annotation.BatchConfigurer;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.configuration.support.ApplicationContextFactory;
import org.springframework.batch.core.configuration.support.AutomaticJobRegistrar;
import org.springframework.batch.core.configuration.support.DefaultJobLoader;
import org.springframework.batch.core.configuration.support.JobRegistryBeanPostProcessor;
import org.springframework.batch.core.configuration.support.MapJobRegistry;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.Assert;

/**
 * EnableAmsBatchProcessing的配置选择器，按modular属性导入普通或模块化的批量基础配置，
 * 并导入Spring Batch的作用域配置(stepScope、jobScope)。
 * <p>
 * 与@EnableBatchProcessing导入的配置相比，这里不声明transactionManager Bean：
 * 批量组件取自唯一的BatchConfigurer，其事务管理器即程序的transactionManager。
 * 两个配置类都不加@Configuration注解，只经本选择器导入，不会被组件扫描重复注册。
 */
public class AmsBatchConfigurationSelector implements ImportSelector {

    /**
     * Spring Batch的作用域配置，@EnableBatchProcessing导入的也是它
     */
    private static final String SCOPE_CONFIGURATION =
            "org.springframework.batch.core.configuration.annotation.ScopeConfiguration";

    /**
     * Spring calls this while parsing the configuration class that carries the annotation, and
     * imports the returned class names in that order.
     */
    @Override
    public String[] selectImports(AnnotationMetadata importingClassMetadata) {
        // With the annotation absent the attribute map is null and fromMap returns null, which the
        // assertion turns into an IllegalArgumentException naming the importing class.
        AnnotationAttributes attributes = AnnotationAttributes.fromMap(
                importingClassMetadata.getAnnotationAttributes(EnableAmsBatchProcessing.class.getName(), false));
        Assert.notNull(attributes, "@EnableAmsBatchProcessing is not present on importing class "
                + importingClassMetadata.getClassName());
        // Only one of the two classes is returned. ModularBatchConfiguration already brings every
        // bean of SimpleBatchConfiguration by inheritance, so returning both would declare the
        // same beans twice.
        String configuration = attributes.getBoolean("modular")
                ? ModularBatchConfiguration.class.getName()
                : SimpleBatchConfiguration.class.getName();
        // The scope configuration is given by name as a string constant, not by a class reference.
        return new String[] {configuration, SCOPE_CONFIGURATION};
    }

    /**
     * 批量基础组件：jobRepository、jobLauncher、jobExplorer取自BatchConfigurer
     */
    public static class SimpleBatchConfiguration {

        /**
         * Each of these three beans is the configurer's own instance; an exception from the
         * configurer fails context start-up.
         */
        @Bean
        public JobRepository jobRepository(BatchConfigurer batchConfigurer) throws Exception {
            return batchConfigurer.getJobRepository();
        }

        @Bean
        public JobLauncher jobLauncher(BatchConfigurer batchConfigurer) throws Exception {
            return batchConfigurer.getJobLauncher();
        }

        @Bean
        public JobExplorer jobExplorer(BatchConfigurer batchConfigurer) throws Exception {
            return batchConfigurer.getJobExplorer();
        }

        @Bean
        public JobRegistry jobRegistry() {
            // The registry lives in memory only and is filled at start-up by the post-processor
            // below.
            return new MapJobRegistry();
        }

        /**
         * 把容器中的Job按任务名称登记到jobRegistry, JobOperator按名称查找运行中的任务时需要
         */
        @Bean
        public static JobRegistryBeanPostProcessor jobRegistryBeanPostProcessor(JobRegistry jobRegistry) {
            // The method is static so the container can create this post-processor early, without
            // first creating the configuration instance. The registry has to be set before the
            // container initialises the processor.
            JobRegistryBeanPostProcessor postProcessor = new JobRegistryBeanPostProcessor();
            postProcessor.setJobRegistry(jobRegistry);
            return postProcessor;
        }

        @Bean
        public JobBuilderFactory jobBuilders(JobRepository jobRepository) {
            return new JobBuilderFactory(jobRepository);
        }

        @Bean
        public StepBuilderFactory stepBuilders(JobRepository jobRepository, BatchConfigurer batchConfigurer)
                throws Exception {
            // Step transactions, and so each chunk commit, use the configurer's transaction
            // manager. No transactionManager bean is declared here.
            return new StepBuilderFactory(jobRepository, batchConfigurer.getTransactionManager());
        }
    }

    /**
     * 模块化配置：另外把各ApplicationContextFactory子容器中的任务注册到jobRegistry
     */
    public static class ModularBatchConfiguration extends SimpleBatchConfiguration {

        /**
         * At start the registrar loads the context of each factory and hands its jobs to
         * DefaultJobLoader, which registers them in the same jobRegistry the post-processor fills.
         */
        @Bean
        public AutomaticJobRegistrar jobRegistrar(JobRegistry jobRegistry,
                                                  ObjectProvider<ApplicationContextFactory> contextFactories) {
            AutomaticJobRegistrar registrar = new AutomaticJobRegistrar();
            registrar.setJobLoader(new DefaultJobLoader(jobRegistry));
            // Adds every ApplicationContextFactory bean in the context; with none, the registrar
            // registers nothing beyond the parent's jobs.
            contextFactories.forEach(registrar::addApplicationContextFactory);
            return registrar;
        }
    }

}
