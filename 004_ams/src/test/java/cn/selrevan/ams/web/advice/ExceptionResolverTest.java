/*
 * Runs a standalone MockMvc with ExceptionResolver as its only exception resolver, over a
 * controller whose endpoint throws and whose own @ExceptionHandler returns a Response with code
 * 8888. The response body must be exactly that one JSON object, carrying the handler's code and
 * message.
 */
package cn.selrevan.ams.web.advice;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.selrevan.ams.pojo.dto.standard.Response;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@SuppressWarnings("deprecation")
class ExceptionResolverTest {

    @Controller
    static class FailingController {
        @RequestMapping("/fail")
        @ResponseBody
        public Response fail() {
            throw new IllegalStateException("boom");
        }

        @ExceptionHandler(IllegalStateException.class)
        @ResponseBody
        public Response failed(IllegalStateException e) {
            return Response.buildFail("8888", e.getMessage());
        }
    }

    @Test
    void handlerWrittenFailureIsTheWholeBody() throws Exception {
        ExceptionResolver resolver = new ExceptionResolver();
        // Converters are set first, then afterPropertiesSet is called by hand, since no Spring
        // context calls it here.
        resolver.setMessageConverters(Collections.singletonList(new MappingJackson2HttpMessageConverter()));
        resolver.afterPropertiesSet();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(new FailingController()).setHandlerExceptionResolvers(resolver).build();

        String body = mvc.perform(get("/fail")).andReturn().getResponse().getContentAsString();
        // FAIL_ON_TRAILING_TOKENS makes parsing fail if anything follows the first JSON value,
        // such as a second body written after the handler's.
        JsonNode json = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS).readTree(body);
        assertThat(json.get("retCode").asText()).isEqualTo("8888");
        assertThat(json.get("retMsg").asText()).isEqualTo("boom");
    }
}
