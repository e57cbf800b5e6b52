/*
 * Serves the root, register and goto pages as view names. The root either redirects through the
 * SSO client service or shows the login view. The goto page renders a view path posted by the
 * client once that path has passed a screen.
 */
package cn.selrevan.ams.web.controller;

import cn.selrevan.ams.service.SsoClientService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class DefaultController {

    @Autowired
    private SsoClientService ssoClientService;

    /**
     * 默认首页，登录页
     * 
     * @return
     */
    @RequestMapping("/")
    public String index(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // With SSO on, the client is sent to the home page and no view is rendered, since the
        // redirect has already committed the response.
        if (ssoClientService.isSso()) {
            // The request URL for / ends in a slash, so appending the relative path gives the home
            // page under the application root.
            ssoClientService.urlRedirect(response, request.getRequestURL()+"html/home/index.html");
            return null;
        }
        return "/html/index/login";
    }

    @RequestMapping("/register")
    public String register() {
        return "/html/systemManage/userManage/register";
    }

    @RequestMapping(value = "/goto", method = {RequestMethod.POST})
    public String gotoHtml(String html) {
        // A null html skips the check and is returned unchanged, while a non-null value that fails
        // isViewPath raises IllegalArgumentException.
        if (html != null && !isViewPath(html)) {
            throw new IllegalArgumentException("html");
        }
        return html;
    }

    private static boolean isViewPath(String html) {
        // Rejects parent-directory and double-underscore sequences, then any of the listed
        // symbols, a backslash or a control character. For example, html/home/index passes while
        // html/../x fails.
        if (html.contains("..") || html.contains("__")) {
            return false;
        }
        for (char c : html.toCharArray()) {
            if (c == ':' || c == '$' || c == '{' || c == '}' || c == '#' || c == '*' || c == '~' || c == '@'
                    || c == '\\' || Character.isISOControl(c)) {
                return false;
            }
        }
        return true;
    }
}
