/*
 * Supplies the application security setup: password login, session mode, two permitted register
 * paths, user loading and URL-to-role mappings. loadUserByUsername resolves a user either through
 * the SSO center, creating a missing local user when the parameter allows it, or directly by login
 * name. Both paths build the SecurityUser in getUserInfo from the user, role and organisation
 * tables. configRoleMaps collects every role code. In FORCE_CHECK mode it first stores unknown API
 * URLs as resources, and it then maps each URL resource's access path to the roles linked to it.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.pojo.enumvalue.UserStatusCode;
import cn.selrevan.ams.pojo.enumvalue.ValidStatus;
import cn.selrevan.ams.pojo.sso.UserInfo;
import cn.selrevan.ams.repository.dao.AuthRRoleResoDAO;
import cn.selrevan.ams.repository.dao.AuthRUserRoleDAO;
import cn.selrevan.ams.repository.dao.CommOrgInfoDAO;
import cn.selrevan.ams.repository.dao.CommRoleInfoDAO;
import cn.selrevan.ams.repository.dao.CommUserInfoDAO;
import cn.selrevan.ams.repository.dao.ResourceInfoDAO;
import cn.selrevan.ams.repository.entity.AuthRRoleReso;
import cn.selrevan.ams.repository.entity.AuthRUserRole;
import cn.selrevan.ams.repository.entity.CommOrgInfo;
import cn.selrevan.ams.repository.entity.CommRoleInfo;
import cn.selrevan.ams.repository.entity.CommRoleInfoExample;
import cn.selrevan.ams.repository.entity.CommUserInfo;
import cn.selrevan.ams.repository.entity.ResourceInfo;
import cn.selrevan.ams.service.DataDicService;
import cn.selrevan.ams.service.ParamManageService;
import cn.selrevan.ams.service.SsoClientService;
import cn.selrevan.ams.support.annotation.AmsConfigDefault;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.support.security.bo.LoginModel;
import cn.selrevan.ams.support.security.bo.SecurityUser;
import cn.selrevan.ams.support.security.bo.SessionModel;
import cn.selrevan.ams.support.security.bo.UrlPermissionMode;
import cn.selrevan.ams.support.security.config.AmsSecurityConfiguration;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsHttpUtils;
import cn.selrevan.ams.util.AmsUtils;
import cn.selrevan.ams.util.SysInfoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.authentication.AccountExpiredException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * 应用中心安全配置
 *
 */
@AmsConfigDefault
public class WebSecurityConfiguration implements AmsSecurityConfiguration {
    private static final Logger logger = LoggerFactory.getLogger(WebSecurityConfiguration.class);

    @Autowired
    protected CommUserInfoDAO commUserInfoDAO;
    @Autowired
    protected CommRoleInfoDAO commRoleInfoDAO;
    @Autowired
    protected CommOrgInfoDAO commOrgInfoDAO;
    @Autowired
    protected AuthRUserRoleDAO authRUserRoleDAO;
    @Autowired
    protected AuthRRoleResoDAO authRRoleResoDAO;
    @Autowired
    protected ResourceInfoDAO resourceInfoDAO;

    @Autowired
    protected SsoClientService ssoClientService;
    @Autowired
    protected DataDicService dataDicService;
    @Autowired
    protected ParamManageService paramManageService;

