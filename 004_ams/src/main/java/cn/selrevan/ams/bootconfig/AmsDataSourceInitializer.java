/*
 * Runs per-component database setup scripts found on the classpath under
 * initsql/<component>/<databaseName>/, in component priority order. initialize collects every
 * check.sql and takes the component name from its path. It looks that name up in the component
 * info map held by AmsComponentInitializer (10 when absent) and sorts ascending, so lower numbers
 * run first. Each check.sql is then paired with the create.sql in the same folder, and
 * initComponent runs that create.sql when ams.db.force-init-sql is set or when isEnabled finds
 * that the check query returns no rows. A failing create script stops startup with an
 * IllegalStateException.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.pojo.dto.ComponentInfoDTO;
import cn.selrevan.ams.util.AmsDataBaseUtils;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.util.Assert;

/**
 * <p>功能描述: 初始化数据源
 */
public class AmsDataSourceInitializer {
	
	private static final Logger logger = LoggerFactory.getLogger(AmsDataSourceInitializer.class);
	
	/**
	 * Source of the componentName to ComponentInfoDTO map that initialize reads to order the
	 * scripts.
	 */
	private AmsComponentInitializer amsComponentInitializer;
	
    /**
     * Target of every create.sql run through the populator.
     */
    private final DataSource      dataSource;

    /**
     * Runs the check.sql queries in isEnabled.
     */
    private final JdbcTemplate    jdbcTemplate;
    
    /**
     * Read here only for db.forceInitSql, which skips the check query.
     */
    private AmsProperties amsProperties;
    
    /**
     * 脚本名称、优先级 内部类
     */
    class SqlInitResourceInfo {
    	// 优先级
    	int priority;
    	// 组件名称
    	String componentName;
    	// 检查脚本文件
    	Resource checkResource;
    }
    
    /**
     * Assert.notNull throws IllegalArgumentException for a null data source, template or
     * properties object.
     */
    public AmsDataSourceInitializer(AmsComponentInitializer amsComponentInitializer,DataSource dataSource, JdbcTemplate jdbcTemplate,AmsProperties amsProperties) throws IOException {
    	Assert.notNull(dataSource,"DataSource must not be null");
		Assert.notNull(jdbcTemplate,"JdbcTemplate must not be null");
		Assert.notNull(amsProperties,"AmsProperties must not be null");
        this.amsComponentInitializer = amsComponentInitializer;
        this.dataSource = dataSource;
        this.jdbcTemplate = jdbcTemplate;
        this.amsProperties = amsProperties;
    }

