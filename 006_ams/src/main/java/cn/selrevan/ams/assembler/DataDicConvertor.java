/*
 * Converts data dictionary configuration objects into dictionary entities. A static Orika class
 * map between CommDataDic and DataDicConfig is registered once when the class loads, while
 * dtoToEntity builds the entity by setting each field itself.
 */
package cn.selrevan.ams.assembler;

import cn.selrevan.ams.pojo.bo.DataDicConfig;
import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.repository.entity.CommDataDic;

import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.impl.DefaultMapperFactory;

import org.springframework.stereotype.Component;

/**
 * 数据字典信息的dto、entity转换器
 *
 */
@Component
public class DataDicConvertor {

    /**
     * Static, so every instance shares the one factory and its registered class map.
     */
    private static MapperFactory mapperFactory = new DefaultMapperFactory.Builder().build();

    static {
        // 使用DataDicConfig与CommDataDic实体相互转换
        mapperFactory.classMap(CommDataDic.class, DataDicConfig.class)
                .byDefault()
                .register();
    }


    /**
     * 将JSON数据结构的数据字典信息转换为内部实现的实体
     * @param clientObject
     * @return
     */
    public CommDataDic dtoToEntity(DataDicConfig clientObject) {
        // Only data number, name, type and type name are copied; any other entity field stays at
        // its default.
        CommDataDic entityObject = new CommDataDic();

        entityObject.setDataNo(clientObject.getDataNo());
        entityObject.setDataName(clientObject.getDataName());
        entityObject.setDataType(clientObject.getDataType());
        entityObject.setDataTypeName(clientObject.getDataTypeName());
        // Every converted entry is marked with the local dictionary attribute constant, whatever
        // the source object held.
        entityObject.setDataAttr(SysBaseDefine.DATADIC_TYPE_LOCAL_01);

        return entityObject;
    }
}
