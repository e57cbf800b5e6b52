/*
 * Exposes the actuator endpoint "components", which returns the components that
 * AmsComponentInitializer recorded, sorted by priority.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.pojo.dto.ComponentInfoDTO;
import cn.selrevan.ams.pojo.dto.standard.PageResponse;
import cn.selrevan.ams.support.component.AmsComponentInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.stereotype.Component;

/**
 * 组件信息查询
 *
 */
@Component
@Endpoint(id = "components")
public class ActuatorComponentEndpoint {

    private static final Logger logger = LoggerFactory.getLogger(ActuatorComponentEndpoint.class);

    @Autowired
    private AmsComponentInitializer amsComponentInitializer;

    @ReadOperation
    public PageResponse<ComponentInfoDTO> component() {

        List<ComponentInfoDTO> component = new ArrayList<>();

        // Copies the map values into a new list, so the sort below does not touch the
        // initializer's map.
        amsComponentInitializer.getComponentInfoMap().forEach(
                (k, componentInfo) -> {
                    component.add(componentInfo);
                }
        );

        // Sorts in ascending order, so priority 1 comes before the default of 10. List.sort is
        // stable, so ties keep the map's iteration order.
        component.sort(Comparator.comparing(AmsComponentInfo::getComponentPriority));
        return PageResponse.build(component);
    }
}
