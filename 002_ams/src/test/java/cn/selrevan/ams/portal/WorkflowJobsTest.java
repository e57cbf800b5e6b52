/*
 * Drives the workflow portal end to end over HTTP against a Spring Boot server on a random port.
 * Each result is then checked against the Camunda runtime, history, task and identity services, or
 * seeded through the database for the handle view. The @BeforeEach login stores the session
 * cookie, and the request helpers attach it, so every test acts as the admin user. Tests build
 * their own processes from the two-task BPMN text made by bpmn, each under a fresh key from
 * uniqueKey, so they don't match data left by other runs. Answers are read as maps in which
 * retCode "000000" means success, lists sit under "rows" and single values under "data".
 */
package cn.selrevan.ams.portal;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.IdentityService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.camunda.bpm.engine.identity.Group;
import org.camunda.bpm.engine.identity.User;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Runs the workflow jobs (designer, definitions, instances, tasks, handle view) through their HTTP
 * endpoints as the logged-in admin, and the engine's identity queries against the AMS users and roles.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WorkflowJobsTest {

    /**
     * Bound to the random port, so relative paths such as /login reach the running server.
     */
    @Autowired
    private TestRestTemplate rest;

    /**
     * Used only to insert a handle view configuration row directly, with no endpoint involved.
     */
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * The engine services below don't drive the flows; they only confirm what the HTTP calls did
     * to runtime, history, task and identity data.
     */
    @Autowired
    private RuntimeService runtimeService;

    @Autowired
    private HistoryService historyService;

    @Autowired
    private TaskService taskService;

    @Autowired
    private IdentityService identityService;

    /**
     * Name=value pair of the session cookie from the latest login, sent by headers on each later
     * request; it is null until login has run.
     */
    private String cookie;

    /**
     * Runs before each test, so every test starts with a fresh admin session.
     */
    @BeforeEach
    void login() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Map<String, String>> request = new HttpEntity<>(Map.of("username", "admin", "password", "Ams@123123"), headers);
        HttpHeaders answer = rest.exchange("/login", HttpMethod.POST, request, Map.class).getHeaders();
        // Keeps only the text before the first semicolon, dropping attributes such as Path, so the
        // value can be sent back as a Cookie header; a login answer without Set-Cookie fails here
        // with a NullPointerException.
        cookie = answer.getFirst(HttpHeaders.SET_COOKIE).split(";")[0];
    }

    /**
     * Follows one model through upload, listing, deployment, start, both tasks, the diagram
     * highlight and the comment history, then deletes the finished instance together with its
     * history.
     */
    @Test
    void modelGoesFromUploadToRemovedHistory() {
        String key = uniqueKey();
        // Upload answers the new model id under data.
        String modelId = (String) assertSucc(post("/workflow/designer/upload", Map.of("resourceString", bpmn(key)))).get("data");
        List<Map<String, Object>> models = rows(post("/workflow/designer/match/" + modelId, Map.of()));
        // Model versions come back as strings, so "1" is compared here, while the deployed
        // definition below reports the number 1.
        assertThat(models).extracting("id", "key", "version").contains(tuple(modelId, key, "1"));
        assertThat(detailOf(modelId).get("resourceString")).isEqualTo(bpmn(key));

        assertSucc(post("/workflow/designer/" + modelId + "/deployment", Map.of()));
        Map<String, Object> definition = definitions(key).get(0);
        assertThat(definition).containsEntry("version", 1).containsEntry("resourceName", key + ".bpmn");
        // The model detail records the deployment it produced, which links the designer row to the
        // engine definition.
        assertThat(detailOf(modelId).get("deploymentId")).isEqualTo(definition.get("deploymentId"));

        // amount is a plain variable and head a nested map; the checks below show that start keeps
        // amount, sets promoterUser to the caller and drops head.
        String procInstId = start(key, "BK-" + key, Map.of("amount", 5, "head", Map.of("page", 1)));
        HistoricProcessInstance started = historyService.createHistoricProcessInstanceQuery().processInstanceId(procInstId).singleResult();
        assertThat(started.getBusinessKey()).isEqualTo("BK-" + key);
        assertThat(started.getStartUserId()).isEqualTo("admin");
        assertThat(runtimeService.getVariables(procInstId)).containsEntry("promoterUser", "admin").containsEntry("amount", 5)
                .doesNotContainKey("head");

        // The first task goes to the initiator, the second is offered to the role admin.
        Map<String, Object> apply = myTodo(procInstId).get(0);
        assertThat(apply).containsEntry("taskDefKey", "apply").containsEntry("assignee", "admin");
        // Completing apply with result agree moves the token along f2 to approve.
        assertSucc(post("/workflow/task/dowork", Map.of("procInstId", procInstId, "taskId", apply.get("taskId"),
                "result", "agree", "comments", "please approve")));
        Map<String, Object> approve = myTodo(procInstId).get(0);
        assertThat(approve).containsEntry("taskDefKey", "approve").containsEntry("assignee", null)
                .containsEntry("businessKey", "BK-" + key).containsEntry("procDefKey", key);
        assertThat(taskService.createTaskQuery().processInstanceId(procInstId).taskCandidateUser("admin").count()).isEqualTo(1);
        // highPoint and highLine hold finished nodes and taken flows, and waitingToDo holds the
        // active node: after apply, start and apply are done via f1 and f2, approve waits and f3
        // is not yet taken.
        Map<String, Object> highlight = data(post("/workflow/process/display", Map.of("procInstId", procInstId)));
        assertThat(highlight.get("highPoint")).asList().containsExactlyInAnyOrder("start", "apply");
        assertThat(highlight.get("highLine")).asList().containsExactlyInAnyOrder("f1", "f2");
        assertThat(highlight.get("waitingToDo")).asList().containsExactly("approve");

        // No comments are sent here, unlike for apply.
        assertSucc(post("/workflow/task/dowork", Map.of("procInstId", procInstId, "taskId", approve.get("taskId"), "result", "refuse")));
        // A refuse on approve still ends the instance, because approve's only outgoing flow leads
        // to end.
        assertThat(myTodo(procInstId)).isEmpty();
        assertThat(historyService.createHistoricProcessInstanceQuery().processInstanceId(procInstId).finished().count()).isEqualTo(1);
        // The candidate task was claimed by the user who completed it, so history shows admin as
        // its assignee.
        assertThat(historyService.createHistoricTaskInstanceQuery().processInstanceId(procInstId).taskDefinitionKey("approve")
                .singleResult().getAssignee()).isEqualTo("admin");

        Map<String, Object> comments = assertSucc(post("/workflow/task/list/comments", Map.of("procInstId", procInstId)));
        // One entry per completed task; approve was completed without comments, so its recorded
        // comment is the server's default text.
        assertThat(comments.get("total")).isEqualTo(2);
        assertThat(rows(comments)).extracting("taskName", "handleUser", "handleResult", "comments").containsExactlyInAnyOrder(
                tuple("Apply", "admin", "agree", "please approve"), tuple("Approve", "admin", "refuse", "无意见"));

        // deletedown works on a finished instance and removes its history as well.
        assertSucc(post("/workflow/manage/deletedown", Map.of("procInstId", procInstId, "reason", "done")));
        assertThat(historyService.createHistoricProcessInstanceQuery().processInstanceId(procInstId).count()).isZero();
        // The comments go with the history, so the list is now empty.
        assertThat(rows(post("/workflow/task/list/comments", Map.of("procInstId", procInstId)))).isEmpty();
    }

    /**
     * Covers model versions per key, upload with and without a versionTag, export to a file,
     * multipart import and deletion of one model.
     */
    @Test
    void designerCreatesExportsImportsAndDeletesModels() throws Exception {
        String key = uniqueKey();
        // Create answers the model id at the top level, not under data.
        String first = (String) assertSucc(post("/workflow/designer/create", Map.of("modelKey", key, "modelName", key))).get("id");
        String second = (String) assertSucc(post("/workflow/designer/create", Map.of("modelKey", key, "modelName", key))).get("id");
        // A model made by create has no BPMN yet, so resourceString is null; a second create with
        // the same key takes version 2.
        assertThat(detailOf(first)).containsEntry("key", key).containsEntry("version", "1").containsEntry("resourceString", null);
        assertThat(detailOf(second)).containsEntry("version", "2");

        // This upload reuses the key, so its version goes on from 2 to 3; its answer is not
        // checked for success.
        String uploaded = (String) post("/workflow/designer/upload", Map.of("resourceString", bpmn(key))).get("data");
        assertThat(detailOf(uploaded)).containsEntry("version", "3");
        // A dotted versionTag is no row version: a new key starts at 1, a known key goes on from its latest.
        String tagged = (String) assertSucc(post("/workflow/designer/upload", Map.of("resourceString", tagged(key)))).get("data");
        // The key already holds versions 1, 2 and 3, so the tagged upload becomes 4.
        assertThat(detailOf(tagged)).containsEntry("version", "4");
        String newTagged = (String) assertSucc(post("/workflow/designer/upload", Map.of("resourceString", tagged(uniqueKey())))).get("data");
        assertThat(detailOf(newTagged)).containsEntry("version", "1");
        // Export answers a path on the server's filesystem, which the test reads directly because
        // both run on the same machine.
        String path = (String) assertSucc(post("/workflow/designer/" + uploaded + "/export", Map.of())).get("data");
        // The file is named after the process key.
        assertThat(Path.of(path).getFileName().toString()).isEqualTo(key + ".bpmn");
        assertThat(Files.readString(Path.of(path), StandardCharsets.UTF_8)).isEqualTo(bpmn(key));

        String importKey = uniqueKey();
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // The override supplies the part's file name, which a plain ByteArrayResource lacks.
        form.add("bpmnfile", new ByteArrayResource(bpmn(importKey).getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return importKey + ".bpmn";
            }
        });
        HttpHeaders headers = headers(MediaType.MULTIPART_FORM_DATA);
        assertSucc(rest.exchange("/workflow/designer/import", HttpMethod.POST, new HttpEntity<>(form, headers), Map.class).getBody());
        // The imported model takes its key and name from the process in the file and starts at
        // version 1.
        assertThat(rows(post("/workflow/designer/match/0", Map.of()))).extracting("key", "name", "version", "resourceString")
                .contains(tuple(importKey, importKey, "1", bpmn(importKey)));

        // Deleting one model leaves the other model with the same key in place.
        assertSucc(exchange(HttpMethod.DELETE, "/workflow/designer/" + first));
        assertThat(rows(post("/workflow/designer/match/0", Map.of()))).extracting("id").doesNotContain(first).contains(second);
    }

    /**
     * Checks that a deployment can't be deleted while an instance of it runs, that it can be once
     * the instance is gone, and that a second delete is refused.
     */
    @Test
    void deploymentDeleteIsRefusedWhileInstancesRun() {
        String key = deployNew();
        String deploymentId = (String) definitions(key).get(0).get("deploymentId");
        // The start body gets no businessKey, yet history reports an empty string rather than
        // null.
        String procInstId = start(key, null, Map.of());
        assertThat(historyService.createHistoricProcessInstanceQuery().processInstanceId(procInstId).singleResult().getBusinessKey())
                .isEmpty();

        // DELETE answers a failure map with an explanatory retMsg rather than an HTTP error.
        Map<String, Object> refused = exchange(HttpMethod.DELETE, "/workflow/process/" + deploymentId);
        assertThat(refused.get("retCode")).isNotEqualTo("000000");
        assertThat((String) refused.get("retMsg")).contains("存在运行中的流程");
        // The refused delete leaves the definition in place.
        assertThat(definitions(key)).hasSize(1);

        // deletetodo ends the running instance, and its reason becomes the historic delete reason.
        assertSucc(post("/workflow/manage/deletetodo", Map.of("procInstId", procInstId, "reason", "no longer needed")));
        assertThat(runtimeService.createProcessInstanceQuery().processInstanceId(procInstId).count()).isZero();
        assertThat(historyService.createHistoricProcessInstanceQuery().processInstanceId(procInstId).singleResult().getDeleteReason())
                .isEqualTo("no longer needed");
        assertSucc(exchange(HttpMethod.DELETE, "/workflow/process/" + deploymentId));
        assertThat(definitions(key)).isEmpty();

        // Deleting the same deployment again is refused with a not-found message.
        Map<String, Object> gone = exchange(HttpMethod.DELETE, "/workflow/process/" + deploymentId);
        assertThat(gone.get("retCode")).isNotEqualTo("000000");
        assertThat((String) gone.get("retMsg")).contains("不存在");
    }

    /**
     * Suspends, reactivates and then revokes one running instance waiting at apply.
     */
    @Test
    void instancesAreSuspendedActivatedAndRevoked() {
        String key = deployNew();
        String procInstId = start(key, "BK-" + key, Map.of());

        assertSucc(post("/workflow/manage/suspend", Map.of("procInstId", procInstId)));
        assertThat(myTodo(procInstId)).isEmpty();
        List<Map<String, Object>> suspended = rows(post("/workflow/task/list/todo", Map.of("procInstId", procInstId, "suspensionState", 2)));
        assertThat(suspended).extracting("taskDefKey").containsExactly("apply");

        assertSucc(post("/workflow/manage/activate", Map.of("procInstId", procInstId)));
        // After activation the task is back in the personal list with suspensionState 1.
        assertThat(myTodo(procInstId)).extracting("suspensionState").containsExactly(1);

        // Revoke ends the instance, and its reason becomes the historic delete reason.
        assertSucc(post("/workflow/manage/revoke", Map.of("procInstId", procInstId, "reason", "withdrawn")));
        assertThat(runtimeService.createProcessInstanceQuery().processInstanceId(procInstId).count()).isZero();
        assertThat(historyService.createHistoricProcessInstanceQuery().processInstanceId(procInstId).singleResult().getDeleteReason())
                .isEqualTo("withdrawn");
    }

    /**
     * Sends approve back to apply, both with and without a result field, after first trying to
     * send back from apply itself.
     */
    @Test
    void taskIsSentBackToThePreviousNode() {
        String key = deployNew();
        String procInstId = start(key, "BK-" + key, Map.of());
        Map<String, Object> apply = myTodo(procInstId).get(0);
        // apply is the first user task after start, so there is nothing to send back to and the
        // request fails with a message.
        Map<String, Object> refused = post("/workflow/task/sendBack", Map.of("taskId", apply.get("taskId"), "result", "refuse", "reason", "x"));
        assertThat((String) refused.get("retMsg")).contains("没有可退回的上一节点");

        assertSucc(post("/workflow/task/dowork", Map.of("procInstId", procInstId, "taskId", apply.get("taskId"), "result", "agree")));
        Map<String, Object> approve = myTodo(procInstId).get(0);
        // Sending back from approve recreates apply, which is assigned to the initiator again
        // through promoterUser.
        assertSucc(post("/workflow/task/sendBack", Map.of("taskId", approve.get("taskId"), "result", "refuse", "reason", "fill in more")));

        assertThat(myTodo(procInstId)).extracting("taskDefKey", "assignee").containsExactly(tuple("apply", "admin"));
        // The send-back reason is stored as the comment of the Approve task.
        assertThat(rows(post("/workflow/task/list/comments", Map.of("procInstId", procInstId))))
                .extracting("taskName", "comments").contains(tuple("Approve", "fill in more"));

        // The documented request carries only the task id and the reason.
        assertSucc(post("/workflow/task/dowork", Map.of("procInstId", procInstId, "taskId", myTodo(procInstId).get(0).get("taskId"), "result", "agree")));
        // This call omits result and still succeeds.
        assertSucc(post("/workflow/task/sendBack", Map.of("taskId", myTodo(procInstId).get(0).get("taskId"), "reason", "once more")));
        assertThat(myTodo(procInstId)).extracting("taskDefKey").containsExactly("apply");
    }

    @Test
    void todoListIsPagedAndFilteredByRole() {
        String key = deployNew();
        // Each of the three instances is moved past apply, so each waits at approve, which is
        // offered to the group admin.
        for (int i = 0; i < 3; i++) {
            String procInstId = start(key, "BK" + i, Map.of());
            Map<String, Object> apply = myTodo(procInstId).get(0);
            assertSucc(post("/workflow/task/dowork", Map.of("procInstId", procInstId, "taskId", apply.get("taskId"), "result", "agree")));
        }

        // candidateGroup is given in single quotes as here; page 2 with 2 rows per page over 3
        // matching tasks leaves exactly 1 row, while total still counts all 3.
        Map<String, Object> page = assertSucc(post("/workflow/task/list/todo",
                Map.of("procDefKey", key, "candidateGroup", "'admin'", "page", 2, "rows", 2)));
        assertThat(page.get("total")).isEqualTo(3);
        assertThat(rows(page)).hasSize(1).extracting("taskDefKey").containsExactly("approve");
        // A group that holds none of the tasks yields no rows.
        assertThat(rows(post("/workflow/task/list/todo", Map.of("procDefKey", key, "candidateGroup", "'nobody'")))).isEmpty();
    }

    /**
     * Checks that a configured handle view page is used for its task and the default page for any
     * other.
     */
    @Test
    void handleViewIsTheConfiguredPageOrTheDefault() {
        String key = uniqueKey();
        // Only approve gets a configured page for this key; apply has none.
        jdbc.update("insert into comm_flow_handleview (process_def_key, task_def_key, handle_view) values (?, ?, ?)",
                key, "approve", "/html/custom/approve.html");

        // A definition-id-like value is passed, and the expected answer shows that the lookup
        // matches on the key before the colons.
        Map<String, Object> configured = post("/workflow/config/handleview",
                Map.of("processDefKey", key + ":1:abc", "taskDefKey", "approve", "businessKey", "B1"));
        // The business key is appended to the page as a query parameter.
        assertThat(assertSucc(configured).get("data")).isEqualTo("/html/custom/approve.html?businessKey=B1");
        Map<String, Object> other = post("/workflow/config/handleview",
                Map.of("processDefKey", key + ":1:abc", "taskDefKey", "apply", "businessKey", "B2"));
        // With no row for apply, the default page is answered, again with the business key
        // appended.
        assertThat(assertSucc(other).get("data")).isEqualTo("/html/workflow/dowork.html?businessKey=B2");
    }

    /**
     * Checks that the engine reads users, groups and passwords from the AMS users and roles and
     * can't change them.
     */
    @Test
    void engineIdentityComesFromAmsUsersAndRoles() {
        // Read-only means the engine can't create or change users and groups through this service.
        assertThat(identityService.isReadOnly()).isTrue();
        User admin = identityService.createUserQuery().userId("admin").singleResult();
        // The first name is expected to carry the admin user's display name from AMS.
        assertThat(admin.getFirstName()).isEqualTo("系统管理员");
        assertThat(identityService.createUserQuery().memberOfGroup("admin").list()).extracting(User::getId).contains("admin");
        // admin belongs to exactly one group, named like the user.
        assertThat(identityService.createGroupQuery().groupMember("admin").list()).extracting(Group::getId).containsExactly("admin");
        assertThat(identityService.createGroupQuery().groupId("admin").singleResult().getId()).isEqualTo("admin");

        assertThat(identityService.checkPassword("admin", "Ams@123123")).isTrue();
        // A null password gives false rather than an exception.
        assertThat(identityService.checkPassword("admin", null)).isFalse();
        assertThat(identityService.checkPassword("admin", "wrong")).isFalse();
    }

    /** Uploads and deploys a new model, answering its key. */
    private String deployNew() {
        String key = uniqueKey();
        String modelId = (String) assertSucc(post("/workflow/designer/upload", Map.of("resourceString", bpmn(key)))).get("data");
        // Deployment is made from the stored model, so it needs the upload above to have
        // succeeded.
        assertSucc(post("/workflow/designer/" + modelId + "/deployment", Map.of()));
        return key;
    }

    /**
     * Starts an instance through the portal and answers its id by looking it up in the engine
     * rather than reading the start answer.
     */
    private String start(String key, String businessKey, Map<String, Object> variables) {
        // The copy is needed because callers pass Map.of maps, on which put throws
        // UnsupportedOperationException.
        Map<String, Object> body = new HashMap<>(variables);
        body.put("processDefKey", key);
        // With no business key the field is left out of the body instead of being sent as null.
        if (businessKey != null) {
            body.put("businessKey", businessKey);
        }
        assertSucc(post("/workflow/process/start", body));
        // Takes the first instance of this key in descending id order, keeping only the given
        // business key if one is set; without one it relies on the key being unique to the test.
        return runtimeService.createProcessInstanceQuery().processDefinitionKey(key).orderByProcessInstanceId().desc().list()
                .stream().filter(instance -> businessKey == null || businessKey.equals(instance.getBusinessKey()))
                .findFirst().orElseThrow().getId();
    }

    private List<Map<String, Object>> definitions(String key) {
        Map<String, Object> answer = post("/workflow/process/definition/query", Map.of("key", key));
        // The definition query reports success through a success flag rather than retCode.
        assertThat(answer.get("success")).isEqualTo(true);
        return rows(answer);
    }

    private List<Map<String, Object>> myTodo(String procInstId) {
        // Lists the tasks of one instance that the logged-in user can act on, both assigned ones
        // such as apply and group-offered ones such as approve, and leaves out suspended ones.
        return rows(assertSucc(post("/workflow/task/list/currusertodo", Map.of("procInstId", procInstId))));
    }

    private Map<String, Object> detailOf(String modelId) {
        return data(post("/workflow/designer/match/" + modelId + "/details", Map.of()));
    }

    /**
     * TestRestTemplate doesn't throw on error status codes, so failure answers also come back as
     * maps for the checks to read.
     */
    private Map<String, Object> post(String path, Object body) {
        return rest.exchange(path, HttpMethod.POST, new HttpEntity<>(body, headers(MediaType.APPLICATION_JSON)), Map.class).getBody();
    }

    private Map<String, Object> exchange(HttpMethod method, String path) {
        // Sends no body, as used for DELETE requests.
        return rest.exchange(path, method, new HttpEntity<>(headers(MediaType.APPLICATION_JSON)), Map.class).getBody();
    }

    private HttpHeaders headers(MediaType type) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(type);
        headers.add(HttpHeaders.COOKIE, cookie);
        return headers;
    }

    private static Map<String, Object> assertSucc(Map<String, Object> answer) {
        // retMsg becomes the assertion description, so a failure shows the server's message.
        assertThat(answer.get("retCode")).as(String.valueOf(answer.get("retMsg"))).isEqualTo("000000");
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> answer) {
        // Checks success before the unchecked cast of data.
        return (Map<String, Object>) assertSucc(answer).get("data");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Map<String, Object> answer) {
        // Checks no success code and answers null when the answer has no rows.
        return (List<Map<String, Object>>) answer.get("rows");
    }

    private static String uniqueKey() {
        // The letter prefix keeps the key a valid XML id for the process, which may not begin with
        // a digit; nanoTime makes keys from separate calls differ within a run.
        return "wf" + System.nanoTime();
    }

    /** The model of bpmn(key) with a dotted versionTag. */
    private static String tagged(String key) {
        // " isExecutable=" occurs once, in the process element, so the tag is added to that
        // element alone.
        return bpmn(key).replace(" isExecutable=", " camunda:versionTag=\"1.2.0\" isExecutable=");
    }

    /** Apply (the initiator) then Approve (offered to the role admin). */
    private static String bpmn(String key) {
        // The process id and name are both the key, and the flow ids f1 to f3 are the ones the
        // highlight checks expect; the text carries no diagram section.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<bpmn:definitions xmlns:bpmn=\"http://www.omg.org/spec/BPMN/20100524/MODEL\""
                + " xmlns:camunda=\"http://camunda.org/schema/1.0/bpmn\" id=\"defs\" targetNamespace=\"http://bpmn.io/schema/bpmn\">\n"
                + "  <bpmn:process id=\"" + key + "\" name=\"" + key + "\" isExecutable=\"true\">\n"
                + "    <bpmn:startEvent id=\"start\"/>\n"
                + "    <bpmn:sequenceFlow id=\"f1\" sourceRef=\"start\" targetRef=\"apply\"/>\n"
                + "    <bpmn:userTask id=\"apply\" name=\"Apply\" camunda:assignee=\"${promoterUser}\"/>\n"
                + "    <bpmn:sequenceFlow id=\"f2\" sourceRef=\"apply\" targetRef=\"approve\"/>\n"
                + "    <bpmn:userTask id=\"approve\" name=\"Approve\" camunda:candidateGroups=\"admin\"/>\n"
                + "    <bpmn:sequenceFlow id=\"f3\" sourceRef=\"approve\" targetRef=\"end\"/>\n"
                + "    <bpmn:endEvent id=\"end\"/>\n"
                + "  </bpmn:process>\n"
                + "</bpmn:definitions>\n";
    }
}
