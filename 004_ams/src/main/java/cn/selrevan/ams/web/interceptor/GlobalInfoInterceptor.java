/*
 * Ties per-request DataBus state to the HTTP session. Before a handler runs it calls
 * WebGlobalInfo.getFromRequest with the session, and after completion it writes any current
 * DataBus back to the session and then removes it.
 */
package cn.selrevan.ams.web.interceptor;

import cn.selrevan.ams.factory.comm.DataBus;
import cn.selrevan.ams.factory.comm.WebGlobalInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 全局共享参数拦截器
 */
public class GlobalInfoInterceptor implements HandlerInterceptor{

	@Override
	public void afterCompletion(HttpServletRequest request,HttpServletResponse response, Object handle, Exception ex) {
		DataBus globalInfo = DataBus.getUncheckInstance();
		if(null != globalInfo){
			// Attributes are cleared before saving, so they are not written into the session.
			DataBus.clearAttributes();
            WebGlobalInfo.setGlobalInfo2HttpSession(request.getSession(),globalInfo);
		}
		
		// Runs whether or not an instance existed.
		DataBus.remove();

	}

	@Override
	public void postHandle(HttpServletRequest request,HttpServletResponse response, Object handle, ModelAndView mav){
		
	}

	@Override
	public boolean preHandle(HttpServletRequest request,HttpServletResponse response, Object handle){
		WebGlobalInfo.getFromRequest(request.getSession()); 
		// Returning true means this interceptor never stops a request.
		return true;
	}

}
