/*
 * Runs AMS process instances and tasks on Camunda: start, highlight data, revoke, pending-task
 * query, handle, send back, comments, suspend, activate and delete. Start, handle and send-back
 * set the engine's authenticated user around the engine calls and clear it in finally, so
 * initiators and comments are attributed to that user and the identity does not stay bound to the
 * thread. doWork stores the handle result as a task-local variable, which getProcessComments later
 * joins to comments by task ID. sendBack moves the token to an earlier user task by process
 * instance modification. Pending tasks come from WorkflowTaskMapper rather than the engine's task
 * query.
 */
package cn.selrevan.ams.service.bpm;

import cn.selrevan.ams.pojo.enumvalue.ApprovalResult;
import cn.selrevan.ams.pojo.enumvalue.BpmVariableConstant;
import cn.selrevan.ams.pojo.vo.ActivitiHighLineDTO;
import cn.selrevan.ams.pojo.vo.ApprovalCommentsVO;
import cn.selrevan.ams.pojo.vo.RunTaskQueryVO;
import cn.selrevan.ams.pojo.vo.RunTaskVO;
import cn.selrevan.ams.repository.dao.mapper.WorkflowTaskMapper;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsStringUtils;
import cn.selrevan.ams.util.AmsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.IdentityService;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.history.HistoricActivityInstance;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.camunda.bpm.engine.history.HistoricTaskInstance;
import org.camunda.bpm.engine.history.HistoricVariableInstance;
import org.camunda.bpm.engine.task.Comment;
import org.camunda.bpm.engine.task.Task;
import org.camunda.bpm.model.bpmn.instance.SequenceFlow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程实例与任务服务: 启动、办理、退回、撤销、挂起/激活、删除及待办查询
 */
@Service
public class WrokflowTaskService {

    private static final Logger logger = LoggerFactory.getLogger(WrokflowTaskService.class);

    @Autowired
    private RuntimeService runtimeService;

    @Autowired
    private TaskService taskService;

    @Autowired
    private HistoryService historyService;

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private IdentityService identityService;

    /**
     * Used only by queryRuTask.
     */
    @Autowired
    private WorkflowTaskMapper workflowTaskMapper;

    /**
     * 按流程定义key启动最新版本的流程, 发起人记入变量promoterUser和流程实例的发起人
     *
     * @return 流程实例ID
     */
    public String workFlowStart(String processDefKey, String businessKey, String loginName,
            Map<String, Object> variables) {
        AmsAssert.notNull(processDefKey, "流程定义key不能为空");
        // Copies into a new map so the caller's map is never changed by the promoter entry; a null
        // variables map is allowed.
        Map<String, Object> vars = new HashMap<String, Object>();
        if (null != variables) {
            vars.putAll(variables);
        }
        // Put after putAll, so it overrides any caller value under the same name.
        vars.put(BpmVariableConstant.PROMOTER_USER, loginName);
        // Camunda records the authenticated user as the process instance's start user.
        identityService.setAuthenticatedUserId(loginName);
        try {
            // Starting by key uses the latest deployed version of that key.
            String procInstId = runtimeService.startProcessInstanceByKey(processDefKey, businessKey, vars).getId();
            logger.info("流程[{}]已启动, 业务key[{}], 实例ID[{}]", processDefKey, businessKey, procInstId);
            return procInstId;
        } finally {
            // Camunda binds the authenticated user to the current thread, so it is cleared even
            // when the start fails.
            identityService.clearAuthentication();
        }
    }

    /**
     * 流程图高亮信息: 已完成的节点、当前待办节点, 以及两端节点都已执行过的连线
     */
    public ActivitiHighLineDTO getHighlightNode(String procInstId) {
        // A historic query, so instances that have already ended are also found.
        HistoricProcessInstance processInstance = historyService.createHistoricProcessInstanceQuery()
                .processInstanceId(procInstId).singleResult();
        AmsAssert.notNull(processInstance, "流程实例[" + procInstId + "]不存在");

        Set<String> finished = new HashSet<String>();
        Set<String> executed = new HashSet<String>();
        List<HistoricActivityInstance> activities = historyService.createHistoricActivityInstanceQuery()
                .processInstanceId(procInstId).list();
        // executed receives every activity with a record, including running ones, and finished
        // only those with an end time; for start done, A done and B running, finished is {start,
        // A} and executed is {start, A, B}.
        for (HistoricActivityInstance activity : activities) {
            executed.add(activity.getActivityId());
            if (null != activity.getEndTime()) {
                finished.add(activity.getActivityId());
            }
        }

        Set<String> waiting = new HashSet<String>();
        // The runtime lookup needs a live execution, so it is skipped for an ended instance and
        // waiting stays empty.
        if (null == processInstance.getEndTime()) {
            waiting.addAll(runtimeService.getActiveActivityIds(procInstId));
        }

        Set<String> lines = new HashSet<String>();
        for (SequenceFlow flow : repositoryService.getBpmnModelInstance(processInstance.getProcessDefinitionId())
                .getModelElementsByType(SequenceFlow.class)) {
            // A flow counts once both its source and target appear in executed, for example flow A
            // to B after A and B both have records; which outgoing flow was actually taken is not
            // checked.
            if (executed.contains(flow.getSource().getId()) && executed.contains(flow.getTarget().getId())) {
                lines.add(flow.getId());
            }
        }

        ActivitiHighLineDTO highLine = new ActivitiHighLineDTO();
        highLine.setHighPoint(finished);
        highLine.setHighLine(lines);
        highLine.setWaitingToDo(waiting);
        return highLine;
    }

