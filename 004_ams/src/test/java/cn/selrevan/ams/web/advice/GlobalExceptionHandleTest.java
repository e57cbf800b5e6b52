/*
 * Starts an embedded servlet server on a random port with only the web, Jackson and error
 * auto-configurations, the GlobalExceptionHandle advice and one controller. The endpoint is marked
 * @ResponseStatus(BAD_REQUEST) and throws an AppException with code 8888 and message boom. The
 * test expects status 400 and a body that is a single JSON object carrying that code and message.
 */
package cn.selrevan.ams.web.advice;

import static org.assertj.core.api.Assertions.assertThat;

import cn.selrevan.ams.pojo.dto.standard.Response;
import cn.selrevan.ams.support.exception.AppException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The advice in a servlet container of its own, with one failing endpoint.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, classes = GlobalExceptionHandleTest.FailingApp.class)
class GlobalExceptionHandleTest {

    @Configuration(proxyBeanMethods = false)
    @ImportAutoConfiguration({ServletWebServerFactoryAutoConfiguration.class, DispatcherServletAutoConfiguration.class,
            WebMvcAutoConfiguration.class, HttpMessageConvertersAutoConfiguration.class, JacksonAutoConfiguration.class,
            ErrorMvcAutoConfiguration.class})
    @Import({GlobalExceptionHandle.class, FailingController.class})
    static class FailingApp {
    }

    @RestController
    static class FailingController {
        @RequestMapping("/fail")
        @ResponseStatus(HttpStatus.BAD_REQUEST)
        public Response fail() {
            throw new AppException("8888", "boom");
        }
    }

    /**
     * Spring Boot sets this template up for the random port, so a relative path like /fail reaches
     * the embedded server.
     */
    @Autowired
    private TestRestTemplate rest;

    @Test
    void statusAnnotatedMethodFailsWithTheStandardErrorBody() throws Exception {
        ResponseEntity<String> rsp = rest.getForEntity("/fail", String.class);
        assertThat(rsp.getStatusCodeValue()).isEqualTo(400);
        // Fails on trailing tokens, so a body holding more than one JSON value is caught.
        JsonNode json = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS).readTree(rsp.getBody());
        assertThat(json.get("retCode").asText()).isEqualTo("8888");
        assertThat(json.get("retMsg").asText()).isEqualTo("boom");
    }
}
