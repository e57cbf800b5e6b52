/*
 * Adds hand-built Swagger 2 entries for the login and logout endpoints to the generated API
 * listing. Springfox calls supports to pick the documentation type, then calls apply. apply
 * registers a "login" tag on the context and returns the two ApiDescription objects that the
 * private builders produce. Both operations refer to that tag by the literal name "login", so the
 * tag and the operations' tag sets must be kept in step.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.pojo.dto.UsernamePasswordLogin;

import com.fasterxml.classmate.TypeResolver;
import com.google.common.collect.Sets;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

import springfox.documentation.builders.OperationBuilder;
import springfox.documentation.builders.ParameterBuilder;
import springfox.documentation.builders.ResponseMessageBuilder;
import springfox.documentation.schema.ModelRef;
import springfox.documentation.service.ApiDescription;
import springfox.documentation.service.Operation;
import springfox.documentation.service.Parameter;
import springfox.documentation.service.ResponseMessage;
import springfox.documentation.service.Tag;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.ApiListingScannerPlugin;
import springfox.documentation.spi.service.contexts.DocumentationContext;
import springfox.documentation.spring.web.readers.operation.CachingOperationNameGenerator;

/**
 * 系统专用,登录、登出单独添加到swatger.参数体
 */
@Component
public class SwaggerSecurityAddtion implements ApiListingScannerPlugin {

	@Override
	public List<ApiDescription> apply(DocumentationContext documentationContext) {
		// Registering the tag here gives the grouped operations a description in the generated
		// document.
		documentationContext.getTags().add(new Tag("login", "登录、登出"));
		ApiDescription loginDesc = getLoginDesc();
		ApiDescription logoutDesc = getLogoutDesc();

		// Copied into a new ArrayList so the caller gets a list it can grow, not the fixed-size
		// Arrays.asList view.
		return new ArrayList<>(Arrays.asList(new ApiDescription[] { loginDesc, logoutDesc }));
	}

	@Override
	public boolean supports(DocumentationType documentationType) {
		// Only Swagger 2 documentation receives these extra endpoints; other documentation types
		// skip this plugin.
		return DocumentationType.SWAGGER_2.equals(documentationType);
	}

	private ApiDescription getLoginDesc() {

		// A required body parameter tied to the UsernamePasswordLogin model. The example and the
		// default show the expected JSON shape, with username and password fields.
		Parameter loginParam = new ParameterBuilder().name("UsernamePasswordLogin")
				.description("用户密码输入实体json")
				.type(new TypeResolver().resolve(UsernamePasswordLogin.class, new Type[0]))
				.modelRef(new ModelRef("UsernamePasswordLogin")).parameterType("body").required(true)
				.scalarExample("{\"username\":\"admin\",\"password\":\"******\"}")
				.defaultValue("{\"username\":\"admin\",\"password\":\"******\"}").build();

		// A POST operation that consumes and produces application/json and declares one 200
		// response whose body is an EntityResponse model.
		Operation loginOperation = new OperationBuilder(new CachingOperationNameGenerator()).method(HttpMethod.POST)
				.summary("登录-用户密码模式").notes("用户密码模式").tags(Sets.newHashSet(new String[] { "login" }))
				.responseMessages(Sets.newHashSet(new ResponseMessage[] {
						new ResponseMessageBuilder().responseModel(new ModelRef("EntityResponse")).code(200).message("OK").build() }))
				.consumes(Sets.newHashSet(new String[] { "application/json" })).produces(Sets.newHashSet(new String[] { "application/json" }))
				.parameters(Arrays.asList(new Parameter[] { loginParam })).build();

		// The group name is null and the last argument is false, so the entry is not hidden.
		return new ApiDescription(null, "/login", "登入", Arrays.asList(new Operation[] { loginOperation }), false);
	}

	private ApiDescription getLogoutDesc() {
		// Logout is documented as a GET with no parameters, no declared media types and a plain
		// 200 response with no model.
		Operation logoutOperation = new OperationBuilder(new CachingOperationNameGenerator()).method(HttpMethod.GET)
				.summary("登出").notes("退出登录").tags(Sets.newHashSet(new String[] { "login" }))
				.responseMessages(Sets.newHashSet(new ResponseMessage[] { new ResponseMessageBuilder().code(200).message("OK").build() }))
				.build();

		return new ApiDescription(null, "/logout", "登出", Arrays.asList(new Operation[] { logoutOperation }), false);
	}

}
