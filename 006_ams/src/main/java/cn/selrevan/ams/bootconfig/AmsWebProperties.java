/*
 * Holds web settings bound under the ams.web prefix: the user auto-insert flag, the organisation
 * resource switch, and a nested password group with length and strength values. All values are
 * kept as strings, and getPwd never returns null.
 */
package cn.selrevan.ams.bootconfig;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.stereotype.Component;

@SuppressWarnings("ALL")
@Component
@ConfigurationProperties(prefix = "ams.web")
public class AmsWebProperties {
    @NestedConfigurationProperty
    private Pwd pwd;

    public static class Pwd {
        @Value("${pwd.pwdlength:}")
        private String pwdlength;
        @Value("${pwd.pwdstrength:}")
        private String pwdstrength;

        public String getPwdlength() {
            return pwdlength;
        }

        public void setPwdlength(String pwdlength) {
            this.pwdlength = pwdlength;
        }

        public String getPwdstrength() {
            return pwdstrength;
        }

        public void setPwdstrength(String pwdstrength) {
            this.pwdstrength = pwdstrength;
        }
    }

    /**
     * Filled from the key user-auto-insert, or "" when that key is missing. The ams.web binding
     * can also write it through the setter.
     */
    @Value("${user-auto-insert:}")
    private String userAutoInsert;

    @Value("${org-reso-enable:}")
    private String orgResoEnable;

    public String getUserAutoInsert() {
        return userAutoInsert;
    }

    public void setUserAutoInsert(String userAutoInsert) {
        this.userAutoInsert = userAutoInsert;
    }

    public String getOrgResoEnable() { return orgResoEnable; }

    public void setOrgResoEnable(String orgResoEnable) {
        this.orgResoEnable = orgResoEnable;
    }

    public void setPwd(Pwd pwd) {
        this.pwd = pwd;
    }

    public Pwd getPwd() {
        // The nested group is created on first access, so callers can read its fields without
        // checking for null.
        if (null == pwd) {
            pwd = new Pwd();
        }
        return pwd;
    }



}
