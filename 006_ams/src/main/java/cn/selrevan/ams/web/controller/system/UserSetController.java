/*
 * Exposes REST endpoints under /system/userinfo for user administration: paged user search, create
 * and remove, password change and reset, unlocking, kicking out users and clearing their sessions,
 * switching the login authority organization, and reading the current user. Most handlers are thin
 * wrappers that pass path or body values to BusinessSystemWebManager and wrap the outcome in a
 * Response. Password changes first load the stored user through CommUserInfoDAO and check the old
 * password with the PasswordEncoder before the manager writes the new one. Resets generate a
 * random password here and return it in the response.
 */
package cn.selrevan.ams.web.controller.system;

import cn.selrevan.ams.application.BusinessSystemWebManager;
import cn.selrevan.ams.factory.AmsContextHolder;
import cn.selrevan.ams.pojo.dto.UserModfiyPwdDTO;
import cn.selrevan.ams.pojo.dto.standard.EntityResponse;
import cn.selrevan.ams.pojo.dto.standard.PageResponse;
import cn.selrevan.ams.pojo.dto.standard.Response;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.dao.CommUserInfoDAO;
import cn.selrevan.ams.repository.entity.CommOrgInfo;
import cn.selrevan.ams.repository.entity.CommUserInfo;
import cn.selrevan.ams.service.BusinessAuthorityService;
import cn.selrevan.ams.store.page.Page;
import cn.selrevan.ams.store.page.PageHandle;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.support.security.bo.SecurityUser;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsDateUtils;
import cn.selrevan.ams.util.AmsStringUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.security.SecureRandom;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户接口
 */
@RestController
@RequestMapping("/system/userinfo")
@Api(value="userinfo", tags="userinfo")
public class UserSetController {

    /**
     * Performs the actual user, password, session and organization operations; most endpoints
     * delegate to it.
     */
    @Autowired
    private BusinessSystemWebManager businessManager;

    /**
     * Used only for lookups by login name, before a removal or a password check.
     */
    @Autowired
    private CommUserInfoDAO userInfoDAO;

    /**
     * Supplies the organization IDs that limit which users a search can see.
     */
    @Autowired
    private BusinessAuthorityService authorityService;

    /**
     * Compares a submitted old password against the stored encoded value.
     */
    @Autowired
    private PasswordEncoder passwordEncoder;

    /**
     * Shared static generator used by randomPassword for every reset, so picks come from a
     * cryptographic source.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 随机密码的字符类别: 数字、大写字母、小写字母、符号
     */
    private static final String[] PWD_CHARS = {"0123456789", "ABCDEFGHJKLMNPQRSTUVWXYZ", "abcdefghijkmnopqrstuvwxyz", "@#$%&*+-=?"};

    /**
     * 获取用户列表
     */
    @ApiOperation(value="获取用户列表", notes="根据任意条件查询用户列表")
    @RequestMapping(value = "query", method = RequestMethod.POST)
    @ResponseBody
    public PageResponse<CommUserInfo> queryUser(@RequestBody CommUserInfo userInfo) {
        // Overwrites any client-supplied organization list with the login authority organization
        // and its subordinates, so results stay inside the caller's scope.
        userInfo.setOrgIdList(authorityService.selectSelfAndSubByLoginAuthOrgId());

        // Paging must start before the manager query and end after it, so the Page returned by
        // endPage carries the total for this query.
        PageHandle.startPage(userInfo).global(false);
        List<CommUserInfo> list = businessManager.queryUser(userInfo);
        Page page = PageHandle.endPage();
        return PageResponse.build(list, page.getTotal());
    }

    /**
     * 用户管理- 新增用户
     */
    @ApiOperation(value="新增用户信息")
    @RequestMapping(value="save", method = RequestMethod.POST)
    @ResponseBody
    public Response saveUserInfo(@RequestBody CommUserInfo userInfo) {
        businessManager.saveUserInfo(userInfo);
        return Response.buildSucc();
    }

