package cn.selrevan.ams.portal;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.pojo.dto.standard.Response;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Test-only endpoints for the cluster and Redis checks: they reach what no endpoint of the program shows.
 * A node started with the test classes on its class path (Spring Boot's PropertiesLauncher with
 * loader.path=002_ams/target/test-classes) serves them under /it/.
 */
@RestController
public class ClusterProbeController {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Stores a value through DataBus in CLUSTER scope.
     */
    @GetMapping("/it/databus/put")
    public Response put(@RequestParam String name, @RequestParam String value) {
        DataBus.addAttribute(name, value, DataBus.SCOPE.CLUSTER);
        return Response.buildSucc(value);
    }

    /**
     * Reads a value through DataBus in CLUSTER scope; retMsg is "null" when there is none.
     */
    @GetMapping("/it/databus/get")
    public Response get(@RequestParam String name) {
        return Response.buildSucc(String.valueOf(DataBus.getAttribute(name, DataBus.SCOPE.CLUSTER)));
    }

    /**
     * Rows of sys_exception_log in this node's database, and how many distinct trans_seq they hold.
     */
    @GetMapping("/it/exceptionlog/count")
    public Map<String, Object> exceptionLogCount() {
        Map<String, Object> rt = new LinkedHashMap<>();
        rt.put("rows", jdbcTemplate.queryForObject("select count(1) from sys_exception_log", Long.class));
        rt.put("distinct", jdbcTemplate.queryForObject(
                "select count(distinct trans_seq) from sys_exception_log", Long.class));
        return rt;
    }
}
