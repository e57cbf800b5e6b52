/*
 * Resolves exceptions thrown by controller methods. It first lets the inherited @ExceptionHandler
 * lookup try, then shapes the reply from the handler's own annotations. When the method carries
 * @ResponseBody and nothing handled the exception, it writes a JSON failure Response built from
 * the exception's code and message. A returned model is written through the message converters
 * chosen by the Accept header. Methods without @ResponseBody get a ModelAndView naming
 * defaultErrorView with errMsg.
 */
package cn.selrevan.ams.web.advice;

import cn.selrevan.ams.pojo.dto.standard.Response;
import cn.selrevan.ams.support.exception.AppException;
import cn.selrevan.ams.support.exception.BusinessException;
import cn.selrevan.ams.support.exception.ExceptionCode;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.support.exception.ExceptionWriter;
import cn.selrevan.ams.util.AmsJsonUtils;
import cn.selrevan.ams.util.AmsUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.method.annotation.ExceptionHandlerExceptionResolver;

@Deprecated
public class ExceptionResolver extends ExceptionHandlerExceptionResolver{

	private static final Logger logger = LoggerFactory.getLogger(ExceptionResolver.class);

	/*默认错误页面*/
	private String defaultErrorView;

	public String getDefaultErrorView() {
		return defaultErrorView;
	}
	/**
	 * defaultErrorView is set only here, so the error views built below have a null view name
	 * until this is called.
	 */
	public void setDefaultErrorView(String defaultErrorView) {
		this.defaultErrorView = defaultErrorView;
	}

	/** 
	 * @Description: 重写doResolveHandlerMethodException方法，增加异常处理逻辑 
	 */
	@Override
	protected ModelAndView doResolveHandlerMethodException(HttpServletRequest request, HttpServletResponse response,
			HandlerMethod handlerMethod, Exception exception) {
		// Returning null tells Spring this resolver did not handle the exception, so the next
		// resolver in the chain tries.
		if(handlerMethod==null){
			return null;
		}
		Method method=handlerMethod.getMethod();
		if(method==null){
			return null;
		}
		// The parent returns null when no @ExceptionHandler method matches this exception.
		ModelAndView returnValue = super.doResolveHandlerMethodException(request, response, handlerMethod, exception);
		//根据方法头是否添加了ResponseBody注解判断采用哪种异常处理
		ResponseBody responseBodyAnn = AnnotationUtils.findAnnotation(method, ResponseBody.class);
		// Only the method is searched, so a controller that declares @ResponseBody on its class
		// takes the view branch.
		if (responseBodyAnn != null) {
			 try{
				 if (returnValue == null) {
					 // These defaults remain only for exceptions that are neither AppException nor
					 // BusinessException.
					 String code = ExceptionCode.DEFAULT_EXCEPTION.getCode();
					 String msg = "系统错误";
					 if (exception instanceof AppException) {
						 AppException appEx = (AppException)exception;
						 code = appEx.getErrorCode();
						 // A user text found for the code is followed by the raw message in
						 // brackets, for example a text "参数错误" with message "id为空" gives
						 // "参数错误[id为空]". With no user text, the raw message is used alone.
						 msg = ExceptionUtil.getUserErrorText(appEx.getErrorCode());
						 if(AmsUtils.isNull(msg))
							 msg = exception.getMessage();
						 else
							 msg += "["+exception.getMessage()+"]";
					 }
					 else if(exception instanceof BusinessException) {
						 BusinessException businessEx = (BusinessException) exception;
						 code = businessEx.getErrorCode();
						 msg = ExceptionUtil.getUserErrorText(businessEx.getErrorCode());
						 if(AmsUtils.isNull(msg))
							 msg = exception.getMessage();
						 else
							 msg += "["+exception.getMessage()+"]";
					 }
					 else {
						 // The message comes from the root-most of up to two causes, in the form
						 // SimpleName[message].
						 msg = getExceptionMessage(exception);
					 }
					 // The exception is logged before the response is written, so it is recorded
					 // even if writing fails.
					 ExceptionWriter.writeLog(code,exception.getMessage(), exception);
					 try{
						 ServletOutputStream out=response.getOutputStream();
						 //设置响应ContentType
						 response.setContentType("application/json;charset=utf-8");
						 //将请求的Origin头回写到响应头
						 response.setHeader("Origin", request.getHeader("Origin"));
						 //如果方法上标注了response status注解，则设置响应状态
						 ResponseStatus responseStatusAnn = AnnotationUtils.findAnnotation(method, ResponseStatus.class);
						 // @ResponseStatus(OK) is changed to 500 so an error never reports
						 // success. The reason attribute, when it has text, takes priority over
						 // msg. The status is only set, so the JSON body below is still written.
						 if(responseStatusAnn != null){
							HttpStatus responseStatus = responseStatusAnn.value();
							//如果注解的值为200，默认强制设置为500
							if(HttpStatus.OK == responseStatus){
								responseStatus = HttpStatus.INTERNAL_SERVER_ERROR;
							}
							String reason = responseStatusAnn.reason();
							if(StringUtils.hasText(reason)){
								msg = reason;
							}
							response.setStatus(responseStatus.value());
						 } 
						// The body is Response.buildFail(code,msg) serialised to JSON and encoded
						// as UTF-8.
						out.write(AmsJsonUtils.objectToJson(Response.buildFail(code,msg)).getBytes("UTF-8"));
						out.flush();
					 } catch (java.lang.IllegalStateException e) {
							// The servlet container throws IllegalStateException from
							// getOutputStream when the writer has already been used. It is only
							// logged, and an empty ModelAndView is still returned.
							ExceptionWriter.writeLog("",exception.getMessage(), exception);
					 }
					 // An empty ModelAndView tells Spring the response is complete, so no view is
					 // rendered.
					 return new ModelAndView();
				}	
				else{
					 // An @ExceptionHandler that wrote the response itself leaves an empty
					 // ModelAndView; only a model still to be written goes through the converters.
					 return returnValue.isEmpty() ? returnValue : handleResponseBody(returnValue,request, response);
				}
			 } catch (Exception e) {
				// Any other failure in the JSON branch falls back to defaultErrorView, with the
				// failure's own message as errMsg.
				ExceptionWriter.writeLog("",e.getMessage(), e);
				ModelAndView mv=new ModelAndView(defaultErrorView);
				mv.addObject("errMsg", this.getExceptionMessage(e));
				return mv;
			 }
		} else {	//未标注responsebody
			 logger.warn("函数{}没有添加ResponseBody注解,跳转错误页面,错误消息{}",handlerMethod.toString(),exception.getMessage());
			 ExceptionWriter.writeLog("",exception.getMessage(), exception);
			 // A view resolved by the parent is returned unchanged. Only a null result is replaced
			 // with the error view.
			 if (null==returnValue) {
				 logger.warn("returnValue is null");
				 returnValue=new ModelAndView() ;
				 // A new ModelAndView has no view name, so errMsg and defaultErrorView are set
				 // here.
				 if(null==returnValue.getViewName()) {
					 returnValue.addObject("errMsg",this.getExceptionMessage(exception));
					 returnValue.setViewName(defaultErrorView);
				 }
			 }
			 return returnValue;
		 }
	}
	
