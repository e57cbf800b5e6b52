/*
 * Holds per-thread request data in a TransmittableThreadLocal: the current Trader, user info,
 * paging info and two maps, one for request attributes and one for session attributes. The static
 * methods work on the current thread's instance. getInstance and the attribute writers create that
 * instance on first use, while getUncheckInstance and the attribute readers return null instead.
 * CLUSTER-scope attributes bypass the thread and go to the SysParamCache cache under a
 * DATABUS_CLUSTER_ prefix. clone carries only the session map and the user info, so a restored bus
 * starts with empty request attributes. remove drops the thread's instance; without that call, a
 * pooled thread keeps the previous bus.
 */
package cn.selrevan.ams.factory.comm;

import cn.selrevan.ams.factory.AmsContextHolder;
import cn.selrevan.ams.factory.domain.UserContext;
import cn.selrevan.ams.store.page.Page;
import cn.selrevan.ams.support.annotation.Trader;
import cn.selrevan.ams.util.AmsCacheUtils;

import com.alibaba.ttl.TransmittableThreadLocal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.MDC;

/**
 * 全局信息
 用于一些必要变量的传递
 1、只有REQUEST 生命周期的变量------每次请求传递
 2、请求变量为空，或者为全局变量------加载Session
 */
public class DataBus implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * When tasks are wrapped by the TTL library, the submitting thread's value is passed to them,
     * so async work can see the same bus object.
     */
    private static TransmittableThreadLocal<DataBus> threadLocal = new TransmittableThreadLocal<DataBus>();

    //key的前缀，尽量辨识度高点
    public static String KEY_GLOBAL_INFO="AMS_GLOBAL_INFO";

    /**
     * 当前交易信息
     */
    private Trader trader;
    /**
     * 当前登录的用户信息
     */
    private UserContext.UserInfo userInfo =new UserContext.UserInfo();//默认是一个匿名用户，未登录状态


    /**
     * 分页信息
     */
    private transient Page page;

    /**
     * 定义在当前scope里的变量
     */
    private transient Map<String,Object> attributes =new HashMap<>();

    /**
     * 特定会话范围内的变量信息
     */
    private transient Map<String,Object> sessionAttributes =new HashMap<>();

    public static int getUserId(){
        // Reads from UserContext rather than from this bus's userInfo field, so the two can
        // differ.
        return AmsContextHolder.getUserContext().getUserInfo().getUserId();
    }

    public static String getLoginName() {
        return AmsContextHolder.getUserContext().getUserInfo().getLoginName();
    }

    public void setPage(Page page) {
        this.page=page;
    }

    public Page getPage() {
        return this.page;
    }

    public static void setTrader(Trader trader) {
        // Puts the trade code into the logging MDC for this thread; a null trader throws
        // NullPointerException here.
        MDC.put("trade",trader.tradeCode());
        // Keeps the existing bus if there is one, otherwise installs a new one; the orElse
        // argument is built either way and discarded when a bus already exists.
        threadLocal.set(Optional.ofNullable(threadLocal.get()).orElse(new DataBus()));
        threadLocal.get().trader=trader;
    }

    public static Trader getTrader() {
        // Creates a bus when none exists, so with no trader set this returns null rather than
        // throwing.
        return getInstance().trader;
    }

    public UserContext.UserInfo getUserInfo() {
        return this.userInfo;
    }

    /**
     * 获取当前信息，必须嵌入到实际的代码中
     * @return
     */
    public static DataBus getInstance(){
        DataBus globalInfo = threadLocal.get();
        if (null == globalInfo) {
            // A bus is created and installed only when the thread has none; later calls on the
            // same thread return that same object.
            synchronized (DataBus.class) {
                globalInfo = threadLocal.get();
                if (null == globalInfo) {
                    globalInfo = new DataBus();
                    setCurrentInstance(globalInfo);
                }
            }
        }
        return globalInfo;
    }

    /**
     * 非检查的方式获取当前的事件总线，为空时，直接返回NULL
     * @return
     */
    public static DataBus getUncheckInstance(){
        return threadLocal.get();
    }

    public static void setCurrentInstance(DataBus dataBus){
        threadLocal.set(dataBus);
    }

    public static void remove(){
        threadLocal.remove();
    }

    /**
     * 清空当前Scope的属性
     */
    public static void clearAttributes(){
        // Clears the map in place, so a caller holding the map from getAttributes also sees it
        // empty.
        if(null!=threadLocal.get()&&null!=threadLocal.get().attributes) {
            threadLocal.get().attributes.clear();
        }
    }


    public static boolean attributeIsEmpty(){
        if(null==threadLocal.get()){
            return true;
        }
        if(null==threadLocal.get().attributes||threadLocal.get().attributes.size()==0){
            return true;
        }
        return false;
    }

    /**
     * 添加当前scope变量
     * @param name
     * @param value
     */
    public static void addAttribute(String name, Object value) {
        // The left-hand getInstance() is evaluated first, which ensures threadLocal.get() on the
        // right is non-null. The map is replaced only when it is null, as with this transient
        // field after deserialization.
        DataBus.getInstance().attributes =Optional.ofNullable(threadLocal.get().attributes).orElse(new HashMap<>());
        DataBus.getInstance().attributes.put(name,value);
    }

    /**
     * 这里setAttribute的实现和addAttribute是一样的
     * 申明这个的目的是：符合规范，提供set、get方式
     * @param name
     * @param value
     */
    public static void setAttribute(String name, Object value) {
        addAttribute(name,value);
    }

    /**
     * 往全局事件总线中构建或增加一个变量
     * 如果SCOPE为SESSION，则在当前的SESSION生命周期内，全局可见
     * 即：当前SESSION内，所有REQUEST和SESSION可见
     * @param name
     * @param value
     * @param scope
     */
    public static void addAttribute(String name,Object value, SCOPE scope){
        if(SCOPE.CLUSTER==scope) {
            // CLUSTER values skip the thread-local bus and go to the shared cache; for example,
            // name token is stored under key DATABUS_CLUSTER_token.
            AmsCacheUtils.put("SysParamCache", "DATABUS_CLUSTER_" + name,value);
        }else{
            if(SCOPE.SESSION==scope) {
                DataBus.getInstance().sessionAttributes =Optional.ofNullable(threadLocal.get().sessionAttributes).orElse(new HashMap<>());
                DataBus.getInstance().sessionAttributes.put(name,value);
            }else{
                // REQUEST and a null scope both store into the request map.
                addAttribute(name,value);
            }
        }
    }

    /**
     * 从全局事件总线中读取相应key的变量值
     * @param name
     * @return
     */
    public static Object getAttribute(String name) {
        //从normal scope中查找
        return Optional.ofNullable(threadLocal.get())
                .map(bus->bus.attributes)
                .map(attrs->attrs.get(name))
                .orElse(null);
    }

    /**
     * 从全局事件总线中读取相应key的变量值
     * @param name
     * @param scope
     * @return
     */
    public static Object getAttribute(String name,SCOPE scope) {
        if(SCOPE.CLUSTER==scope){
            return AmsCacheUtils.get("SysParamCache","DATABUS_CLUSTER_"+name);
        }else {
            if(SCOPE.SESSION==scope){
                return Optional.ofNullable(threadLocal.get())
                        .map(bus->bus.sessionAttributes)
                        .map(attrs->attrs.get(name))
                        .orElse(null);
            }
            // REQUEST and a null scope both read the request map.
            return DataBus.getAttribute(name);
        }
    }

    /**
     * 返回该DataBus的当前scope变量
     */
    public static Map<String, Object> getAttributes(){
        // Returns the live map, not a copy, so changes made through it affect the bus.
        return  Optional.ofNullable(threadLocal.get()).map(bus->bus.attributes).orElse(null);

    }

    /**
     * 范型bean，在交易事件总线里传递
     * @param javaBean
     * @param <T>
     */
    public static <T> void setObject(T javaBean){
        // The key is the runtime class's full name, so getObject with a parent class does not find
        // a subclass instance; a null bean throws NullPointerException.
        addAttribute(javaBean.getClass().getName(),javaBean);
    }

    /**
     * 范型方式获取bean对象，不用强制转换
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T getObject(Class<T> clazz){
        // The cast is unchecked, so a value of the wrong type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) DataBus.getAttribute(clazz.getName());
    }

    /**
     * 全局变量存取的多种范围
     */
    public enum SCOPE{
        /**
         * 单次请求作用域
         */
        REQUEST,

        /**
         * 客户端Session作用域
         */
        SESSION,

        /**
         * 系统级Cluster作用域（包括多个节点）
         * 使用缓存实现
         */
        CLUSTER
    }

    /**
     * 只支持单次REQUEST的scope
     * @param name
     * @param <T>
     * @return
     */
    public static <T> T getAttribute(String name,Class<T> clazz) {
        // clazz only drives type inference; the cast is unchecked, as in getObject.
        return (T)DataBus.getAttribute(name);
    }

    public static void removeAttribute(String name) {
        if(null!=threadLocal.get()) {
            // Removes only from the request map; session and cluster values stay.
            threadLocal.get().attributes.remove(name);
        }
    }

    /**
     * clone当前事件总线，也就是复制当前用户数据
     * @return
     */
    @Override
    public DataBus clone(){
        // The copy carries the session attributes and shares the same userInfo object. Trader,
        // page and request attributes start empty. A bus restored by deserialization has no
        // session map, so its copy starts with an empty one.
        DataBus dataBus=new DataBus();
        dataBus.sessionAttributes.putAll(Optional.ofNullable(this.sessionAttributes).orElse(new HashMap<>()));
        dataBus.userInfo =this.userInfo;
        return dataBus;
    }

    @Override
    public String toString() {
        // userInfo is left out of the text.
        return "DataBus{" +
                "trader=" + trader +
                ", page=" + page +
                ", attributes=" + attributes +
                ", sessionAttributes=" + sessionAttributes +
                '}';
    }
}