    /**
     * databaseName picks the script folder, such as mysql. continueOnError goes to the populator,
     * so with true a failing statement inside create.sql is logged and the rest of that script
     * still runs.
     */
    public void initialize(String databaseName, Boolean continueOnError) throws IOException {
    	// 遍历出所有配置文件
    	ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
    	// classpath*: searches every jar and directory on the classpath, and ** lets any depth of
    	// folders sit between initsql/ and the database folder.
    	Resource[] sqlCheckResource = resolver.getResources("classpath*:initsql/**/" + databaseName + "/check.sql");
    	List<SqlInitResourceInfo> resourceAttrsList = new ArrayList<>();
        for (Resource resource : sqlCheckResource) {
        	// 匹配初始化脚本路径
        	SqlInitResourceInfo resourceAttrs = new SqlInitResourceInfo();
        	resourceAttrs.checkResource = resource;
        	// The +8 skips "initsql/"; the component ends at the "/databaseName/" segment after it, so a
        	// jar or folder path that itself contains "mysql" is not taken for it. For example,
        	// ".../initsql/sys/mysql/check.sql" with "mysql" gives component "sys".
        	int beginIndex = resource.getURL().getPath().lastIndexOf("initsql/") + 8;
        	int endIndex = resource.getURL().getPath().indexOf("/" + databaseName + "/", beginIndex);
        	// Nested folders stay in the name: .../initsql/a/b/mysql/check.sql gives component
        	// a/b.
        	String componentName = resource.getURL().getPath().substring(beginIndex, endIndex);
        	ComponentInfoDTO componentInfo = amsComponentInitializer.getComponentInfoMap().get(componentName);
        	// 没有对应的组件信息时，手动指定优先级
        	if (null == componentInfo) {
        		// A component with priority 5 runs before these and one with 20 runs after them;
        		// List.sort is stable, so equal priorities keep the resolver's order.
        		resourceAttrs.priority = 10;
        	} else {
            	resourceAttrs.priority = componentInfo.getComponentPriority();
        	}
        	resourceAttrs.componentName = componentName;
        	resourceAttrsList.add(resourceAttrs);
        }
        
        // 对脚本进行排序
        resourceAttrsList.sort(Comparator.comparingInt(o -> o.priority));
        
        // 获取创建表脚本文件
        
        Resource[] sqlCreateResource = resolver.getResources("classpath*:initsql/**/" + databaseName + "/create.sql");
        
        // Keyed by full URL path so that a check.sql finds only the create.sql in its own folder,
        // never another component's.
        Map<String, Resource> createResourceMap = new HashMap<String, Resource>(5);
        for (Resource resource : sqlCreateResource) {
        	createResourceMap.put(resource.getURL().getPath(), resource);
        }

        for (SqlInitResourceInfo resourceAttrs : resourceAttrsList) {
        	Resource checkResource = resourceAttrs.checkResource;
        	Resource createResource = createResourceMap.get(checkResource.getURL().getPath().replaceAll("check.sql", "create.sql"));
        	// A folder with check.sql but no create.sql has nothing to run and is skipped.
        	if (null == createResource) {
        		continue;
        	}
        	initComponent(checkResource, createResource, resourceAttrs.componentName, continueOnError);
        }
    }
    
    /**
     * The force flag bypasses the check, so create.sql runs on every start; otherwise it runs only
     * when isEnabled reports the structure missing.
     */
    private void initComponent(Resource checkResource, Resource createResource, String componentName, Boolean continueOnError) throws IOException {
    	if (amsProperties.getDb().getForceInitSql() || isEnabled(checkResource, componentName)) {
    		// 开始执行初始化脚本
        	ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
    		populator.addScript(createResource);
    		populator.setContinueOnError(continueOnError);
            try {
                // Any failure fails the start.
                DatabasePopulatorUtils.execute(populator, this.dataSource);
            } catch (Exception e) {
                logger.error("初始化数据库结构错误,启动停止");
                logger.error("\n" + e.getMessage(), e);
                throw new IllegalStateException("初始化数据库结构错误,启动停止", e);
            }
    	}
    }
    
    /**
     * Returns true only when AmsDataBaseUtils reports the database available and the check query
     * succeeds with zero rows. An unavailable database, or any error while reading or querying,
     * gives false and leaves the component alone.
     */
    private boolean isEnabled(Resource checkResource, String componentName) throws IOException {
    	if (!AmsDataBaseUtils.databaseAvailable()) {
    		return false;
    	}
		logger.info("初始化组件[" + componentName + "]脚本，脚本路径为[{}]" , checkResource.getURL().getPath());
        try (LineNumberReader lnr = new LineNumberReader(new EncodedResource(checkResource).getReader())) {
            // The whole file, with -- comment lines dropped, becomes one query string for
            // queryForList.
            String checkSql = ScriptUtils.readScript(lnr, new String[] { "--" }, ";", "*/");
            List<Map<String, Object>> rtList = jdbcTemplate.queryForList(checkSql);
            logger.info("初始化组件[" + componentName + "]脚本，脚本内容为[{}]，结果集长度为[{}]", checkSql, rtList.size());
            // Rows back mean the structure exists, so nothing is created; an empty result means it
            // must be created.
            return rtList.size() > 0 ? false : true;
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return false;
    }

}