    /**
     * On the UACSSO path, param must not be null because its redirect_uri entry is read; a missing
     * entry is passed as "". Any other login model looks up loginCode as a local login name.
     */
    public SecurityUser loadUserByUsername(String loginCode, LoginModel loginModel, Map<String, Object> param, final Boolean isLogin) {
        if (LoginModel.UACSSO.equals(loginModel)) {

            // 从认证中心获取用户信息，本地不存在该用户时按配置自动新增
            UserInfo ssoUserInfo = ssoClientService.getUserId(loginCode, Optional.ofNullable(param.get("redirect_uri")).orElse("").toString());

            SecurityUser securityUser;
            // Only UsernameNotFoundException leads to auto-creation. An AccountExpiredException
            // for a user with status "02" propagates unchanged.
            try {
                // 查询本地用户信息
                securityUser = getUserInfo(ssoUserInfo.getSub());
            } catch (UsernameNotFoundException unfe) {
                // 判断是否自动新增用户(未配置时默认新增)
                String insertUserFlag = paramManageService.getValueByTypeAndName("USER","ams.web.user-auto-insert");
                // A null setting or one that parses as true (case-insensitive "true") creates the
                // user. Any other value, such as "false" or "yes", rethrows a new
                // UsernameNotFoundException with the original message.
                if (AmsUtils.isNull(insertUserFlag) || Boolean.parseBoolean(insertUserFlag)) {
                    logger.error("认证中心的用户[" + ssoUserInfo.getSub() + "]在本系统不存在,自动新增用户并赋予游客角色");

                    CommUserInfo userInfo = new CommUserInfo();
                    userInfo.setLoginName(ssoUserInfo.getSub());
                    userInfo.setUserName(ssoUserInfo.getName());
                    // The SSO organisation number must map to a local organisation, whose id
                    // becomes the user's orgId. A blank number or an unknown organisation is
                    // reported through ExceptionUtil.throwAppException.
                    if (AmsUtils.isNull(ssoUserInfo.getOrgNo())) {
                        ExceptionUtil.throwAppException("认证中心用户[" + ssoUserInfo.getSub() + "]的机构号为空，无法在本系统自动新增用户");
                    } else {
                        CommOrgInfo orgInfo = commOrgInfoDAO.selectByOrgNo(ssoUserInfo.getOrgNo());
                        if (AmsUtils.isNull(orgInfo)) {
                            ExceptionUtil.throwAppException("认证中心用户[" + ssoUserInfo.getSub() + "]的机构号[" + ssoUserInfo.getOrgNo() + "]在本系统不存在，无法自动新增用户");
                        } else {
                            userInfo.setOrgId(orgInfo.getId());
                        }
                    }
                    userInfo.setStatus(UserStatusCode.NORMAL.getCode());
                    // Login name and employee number both take the SSO subject.
                    userInfo.setEmpNo(ssoUserInfo.getSub());

                    // The role link below reads userInfo.getId() after this insert, so the insert
                    // must fill in the generated id.
                    commUserInfoDAO.insert(userInfo);
                    AuthRUserRole userRole  = new AuthRUserRole();
                    userRole.setUserId(userInfo.getId());
                    // A new user always gets role id 2, the role the log message calls the visitor
                    // role.
                    userRole.setRoleId(2);
                    authRUserRoleDAO.insert(userRole);

                    // 重新查询用户信息
                    securityUser = getUserInfo(ssoUserInfo.getSub());
                    // The USER dictionary type is reloaded after the user is created.
                    dataDicService.reloadDataDicByType("USER");
                } else {
                    throw new UsernameNotFoundException(unfe.getMessage());
                }
            }
            // The login model and SSO access token are set on both existing and newly created
            // users.
            securityUser.setLoginModel(loginModel);
            securityUser.setAccessToken(ssoUserInfo.getAccessToken());

            return securityUser;
        } else {
            // 若是用户名密码模式，则取本地用户信息
            return getUserInfo(loginCode);
        }
    }

    @Override
    public LoginModel loginModel() {
        return LoginModel.PASSWORD;
    }

    @Override
    public SessionModel sessionModel() {
        return SessionModel.SESSION;
    }

    /**
     * Adds the register paths to the patterns that need no authorisation.
     */
    @Override
    public void permitMatchers(List<String> antPatterns) {
        antPatterns.add("/register");
        antPatterns.add("/index/register");
    }

    @Override
    public void configRoleMaps(List<ConfigAttribute> roles, Map<String, List<ConfigAttribute>> urlRoleMaps) {
        // 配置所有角色权限
        commRoleInfoDAO.selectAll().forEach(role->roles.addAll(SecurityConfig.createList(role.getRoleCode().toUpperCase())));

        // 若配置为在程序中强制校验权限项，则将所有未导入数据库的权限项存入资源表(Web类型权限)
        if(UrlPermissionMode.FORCE_CHECK == urlPermissionMode()) {
            // Each scanned API URL is looked up by access path. Only URLs with no resource row are
            // inserted, as top-level (parent 0) valid URL resources, so repeated calls add no
            // duplicates.
            AmsHttpUtils.getAllApiUrl().forEach(urlResource -> {
                ResourceInfo orgResourceInfo = resourceInfoDAO.findByAccessPath(urlResource.getApiUrl());
                if(null == orgResourceInfo) {
                    ResourceInfo resourceInfo = new ResourceInfo();
                    resourceInfo.setParentId(0);
                    resourceInfo.setResourceName(urlResource.getApiName());
                    resourceInfo.setAccessPath(urlResource.getApiUrl());
                    resourceInfo.setResourceType("URL");
                    resourceInfo.setResourceStatus(ValidStatus.VALID.getCode());
                    resourceInfo.setResourceDesc("强制检查API权限自动插入");
                    resourceInfoDAO.insert(resourceInfo);
                }
            });
        }

        // 基于URL的权限映射
        resourceInfoDAO.findByResourceType("URL").forEach(res-> {
            // Each role linked to the resource becomes "ROLE_" plus the upper-cased role code; for
            // example, code "audit" gives ROLE_AUDIT. The roles list filled above holds the codes
            // without that prefix.
            List<AuthRRoleReso>  authRRoleResoList = authRRoleResoDAO.selectByResoId(res.getId());
            List<ConfigAttribute> attributeList = new ArrayList<>();
            authRRoleResoList.forEach(authRRoleReso -> {
                CommRoleInfo roleInfo = commRoleInfoDAO.selectByPrimaryKey(authRRoleReso.getRoleId());
                attributeList.add(new SecurityConfig("ROLE_" + roleInfo.getRoleCode().toUpperCase()));
            });
            /**
             * 若是强制检查权限，则需要在URL权限中增加ADMIN角色
             */
            if(UrlPermissionMode.FORCE_CHECK == urlPermissionMode()) {
                // In FORCE_CHECK mode, ROLE_ADMIN is appended to every URL's attributes. If admin
                // is already linked, it appears twice.
                attributeList.add(new SecurityConfig("ROLE_ADMIN"));
            }

            // A resource with no role links still maps to an empty list, or to just ROLE_ADMIN in
            // FORCE_CHECK mode. A later resource with the same path replaces the earlier entry.
            urlRoleMaps.put(res.getAccessPath(), attributeList);
        });
    }