    /**
     * 撤销运行中的流程, 流程实例删除, 历史保留
     */
    public void revokeProcess(String procInstId, String reason) {
        // Removes the runtime instance only, with the reason defaulting to a fixed text when
        // empty; unlike deleteTodoWork, the reason is never passed on empty.
        runtimeService.deleteProcessInstance(procInstId, AmsStringUtils.getOrDefault(reason, "撤销"));
    }

    /**
     * 待办任务查询, candidateGroup拆分为角色代码列表后作为参数传入
     */
    public List<RunTaskVO> queryRuTask(RunTaskQueryVO query) {
        // An empty or missing candidateGroup leaves groups empty and it is still passed to the
        // mapper, never null.
        List<String> groups = new ArrayList<String>();
        if (AmsUtils.isNotNull(query.getCandidateGroup())) {
            for (String group : query.getCandidateGroup().split(",")) {
                String code = group.trim();
                // The length check keeps a lone quote from being cut with substring(1, 0), which
                // would throw; a single "'" is kept as it is.
                if (code.length() > 1 && code.startsWith("'") && code.endsWith("'")) {
                    code = code.substring(1, code.length() - 1);
                }
                if (!code.isEmpty()) {
                    groups.add(code);
                }
            }
        }
        // The whole query object goes along so the mapper can read its other conditions and paging
        // fields.
        return workflowTaskMapper.selectRuTask(query, groups);
    }

    /**
     * 办理任务: 记录审批意见, 任务变量记录办理人、办理结果和意见, 然后完成任务
     *
     * @param param handleUser办理人(为空时取当前登录用户), handleComments审批意见
     */
    public void doWork(String procInstId, String taskId, ApprovalResult result, Map<String, Object> param,
            String loginName) {
        // Checked before the task lookup, so a missing result fails without touching the engine.
        AmsAssert.notNull(result, "办理结果不正确");
        Task task = getTask(taskId);
        // param must not be null, and both values must be Strings or the cast fails; an empty
        // handleUser falls back to loginName.
        String handleUser = AmsStringUtils.getOrDefault(
                (String) param.get(BpmVariableConstant.HANDLE_USER), loginName);
        String comments = AmsStringUtils.getOrDefault(
                (String) param.get(BpmVariableConstant.HANDLE_COMMENTS), BpmVariableConstant.HANDLE_COMMENTS_DEFAULT);

        // The same map is written both as task-local variables and as completion variables.
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put(BpmVariableConstant.HANDLE_USER, handleUser);
        vars.put(BpmVariableConstant.HANDLE_RESULT, result.getCode());
        vars.put(BpmVariableConstant.HANDLE_COMMENTS, comments);

        // Camunda takes the comment's user ID from the authenticated user, so handleUser becomes
        // the handler shown by getProcessComments.
        identityService.setAuthenticatedUserId(handleUser);
        try {
            // Only an unassigned task is assigned; an already assigned task keeps its assignee
            // even when handleUser differs.
            if (null == task.getAssignee()) {
                taskService.setAssignee(taskId, handleUser);
            }
            taskService.createComment(taskId, procInstId, comments);
            // 任务本地变量保留每个任务的办理结果, 流程变量供后续网关判断
            taskService.setVariablesLocal(taskId, vars);
            taskService.complete(taskId, vars);
        } finally {
            identityService.clearAuthentication();
        }
    }

