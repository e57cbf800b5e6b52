/*
 * Reads every component.properties file on the classpath. For each file with a "name" entry it
 * builds a ComponentInfoDTO holding the name, the file path, the priority and the author. Each DTO
 * goes into the global component context and into this object's own map, which
 * ActuatorComponentEndpoint reads. getComponentInfoMap stays empty until initialize has run.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.factory.AmsContextHolder;
import cn.selrevan.ams.pojo.dto.ComponentInfoDTO;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class AmsComponentInitializer {

    private static final Logger logger = LoggerFactory.getLogger(AmsComponentInitializer.class);
    /**
     * Keyed by component name, so a later file with the same name replaces the earlier entry.
     */
    private Map<String, ComponentInfoDTO> componentInfoMap = new HashedMap();

    public void initialize() throws IOException {

        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        // The classpath*: prefix returns a match from every jar and directory, not just the first
        // one found.
        Resource[] componentResource = resolver.getResources("classpath*:component.properties");

        for (Resource resource : componentResource) {
            Properties properties = new Properties();
            try (InputStream input = resource.getInputStream()) {
                // The stream is closed after loading; an IOException propagates and stops the scan
                // of the remaining files.
                properties.load(input);
            }
            String componentName = properties.getProperty("name");
            // Files without a "name" entry are skipped entirely.
            if (null != componentName) {
                ComponentInfoDTO componentInfo = new ComponentInfoDTO();
                componentInfo.setComponentName(componentName);
                componentInfo.setComponentPath(resource.getURL().getPath());
                if (null != properties.getProperty("priority")) {
                    // A non-numeric priority makes parseInt throw NumberFormatException, which
                    // ends initialize.
                    componentInfo.setComponentPriority(Integer.parseInt(properties.getProperty("priority")));
                } else {
                    // Components that set no priority default to 10.
                    componentInfo.setComponentPriority(10);
                }
                if (null != properties.getProperty("author")) {
                    componentInfo.setComponentAuthor(properties.getProperty("author"));
                }
                //放入上下文中
                AmsContextHolder.getComponentContext().addComponent(componentName, componentInfo);
                //内部map
                componentInfoMap.put(componentName, componentInfo);
            }
        }
    }

    public Map<String, ComponentInfoDTO> getComponentInfoMap() {
        return componentInfoMap;
    }
}
