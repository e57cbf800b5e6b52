/*
 * Sets up the primary JDBC stack: a Hikari pool bound from spring.datasource, and the MyBatis
 * SqlSessionFactory, JdbcTemplate and transaction manager built on that pool. The pool is switched
 * to an in-memory H2 database when the ams db setting is disabled. Because sqlSessionFactory takes
 * amsDataSourceInitializer as a parameter, the initialisation SQL step runs before MyBatis is
 * built. Calls between @Bean methods go through the @Configuration proxy, so every consumer gets
 * the single container pool rather than a new one.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.factory.domain.SysContext;
import cn.selrevan.ams.repository.dao.base.intercept.DatabaseChainInterceptor;
import cn.selrevan.ams.repository.dao.base.intercept.OpeInfoInterceptor;
import cn.selrevan.ams.store.page.interceptor.PageInterceptor;
import cn.selrevan.ams.util.AmsDataBaseUtils;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.mapping.DatabaseIdProvider;
import org.apache.ibatis.mapping.VendorDatabaseIdProvider;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.TransactionManagementConfigurer;

@Configuration
@MapperScan(basePackages={"cn.selrevan.**.repository.dao.mapper","cn.selrevan.**.repository.global"}, sqlSessionFactoryRef = "sqlSessionFactory")
@EnableTransactionManagement(proxyTargetClass = true)
public class SpringMybatisConfig implements TransactionManagementConfigurer {



    private static final Logger logger	= LoggerFactory.getLogger(SpringMybatisConfig.class);

    @Autowired(required = false)
    private AmsProperties amsProperties;


    /*
    * 主数据源, 使用Hikari连接池
    * */
    @Bean(name = "dataSource")
    @Primary
    @ConditionalOnProperty(prefix = "spring.datasource", name = {"driver-class-name"})
    public DataSource dataSource(){
        // Through the configuration proxy this returns the bound properties bean, already filled
        // from spring.datasource.
        DataSourceProperties dataSourceProperties = dataSourceProperties();

        // Applied again here because binding of the properties bean happens after its factory
        // method returns, which can overwrite the H2 values set there.
        initH2DataBase(dataSourceProperties);

        // This is the bean bound from spring.datasource.hikari. Its driver, URL and credentials
        // are then overwritten from the data source properties.
        HikariConfig hikariConfig = hikariConfig();

        hikariConfig.setDriverClassName(dataSourceProperties.getDriverClassName());
        hikariConfig.setJdbcUrl(dataSourceProperties.getUrl());
        hikariConfig.setUsername(dataSourceProperties.getUsername());
        hikariConfig.setPassword(dataSourceProperties.getPassword());
        hikariConfig.setPoolName("AmsPrimaryHikariDataSourcePool");
        DataSource dataSource = new HikariDataSource(hikariConfig);
        // The detected database name is kept in SysContext for other code to read.
        SysContext.getInstance().setDatabaseId(AmsDataBaseUtils.getDatabaseName(dataSource));

        return dataSource;

    }


    @Bean(name = "dataSourceProperties")
    @ConfigurationProperties(prefix = "spring.datasource")
    @Primary
    public DataSourceProperties dataSourceProperties(){
        DataSourceProperties dataSourceProperties = new DataSourceProperties();

        initH2DataBase(dataSourceProperties);

        return dataSourceProperties;
    }

    // With the ams db setting disabled, the connection is replaced by a private in-memory H2
    // database named amsdb, and the system id is used as both username and password.
    // DB_CLOSE_ON_EXIT=FALSE stops H2 closing it from a JVM shutdown hook. With the setting
    // enabled, the properties are left as bound.
    public void initH2DataBase(DataSourceProperties dataSourceProperties  ) {

        if(!this.amsProperties.getDb().getEnable()) {

            dataSourceProperties.setDriverClassName("org.h2.Driver");
            dataSourceProperties.setUrl("jdbc:h2:mem:amsdb;DB_CLOSE_ON_EXIT=FALSE");
            dataSourceProperties.setUsername(this.amsProperties.getInfo().getSysId());
            dataSourceProperties.setPassword(this.amsProperties.getInfo().getSysId());
            dataSourceProperties.setPlatform("h2");

        }


    }

    @Bean(name = "hikariConfig")
    @ConfigurationProperties(prefix = "spring.datasource.hikari")
    @Primary
    public HikariConfig hikariConfig(){
        return new HikariConfig();
    }


    // VendorDatabaseIdProvider returns the value of the first key contained in the driver's
    // product name. So "MySQL" yields databaseId "mysql", which selects mapper statements tagged
    // with that id; an unmatched product gives no id.
    @Bean(name = "databaseIdProvider")
    @Primary
    public DatabaseIdProvider getDatabaseIdProvider(){
        DatabaseIdProvider databaseIdProvider = new VendorDatabaseIdProvider();
        Properties properties = new  Properties();
        properties.setProperty("Oracle","oracle");
        properties.setProperty("MySQL","mysql");
        properties.setProperty("H2","h2");
        databaseIdProvider.setProperties(properties);

        return databaseIdProvider;
    }

    @Bean(name = "amsComponentInitializer")
    public AmsComponentInitializer amsComponentInitializer() throws IOException {
        AmsComponentInitializer componentInitializer = new AmsComponentInitializer();
        componentInitializer.initialize();
        return componentInitializer;
    }

    @Bean(name = "amsDataSourceInitializer")
    public AmsDataSourceInitializer amsDataSourceInitializer(AmsComponentInitializer amsComponentInitializer,
                                                             DataSource dataSource,
                                                             JdbcTemplate jdbcTemplate) throws IOException{

        // The initialiser always receives the AMS properties, although it may not be run below.
        AmsDataSourceInitializer dataSourceInitializer = new AmsDataSourceInitializer(amsComponentInitializer,
            dataSource,
            jdbcTemplate,
            this.amsProperties);



        // Only the first active profile is compared. Profiles ["dev","prod"] allow initialisation,
        // ["prod"] blocks it, and no active profiles allow it. A null array goes to the warning
        // branch.
        String[] activeArr = AppContext.getContext().getEnvironment().getActiveProfiles();
        if(null != activeArr && (activeArr.length == 0 || !"prod".equals(activeArr[0])) ){
            //非生产环境 AND 配置参数支持SQL初始化
            if(this.amsProperties.getDb().getEnable() && this.amsProperties.getDb().getInitSql()){
                dataSourceInitializer.initialize( AmsDataBaseUtils.getDatabaseName(dataSource),false);
            }

        }else{
            logger.warn("生产环境不允许自动初始化SQL");
        }

        return dataSourceInitializer;
    }


    @Primary
    @Bean(name = "sqlSessionFactory")
    public  SqlSessionFactory sqlSessionFactory(@Qualifier("dataSource") DataSource dataSource, AmsDataSourceInitializer amsDataSourceInitializer) throws Exception{
        SqlSessionFactoryBean factoryBean = new SqlSessionFactoryBean();
        org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
        // Turns off the MyBatis second-level cache, so mapper cache elements have no effect.
        configuration.setCacheEnabled(false); // 二级缓存

        factoryBean.setConfiguration(configuration);
        factoryBean.setDataSource(dataSource);
        // This goes through the proxy, so it is the same provider bean as above.
        factoryBean.setDatabaseIdProvider(getDatabaseIdProvider());

        //实例对象命名空间
        factoryBean.setTypeAliasesPackage("cn.selrevan.**.global.entity.**;cn.selrevan.*.repository.entity.**");

        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        /** 设置mybatis的xml所在位置* */
        Resource[] repositoryMappers  =  resolver.getResources("classpath*:cn/selrevan/*/repository/dao/mapper/**.xml");
        Resource[] regionMappers  =  resolver.getResources("classpath*:cn/selrevan/**/region/dao/mapper/**.xml");
        // Joins both results. With 3 repository files and 2 region files, the array holds 5, and
        // the region files start at index 3.
        Resource[] mapperLocations = new Resource[repositoryMappers.length + regionMappers.length];
        System.arraycopy(repositoryMappers, 0, mapperLocations, 0, repositoryMappers.length);
        System.arraycopy(regionMappers, 0, mapperLocations, repositoryMappers.length, regionMappers.length);
        factoryBean.setMapperLocations(mapperLocations);

        PageInterceptor pageInterceptor= new PageInterceptor() ;
        OpeInfoInterceptor opeInfo = new OpeInfoInterceptor() ;
        DatabaseChainInterceptor databaseChain = new DatabaseChainInterceptor();
        // MyBatis wraps targets in array order, so the last interceptor here, databaseChain, ends
        // up outermost.
        Interceptor[] plugins = new Interceptor[] {pageInterceptor,opeInfo,databaseChain};
        factoryBean.setPlugins(plugins);

        return factoryBean.getObject();

    }
	@Bean(name = "transactionManager")
	@Primary
    @Override
	public PlatformTransactionManager annotationDrivenTransactionManager() {

		DataSourceTransactionManager transactionManager = new DataSourceTransactionManager();
		// dataSource() returns the container's pool, so transactions cover the same connections
		// that MyBatis and JdbcTemplate use.
		transactionManager.setDataSource(dataSource());

	    return transactionManager;
	}

	@Bean(name = "jdbcTemplate")
	@Primary
    public JdbcTemplate jdbcTemplate(){
	    JdbcTemplate jdbcTemplate =new JdbcTemplate();
	    // Shares the primary pool through the configuration proxy instead of opening a second one.
	    jdbcTemplate.setDataSource(dataSource());

	    return jdbcTemplate ;
    }

}
