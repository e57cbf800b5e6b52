/*
 * Starts two processes of the packaged jar on separate loopback addresses and waits until each
 * node is signed in as admin and sees both nodes UP. Ordered tests then exercise the cluster
 * features over HTTP and check the nodes' merged output logs. One HttpClient with a cookie manager
 * holds a session per node. The two Process fields and log paths are shared static state. Order
 * matters: the last test stops node B.
 */
package cn.selrevan.ams.portal;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;

/**
 * Cluster mode: two nodes of the built jar on this machine, node A on 127.0.0.1:18086 and node B on
 * 127.0.0.2:18087 (JGroups on port 48001 of each address, EhCache RMI on 40001 and 40002). The nodes run
 * with the test classes on their class path, for the /it/ endpoints of {@link ClusterProbeController}.
 * Run with -Dams.it.cluster=true after the jar is packaged.
 */
@EnabledIfSystemProperty(named = "ams.it.cluster", matches = "true")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClusterModeIT {

    private static final String A = "http://127.0.0.1:18086";
    private static final String B = "http://127.0.0.2:18087";

    /** Keeps each node's session cookie (the nodes are different hosts). */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5))
            .cookieHandler(new CookieManager()).build();
    private static final ObjectMapper JSON = new ObjectMapper();
    /** The same token signing key on both nodes. */
    private static final String TOKEN_SECRET = UUID.randomUUID().toString();

    /**
     * The seventh test sets nodeB to null once it stops the node; waitFor and stopNodes treat null
     * as already gone.
     */
    private static Process nodeA;
    private static Process nodeB;
    private static Path logA;
    private static Path logB;

    @BeforeAll
    static void startNodes() throws Exception {
        // Relative to the working directory, which is also each node's working directory, so the
        // jar and target/test-classes paths resolve for both.
        Path dir = Paths.get("target", "cluster-it");
        Files.createDirectories(dir);
        logA = dir.resolve("node-a.log");
        logB = dir.resolve("node-b.log");
        // Cache ports are crossed: A listens on 40001 and reaches its peer on 40002, and B does
        // the reverse.
        nodeA = startNode("127.0.0.1", 18086, 40001, 40002, logA);
        nodeB = startNode("127.0.0.2", 18087, 40002, 40001, logB);
        // Stops the nodes even when the JVM exits without reaching @AfterAll. A second call does
        // nothing to a process that has already ended.
        Runtime.getRuntime().addShutdownHook(new Thread(ClusterModeIT::stopNodes));
        // Both nodes up and signed in as admin, and each sees the other (start-up takes about a minute on two cores).
        for (String node : new String[] {A, B}) {
            // Sign-in is retried until the node answers; signIn turns refused connections and
            // non-200 answers into false.
            waitFor(() -> signIn(node), 240, "sign-in on " + node);
            waitFor(() -> statusOf(node, "127.0.0.1").equals("UP") && statusOf(node, "127.0.0.2").equals("UP"),
                    240, "both nodes UP on " + node);
        }
    }

    @AfterAll
    static void stopNodes() {
        // Asks each node to end normally, waits up to 30 seconds, then kills it. If interrupted,
        // it kills at once and restores the interrupt flag.
        for (Process p : new Process[] {nodeB, nodeA}) {
            if (p != null && p.isAlive()) {
                p.destroy();
                try {
                    if (!p.waitFor(30, TimeUnit.SECONDS)) {
                        p.destroyForcibly();
                    }
                } catch (InterruptedException e) {
                    p.destroyForcibly();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static Process startNode(String ip, int httpPort, int cachePort, int peerPort, Path log) throws IOException {
        // Runs the nodes on the same Java installation as the test JVM.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // PropertiesLauncher adds loader.path to the class path, which is how the test classes
        // reach the nodes. The RMI hostname makes each node advertise its own address to its cache
        // peer.
        List<String> cmd = new ArrayList<>(List.of(java,
                "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "-Dfile.encoding=UTF-8",
                "-Djava.net.preferIPv4Stack=true",
                "-Djava.rmi.server.hostname=" + ip,
                "-Dloader.path=target/test-classes",
                "-cp", "target/ams-batch-1.0.0.jar",
                "org.springframework.boot.loader.PropertiesLauncher",
                "--server.address=" + ip,
                "--server.port=" + httpPort,
                "--ams.cluster.nodes=127.0.0.1,127.0.0.2",
                "--ams.cluster.bind-addr=" + ip,
                "--ams.cache.listen-port=" + cachePort,
                "--ams.cache.peer-port=" + peerPort,
                "--ams.cluster.assign-nodes.TEST_ASSIGN=127.0.0.2",
                "--ams.security.token-secret=" + TOKEN_SECRET));
        // Standard error is merged into the log file, which later tests search for messages.
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile())
                .directory(new File(".")).start();
    }

    @Test
    @Order(1)
    void clusterEndpointListsBothNodesUp() throws Exception {
        for (String node : new String[] {A, B}) {
            List<Map<String, Object>> rows = rows(get(node + "/actuator/cluster"));
            // Both configured nodes are listed in this order on each node.
            assertThat(rows).extracting("clusterNode").containsExactly("127.0.0.1", "127.0.0.2");
            assertThat(rows).extracting("status").containsOnly("UP");
            assertThat(rows).extracting("clusterName").containsOnly("Cluster-AMS");
        }
    }

    @Test
    @Order(2)
    void logLevelChangeOnOneNodeReachesBoth() throws Exception {
        // The level is changed on A only, then read on B first; finding WARN there shows the
        // change was propagated.
        Map<String, Object> changed = post(A + "/open/loglevel/change",
                "{\"packageName\":\"cn.selrevan.it.cluster\",\"level\":\"WARN\"}");
        assertThat(changed.get("retCode")).isEqualTo("000000");
        for (String node : new String[] {B, A}) {
            List<Map<String, Object>> rows = rows(post(node + "/open/loglevel/list",
                    "{\"packageName\":\"cn.selrevan.it.cluster\"}"));
            assertThat(rows).hasSize(1);
            assertThat(rows.get(0)).containsEntry("level", "WARN");
        }
    }

    @Test
    @Order(3)
    void noparamAndTestClusterAnswerOncePerNode() throws Exception {
        Object data = get(A + "/open/noparam").get("data");
        // The answer holds one entry per node, two in all.
        assertThat(data).asList().hasSize(2);

        assertThat(get(B + "/open/testCluster").get("retCode")).isEqualTo("000000");
        // B's log must show a successful call to each node, its own included.
        String log = read(logB);
        assertThat(log).contains("调用节点[Node-127.0.0.1]成功", "调用节点[Node-127.0.0.2]成功");
    }

    @Test
    @Order(4)
    void testPartitionSplitsOverBothNodesWritingEachRowOnce() throws Exception {
        Map<String, Object> beforeA = get(A + "/it/exceptionlog/count");
        Map<String, Object> beforeB = get(B + "/it/exceptionlog/count");

        assertThat(get(B + "/open/testPartition").get("retCode")).isEqualTo("000000");

        Map<String, Object> afterA = get(A + "/it/exceptionlog/count");
        Map<String, Object> afterB = get(B + "/it/exceptionlog/count");
        // Rows are counted as differences from the counts before the call, so earlier data does
        // not matter. For example, 480 on A and 520 on B meet every check: both positive and
        // summing to 1000. distinct equal to rows means no value was written twice on a node.
        long rowsA = num(afterA, "rows") - num(beforeA, "rows");
        long rowsB = num(afterB, "rows") - num(beforeB, "rows");
        assertThat(rowsA).isPositive();
        assertThat(rowsB).isPositive();
        assertThat(rowsA + rowsB).isEqualTo(1000);
        assertThat(num(afterA, "distinct")).isEqualTo(num(afterA, "rows"));
        assertThat(num(afterB, "distinct")).isEqualTo(num(afterB, "rows"));
    }

    @Test
    @Order(5)
    void testAssignRunsOnTheNodeItsSettingNames() throws Exception {
        assertThat(get(A + "/open/testAssign").get("retCode")).isEqualTo("000000");
        waitFor(() -> read(logB).contains("指定IP为[127.0.0.2]的服务器执行交易"), 10, "TEST_ASSIGN on node B");
        assertThat(read(logA)).doesNotContain("的服务器执行交易");
    }

    @Test
    @Order(6)
    void clusterScopeValueIsReadOnTheOtherNode() throws Exception {
        // Random values keep a value left from an earlier run from passing the check; each value
        // is polled for up to 15 seconds on the other node.
        String fromA = "a-" + UUID.randomUUID();
        get(A + "/it/databus/put?name=itKeyA&value=" + fromA);
        waitFor(() -> fromA.equals(get(B + "/it/databus/get?name=itKeyA").get("retMsg")), 15, "value of A on B");

        String fromB = "b-" + UUID.randomUUID();
        get(B + "/it/databus/put?name=itKeyB&value=" + fromB);
        waitFor(() -> fromB.equals(get(A + "/it/databus/get?name=itKeyB").get("retMsg")), 15, "value of B on A");
    }

    @Test
    @Order(7)
    void stoppedNodeIsShownDown() throws Exception {
        // nodeB is cleared before the process is destroyed, so waitFor does not count B's end as a
        // failure and stopNodes skips it.
        Process stopped = nodeB;
        nodeB = null;
        stopped.destroy();
        if (!stopped.waitFor(60, TimeUnit.SECONDS)) {
            stopped.destroyForcibly();
        }
        // Node A must report B DOWN within 30 seconds while still reporting itself UP.
        waitFor(() -> statusOf(A, "127.0.0.2").equals("DOWN"), 30, "node B DOWN on node A");
        assertThat(statusOf(A, "127.0.0.1")).isEqualTo("UP");
    }

    /** Status of one configured node in a node's /actuator/cluster, "" while it does not answer. */
    private static String statusOf(String node, String ip) {
        try {
            // A configured node missing from the list also gives "".
            for (Map<String, Object> row : rows(get(node + "/actuator/cluster"))) {
                if (ip.equals(row.get("clusterNode"))) {
                    return String.valueOf(row.get("status"));
                }
            }
        } catch (Exception e) {
            // not up yet
        }
        return "";
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls once a second until the deadline, and fails at once if a node process has ended. An
     * exception thrown by the check ends the wait, so checks made before a node is ready must
     * catch their own errors.
     */
    private static void waitFor(Check check, int seconds, String what) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            if (check.ok()) {
                return;
            }
            if (!nodeA.isAlive() || (null != nodeB && !nodeB.isAlive())) {
                throw new AssertionError("a node ended while waiting for " + what);
            }
            Thread.sleep(1000);
        }
        throw new AssertionError("timed out after " + seconds + " s waiting for " + what);
    }

    private static boolean signIn(String node) throws Exception {
        try {
            // The AssertionError comes from send's status check and means the node does not answer
            // 200 yet.
            return "000000".equals(post(node + "/login", "{\"username\":\"admin\",\"password\":\"Ams@123123\"}").get("retCode"));
        } catch (IOException | AssertionError notUpYet) {
            return false;
        }
    }

    private static Map<String, Object> get(String url) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(url)).GET());
    }

    private static Map<String, Object> post(String url, String body) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> send(HttpRequest.Builder request) throws Exception {
        // Each request may take up to 60 seconds.
        HttpResponse<String> rsp = HTTP.send(request.timeout(Duration.ofSeconds(60)).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // A status other than 200 fails with the response body as the message.
        assertThat(rsp.statusCode()).as(rsp.body()).isEqualTo(200);
        return JSON.readValue(rsp.body(), Map.class);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Map<String, Object> body) {
        return (List<Map<String, Object>>) body.get("rows");
    }

    private static long num(Map<String, Object> body, String key) {
        return ((Number) body.get(key)).longValue();
    }

    private static String read(Path log) throws IOException {
        // Decoded as UTF-8, the encoding the nodes are started with, so the Chinese log phrases
        // match.
        return new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
    }
}
