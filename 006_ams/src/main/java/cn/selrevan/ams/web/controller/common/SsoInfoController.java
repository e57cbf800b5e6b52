/*
 * Gives the front end its SSO settings under /sso/, with each endpoint accepting GET or POST and
 * wrapping its result in EntityResponse. The enable flag comes from SsoClientService, and both
 * URLs are read from parameters of type SSO through ParamManageService.
 */
package cn.selrevan.ams.web.controller.common;

import cn.selrevan.ams.pojo.dto.standard.EntityResponse;
import cn.selrevan.ams.service.ParamManageService;
import cn.selrevan.ams.service.SsoClientService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sso/")
public class SsoInfoController {

    @Autowired
    private ParamManageService paramManageService;
    @Autowired
    private SsoClientService ssoClientService;

    /**
     * 是否启动SSO
     * 
     * @return
     */
    @RequestMapping(value = "/enable", method = { RequestMethod.GET,RequestMethod.POST })
    @ResponseBody
    public EntityResponse<Boolean> isSso() {
        return EntityResponse.build(ssoClientService.isSso());
    }

    @RequestMapping(value = "/url/authorize", method = { RequestMethod.GET,RequestMethod.POST })
    @ResponseBody
    public EntityResponse<String> authorizeUrl() {
        String authorizeUrl = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.authorize-code-url");
        String clientId = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.client-id");
        // The client id is appended to the authorize URL as a client_id query parameter without
        // any encoding. A null parameter value would appear as the text null through string
        // concatenation.
        return EntityResponse.build(authorizeUrl + "?client_id=" + clientId);
    }
    
    @RequestMapping(value = "/url", method = { RequestMethod.GET,RequestMethod.POST })
    @ResponseBody
    public EntityResponse<String> ssoUrl() {
        // The SSO URL parameter is returned as stored, with nothing appended to it.
        String ssoUrl = paramManageService.getValueByTypeAndName("SSO", "ams.security.sso.sso-url");
        return EntityResponse.build(ssoUrl);
    }
}
