/*
 * Holds the sys_info row in one volatile static field that setSysInfo replaces and every getter
 * reads through getSysInfo. When nothing is cached yet and the Spring context exists, the first
 * read loads the row through SysInfoDAO. Until a row is present, getSysId falls back to
 * SysBaseDefine.SYS_ID and the other getters return null.
 */
package cn.selrevan.ams.util;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.dao.SysInfoDAO;
import cn.selrevan.ams.repository.entity.SysInfo;

/**
 * 系统信息(sys_info)缓存
 * <p>
 * 缓存由 SysInfoDAO.updateCacheSysInfo 定时刷新; 首次读取时若尚未缓存, 从数据库读取一次。
 */
public final class SysInfoUtils {

    /**
     * volatile so that a row set by one thread is seen by readers on other threads.
     */
    private static volatile SysInfo sysInfo;

    private SysInfoUtils() {
    }

    /**
     * 刷新缓存的系统信息
     *
     * @param info 系统信息
     */
    public static void setSysInfo(SysInfo info) {
        sysInfo = info;
    }

    /**
     * 系统编号, 尚无系统信息时取 SysBaseDefine.SYS_ID
     */
    public static String getSysId() {
        SysInfo info = getSysInfo();
        return info == null ? SysBaseDefine.SYS_ID : info.getSysId();
    }

    /**
     * 系统名称
     */
    public static String getSysName() {
        SysInfo info = getSysInfo();
        return info == null ? null : info.getSysName();
    }

    /**
     * 交易日期
     */
    public static String getBusiDate() {
        SysInfo info = getSysInfo();
        return info == null ? null : info.getBusiDate();
    }

    /**
     * 渠道代码
     */
    public static String getChannelId() {
        SysInfo info = getSysInfo();
        return info == null ? null : info.getChannelId();
    }

    private static SysInfo getSysInfo() {
        // Without a context there is no DAO to ask, so the field stays null and callers get their
        // fallback value.
        if (sysInfo == null && AppContext.getContext() != null) {
            sysInfo = AppContext.getBean(SysInfoDAO.class).selectSysInfo();
        }
        return sysInfo;
    }
}