	/**
	 * Looks at most two levels down the cause chain. For example, a RuntimeException wrapping an
	 * SQLException that wraps an IOException("x") gives "IOException[x]", and any deeper cause is
	 * ignored. A null message shows as "[null]".
	 */
	private String getExceptionMessage(Throwable exception) {
		String errMsg = "";
		if(null != exception.getCause()) {
			if(null != exception.getCause().getCause()) {
				errMsg = exception.getCause().getCause().getClass().getSimpleName() + "[" + exception.getCause().getCause().getMessage()+"]";
			} else {
				errMsg = exception.getCause().getClass().getSimpleName() + "[" + exception.getCause().getMessage()+"]";
			}
		} else {
			errMsg = exception.getClass().getSimpleName() + "[" + exception.getMessage() + "]";
		}
		if(null == errMsg || errMsg.length() == 0) {
			//防止空指针
			errMsg = "未知错误";
		}
		return errMsg;
	}

	/** @fun:使用匹配客户端MediaType的HttpMessageConverter输出错误响应 */
	private ModelAndView handleResponseError(Map value,HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpInputMessage inputMessage = new ServletServerHttpRequest(request);
		List<MediaType> acceptedMediaTypes = inputMessage.getHeaders().getAccept();// 获得客户端想要得到的MediaType
		if (acceptedMediaTypes.isEmpty()) {
			acceptedMediaTypes = Collections.singletonList(MediaType.ALL);
		}
		// Media types are tried in quality order: "text/html;q=0.5, application/json" tries
		// application/json first.
		MediaType.sortByQualityValue(acceptedMediaTypes);
		HttpOutputMessage outputMessage = new ServletServerHttpResponse(response);// 利用ServletServerHttpResponse对response进行代理
		Class<?> returnValueType = value.getClass();
		List<HttpMessageConverter<?>> messageConverters = super.getMessageConverters();
		if (messageConverters != null) {
			for (MediaType acceptedMediaType : acceptedMediaTypes) {// 获取客户端想要得到的MediaType
				for (@SuppressWarnings("rawtypes") HttpMessageConverter messageConverter : messageConverters) {
					// The first converter that can write the model map's class for the first
					// matching media type writes the body, and the search ends there.
					if (messageConverter.canWrite(returnValueType, acceptedMediaType)) {
						// 根据客户端想要得到的MediaType和服务器想要响应的数据类型，获取相适应的HttpMessageConverter,利用HttpMessageConverter将response的信息写到返回值中
						messageConverter.write(value, acceptedMediaType, outputMessage);
						return new ModelAndView();
					}
				}
			}
		}
		// When nothing matches, no body is written and an empty ModelAndView is still returned.
		logger.warn("Could not find HttpMessageConverter that supports return type [" + returnValueType + "] and " + acceptedMediaTypes);
		return new ModelAndView();
	}	

	/**
	 *  @fun:处理错误时候的响应消息体
	 * @throws IOException
	 * @throws ServletException
	 */
	private ModelAndView handleResponseBody(ModelAndView returnValue,HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		//输出ModelAndView中的模型数据
		return handleResponseError(returnValue.getModelMap(), request, response);
	}
}
