/*
 * Entry point for the batch application: main starts it standalone, while configure registers the
 * same class when it is deployed as a WAR in a servlet container.
 */
package cn.selrevan.ams.portal;

import cn.selrevan.ams.support.autoconfigure.annotation.AmsApplication;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.web.WebApplicationInitializer;

/**
 * The scanBasePackages attribute is set to cn.selrevan, the common root package of these files.
 */
@AmsApplication(scanBasePackages = "cn.selrevan")
public class BatchApplication extends SpringBootServletInitializer implements WebApplicationInitializer {

	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(BatchApplication.class);
	}

	public static void main(String[] args) {
		SpringApplication.run(BatchApplication.class, args);
	}
}
