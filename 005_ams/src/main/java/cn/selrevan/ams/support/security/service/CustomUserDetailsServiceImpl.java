/*
 * Adapts Spring Security's user lookup to the project's AmsSecurityConfiguration bean. It fetches
 * that bean and asks it for the user, passing the login mode and request attributes held in
 * DataBus. It then checks the required fields and hands the user back as UserDetails. Every
 * failure along the way surfaces as UsernameNotFoundException.
 */
package cn.selrevan.ams.support.security.service;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.security.bo.LoginModel;
import cn.selrevan.ams.support.security.bo.SecurityUser;
import cn.selrevan.ams.support.security.config.AmsSecurityConfiguration;
import cn.selrevan.ams.util.AmsAssert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

@Component
public class CustomUserDetailsServiceImpl implements UserDetailsService {
    final static Logger logger = LoggerFactory.getLogger(CustomUserDetailsServiceImpl.class);

    @Override
    public UserDetails loadUserByUsername(String userName) throws UsernameNotFoundException {
        try {
            AmsSecurityConfiguration securityConfig  = AmsConfigUtil.getBean(AmsSecurityConfiguration.class);

            AmsAssert.notNull(securityConfig, "未实现SecurityConfiguration接口配置");


            // The whole DataBus attribute map goes along so the configuration can read extra login
            // fields beyond the user name.
            SecurityUser securityUser = securityConfig.loadUserByUsername(userName,
                    DataBus.getAttribute("LoginModel", LoginModel.class),
                    DataBus.getAttributes(), true);
            AmsAssert.notNull(securityUser, "用户不能为空");
            AmsAssert.notNull(securityUser.getId(), "用户ID不能为空");
            AmsAssert.notNull(securityUser.getUserName(), "用户名不能为空");
            AmsAssert.notNull(securityUser.getBusiDate(), "交易日期不能为空");

            return securityUser;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new UsernameNotFoundException(e.getMessage());
        }

    }


}