    /**
     * 退回: 取消当前任务, 回到本流程最近一个已办结的其它用户任务节点, 由原办理人办理
     */
    public void sendBack(String taskId, String reason, String loginName) {
        // getTask resolves active tasks only, so a completed task cannot be sent back.
        Task task = getTask(taskId);
        String procInstId = task.getProcessInstanceId();

        HistoricActivityInstance previous = null;
        // Finished user tasks newest first, skipping any with the current task's activity ID; for
        // history A ended then B ended, with B active again, the earlier B is skipped and A is
        // chosen.
        for (HistoricActivityInstance activity : historyService.createHistoricActivityInstanceQuery()
                .processInstanceId(procInstId).activityType("userTask").finished()
                .orderByHistoricActivityInstanceEndTime().desc().list()) {
            if (!activity.getActivityId().equals(task.getTaskDefinitionKey())) {
                previous = activity;
                break;
            }
        }
        // No other finished user task exists yet, as for the first user task of a process.
        if (null == previous) {
            ExceptionUtil.throwAppException("任务[" + taskId + "]没有可退回的上一节点");
        }

        // The comment is written before the modification, while the task still exists, and is
        // attributed to loginName.
        identityService.setAuthenticatedUserId(loginName);
        try {
            taskService.createComment(taskId, procInstId, AmsStringUtils.getOrDefault(reason, "退回"));
            // Cancels every active instance of the current activity, then starts a new token
            // before the earlier activity; both steps execute as one modification.
            runtimeService.createProcessInstanceModification(procInstId)
                    .cancelAllForActivity(task.getTaskDefinitionKey())
                    .startBeforeActivity(previous.getActivityId())
                    .execute();
        } finally {
            identityService.clearAuthentication();
        }

        // The new task gets the earlier activity's assignee only when that record has one and the
        // new task is still unassigned.
        if (null != previous.getAssignee()) {
            for (Task backTask : taskService.createTaskQuery().processInstanceId(procInstId)
                    .taskDefinitionKey(previous.getActivityId()).list()) {
                if (null == backTask.getAssignee()) {
                    taskService.setAssignee(backTask.getId(), previous.getAssignee());
                }
            }
        }
    }

    /**
     * 流程实例的审批意见, 按时间倒序
     */
    public List<ApprovalCommentsVO> getProcessComments(String procInstId) {
        // Task ID to name from history, so names resolve for completed tasks as well.
        Map<String, String> taskNames = new HashMap<String, String>();
        for (HistoricTaskInstance task : historyService.createHistoricTaskInstanceQuery()
                .processInstanceId(procInstId).list()) {
            taskNames.put(task.getId(), task.getName());
        }
        Map<String, Object> taskResults = new HashMap<String, Object>();
        // Only values carrying a task ID are kept, that is the task-local copies doWork writes;
        // process-scoped copies from complete have no task ID and are skipped.
        for (HistoricVariableInstance variable : historyService.createHistoricVariableInstanceQuery()
                .processInstanceId(procInstId).variableName(BpmVariableConstant.HANDLE_RESULT).list()) {
            if (null != variable.getTaskId()) {
                taskResults.put(variable.getTaskId(), variable.getValue());
            }
        }

        List<ApprovalCommentsVO> list = new ArrayList<ApprovalCommentsVO>();
        for (Comment comment : taskService.getProcessInstanceComments(procInstId)) {
            ApprovalCommentsVO vo = new ApprovalCommentsVO();
            vo.setProcInstId(procInstId);
            vo.setTaskId(comment.getTaskId());
            // Null when the comment's task ID has no historic task.
            vo.setTaskName(taskNames.get(comment.getTaskId()));
            vo.setHandleUser(comment.getUserId());
            Object handleResult = taskResults.get(comment.getTaskId());
            // Null when the task has no local handle result, as for comments written by sendBack.
            vo.setHandleResult(null == handleResult ? null : handleResult.toString());
            vo.setComments(comment.getFullMessage());
            vo.setHandleTime(comment.getTime());
            list.add(vo);
        }
        return list;
    }

    /**
     * 挂起流程实例及其任务
     */
    public void suspendWork(String procInstId) {
        runtimeService.suspendProcessInstanceById(procInstId);
    }

    /**
     * 激活挂起的流程实例
     */
    public void activateWork(String procInstId) {
        runtimeService.activateProcessInstanceById(procInstId);
    }

    /**
     * 删除运行中的流程实例(待办), 历史保留
     */
    public void deleteTodoWork(String procInstId, String reason) {
        // Unlike revokeProcess, the reason is passed through unchanged with no default.
        runtimeService.deleteProcessInstance(procInstId, reason);
    }

    /**
     * 删除已结束流程实例的历史数据(已办)
     */
    public void deleteDownWork(String procInstId, String reason) {
        logger.info("删除已办流程[{}], 原因[{}]", procInstId, reason);
        // The reason is only logged; it is not passed to the engine.
        historyService.deleteHistoricProcessInstance(procInstId);
    }

    /**
     * Shared by doWork and sendBack: asserts the ID is present and that an active task with it
     * exists, so completed or unknown task IDs fail here.
     */
    private Task getTask(String taskId) {
        AmsAssert.notNull(taskId, "任务ID不能为空");
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        AmsAssert.notNull(task, "任务[" + taskId + "]不存在");
        return task;
    }
}
