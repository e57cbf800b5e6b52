/*
 * Manages user accounts: registration, admin create and update, queries that fill in role and
 * authorized-org names, password reset, deletion, session expiry and switching the organization a
 * login works under. User rows go through CommUserInfoDAO and role links through AuthRUserRoleDAO,
 * and new or reset passwords are encoded with the injected PasswordEncoder before they are stored.
 * Authorized organizations are held on the user as one comma-separated id string, and checkAuthOrg
 * must accept every id before registerUser or saveUserInfo writes. The two session methods find a
 * user's sessions in the SessionRegistry through a principal that carries only the login name.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.factory.AmsContextHolder;
import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.factory.comm.WebGlobalInfo;
import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.pojo.bo.Head;
import cn.selrevan.ams.pojo.enumvalue.UserStatusCode;
import cn.selrevan.ams.repository.dao.AuthRUserRoleDAO;
import cn.selrevan.ams.repository.dao.CommOrgInfoDAO;
import cn.selrevan.ams.repository.dao.CommRoleInfoDAO;
import cn.selrevan.ams.repository.dao.CommUserInfoDAO;
import cn.selrevan.ams.repository.entity.AuthRUserRole;
import cn.selrevan.ams.repository.entity.CommOrgInfo;
import cn.selrevan.ams.repository.entity.CommRoleInfo;
import cn.selrevan.ams.repository.entity.CommUserInfo;
import cn.selrevan.ams.store.page.PageHandle;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.support.security.bo.SecurityUser;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsDateUtils;
import cn.selrevan.ams.util.AmsStringUtils;
import cn.selrevan.ams.util.AmsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * 用户管理服务
 */
@Service
public class UserManageService {

  @Autowired
  private CommUserInfoDAO userInfoDAO;

  @Autowired
  private AuthRUserRoleDAO authRUserRoleDAO;

  @Autowired
  private PasswordService passwordService;

  @Autowired
  private SessionRegistry sessionRegistry;

  @Autowired
  private PasswordEncoder passwordEncoder;

  @Autowired
  private BusinessAuthorityService authorityService;

  @Autowired
  private CommOrgInfoDAO commOrgInfoDAO;

  @Autowired
  private CommRoleInfoDAO commRoleInfoDAO;

  /**
   * Fetches the bean from the application context so that code without injection can call this
   * service.
   */
  public static UserManageService getInstance() {
    return AppContext.getBean(UserManageService.class);
  }

  public void registerUser(CommUserInfo userInfo) {
    AmsAssert.notNull(userInfo.getLoginName(), "用户登录名不能为空");
    // Duplicate login names are rejected before any field of userInfo is changed.
    AmsAssert.isNull(userInfoDAO.findByLoginName(userInfo.getLoginName()), "用户登录号[" + userInfo.getLoginName() + "]已存在");

    // 默认启用
    userInfo.setStatus(UserStatusCode.NORMAL.getCode());

    // 加密用户提交的密码
    String password = passwordEncoder.encode(userInfo.getPassWord());
    userInfo.setPassWord(password);

    // 默认机构编号为1
    userInfo.setOrgId(1);

    // Runs after status, password and org are set but before the insert, so a rejected authorized
    // org leaves nothing written.
    checkAuthOrg(userInfo);

    // 保存用户信息
    userInfoDAO.insert(userInfo);

    // 给注册新用户默认挂上角色1
    AuthRUserRole authRUserRole = new AuthRUserRole();
    authRUserRole.setRoleId(1);
    // The role link uses the id held by userInfo after the insert, so the insert must have filled
    // it in.
    authRUserRole.setUserId(userInfo.getId());
    authRUserRoleDAO.insert(authRUserRole);
  }

  /**
   * 根据条件查询用户信息
   */
  public List<CommUserInfo> queryUser(CommUserInfo userInfo) {
    PageHandle.pageOnce();
    List<CommUserInfo> userList = userInfoDAO.selectBySelective(userInfo);

    Head requestHead = DataBus.getObject(Head.class);
    // Names are filled in unless the request head's model is "expall", and a missing head also
    // gets them; each user costs one role query plus one org lookup per authorized org id.
    if (null == requestHead || !"expall".equals(requestHead.getModel())) {
      for (CommUserInfo user : userList) {
        // 填充角色名称
        List<CommRoleInfo> roleList = commRoleInfoDAO.selectRolesByUserId(user.getId());
        if (AmsUtils.isNotNull(roleList)) {
          String roleStr = roleList.stream().map(CommRoleInfo::getRoleName)
              .collect(Collectors.joining(","));
          user.setRoleNames(roleStr);
        }

        // 填充授权机构名
        if (AmsUtils.isNotNull(user.getAuthOrgId())) {
          List<CommOrgInfo> authOrgList = new ArrayList<>();
          // Example: "3,7" gives two lookups whose org names are joined with a comma;
          // Integer.valueOf throws NumberFormatException on an entry with spaces or non-digits.
          String[] authOrgIdStrList = user.getAuthOrgId().split(",");
          for (String orgId : authOrgIdStrList) {
            authOrgList.add(commOrgInfoDAO.selectByPrimaryKey(Integer.valueOf(orgId)));
          }
          String authOrgNames =
              authOrgList.stream().map(CommOrgInfo::getOrgName).collect(Collectors.joining(","));
          user.setAuthOrgNames(authOrgNames);
        }
      }
    }
    return userList;
  }

