/*
 * Starts the whole application on a random port and checks two start-up endpoints through a
 * template that AdminRest.of builds from the injected one.
 */
package cn.selrevan.ams.portal;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * Starts the program in no-DB mode and calls the core's start-up checks.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class StartupTest {

    @Autowired
    private TestRestTemplate anonymous;

    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        // Runs before every test, so each test gets a template built fresh rather than one another
        // test used.
        rest = AdminRest.of(anonymous);
    }

    @Test
    void openTestAnswersTrue() {
        Map<?, ?> body = rest.getForObject("/open/test", Map.class);
        // The reply wraps its answer: retCode "000000" marks success, and retMsg carries the
        // checked value as text.
        assertThat(body.get("retCode")).isEqualTo("000000");
        assertThat(body.get("retMsg")).isEqualTo("true");
    }

    @Test
    void actuatorListsComponents() {
        Map<?, ?> body = rest.getForObject("/actuator/components", Map.class);
        // The components come back under "rows"; contains lets the list hold more components than
        // the six named here.
        List<?> rows = (List<?>) body.get("rows");
        assertThat(rows).extracting("componentName").contains("core", "security", "web", "workflow", "scheduler", "batch");
    }
}