    /**
     * 用户管理- 删除用户
     */
    @ApiOperation(value="删除用户信息")
    @RequestMapping(value="{loginName}/remove", method = RequestMethod.DELETE)
    @ResponseBody
    public Response removeUserInfo(@ApiParam(required=true,value="用户名") @PathVariable("loginName") String loginName) {
        // The user is loaded by login name and the entity is passed on; this handler does not
        // check whether the lookup found anything.
        CommUserInfo userInfo = userInfoDAO.findByLoginName(loginName);
        businessManager.removeUserInfo(userInfo);
        return Response.buildSucc();
    }

    /**
     * 用户管理- 修改密码
     */
    @ApiOperation(value="修改用户密码", notes="根据用户名修改密码")
    @RequestMapping(value="{loginName}/modifyPwd", method = RequestMethod.POST)
    @ResponseBody
    public Response modifyPwd(@ApiParam(required=true,value="用户名") @PathVariable("loginName") String loginName,
                              @ApiParam(required=true,value="旧密码") @RequestParam String oldPassword,
                              @ApiParam(required=true,value="新密码") @RequestParam String newPassword) {
        // Both password routes share one implementation, so any change to the checks applies to
        // both.
        return modfiyPwd(loginName, oldPassword, newPassword);
    }

    /**
     * 用户管理- 修改密码-拼写错误废弃
     */
    @ApiOperation(value="修改用户密码", notes="根据用户名修改密码-拼写错误废弃")
    @RequestMapping(value="{loginName}/modfiyPwd", method = RequestMethod.POST)
    @ResponseBody
    @Deprecated
    public Response modfiyPwd(@ApiParam(required=true,value="用户名") @PathVariable("loginName") String loginName,
                              @ApiParam(required=true,value="旧密码") @RequestParam String oldPassword,
                              @ApiParam(required=true,value="新密码") @RequestParam String newPassword ) {
        // Each parameter is null-checked in turn, and the first failure stops the request with its
        // own message.
        AmsAssert.notNull(loginName, "用户名不能为空");
        AmsAssert.notNull(oldPassword, "旧密码不能为空");
        AmsAssert.notNull(newPassword, "新密码输入错误");

        // The security lookup provides the stored password that the old-password check compares
        // against; an unknown name fails at the next assert.
        CommUserInfo userInfo = userInfoDAO.findSecurityUserByLoginName(loginName);
        AmsAssert.notNull(userInfo, "用户名["+ loginName +"]不存在");

        // matches takes the raw value first and the stored encoded value second; a mismatch
        // throws, so resetPwd is never reached.
        if(!passwordEncoder.matches(oldPassword, userInfo.getPassWord())){
            ExceptionUtil.throwAppException("旧密码输入错误");
        }

        // resetPwd returns the number of rows written; zero yields a failure response instead of
        // an exception.
        int row = businessManager.resetPwd(loginName, newPassword);
        if(row > 0){
            return Response.buildSucc();
        }else{
            return Response.buildFail("密码修改错误");
        }
    }

    /**
     * 用户管理- 修改密码-JSON格式
     */
    @ApiOperation(value="修改用户密码", notes="根据用户名修改密码")
    @RequestMapping(value="modifyPwd", method = RequestMethod.POST)
    @ResponseBody
    public Response modifyPwdJson(@RequestBody UserModfiyPwdDTO userModfiyPwdDTO) {
        // The JSON body route delegates to the body-based implementation, just as the path route
        // does.
        return modfiyPwdJson(userModfiyPwdDTO);
    }

