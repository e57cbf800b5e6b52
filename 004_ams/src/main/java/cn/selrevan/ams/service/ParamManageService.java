/*
 * Looks up system parameter values by name, or by type and name, and always restricts the DAO
 * query to the VALID status. A static accessor caches the Spring bean taken from AppContext, so
 * code outside the container reaches the same instance.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.pojo.enumvalue.ValidStatus;
import cn.selrevan.ams.repository.dao.SysParamDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统参数服务, 只读取有效状态的参数
 */
@Service
public class ParamManageService {

    @Autowired
    private SysParamDAO sysParamDAO;

    private static ParamManageService paramManageService = null;

    public static ParamManageService getInstance() {

        // The first call fetches the bean from AppContext; later calls reuse the cached reference.
        if (null == paramManageService) {
            paramManageService = AppContext.getBean(ParamManageService.class);
        }

        return paramManageService;
    }

    /**
     * 根据参数名获取有效的参数值
     *
     * @param name 参数名
     * @return 参数值, 未找到时返回空串
     */
    public String getValueByName(String name) {
        return sysParamDAO.getValueByName(name, ValidStatus.VALID);
    }

    /**
     * 根据参数类型和参数名获取有效的参数值
     *
     * @param type 参数类型
     * @param name 参数名
     * @return 参数值, 未找到时返回空串
     */
    public String getValueByTypeAndName(String type, String name) {
        return sysParamDAO.getValueByTypeAndName(type, name, ValidStatus.VALID);
    }
}