  /**
   * 保存用户信息，id为空认定为插入，否则按主键更新
   */
  public void saveUserInfo(CommUserInfo userInfo) {
    AmsAssert.notNull(userInfo.getLoginName(), "用户登录名不能为空");

    checkAuthOrg(userInfo);

    // A null id means create: the login name must be unused, the employee number too when one is
    // given, and any submitted password is replaced by the encoded default.
    if (null == userInfo.getId()) {
      // 增加用户唯一性检测
      CommUserInfo orgUserInfo = userInfoDAO.findByLoginName(userInfo.getLoginName());
      AmsAssert.isNull(orgUserInfo, "用户登录号[" + userInfo.getLoginName() + "]已存在");

      // 未填员工号时不做员工号检测
      if (AmsUtils.isNotNull(userInfo.getEmpNo())) {
        CommUserInfo empNoUserInfo = userInfoDAO.findByEmpNo(userInfo.getEmpNo());
        AmsAssert.isNull(empNoUserInfo, "关联员工号[" + userInfo.getEmpNo() + "]已存在");
      }

      // 新开的用户采用默认密码
      String password = passwordEncoder.encode("Ams@123123");
      userInfo.setPassWord(password);

      userInfoDAO.saveOrUpdateByPrimaryKey(userInfo);
    } else {
      // Update path: the row is read back so that an authorized org still stored while the
      // submitted value is empty can be cleared explicitly.
      userInfoDAO.saveOrUpdateByPrimaryKey(userInfo);
      CommUserInfo savedUserInfo = userInfoDAO.selectByPrimaryKey(userInfo.getId());
      // 提交的授权机构为空时清空已保存的授权机构
      if (AmsUtils.isNotNull(savedUserInfo.getAuthOrgId()) && AmsUtils.isNull(userInfo.getAuthOrgId())) {
        userInfoDAO.cleanAuthOrgIdById(userInfo.getId());
      }
    }

  }

  /**
   * 管理员重置人员密码
   */
  public int resetPwd(String loginName, String newPassword) {
    // Null becomes "" so the strength check always gets a string; the check runs before loginName
    // is looked at, so a weak password fails even with an empty login name.
    if (AmsUtils.isNull(newPassword)) {
      newPassword = "";
    }
    // 密码强度检测
    passwordService.passwordStrengthCheck(newPassword);

    // Stays 0 when loginName is empty; otherwise it holds what updatePassword returns.
    int flag = 0;
    if (AmsStringUtils.isNotEmpty(loginName)) {

      CommUserInfo user = userInfoDAO.findByLoginName(loginName);
      AmsAssert.notNull(user, "用户名[" + loginName + "]不存在");

      String password = passwordEncoder.encode(newPassword);
      user.setPassWord(password);
      flag = userInfoDAO.updatePassword(user);
      removeAuthCache(loginName);
    }
    return flag;
  }

  /**
   * 解锁人员
   */
  public void unlockUser(String loginName) {
    removeAuthCache(loginName);
  }

  /**
   * 删除用户
   */
  public void removeUserInfo(CommUserInfo userInfo) {
    // Only the id of the passed entity is used.
    userInfoDAO.deleteByPrimaryKey(userInfo.getId());
  }

  public void removeAuthCache(String loginName) {}

  /**
   * 踢出在线用户
   */
  public void kickOutOnlineUser(String loginName) {
    AmsAssert.notNull(loginName, "用户登录名称不能为空");

    SecurityUser securityUser = new SecurityUser();
    securityUser.setLoginName(loginName);
    // Passing false leaves out sessions already marked expired; expireNow marks the rest expired
    // but keeps them in the registry, unlike clearUserSession.
    List<SessionInformation> sessions = sessionRegistry.getAllSessions(securityUser, false);
    for (SessionInformation session : sessions) {
      session.expireNow();
    }
  }

  /**
   * 清除用户有效的登录会话
   */
  public void clearUserSession(String loginName) {
    AmsAssert.notNull(loginName, "用户登录名称不能为空");

    SecurityUser securityUser = new SecurityUser();
    securityUser.setLoginName(loginName);
    List<SessionInformation> sessions = sessionRegistry.getAllSessions(securityUser, false);
    for (SessionInformation session : sessions) {
      // Removes the registry entries outright instead of marking them expired.
      sessionRegistry.removeSessionInformation(session.getSessionId());
    }
  }

