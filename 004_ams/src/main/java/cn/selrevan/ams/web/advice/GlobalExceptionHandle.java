/*
 * Handles, for all controllers, any Exception a handler method throws, and picks the reply from
 * the method's annotations. The error code and message come from AppException, from
 * BusinessException or from the cause chain, and the exception is logged. A method or controller
 * class with @ResponseBody gets a JSON failure Response written straight to the servlet output
 * stream, with the status taken from @ResponseStatus. Any other handler gets a ModelAndView for
 * the fixed error template carrying errCode and errMsg.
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

import java.lang.reflect.Method;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpStatus;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * 全局异常捕获Spring管理
 *
 */
@RestControllerAdvice
public class GlobalExceptionHandle{

	private static final Logger logger = LoggerFactory.getLogger(GlobalExceptionHandle.class);

	/**
	 * The fixed template name used by both the fallback path and the view path.
	 */
	private String defaultErrorView="error/error.ftl";

	/**
	 * 全局异常捕捉处理(任意异常)
	 * 标注了ResponseBody的方法返回标准封装的错误报文(错误代码和错误原因)，
	 * 否则跳转到默认错误页面
	 * @param request
	 * @param response
	 * @param handlerMethod
	 * @param exception
	 * @return
	 */
	@ExceptionHandler(value= { Exception.class,Throwable.class} )
	public ModelAndView handleGlobalException(HttpServletRequest request, HttpServletResponse response,
		HandlerMethod handlerMethod, Exception exception) {
		// Without a handler method, null is returned before anything is logged or written.
		if(handlerMethod == null){
			return null;
		}
		Method method=handlerMethod.getMethod();
		if(method==null){
			return null;
		}

		//根据方法头(或其控制器类, 如@RestController)是否添加了ResponseBody注解判断采用哪种异常处理
		ResponseBody responseBodyAnn = AnnotationUtils.findAnnotation(method, ResponseBody.class);
		if (responseBodyAnn == null) {
			// The class is searched too, and findAnnotation follows meta-annotations, so
			// @RestController controllers take the JSON branch.
			responseBodyAnn = AnnotationUtils.findAnnotation(handlerMethod.getBeanType(), ResponseBody.class);
		}
		String code = ExceptionCode.DEFAULT_EXCEPTION.getCode();
		String msg = "系统错误";
		//首先判断是否是系统模块预定义异常
		if (exception instanceof AppException) {
			AppException appEx = (AppException)exception;
			code = appEx.getErrorCode();
			// A known user text becomes "text[raw message]", otherwise the raw message is used
			// alone.
			msg = ExceptionUtil.getUserErrorText(appEx.getErrorCode());
			if(AmsUtils.isNull(msg))
				msg = exception.getMessage();
			else
				msg += "["+exception.getMessage()+"]";
		}
		//其次是否是业务异常
		else if(exception instanceof BusinessException) {
			BusinessException businessEx = (BusinessException) exception;
			code = businessEx.getErrorCode();
			msg = ExceptionUtil.getUserErrorText(businessEx.getErrorCode());
			if(AmsUtils.isNull(msg))
				msg = exception.getMessage();
			else
				msg += "["+exception.getMessage()+"]";
		}
		//其他异常均直接给出异常的类型和异常的信息
		else {
			// Uses the root-most of up to two causes, formatted as SimpleName[message].
			msg = getExceptionMessage(exception);
		}
		//记录异常日志
		ExceptionWriter.writeLog(code,exception.getMessage(), exception);

		if (responseBodyAnn != null) {
			try{
				ServletOutputStream out=response.getOutputStream();
				//设置响应ContentType
				response.setContentType("application/json;charset=utf-8");
				//将请求的Origin头回写到响应头
				response.setHeader("Origin", request.getHeader("Origin"));
				//如果方法上标注了response status注解，则设置响应状态
				ResponseStatus responseStatusAnn = AnnotationUtils.findAnnotation(method, ResponseStatus.class);
				// @ResponseStatus(OK) is changed to 500. A non-empty reason takes priority over
				// msg in the body. The status is only set, not sent as an error, so the response
				// stays open for the body below.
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
				//返回给前台的是个标准封装好的错误报文
				out.write(AmsJsonUtils.objectToJson(Response.buildFail(code, msg)).getBytes("UTF-8"));
				out.flush();
				// An empty ModelAndView marks the response as already written, so no view is
				// rendered.
				return new ModelAndView();
			 }catch (Exception e) {
				// When writing the JSON fails, the error page is used instead, and errMsg
				// describes the write failure rather than the original exception.
				ExceptionWriter.writeLog("",e.getMessage(), e);
				ModelAndView mv = new ModelAndView(defaultErrorView);
				mv.addObject("errCode", code);
				mv.addObject("errMsg", getExceptionMessage(e));
				return mv;
			 }
		} else {	//未标注responsebody
			// errCode is still the derived code, but errMsg here is always the cause-chain text,
			// even for AppException and BusinessException.
			ModelAndView mv = new ModelAndView(defaultErrorView);
			mv.addObject("errCode", code);
			mv.addObject("errMsg", getExceptionMessage(exception));
			logger.warn("函数{}没有添加ResponseBody注解,跳转错误页面,错误消息{}",handlerMethod.toString(),exception.getMessage());
			ExceptionWriter.writeLog("",exception.getMessage(), exception);
			mv = new ModelAndView(defaultErrorView);
			mv.addObject("errCode", code);
			mv.addObject("errMsg",getExceptionMessage(exception));
			return mv;
		 }
	}
	/**
	 * 获取异常的信息，即Exception名称和错误
	 * @param exception
	 * @return
	 */
	private String getExceptionMessage(Throwable exception) {
		// Only the exception, its cause or its cause's cause is inspected, whichever is deepest
		// among those that exist.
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
}
