/*
 * Static access points that pass each call straight through to another class. The system ID, name,
 * business date and channel ID come from SysInfoUtils, and the Spring context comes from
 * AppContext. The system, user, trade and component contexts come from each class's own
 * getInstance. The holder keeps no state of its own, so the delegated class decides what each call
 * returns, including whether the result can be null.
 */
package cn.selrevan.ams.factory;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.factory.domain.ComponentContext;
import cn.selrevan.ams.factory.domain.SysContext;
import cn.selrevan.ams.factory.domain.TradeContext;
import cn.selrevan.ams.factory.domain.UserContext;
import cn.selrevan.ams.util.SysInfoUtils;

import org.springframework.context.ApplicationContext;

/**
 * 所有的Context存取，都应该走这个服务类
 */
public class AmsContextHolder {

    /**
     * 获取当前平台的系统ID
     * @return
     */
    public static String getSysId(){
        return SysInfoUtils.getSysId();
    }

    /**
     * 获取当前平台的名称
     * @return
     */
    public static String getSysName(){
        return SysInfoUtils.getSysName();
    }

    /**
     * 返回平台当前的业务日期
     * 相比较于getSysInfo().getBusiDate()，这里使用的是智能缓存
     * @return
     */
    public static String getBusiDate(){
        return SysInfoUtils.getBusiDate();
    }

    /**
     * 系统渠道ID
     */
    public static String getChannelId(){
        return SysInfoUtils.getChannelId();
    }

    public static ApplicationContext getAppContext(){
        return AppContext.getContext();
    }

    public static SysContext getSysContext(){
        return SysContext.getInstance();
    }

    public static UserContext getUserContext(){
        return UserContext.getInstance();
    }

    public static TradeContext getTradeContext(){
        return TradeContext.getInstance();
    }

    public static ComponentContext getComponentContext(){
        return ComponentContext.getInstance();
    }


}
