/*
 * Empty Spring configuration class that declares no beans or settings.
 */
package cn.selrevan.ams.bootconfig;

import org.springframework.context.annotation.Configuration;

@Configuration
public class InitializingWebAppBean {
}