    /**
     * 用户管理- 修改密码-JSON格式-拼写错误废弃
     */
    @ApiOperation(value="修改用户密码", notes="根据用户名修改密码-拼写错误废弃")
    @RequestMapping(value="modfiyPwd", method = RequestMethod.POST)
    @ResponseBody
    @Deprecated
    public Response modfiyPwdJson(@RequestBody UserModfiyPwdDTO userModfiyPwdDTO ) {
        // Same checks as the path-parameter version, but the values come from the DTO; a null DTO
        // body is not guarded here.
        AmsAssert.notNull(userModfiyPwdDTO.getLoginName(), "用户名不能为空");
        AmsAssert.notNull(userModfiyPwdDTO.getOldPassword(), "旧密码不能为空");
        AmsAssert.notNull(userModfiyPwdDTO.getNewPassword(), "新密码输入错误");

        // The login name from the DTO drives both the lookup and the later write, so the verified
        // account is the one updated.
        CommUserInfo userInfo = userInfoDAO.findSecurityUserByLoginName(userModfiyPwdDTO.getLoginName());
        AmsAssert.notNull(userInfo, "用户名["+ userModfiyPwdDTO.getLoginName() +"]不存在");

        if(!passwordEncoder.matches(userModfiyPwdDTO.getOldPassword(), userInfo.getPassWord())){
            ExceptionUtil.throwAppException("旧密码输入错误");
        }

        int row = businessManager.resetPwd(userModfiyPwdDTO.getLoginName(), userModfiyPwdDTO.getNewPassword());
        if(row > 0){
            return Response.buildSucc();
        }else{
            return Response.buildFail("密码修改错误");
        }
    }

    /**
     * 用户管理- 重置密码
     */
    @ApiOperation(value="重置用户密码")
    @RequestMapping(value="{loginName}/reset", method = RequestMethod.POST)
    @ResponseBody
    public Response resetPwd(@ApiParam(required=true,value="用户登陆名") @PathVariable("loginName") String loginName) {
        // 重置为随机密码并解锁, 新密码返回给管理员
        String newPassword = randomPassword();
        // The new plain password is handed to the manager, and the same value is returned to the
        // caller below.
        int row =  businessManager.resetPwd(loginName, newPassword);
        // Unlock runs before the row count is checked, so it happens whether or not the reset
        // wrote a row.
        businessManager.unlockUser(loginName);
        if(row > 0){
            // On success the generated password is the response body, and this is the only place
            // it is ever exposed.
            return EntityResponse.build(newPassword);
        }else{
            return Response.buildFail("密码重置错误");
        }
    }

    /**
     * 生成16位随机密码, 各类字符轮流出现
     */
    private static String randomPassword() {
        // Builds the password one character at a time and always produces exactly 16 characters.
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // i % 4 cycles the categories: i=0 takes digits, i=5 takes uppercase (5 % 4 = 1), i=15
            // takes symbols (15 % 4 = 3), so each category appears exactly four times at fixed
            // positions.
            String chars = PWD_CHARS[i % PWD_CHARS.length];
            // nextInt(length) gives an index from 0 to length−1, so every character in the chosen
            // set is equally likely.
            password.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return password.toString();
    }

    /**
     * 用户管理- 解锁用户
     */
    @ApiOperation(value="解锁用户")
    @RequestMapping(value="{loginName}/unlock", method = RequestMethod.POST)
    @ResponseBody
    public Response unlockUser(@ApiParam(required=true,value="用户名") @PathVariable("loginName") String loginName) {
        // Delegates unlocking directly to the manager, and the reply is success unless the manager
        // throws.
        businessManager.unlockUser(loginName);
        return Response.buildSucc();
    }

    /**
     * 用户管理- 剔除用户
     */
    @ApiOperation(value="剔除用户")
    @RequestMapping(value="{loginName}/kickOut", method = RequestMethod.POST)
    @ResponseBody
    public Response kickOutOnlineUser(@ApiParam(required=true,value="用户名") @PathVariable("loginName") String loginName) {
        // Delegates to the manager, which removes the named user from the online users, and
        // reports success unless it throws.
        businessManager.kickOutOnlineUser(loginName);
        return Response.buildSucc();
    }

