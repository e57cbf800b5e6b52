/*
 * Exposes workflow operations as trade-coded entry points in the interaction group: starting,
 * highlighting, revoking, querying pending tasks, handling, sending back and reading comments.
 * Each method forwards its arguments unchanged to WrokflowTaskService and returns that service's
 * result. doWork and sendBack add the current login name from DataBus, so callers never pass the
 * acting user for those two. The class holds no state besides the injected service.
 */
package cn.selrevan.ams.application;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.pojo.enumvalue.ApprovalResult;
import cn.selrevan.ams.pojo.vo.ActivitiHighLineDTO;
import cn.selrevan.ams.pojo.vo.ApprovalCommentsVO;
import cn.selrevan.ams.pojo.vo.RunTaskQueryVO;
import cn.selrevan.ams.pojo.vo.RunTaskVO;
import cn.selrevan.ams.service.bpm.WrokflowTaskService;
import cn.selrevan.ams.support.annotation.Interaction;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.support.annotation.Uncheck;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 流程任务处理: 启动、办理、退回、撤销及待办和审批意见查询
 */
@Lazy(false)
@Interaction(groupName="ZZ.AMS.BPM.TASK.HANDLE")
public class TaskHandleApplication {

    private static final Logger logger = LoggerFactory.getLogger(TaskHandleApplication.class);

    /**
     * Field injection only works on the container-managed bean, so obtain the instance through
     * getInstance rather than new, or this field stays null.
     */
    @Autowired
    private WrokflowTaskService wrokflowTaskService;

    /**
     * 获取TaskHandleApplication实例
     * @return TaskHandleApplication
     */
    @Uncheck
    public static TaskHandleApplication getInstance() {
        logger.debug("Instance TaskHandleApplication");
        // Returns whatever bean AppContext holds for this type, so every call yields the
        // container's instance.
        return AppContext.getBean(TaskHandleApplication.class);
    }

    /**
     * 启动流程, 返回流程实例ID; variables可为空
     */
    @Trader(tradeCode="TW1001", tradeName="流程启动")
    public String workFlowStart(String processDefKey, String businessKey, String loginName,
            Map<String, Object> variables) {
        // Unlike doWork and sendBack, the initiator is taken from the loginName argument here, not
        // from DataBus.
        return wrokflowTaskService.workFlowStart(processDefKey, businessKey, loginName, variables);
    }

    @Trader(tradeCode="TQ2001", tradeName="流程图高亮节点查询")
    public ActivitiHighLineDTO getHighlightNode(String procInstId) {
        return wrokflowTaskService.getHighlightNode(procInstId);
    }

    @Trader(tradeCode="TW1002", tradeName="撤销流程")
    public void revokeProcess(String procInstId, String reason) {
        // An empty reason is replaced by the service with a default text before the instance is
        // deleted.
        wrokflowTaskService.revokeProcess(procInstId, reason);
    }

    /**
     * 待办任务查询, 分页由调用方的PageHandle控制
     */
    @Trader(tradeCode="TQ2002", tradeName="待办任务查询")
    public List<RunTaskVO> queryRuTask(RunTaskQueryVO inBean) {
        return wrokflowTaskService.queryRuTask(inBean);
    }

    @Trader(tradeCode="TW2001", tradeName="任务办理")
    public void doWork(String procInstId, String taskId, ApprovalResult result, Map<String, Object> param) {
        // param must not be null, because the service reads handleUser and handleComments from it
        // with get; the DataBus login name is used only when param has no handleUser.
        wrokflowTaskService.doWork(procInstId, taskId, result, param, DataBus.getLoginName());
    }

    @Trader(tradeCode="TW2002", tradeName="任务退回")
    public void sendBack(String taskId, String reason) {
        // The DataBus login name is recorded as the author of the send-back comment.
        wrokflowTaskService.sendBack(taskId, reason, DataBus.getLoginName());
    }

    @Trader(tradeCode="TQ2003", tradeName="审批意见查询")
    public List<ApprovalCommentsVO> getProcessComments(String procInstId) {
        return wrokflowTaskService.getProcessComments(procInstId);
    }
}
