package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.util.AmsDateUtils;

import java.io.IOException;
import java.sql.Connection;

import javax.sql.DataSource;

import org.h2.server.web.WebServlet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.h2.H2ConsoleProperties;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 无数据库时，初始化H2的创建配置
 *
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@ConditionalOnClass(WebServlet.class)
@ConditionalOnProperty(prefix = "ams.db", name = "enable", havingValue = "false", matchIfMissing = true)
@AutoConfigureAfter({ DataSourceAutoConfiguration.class })
public class NoDbConfiguration {

	private static final Logger logger = LoggerFactory.getLogger(NoDbConfiguration.class);

	// Injected when present; amsH2CreateMeta passes all three to AmsDataSourceInitializer.
	@Autowired(required = false)
	private AmsProperties amsProperties;
	
	@Autowired(required = false)
	private AmsComponentInitializer amsComponentInitializer;
	
	@Autowired(required = false)
	private JdbcTemplate jdbcTemplate;
	/**
	 * 开启h2-console控制台,访问地址为 "/dbconsole"
	 *
	 * @param dataSource dataSource
	 * @return Servlet registration bean
	 */
	@Bean
	public ServletRegistrationBean<WebServlet> amsH2Console(ObjectProvider<DataSource> dataSource) {

		H2ConsoleProperties properties = new H2ConsoleProperties();
		
		// 初始化h2-console参数
		properties.setPath("/dbconsole");
		
		String path = properties.getPath();
		String urlMapping = path + (path.endsWith("/") ? "*" : "/*");
		ServletRegistrationBean<WebServlet> registration = new ServletRegistrationBean<WebServlet>(new WebServlet(),
				urlMapping);
		// Db.enable defaults to FALSE like this configuration's condition, so an unset property
		// gets the schema setup below.
		if (amsProperties.getDb().getEnable()) {
			// With the database enabled the console is still registered, but without the init
			// parameters and without any schema setup.
			return registration;
		}
		H2ConsoleProperties.Settings settings = properties.getSettings();
		if (settings.isTrace()) {
			registration.addInitParameter("trace", "");
		}
		if (settings.isWebAllowOthers()) {
			registration.addInitParameter("webAllowOthers", "");
		}

		// 数据源可用时初始化H2数据库结构
		dataSource.ifAvailable((dataSourceInstance) -> {
			// The connection only supplies the URL for the log. Any exception, including schema
			// setup failures, fails the start.
			try (Connection connection = dataSourceInstance.getConnection()) {
				logger.info("H2数据库控制台地址为['" + path + "], 数据库链接地址为[" + connection.getMetaData().getURL() + "]");
				amsH2CreateMeta(dataSourceInstance);
			} catch (Exception e) {
				throw new IllegalStateException("H2数据库初始化失败", e);
			}
		});
		
		return registration;
	}
	
	public void amsH2CreateMeta(DataSource dataSourceInstance) throws IOException {
		AmsDataSourceInitializer dataSourceInitializer = new AmsDataSourceInitializer(amsComponentInitializer,dataSourceInstance, jdbcTemplate, amsProperties);
		// Passes continueOnError true, so SQL errors inside a create.sql are logged and the script
		// continues instead of stopping startup.
		dataSourceInitializer.initialize(SysBaseDefine.DatabaseId.MYSQL.getCode(), true);
		
		
		// The three dates from AmsDateUtils are concatenated into the SQL text, while the four
		// identity values are bound as parameters; String.valueOf turns an unset value into the
		// text null.
		String sysInfoSql ="update sys_info set sys_id = ? , sys_short = ?, sys_name = ? , channel_id = ?"
			+" , busi_date = '"+AmsDateUtils.getBusiDate() + "', lbat_date = '"+AmsDateUtils.getLbatDate() 
			+"',nbat_date = '"+AmsDateUtils.getNbatDate() + "' where id = 1";
		// Only the row with id 1 changes; if that row is missing, the update affects no rows and
		// nothing reports it.
		jdbcTemplate.update(sysInfoSql, String.valueOf(amsProperties.getInfo().getSysId()),
			String.valueOf(amsProperties.getInfo().getSysShort()), String.valueOf(amsProperties.getInfo().getSysName()),
			String.valueOf(amsProperties.getInfo().getChannelId()));
	}

}