    /**
     * 用户管理- 清除用户会话
     */
    @ApiOperation(value="清除用户会话")
    @RequestMapping(value="{loginName}/clear", method = RequestMethod.POST)
    @ResponseBody
    public Response clearUserSession(@ApiParam(required=true,value="用户名") @PathVariable("loginName") String loginName) {
        // Delegates to the manager, which clears the named user's session, and reports success
        // unless it throws.
        businessManager.clearUserSession(loginName);
        return Response.buildSucc();
    }

    /**
     * 获取当前用户信息
     */
    @ApiOperation(value = "获取当前用户")
    @RequestMapping(value = "/current", method = { RequestMethod.GET, RequestMethod.POST })
    public @ResponseBody EntityResponse<SecurityUser> getInfo() {
        // Shares its builder with getAdminInfo; the two differ only in the ADMIN role restriction
        // and the allowed HTTP methods.
        return getSecurityUserEntityResponse();
    }

    /**
     * Static and package-visible, so other classes in this package can reuse it; it builds a new
     * SecurityUser from the current request's user context rather than from the database.
     */
    static EntityResponse<SecurityUser> getSecurityUserEntityResponse() {
        SecurityUser loginUser = new SecurityUser();
        // Falls back to the literal default name when SYS_NAME is null or empty.
        loginUser.setSysName(AmsStringUtils.isEmpty(SysBaseDefine.SYS_NAME) ? "管理系统" : SysBaseDefine.SYS_NAME);
        loginUser.setBusiDate(AmsDateUtils.getBusiDate());
        // Every remaining field is copied from AmsContextHolder.getUserContext(), which is called
        // again for each field.
        loginUser.setId(AmsContextHolder.getUserContext().getUserId());
        loginUser.setLoginName(AmsContextHolder.getUserContext().getLoginName());
        loginUser.setUserName(AmsContextHolder.getUserContext().getUserName());
        loginUser.setOrgnName(AmsContextHolder.getUserContext().getOrgName());
        loginUser.setRoleCodes(AmsContextHolder.getUserContext().getRoleCodes());
        loginUser.setLoginAuthOrgNo(AmsContextHolder.getUserContext().getLoginAuthOrgNo());
        loginUser.setEmpNo(AmsContextHolder.getUserContext().getEmpNo());

        return EntityResponse.<SecurityUser>build(loginUser);
    }

    /**
     * 获取当前用户
     */
    @ApiOperation(value = "获取当前用户")
    @RequestMapping(value = "/admininfo", method = RequestMethod.GET)
    @ResponseBody
    @RolesAllowed({ "ADMIN" })
    public EntityResponse<SecurityUser> getAdminInfo() {
        // Returns the same data as /current, but only to callers with the ADMIN role.
        return getSecurityUserEntityResponse();
    }

    /**
     * 切换登录机构
     */
    @ApiOperation(value = "切换登录权限机构")
    @RequestMapping(value = "/changeLoginAuthOrg/{destAuthOrgId}", method = RequestMethod.GET)
    @ResponseBody
    public Response changeLoginAuthOrg(@ApiParam(required=true,value="目标权限机构ID") @PathVariable("destAuthOrgId") Integer destAuthOrgId, HttpServletRequest request) {
        // The servlet request is passed through so the manager can apply the switch to the
        // caller's current request.
        businessManager.changeLoginAuthOrg(destAuthOrgId, request);
        return Response.buildSucc();
    }

    /**
     * 查询用户对应的权限机构
     */
    @ApiOperation(value = "查询用户权限机构")
    @RequestMapping(value = "/queryAuthOrg/{userId}", method = RequestMethod.GET)
    @ResponseBody
    public PageResponse<CommOrgInfo> queryAuthOrg(@ApiParam(required=true,value="用户ID") @PathVariable("userId") Integer userId) {
        // The authority organizations come back as one full list, and PageResponse.build is called
        // without a total.
        List<CommOrgInfo> commOrgInfos = businessManager.queryAuthOrg(userId);
        return PageResponse.build(commOrgInfos);
    }

}
