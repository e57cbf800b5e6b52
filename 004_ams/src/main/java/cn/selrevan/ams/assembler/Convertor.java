package cn.selrevan.ams.assembler;

import cn.selrevan.ams.util.AmsBeanUtils;

/**
 * @param <DTO> 前端输入
 * @param <ENTITY> 实体对象
 * @param <VO> 前端输入对象
 * @param <BO> 后端输出对象
 */
public interface Convertor<DTO,ENTITY,VO,BO> {
    /**
     * 实体类转DTO
     * @param entityObject
     */
    default DTO entityToDto(ENTITY entityObject){
        // Each default method follows one pattern: a local of the output type, then
        // AmsBeanUtils.copyProperties with that local first and the input second.
        DTO clientObject=null;
        AmsBeanUtils.copyProperties(clientObject,entityObject);
        return clientObject;
    }

    /**
     * VO替换为DTO
     * @param viewObject
     */
    default DTO voToDto(VO viewObject){
        DTO clientObject=null;
        AmsBeanUtils.copyProperties(clientObject,viewObject);
        return clientObject;
    }
    /**
     * DTO替换为Entity
     * @param clientObject
     */
    default ENTITY dtoToEntity(DTO clientObject){
        ENTITY entityObject=null;
        AmsBeanUtils.copyProperties(entityObject,clientObject);
        return entityObject;
    }
    /**
     * VO替换为Entity
     * @param viewObject
     */
    default ENTITY voToEntity(VO viewObject){
        ENTITY entityObject=null;
        AmsBeanUtils.copyProperties(entityObject,viewObject);
        return entityObject;
    }
    /**
     * Entity替换为Vo
     * @param entityObject
     */
    default VO entityToVo(ENTITY entityObject){
        VO dataObject=null;
        AmsBeanUtils.copyProperties(dataObject,entityObject);
        return dataObject;
    }

    /**
     * Entity替换为Bo
     * @param entityObject
     */
    default BO entityToBo(ENTITY entityObject){
        BO dataObject=null;
        AmsBeanUtils.copyProperties(dataObject,entityObject);
        return dataObject;
    }
}
