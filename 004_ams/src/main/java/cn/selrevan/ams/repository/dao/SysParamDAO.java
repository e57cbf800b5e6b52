/*
 * Reads system parameter rows through SysParamMapper, building a fresh SysParamExample on each
 * call with equality criteria on name and, where given, type and status. The value lookups turn a
 * missing row into an empty string, so a missing parameter never comes back as null.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.repository.dao.base.BaseMyBatisDAO;
import cn.selrevan.ams.repository.dao.mapper.SysParamMapper;
import cn.selrevan.ams.repository.entity.SysParam;
import cn.selrevan.ams.repository.entity.SysParamExample;
import cn.selrevan.ams.repository.entity.SysParamExample.Criteria;
import cn.selrevan.ams.support.codevalue.EnumCode;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class SysParamDAO extends BaseMyBatisDAO<SysParam, SysParamExample, Integer> {

    @Autowired
    private SysParamMapper mapper;

    /**
     * Sets the entity class field inherited from BaseMyBatisDAO to SysParam.
     */
    public SysParamDAO() {
        this.entityClass = SysParam.class;
    }

    @Override
    public SysParamMapper getMapper() {
        return this.mapper;
    }

    public List<SysParam> selectAll() {
        // An example with no criteria adds no condition, so every row in the table is returned.
        SysParamExample example = new SysParamExample();
        return this.mapper.selectByExample(example);
    }

    /**
     * 根据参数名获取一条记录
     */
    public SysParam getSysParamByName(String name) {
        SysParamExample example = new SysParamExample();
        Criteria c = example.createCriteria();
        c.andNameEqualTo(name);
        // Only the name is matched here; status and type are ignored, unlike the value lookups
        // below.
        return selectOneByExample(example);
    }

    /**
     * 根据参数名获取一个参数值
     *
     * @param name   参数名
     * @param status 参数状态
     * @return 返回查询的值，未找到时返回空串
     */
    public String getValueByName(String name, EnumCode status) {
        SysParamExample example = new SysParamExample();
        Criteria c = example.createCriteria();
        // status must be non-null because its code is read here; the three conditions are combined
        // with AND.
        c.andNameEqualTo(name).andStatusEqualTo(status.getCode());
        SysParam sysParam = selectOneByExample(example);
        // A caller cannot tell a missing parameter from one whose stored value is the empty
        // string.
        if (sysParam == null) {
            return "";
        }
        return sysParam.getValue();
    }

    /**
     * 根据参数类型和参数名获取一个参数值
     *
     * @param type   参数类型
     * @param name   参数名
     * @param status 参数状态
     * @return 返回查询的值，未找到时返回空串
     */
    public String getValueByTypeAndName(String type, String name, EnumCode status) {
        SysParamExample example = new SysParamExample();
        Criteria c = example.createCriteria();
        c.andTypeEqualTo(type).andNameEqualTo(name).andStatusEqualTo(status.getCode());
        SysParam sysParam = selectOneByExample(example);
        if (sysParam == null) {
            return "";
        }
        return sysParam.getValue();
    }
}
