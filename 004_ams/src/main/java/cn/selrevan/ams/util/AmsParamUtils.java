/*
 * Reads the export row limit from the system parameter service, falling back to 5000 when the
 * parameter is not set.
 */
package cn.selrevan.ams.util;

import cn.selrevan.ams.service.ParamManageService;

/**
 * 系统参数(sys_param)工具
 */
public final class AmsParamUtils {

    /** 导出最大条数参数名 */
    private static final String PARAM_MAX_EXPORT = "ams.core.max-export";

    /** 导出最大条数默认值 */
    private static final int DEFAULT_MAX_EXPORT = 5000;

    private AmsParamUtils() {
    }

    /**
     * 导出最大条数, 取参数 ams.core.max-export, 未配置时为5000
     */
    public static int getMaxExport() {
        String value = ParamManageService.getInstance().getValueByName(PARAM_MAX_EXPORT);
        // Null or "" gives 5000; " 300 " gives 300 after trim; a non-numeric value throws
        // NumberFormatException.
        return AmsUtils.isNull(value) ? DEFAULT_MAX_EXPORT : Integer.parseInt(value.trim());
    }
}