    /**
     * Throws UsernameNotFoundException for an unknown login name and AccountExpiredException for
     * status "02". Otherwise it gathers the user's roles, home organisation and login
     * authorisation organisation into a new SecurityUser.
     */
    public SecurityUser getUserInfo(String loginCode) {
        SecurityUser securityUser = new SecurityUser();
        CommUserInfo userInfo = commUserInfoDAO.findSecurityUserByLoginName(loginCode);
        if (userInfo == null) {
            throw new UsernameNotFoundException("用户[" + loginCode + "]不存在");
        } else {
            if ("02".equals(userInfo.getStatus())) {
                throw new AccountExpiredException("用户[" + loginCode + "]状态无效");
            }
            List<Integer> roleIds = commUserInfoDAO.getMapper().selectRoleIdsByUserId(userInfo.getId());
            // When the user has no role ids, the role query is skipped and an empty list is set,
            // so roleCodes ends up empty.
            if(roleIds.size() > 0) {
                CommRoleInfoExample example = new CommRoleInfoExample();
                example.createCriteria().andIdIn(roleIds);
                List<CommRoleInfo> roleList = commRoleInfoDAO.selectByExample(example);
                userInfo.setRoleList(roleList);
            } else {
                userInfo.setRoleList(new ArrayList());
            }

            // 查询机构信息
            CommOrgInfo commOrgInfo = commOrgInfoDAO.selectByPrimaryKey(userInfo.getOrgId());
            // The user's home organisation must exist, because its number and name are copied
            // below.
            AmsAssert.notNull(commOrgInfo, "用户所属机构不存在");

            securityUser.setId(userInfo.getId());
            securityUser.setRoleCodes(userInfo.getRoleList().stream().map(CommRoleInfo::getRoleCode).collect(Collectors.toList()));
            securityUser.setLoginName(userInfo.getLoginName());
            securityUser.setUserName(userInfo.getUserName());
            securityUser.setPassWord(userInfo.getPassWord());
            securityUser.setOrgnNo(commOrgInfo.getOrgNo());
            securityUser.setOrgnName(commOrgInfo.getOrgName());
            // The business date is taken from SysInfoUtils at load time, not from the user record.
            securityUser.setBusiDate(SysInfoUtils.getBusiDate());
            securityUser.setEmpNo(userInfo.getEmpNo());

            // 确定登录授权机构：默认所属机构，配置了授权机构时从中选取
            Integer loginAuthOrgId = userInfo.getOrgId();
            // authOrgId is a comma-separated id list. For " 5,7 " it is trimmed and split into
            // ["5","7"]. With loginOrgId 7 the result is 7; with loginOrgId 9 or null it is 5.
            // Without authOrgId the home orgId is kept.
            if(AmsUtils.isNotNull(userInfo.getAuthOrgId())) {
                List<String> orgIdStrList = new ArrayList<String>(Arrays.asList(userInfo.getAuthOrgId().trim().split(",")));
                if(AmsUtils.isNotNull(orgIdStrList)) {
                    // A single authorised id is always used as it is, whatever loginOrgId holds.
                    if (orgIdStrList.size() == 1) {
                        loginAuthOrgId = Integer.valueOf(orgIdStrList.get(0));
                    } else {
                        //判断机构ID是否在orgIdlist中
                        if (AmsUtils.isNotNull(userInfo.getLoginOrgId()) && orgIdStrList.contains(userInfo.getLoginOrgId().toString())){
                            loginAuthOrgId = userInfo.getLoginOrgId();
                        }else{
                            loginAuthOrgId = Integer.valueOf(orgIdStrList.get(0));
                        }

                    }
                }
            }
            // Stores the organisation number of the chosen id, not the id itself.
            securityUser.setLoginAuthOrgNo(commOrgInfoDAO.selectByPrimaryKey(loginAuthOrgId).getOrgNo());
        }
        
        return securityUser;
    }
}
