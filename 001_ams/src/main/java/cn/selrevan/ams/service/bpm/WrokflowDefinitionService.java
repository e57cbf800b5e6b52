/*
 * Manages Camunda deployments: publishes a classpath BPMN resource, lists process definitions by
 * optional filter fields, and deletes a deployment after checking it exists and has no running
 * instances. The RepositoryService does the deploying, listing and deleting, and the
 * RuntimeService is used only to count running instances before a delete. The class keeps no state
 * of its own.
 */
package cn.selrevan.ams.service.bpm;

import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsAssert;

import java.util.List;

import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.camunda.bpm.engine.repository.ProcessDefinitionQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程定义服务: 发布、查询、删除已部署的流程
 */
@Service
public class WrokflowDefinitionService {

    private static final Logger logger = LoggerFactory.getLogger(WrokflowDefinitionService.class);

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private RuntimeService runtimeService;

    /**
     * 发布类路径上的BPMN资源
     *
     * @param processName 资源路径, 如 processes/leave.bpmn
     */
    public void processDeploy(String processName) {
        AmsAssert.notNull(processName, "流程资源不能为空");
        // The resource path doubles as the deployment name. Duplicate filtering is not enabled, so
        // each call creates a new deployment and Camunda registers a new version of each
        // definition in it.
        String deploymentId = repositoryService.createDeployment().name(processName)
                .addClasspathResource(processName).deploy().getId();
        logger.info("流程[{}]已发布, 部署ID[{}]", processName, deploymentId);
    }

    /**
     * 查询已部署的流程定义, 条件取自filter中非空的id、key、name、deploymentId及大于0的version
     *
     * @param filter 查询条件
     * @return 流程定义列表
     */
    public List<ProcessDefinition> queryProcessDefinition(ProcessDefinition filter) {
        ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery();
        // A null filter leaves the query unrestricted and lists every deployed definition.
        if (null != filter) {
            if (null != filter.getId()) {
                query.processDefinitionId(filter.getId());
            }
            if (null != filter.getKey()) {
                query.processDefinitionKey(filter.getKey());
            }
            if (null != filter.getName()) {
                query.processDefinitionName(filter.getName());
            }
            if (null != filter.getDeploymentId()) {
                query.deploymentId(filter.getDeploymentId());
            }
            // Camunda's getVersion returns an int, so 0 acts as "no version filter": version 0
            // lists every version, version 3 lists only version 3.
            if (filter.getVersion() > 0) {
                query.processDefinitionVersion(filter.getVersion());
            }
        }
        // Sorted by key ascending and then version descending, so the newest version of each key
        // comes first, for example leave v2, leave v1, trip v1.
        return query.orderByProcessDefinitionKey().asc().orderByProcessDefinitionVersion().desc().list();
    }

    /**
     * 删除部署(不级联), 部署不存在或部署下存在运行中的流程实例时拒绝删除
     *
     * @param filter 取其deploymentId
     */
    public void deleteProcessDefinition(ProcessDefinition filter) {
        // filter itself must not be null, because its deployment ID is read before any check.
        String deploymentId = filter.getDeploymentId();
        AmsAssert.notNull(deploymentId, "部署ID不能为空");
        // Checked before the running-instance count, so an unknown ID gets its own message.
        if (repositoryService.createDeploymentQuery().deploymentId(deploymentId).count() == 0) {
            ExceptionUtil.throwAppException("部署[" + deploymentId + "]不存在");
        }
        // Counts running instances started from definitions of this deployment.
        if (runtimeService.createProcessInstanceQuery().deploymentId(deploymentId).count() > 0) {
            ExceptionUtil.throwAppException("存在运行中的流程");
        }
        // The single-argument form does not cascade to process instances.
        repositoryService.deleteDeployment(deploymentId);
    }
}
