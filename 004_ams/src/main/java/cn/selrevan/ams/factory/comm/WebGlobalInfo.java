/*
 * Moves a DataBus between an HttpSession and the current thread. setGlobalInfo2HttpSession stores
 * the given bus in the session under KEY_GLOBAL_INFO. getFromRequest installs a clone of the
 * stored bus as the thread's instance, so each request starts with the session's user and session
 * attributes but with empty request attributes. Both methods record the session ID as a request
 * attribute.
 */
package cn.selrevan.ams.factory.comm;

import javax.servlet.http.HttpSession;

public class WebGlobalInfo extends DataBus{
    private static final long serialVersionUID = 1L;

    public static final String SESSION_ID="SESSION_ID";

    /**
     * The session ID goes into the thread's request attributes, which clone does not carry, so
     * getFromRequest sets it again on each request.
     */
    public static void setGlobalInfo2HttpSession(HttpSession httpSession, DataBus globalInfo){
        //在线会话信息（包括，localhost、异步线程）
        addAttribute(SESSION_ID,httpSession.getId());
        //当前交易信息、用户Session信息
        httpSession.setAttribute(KEY_GLOBAL_INFO,globalInfo);
    }

    /**
     * 从HttpSession中查找全局DataBus
     * @param httpSession
     * @return
     */
    public static DataBus getFromRequest(HttpSession httpSession){
        DataBus globalInfo = (DataBus)httpSession.getAttribute(KEY_GLOBAL_INFO);
        if(null!=globalInfo){
            //在每次Request进来前，会先把Session里面的GlobalInfo快照cp出来
            //在这里，基于当前GlobalInfo、及之前的session里的信息（比如USER, TRADE之类的），重新构造新的GlobalInfo
            //保证此次请求内的GLOBAL_INFO线程内变量不受其他请求的影响
            DataBus newGlobalInfo=globalInfo.clone();

            //重新构造新的GlobalInfo，更新threadLocal
            setCurrentInstance(newGlobalInfo);

            //加入SESSION_ID到GLOBAL_INFO中
            //GLOBAL_INFO因此是一个web容器的概念
            addAttribute(SESSION_ID,httpSession.getId());
        }
        // Returns the bus stored in the session, not the clone now bound to the thread; when the
        // session holds none, this returns null and the thread's bus is left untouched.
        return globalInfo;
    }

   

}
