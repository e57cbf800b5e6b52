package cn.selrevan.ams.portal;

import java.util.Map;

import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpHeaders;

/**
 * A client of the started program that signs in as the seeded admin and sends that session with every call.
 */
final class AdminRest {

    private AdminRest() {
    }

    static TestRestTemplate of(TestRestTemplate anonymous) {
        HttpHeaders answer = anonymous.postForEntity("/login",
                Map.of("username", "admin", "password", "Ams@123123"), String.class).getHeaders();
        String cookie = answer.getFirst(HttpHeaders.SET_COOKIE).split(";")[0];
        return new TestRestTemplate(new RestTemplateBuilder().rootUri(anonymous.getRootUri())
                .additionalInterceptors((request, body, execution) -> {
                    request.getHeaders().add(HttpHeaders.COOKIE, cookie);
                    return execution.execute(request, body);
                }));
    }
}
