/*
 * Drives the running program over real HTTP to check its security. It covers JSON and form login,
 * logout, URL role rules from resource_info changed at runtime, the current-user endpoints, SSO
 * code login, JWT signing and the Swagger docs. Most calls go through a client that does not
 * follow redirects. AJAX calls carry the X-Requested-With header, page requests carry Accept
 * text/html, and the session travels as a raw JSESSIONID cookie taken from Set-Cookie. Test users
 * are inserted straight into comm_user_info with an MD5-hashed password. The SSO tests start a
 * separate Java process from stubs/SsoStub.java on a free port, point the SSO sys_param rows at it
 * for the run, and restore them afterwards.
 */
package cn.selrevan.ams.portal;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.pojo.sso.AccessToken;
import cn.selrevan.ams.service.SsoClientService;
import cn.selrevan.ams.support.security.bo.SecurityUser;
import cn.selrevan.ams.support.security.service.DynamicUrlRolePermissionMetadataSource;
import cn.selrevan.ams.support.security.util.TokenUtil;
import cn.selrevan.ams.util.SysInfoUtils;

/**
 * Starts the program in no-DB mode and runs the security jobs over HTTP: password login and logout,
 * URL permissions from resource_info, the current-user calls, SSO against the stand-in in stubs/,
 * and the API docs.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SecurityJobsTest {

    /**
     * The plain password given to every user that newUser inserts. newUser stores its MD5 hex, so
     * login must send exactly this text.
     */
    private static final String PASSWORD = "Pwd#2024x";

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private DynamicUrlRolePermissionMetadataSource permissionMetadataSource;

    @Autowired
    private SsoClientService ssoClientService;

    /**
     * Parses response bodies into plain maps: a JSON object becomes a Map and an array becomes a
     * List.
     */
    private final ObjectMapper json = new ObjectMapper();

    /** Same program, but redirects are returned, not followed, and 401 answers to a POST are readable. */
    private TestRestTemplate http;

    @BeforeEach
    void noRedirectClient() {
        // prepareConnection runs on each new HttpURLConnection, so turning redirects off here
        // keeps 302 answers and their Location header visible to the tests.
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory() {
            @Override
            protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
                super.prepareConnection(connection, httpMethod);
                connection.setInstanceFollowRedirects(false);
            }
        };
        // In streaming mode, HttpURLConnection throws HttpRetryException when the server asks for
        // authentication. Buffering the body instead is what turns a 401 to a POST into an
        // ordinary response.
        factory.setOutputStreaming(false);
        // rootUri reuses the random-port root of the autowired client, so relative paths such as
        // /login reach the same program.
        http = new TestRestTemplate(new RestTemplateBuilder().rootUri(rest.getRootUri()).requestFactory(() -> factory));
    }

    // ------------------------------------------------------------------ password login, logout

    @Test
    void rightPasswordLogsInWrongOneDoesNot() throws Exception {
        ResponseEntity<String> ok = login("admin", "Ams@123123");
        assertThat(ok.getStatusCodeValue()).isEqualTo(200);
        assertThat(body(ok).get("retCode")).isEqualTo("000000");
        assertThat(data(ok).get("loginName")).isEqualTo("admin");
        // The returned user data must not expose the password under either spelling.
        assertThat(data(ok)).doesNotContainKeys("passWord", "password");
        String session = sessionOf(ok);
        assertThat(data(get("/system/userinfo/current", session)).get("loginName")).isEqualTo("admin");

        ResponseEntity<String> wrong = login("admin", "wrong");
        assertThat(wrong.getStatusCodeValue()).isEqualTo(401);
        assertThat(body(wrong).get("retCode")).isEqualTo("401");
        // A refused login sends no Set-Cookie header, so the client is given no session for it.
        assertThat(wrong.getHeaders().get(HttpHeaders.SET_COOKIE)).isNull();
    }

    @Test
    void loginTakesFormFieldsAndRefusesUnknownAndInvalidUsers() throws Exception {
        // The test expects a user with status '01' to log in, and one with status '02' (below) to
        // be refused.
        String user = newUser("01");
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", user);
        form.add("password", PASSWORD);
        // postForEntity with a MultiValueMap sends application/x-www-form-urlencoded, which shows
        // /login accepts form fields as well as the JSON that login sends.
        ResponseEntity<String> ok = http.postForEntity("/login", form, String.class);
        assertThat(ok.getStatusCodeValue()).isEqualTo(200);
        assertThat(data(ok).get("loginName")).isEqualTo(user);
        assertThat(sessionOf(ok)).isNotNull();

        // nanoTime gives a name no row has, covering an unknown user. The second entry is an
        // existing user whose status is refused. Both must answer exactly like a wrong password.
        for (ResponseEntity<String> refused : Arrays.asList(login("nobody-" + System.nanoTime(), PASSWORD),
                login(newUser("02"), PASSWORD))) {
            assertThat(refused.getStatusCodeValue()).isEqualTo(401);
            assertThat(body(refused).get("retCode")).isEqualTo("401");
            assertThat(refused.getHeaders().get(HttpHeaders.SET_COOKIE)).isNull();
        }
    }

    @Test
    void logoutEndsTheSession() throws Exception {
        String session = sessionOf(login("admin", "Ams@123123"));
        assertThat(get("/system/userinfo/current", session).getStatusCodeValue()).isEqualTo(200);

        // /logout is called as an AJAX GET and answers with JSON, not with a redirect.
        ResponseEntity<String> out = get("/logout", session);
        assertThat(out.getStatusCodeValue()).isEqualTo(200);
        assertThat(body(out).get("retCode")).isEqualTo("000000");
        // The same cookie is now rejected, so logout ended the server-side session rather than
        // only answering.
        assertThat(get("/system/userinfo/current", session).getStatusCodeValue()).isEqualTo(401);
    }

    // ------------------------------------------------------------------ URL permissions

    @Test
    void urlRoleFromResourceInfoGivesForbiddenOrPass() throws Exception {
        // The new user has no role, so it passes only URLs that carry no role rule.
        String plain = sessionOf(login(newUser("01"), PASSWORD));
        String admin = sessionOf(login("admin", "Ams@123123"));

        // The test expects resource_info to tie this path to a role the admin has and the plain
        // user lacks, so the same POST gives 403 here and 200 below.
        ResponseEntity<String> denied = post("/system/userinfo/query", "{}", plain);
        assertThat(denied.getStatusCodeValue()).isEqualTo(403);
        assertThat(body(denied).get("retCode")).isEqualTo("403");

        ResponseEntity<String> passed = post("/system/userinfo/query", "{}", admin);
        assertThat(passed.getStatusCodeValue()).isEqualTo(200);
        assertThat(body(passed).get("retCode")).isEqualTo("000000");
        // A URL no resource row names needs only a login.
        assertThat(get("/system/userinfo/current", plain).getStatusCodeValue()).isEqualTo(200);
    }

    @Test
    void permittedPathsAnswerWithoutLoginOthersDoNot() throws Exception {
        ResponseEntity<String> loginPage = get("/", null);
        assertThat(loginPage.getStatusCodeValue()).isEqualTo(200);
        assertThat(loginPage.getBody()).contains("/login");
        assertThat(get("/register", null).getStatusCodeValue()).isEqualTo(200);
        // isNotIn accepts any answer except a login demand or a redirect, so the path only has to
        // be permitted; a 404 would also pass.
        assertThat(get("/index/register", null).getStatusCodeValue()).isNotIn(401, 302);
        // Outside the SSO runs below, SSO is off, and /sso/enable is open without login and
        // reports false.
        assertThat(body(get("/sso/enable", null)).get("data")).isEqualTo(false);

        // A missing login is answered according to the kind of request. An AJAX call gets a 401
        // JSON body, while a page request (Accept text/html, no X-Requested-With) is redirected to
        // the root.
        ResponseEntity<String> ajax = get("/system/userinfo/current", null);
        assertThat(ajax.getStatusCodeValue()).isEqualTo(401);
        assertThat(body(ajax).get("retCode")).isEqualTo("401");
        ResponseEntity<String> page = getPage("/html/home/index.html", null);
        assertThat(page.getStatusCodeValue()).isEqualTo(302);
        assertThat(page.getHeaders().getLocation().getPath()).isEqualTo("/");
        // The core's open, actuator and console paths are not on the permit lists.
        assertThat(get("/open/test", null).getStatusCodeValue()).isEqualTo(401);
        assertThat(get("/actuator/components", null).getStatusCodeValue()).isEqualTo(401);
    }

    // ------------------------------------------------------------------ current user

    @Test
    void currentAndAdminInfoForTheLoggedInUser() throws Exception {
        String admin = sessionOf(login("admin", "Ams@123123"));
        // The current-user data combines the user's role codes, organisation name and system name
        // with the business date.
        Map<String, Object> current = data(get("/system/userinfo/current", admin));
        assertThat(current.get("loginName")).isEqualTo("admin");
        assertThat(current.get("roleCodes")).isEqualTo(List.of("admin"));
        assertThat(current.get("orgnName")).isEqualTo("总部");
        assertThat(current.get("sysName")).isEqualTo("AMS");
        assertThat(current.get("busiDate")).isNotNull();
        assertThat(data(get("/system/userinfo/admininfo", admin)).get("loginName")).isEqualTo("admin");

        String plain = sessionOf(login(newUser("01"), PASSWORD));
        // admininfo is held to a role, so the roleless user gets 403 where the admin above got
        // data.
        assertThat(get("/system/userinfo/admininfo", plain).getStatusCodeValue()).isEqualTo(403);
    }

    @Test
    void rolesAllowedRefusesWhenTheUrlRuleLetsThrough() throws Exception {
        String user = newUser("01");
        // Gives the user role id 2 directly; the SSO round trip below shows id 2 as the role with
        // code guest.
        jdbc.update("insert into auth_r_user_role (user_id, role_id) select id, 2 from comm_user_info where login_name = ?", user);
        String guest = sessionOf(login(user, PASSWORD));
        String path = "/system/userinfo/admininfo";
        // Built before the change so that the finally block can put the admin-only rule back.
        List<ConfigAttribute> adminOnly = SecurityConfig.createList("ROLE_ADMIN");
        // Widens the path rule at runtime to admit ROLE_GUEST as well, so the URL check passes for
        // the guest. A 403 then has to come from a second role check on the endpoint itself.
        permissionMetadataSource.updatePathPermission(path, SecurityConfig.createList("ROLE_ADMIN", "ROLE_GUEST"));
        try {
            ResponseEntity<String> refused = get(path, guest);
            assertThat(refused.getStatusCodeValue()).isEqualTo(403);
            assertThat(body(refused).get("retCode")).isEqualTo("403");
        } finally {
            // The metadata source is shared by the whole program, and other tests expect admininfo
            // to refuse non-admins.
            permissionMetadataSource.updatePathPermission(path, adminOnly);
        }
    }

    // ------------------------------------------------------------------ SSO

    @Test
    void ssoRoundTripCreatesAGuestAndLogsIn() throws Exception {
        withSsoStandIn(stub -> {
            String root = rest.getRootUri();
            assertThat(body(get("/sso/enable", null)).get("data")).isEqualTo(true);
            // The authorize URL is the SSO server address from sys_param with client_id=ams
            // appended.
            assertThat(body(get("/sso/url/authorize", null)).get("data")).isEqualTo(stub + "/oauth/authorize?client_id=ams");
            assertThat(body(get("/sso/url", null)).get("data")).isEqualTo(stub);

            // The home page is sent to the authorize URL, coming back to itself, with a state of its session.
            ResponseEntity<String> home = getPage("/", null);
            assertThat(home.getStatusCodeValue()).isEqualTo(302);
            String authorize = home.getHeaders().getFirst(HttpHeaders.LOCATION);
            String state = stateOf(authorize);
            assertThat(authorize).isEqualTo(stub + "/oauth/authorize?client_id=ams&redirect_uri=" + root
                    + "/html/home/index.html&response_type=code&scope=all&state=" + state);
            assertThat(sessionOf(home)).isNotNull();

            // An AJAX call gets the authorize URL in a 302 JSON, with a state of its own.
            ResponseEntity<String> ajax = get("/system/userinfo/current", null);
            assertThat(ajax.getStatusCodeValue()).isEqualTo(302);
            assertThat(body(ajax).get("retCode")).isEqualTo("302");
            String ajaxState = stateOf((String) data(ajax).get("redirectUrl"));
            assertThat(data(ajax).get("redirectUrl"))
                    .isEqualTo(stub + "/oauth/authorize?client_id=ams&response_type=code&scope=all&state=" + ajaxState);
            // A state of at least 32 characters that differs from the page's state shows that each
            // new session gets a fresh state, not a fixed value.
            assertThat(ajaxState).hasSizeGreaterThanOrEqualTo(32).isNotEqualTo(state);

            // The sign-in server hands back a code.
            String user = "sso-" + System.nanoTime();
            // The SSO server takes the user's identity as query parameters on the authorize URL
            // and answers 302 to redirect_uri with a code and the same state.
            ResponseEntity<String> signedIn = http.getForEntity(URI.create(authorize + "&username=" + user
                    + "&name=SSO%20User&orgNo=000000"), String.class);
            assertThat(signedIn.getStatusCodeValue()).isEqualTo(302);
            URI callback = signedIn.getHeaders().getLocation();
            assertThat(callback.getPath()).isEqualTo("/html/home/index.html");
            // toSingleValueMap keeps only the first value of each query parameter.
            Map<String, String> query = UriComponentsBuilder.fromUri(callback).build().getQueryParams().toSingleValueMap();
            assertThat(query.get("state")).isEqualTo(state);
            assertThat(query.get("code")).isNotBlank();

            // The code comes back to the same browser: token, user info, a new guest user, logged in.
            ResponseEntity<String> back = getPage(callback.toString(), sessionOf(home));
            assertThat(back.getStatusCodeValue()).isEqualTo(302);
            assertThat(back.getHeaders().getFirst(HttpHeaders.LOCATION)).isEqualTo(root + "/html/home/index.html");
            // A successful return sets a new JSESSIONID, and the login is bound to this new
            // cookie.
            String session = sessionOf(back);
            Map<String, Object> current = data(get("/system/userinfo/current", session));
            assertThat(current.get("loginName")).isEqualTo(user);
            assertThat(current.get("userName")).isEqualTo("SSO User");
            assertThat(current.get("roleCodes")).isEqualTo(List.of("guest"));
            // Exactly one role row, id 2, shows the new user was created with the guest role only.
            assertThat(jdbc.queryForList("select r.role_id from auth_r_user_role r join comm_user_info u on u.id = r.user_id"
                    + " where u.login_name = ?", Integer.class, user)).containsExactly(2);
            assertThat(getPage("/html/home/index.html", session).getStatusCodeValue()).isEqualTo(200);

            // The refresh call gets a new token for the cached one.
            AccessToken before = (AccessToken) DataBus.getAttribute(AccessToken.class.getName(), DataBus.SCOPE.CLUSTER);
            AccessToken refreshed = ssoClientService.refreshToken(null);
            assertThat(refreshed.getAccessToken()).isNotBlank().isNotEqualTo(before.getAccessToken());
            assertThat(ssoClientService.getUserInfo(refreshed.getAccessToken()).getSub()).isEqualTo(user);

            // A used code is refused and logs nobody in.
            ResponseEntity<String> replay = getPage(callback.toString(), null);
            assertThat(replay.getStatusCodeValue()).isEqualTo(401);
            assertThat(replay.getHeaders().get(HttpHeaders.SET_COOKIE)).isNull();
        });
    }

    @Test
    void ssoReturnWithoutItsStateDoesNotLogIn() throws Exception {
        withSsoStandIn(stub -> {
            String user = "sso-" + System.nanoTime();
            ResponseEntity<String> home = getPage("/", null);
            String browser = sessionOf(home);
            // Runs the authorize step but does not return to the program yet, keeping the callback
            // URL with its code and state unused.
            URI callback = http.getForEntity(URI.create(home.getHeaders().getFirst(HttpHeaders.LOCATION) + "&username=" + user
                    + "&orgNo=000000"), String.class).getHeaders().getLocation();

            // The same return in another browser, or with another state, is refused.
            String otherState = callback.toString().replaceAll("state=[^&]*", "state=9999");
            for (ResponseEntity<String> refused : Arrays.asList(getPage(callback.toString(), null), getPage(otherState, browser))) {
                assertThat(refused.getStatusCodeValue()).isEqualTo(401);
                assertThat(refused.getHeaders().get(HttpHeaders.SET_COOKIE)).isNull();
            }
            // No comm_user_info row exists after both refusals, so a refused return creates no
            // user.
            assertThat(jdbc.queryForObject("select count(*) from comm_user_info where login_name = ?", Integer.class, user)).isZero();

            // The browser that asked signs in with it.
            String session = sessionOf(getPage(callback.toString(), browser));
            assertThat(data(get("/system/userinfo/current", session)).get("loginName")).isEqualTo(user);
        });
    }

    @Test
    void ssoKnownUserIsNotAddedAgainAndUserWithoutOrgIsRefused() throws Exception {
        withSsoStandIn(stub -> {
            String known = newUser("01");
            // The name belongs to an existing local user, so the SSO login must reuse that row
            // rather than add one.
            assertThat(sessionOf(ssoLogin(stub, known, "000000"))).isNotNull();
            assertThat(jdbc.queryForObject("select count(*) from comm_user_info where login_name = ?", Integer.class, known)).isEqualTo(1);
            // No role rows means the existing user kept its roles (none) and was not given the
            // guest role.
            assertThat(jdbc.queryForObject("select count(*) from auth_r_user_role r join comm_user_info u on u.id = r.user_id"
                    + " where u.login_name = ?", Integer.class, known)).isZero();

            String noOrg = "sso-" + System.nanoTime();
            // With orgNo null the parameter is left out of the authorize URL entirely.
            ResponseEntity<String> refused = ssoLogin(stub, noOrg, null);
            assertThat(refused.getStatusCodeValue()).isEqualTo(401);
            assertThat(refused.getHeaders().get(HttpHeaders.SET_COOKIE)).isNull();
            assertThat(jdbc.queryForObject("select count(*) from comm_user_info where login_name = ?", Integer.class, noOrg)).isZero();
        });
    }

    // ------------------------------------------------------------------ token signing

    @Test
    void programTokensVerifyTokensSignedWithTheSystemIdDoNot() {
        SecurityUser user = new SecurityUser();
        user.setLoginName("admin");
        assertThat(TokenUtil.parseToken(TokenUtil.createToken(user)).getSubject()).isEqualTo("admin");

        // A token signed with HS256 using the system id plus a fixed suffix as its key must fail
        // parseToken with SignatureException, so that string is not the program's signing key.
        String derived = Jwts.builder().setSubject("admin").signWith(SignatureAlgorithm.HS256, SysInfoUtils.getSysId() + "V9.9.9").compact();
        assertThatThrownBy(() -> TokenUtil.parseToken(derived)).isInstanceOf(SignatureException.class);
    }

    // ------------------------------------------------------------------ API docs

    @Test
    void apiDocsListControllersAndLoginLogout() throws Exception {
        // /v2/api-docs answers with the Swagger 2 JSON, which has paths, definitions and tags at
        // its top level.
        Map<String, Object> docs = body(rest.getForEntity("/v2/api-docs", String.class));
        Map<String, Object> paths = map(docs.get("paths"));
        assertThat(paths).containsKeys("/system/userinfo/current", "/system/orginfo/tree", "/resource/query", "/sso/enable");
        // Reads paths, then /login, then post, then tags. map only casts, so a missing key fails
        // with a NullPointerException rather than an assertion message.
        assertThat(map(map(paths.get("/login")).get("post")).get("tags")).isEqualTo(List.of("login"));
        assertThat(map(paths.get("/logout"))).containsKey("get");
        assertThat(map(docs.get("definitions"))).containsKeys("UsernamePasswordLogin", "EntityResponse");
        assertThat((List<?>) docs.get("tags")).extracting("name").contains("login", "userinfo", "orginfo");

        ResponseEntity<String> ui = rest.getForEntity("/swagger-ui.html", String.class);
        assertThat(ui.getStatusCodeValue()).isEqualTo(200);
        assertThat(ui.getBody()).contains("Swagger UI");
    }

    // ------------------------------------------------------------------ helpers

    /** Adds a user in org 1 with no role, password PASSWORD stored as {MD5}md5hex. */
    private String newUser(String status) throws Exception {
        // nanoTime keeps each login name distinct, so tests can add users without clearing the
        // table.
        String loginName = "sec-" + System.nanoTime();
        StringBuilder hex = new StringBuilder();
        // Hex-encodes the MD5 digest of PASSWORD as two lowercase digits per byte. The {MD5}
        // prefix added below is Spring Security's {id} form for naming the encoder.
        for (byte b : MessageDigest.getInstance("MD5").digest(PASSWORD.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        // Sets org_id 1 and an emp_no equal to the login name; no role row is added.
        jdbc.update("insert into comm_user_info (login_name, user_name, pass_word, status, org_id, emp_no) values (?, ?, ?, ?, 1, ?)",
                loginName, "Test " + loginName, "{MD5}" + hex, status, loginName);
        return loginName;
    }

    private ResponseEntity<String> login(String username, String password) throws Exception {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("username", username);
        credentials.put("password", password);
        // Sent through post, so the JSON login carries the AJAX header and no session cookie.
        return post("/login", json.writeValueAsString(credentials), null);
    }

    private ResponseEntity<String> get(String path, String session) {
        return http.exchange(path, HttpMethod.GET, new HttpEntity<>(headers(session)), String.class);
    }

    /** A browser page request (not AJAX), with the session cookie when given. */
    private ResponseEntity<String> getPage(String path, String session) {
        HttpHeaders headers = new HttpHeaders();
        // Accept text/html without X-Requested-With makes the program treat this as a page
        // request, which gets redirects where AJAX calls get JSON errors.
        headers.setAccept(List.of(MediaType.TEXT_HTML));
        if (session != null) {
            headers.add(HttpHeaders.COOKIE, session);
        }
        return http.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
    }

    private ResponseEntity<String> post(String path, String jsonBody, String session) {
        HttpHeaders headers = headers(session);
        headers.setContentType(MediaType.APPLICATION_JSON);
        return http.exchange(path, HttpMethod.POST, new HttpEntity<>(jsonBody, headers), String.class);
    }

    /** AJAX headers, with the session cookie when given. */
    private static HttpHeaders headers(String session) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("X-Requested-With", "XMLHttpRequest");
        if (session != null) {
            headers.add(HttpHeaders.COOKIE, session);
        }
        return headers;
    }

    /** The JSESSIONID=... pair that the answer sets, or null. */
    private static String sessionOf(ResponseEntity<?> response) {
        List<String> cookies = response.getHeaders().get(HttpHeaders.SET_COOKIE);
        if (cookies == null) {
            return null;
        }
        // Keeps only the name=value part before the first ';', dropping attributes such as Path,
        // so it can be sent back as a Cookie header.
        return cookies.stream().filter(c -> c.startsWith("JSESSIONID=")).map(c -> c.split(";")[0]).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> body(ResponseEntity<String> response) throws Exception {
        // readValue throws on an empty or non-JSON body, so this is used only on JSON answers.
        return json.readValue(response.getBody(), Map.class);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> data(ResponseEntity<String> response) throws Exception {
        Object data = body(response).get("data");
        // A missing or non-object data field gives an empty map, so a key assertion fails with a
        // message rather than a cast error.
        return data instanceof Map ? (Map<String, Object>) data : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    // ------------------------------------------------------------------ SSO stand-in

    interface SsoRun {
        /**
         * Receives the SSO server's base URL. It may throw, so the test bodies can call throwing
         * helpers directly.
         */
        void run(String stubUrl) throws Exception;
    }

    /** Authorize at the stand-in for the home page, then hand the code back to the program in the same session. */
    private ResponseEntity<String> ssoLogin(String stub, String user, String orgNo) {
        // The home page without a session answers 302 to the authorize URL and sets the session
        // that holds the state.
        ResponseEntity<String> home = getPage("/", null);
        String authorize = home.getHeaders().getFirst(HttpHeaders.LOCATION);
        assertThat(authorize).startsWith(stub);
        URI callback = http.getForEntity(URI.create(authorize + "&username=" + user + (orgNo == null ? "" : "&orgNo=" + orgNo)),
                String.class).getHeaders().getLocation();
        // Returns the program's answer to the callback: 302 with a new session on success, or 401
        // when refused.
        return getPage(callback.toString(), sessionOf(home));
    }

    private static String stateOf(String url) {
        // Returns the first state parameter, or null when the URL has none.
        return UriComponentsBuilder.fromUriString(url).build().getQueryParams().getFirst("state");
    }

    /**
     * Starts stubs/SsoStub.java on a free port, points the SSO rows of sys_param at it and turns SSO on;
     * afterwards restores the rows and stops the stand-in.
     */
    private void withSsoStandIn(SsoRun run) throws Exception {
        int port;
        // Binding port 0 lets the operating system pick a free port; the socket is closed before
        // the server process binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String stub = "http://127.0.0.1:" + port;
        // Runs the single-file source with the same JDK's java launcher and passes it the port.
        // Output is discarded, so a failed start shows only as the process dying inside
        // waitForPort.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/SsoStub.java", String.valueOf(port))
                .directory(repoRoot()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Read before any change, so the finally block can write every SSO row back.
        List<Map<String, Object>> saved = jdbc.queryForList("select name, value from sys_param where type = 'SSO'");
        try {
            // Waits for the server before switching SSO on. Because this is inside try, a failure
            // here still restores the rows and stops the process.
            waitForPort(port, process);
            jdbc.update("update sys_param set value = 'true' where type = 'SSO' and name = 'ams.security.sso.enable'");
            for (Map<String, Object> row : saved) {
                String value = (String) row.get("VALUE");
                // Only values starting with that base address are rewritten, and their path part
                // is kept; other SSO rows keep their values.
                if (value != null && value.startsWith("http://127.0.0.1:8090")) {
                    jdbc.update("update sys_param set value = ? where type = 'SSO' and name = ?",
                            stub + value.substring("http://127.0.0.1:8090".length()), row.get("NAME"));
                }
            }
            run.run(stub);
        } finally {
            // Restores every saved value, the enable flag included, before stopping the process.
            for (Map<String, Object> row : saved) {
                jdbc.update("update sys_param set value = ? where type = 'SSO' and name = ?", row.get("VALUE"), row.get("NAME"));
            }
            process.destroy();
            // destroy asks the process to end; if it is still alive after 10 seconds, it is
            // killed.
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        }
    }

    private static File repoRoot() {
        File dir = new File("").getAbsoluteFile();
        // Walks up from the working directory to the first folder that contains
        // stubs/SsoStub.java, so the test works when started from the module folder or from a
        // parent folder.
        while (dir != null && !new File(dir, "stubs/SsoStub.java").isFile()) {
            dir = dir.getParentFile();
        }
        assertThat(dir).as("folder holding stubs/SsoStub.java").isNotNull();
        return dir;
    }

    private static void waitForPort(int port, Process process) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            // A dead process fails at once instead of waiting out the full 60 seconds.
            assertThat(process.isAlive()).as("SSO stand-in running").isTrue();
            // A successful connect shows the server is listening, and try-with-resources closes
            // the socket straight away.
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        throw new AssertionError("SSO stand-in did not listen on port " + port + " within 60 s");
    }
}
