/*
 * Registers one Swagger 2 Docket that documents every handler in packages starting with
 * cn.selrevan, on any path. The login request and response models are added explicitly because
 * login is handled by a security filter, not a controller, so scanning controllers does not reach
 * them through that endpoint.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.pojo.dto.UsernamePasswordLogin;
import cn.selrevan.ams.pojo.dto.standard.EntityResponse;

import com.fasterxml.classmate.TypeResolver;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * 接口文档(Swagger2): 系统全部控制器, 以及SwaggerSecurityAddtion补充的登录、登出接口
 */
@Configuration
@EnableSwagger2
public class SpringSwaggerConfig {

    @Bean
    public Docket amsDocket(TypeResolver typeResolver) {
        // basePackage matches by prefix, so every subpackage of cn.selrevan is included.
        return new Docket(DocumentationType.SWAGGER_2)
                .select()
                .apis(RequestHandlerSelectors.basePackage("cn.selrevan"))
                .paths(PathSelectors.any())
                .build()
                // 登录接口的请求、应答模型
                .additionalModels(typeResolver.resolve(UsernamePasswordLogin.class), typeResolver.resolve(EntityResponse.class));
    }
}