  /**
   * 检测授权机构配置是否符合规定要求
   */
  public void checkAuthOrg(CommUserInfo userInfo) {
    // 用户授权机构不能超过当前操作用户权限机构
    if (AmsUtils.isNotNull(userInfo.getAuthOrgId())) {

      // Ids the current operator may grant; every id in the submitted string must be among them.
      List<Integer> loginOrgAndSub = authorityService.selectSelfAndSubByLoginAuthOrgId();

      // Only the outer whitespace is trimmed. Example: operator ids [1,2,5] and " 2,5 " passes,
      // "2,9" throws on 9, and "2, 5" fails to parse.
      String[] authOrgIdStrList = userInfo.getAuthOrgId().trim().split(",");
      for (String authOrgIdStr : authOrgIdStrList) {
        if (!loginOrgAndSub.contains(Integer.valueOf(authOrgIdStr))) {
          CommOrgInfo orgInfo = commOrgInfoDAO.selectByPrimaryKey(Integer.valueOf(authOrgIdStr));
          ExceptionUtil.throwAppException("给用户[" + userInfo.getLoginName() + "-" + userInfo.getUserName() + "]配置的权限机构["
              + orgInfo.getOrgName() + "]不能超过当前操作人的权限机构");
        }
      }

    }
  }

  /**
   * 切换登录授权机构
   */
  public void changeLoginAuthOrg(Integer destAuthOrgId, HttpServletRequest request) {

    CommOrgInfo destAuthOrgInfo = commOrgInfoDAO.selectByPrimaryKey(destAuthOrgId);
    AmsAssert.notNull(destAuthOrgInfo, "切换目标机构不存在");

    // The target is compared with the current login org by org number, not by id.
    if (destAuthOrgInfo.getOrgNo().equals(AmsContextHolder.getUserContext().getLoginAuthOrgNo())) {
      ExceptionUtil.throwAppException("切换目标机构[" + destAuthOrgInfo.getOrgName() + "]与当前登录机构相同，无需切换");
    }

    String loginName = AmsContextHolder.getUserContext().getLoginName();
    CommUserInfo currUserInfo = userInfoDAO.findByLoginName(loginName);
    AmsAssert.notNull(currUserInfo.getAuthOrgId(), "当前用户无可切换的授权机构");

    // Matching uses the string form of the id, so "7" matches 7 but " 7" inside the list does not.
    List<String> authOrgIdStrList =
        new ArrayList<>(Arrays.asList(currUserInfo.getAuthOrgId().trim().split(",")));
    if (AmsUtils.isNull(authOrgIdStrList) || !authOrgIdStrList.contains(destAuthOrgId.toString())) {
      ExceptionUtil.throwAppException("切换目标机构[" + destAuthOrgInfo.getOrgName() + "]不在当前用户的授权机构列表中");
    }

    // 替换当前session中的主体中的登录机构编号
    SecurityContext securityContext = SecurityContextHolder.getContext();
    // The principal's org number is changed in place only when it is a SecurityUser, so the
    // request's security context shows the new org.
    if (null != securityContext && null != securityContext.getAuthentication()) {
      Object principal = securityContext.getAuthentication().getPrincipal();
      if (null != principal && principal instanceof SecurityUser) {
        SecurityUser securityUser = (SecurityUser) securityContext.getAuthentication().getPrincipal();
        securityUser.setLoginAuthOrgNo(destAuthOrgInfo.getOrgNo());
      }
    }

    // 替换session当前主体中的登录机构编号
    DataBus.getInstance().getUserInfo().setLoginAuthOrgNo(destAuthOrgInfo.getOrgNo());
    AmsContextHolder.getUserContext().setLoginAuthOrgNo(destAuthOrgInfo.getOrgNo());
    WebGlobalInfo.setGlobalInfo2HttpSession(request.getSession(), DataBus.getInstance());

    // 登录时间更改为现在时间
    CommUserInfo newUserInfo = new CommUserInfo();
    // A fresh entity carrying only id, login time and login org, so the selective update gets no
    // other fields.
    newUserInfo.setId(currUserInfo.getId());
    newUserInfo.setLoginTime(AmsDateUtils.getCurrentTime14());
    newUserInfo.setLoginOrgId(destAuthOrgId);
    userInfoDAO.updateByPrimaryKeySelective(newUserInfo);
  }

  /**
   * 根据用户id查找用户的授权机构信息
   */
  public List<CommOrgInfo> queryAuthOrg(Integer userId) {
    CommUserInfo userInfo = userInfoDAO.selectByPrimaryKey(userId);
    List<CommOrgInfo> orginfos = new ArrayList<>();
    // With no authorized org string the returned list is empty.
    if (AmsUtils.isNotNull(userInfo.getAuthOrgId())) {
      String[] orgIds = userInfo.getAuthOrgId().split(",");
      if (orgIds != null && orgIds.length > 0) {
        for (String orgId : orgIds) {
          CommOrgInfo commOrgInfo = commOrgInfoDAO.selectByPrimaryKey(Integer.parseInt(orgId));
          orginfos.add(commOrgInfo);
        }
      }
    }
    return orginfos;
  }

}
