package cn.selrevan.ams.assembler;

import cn.selrevan.ams.util.AmsBeanUtils;

import org.springframework.beans.BeanUtils;
import org.springframework.core.GenericTypeResolver;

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
        // Each default method follows one pattern: a new object of the output type, then
        // AmsBeanUtils.copyProperties with that object first and the input second.
        DTO clientObject=newTarget(0,entityObject);
        AmsBeanUtils.copyProperties(clientObject,entityObject);
        return clientObject;
    }

    /**
     * VO替换为DTO
     * @param viewObject
     */
    default DTO voToDto(VO viewObject){
        DTO clientObject=newTarget(0,viewObject);
        AmsBeanUtils.copyProperties(clientObject,viewObject);
        return clientObject;
    }
    /**
     * DTO替换为Entity
     * @param clientObject
     */
    default ENTITY dtoToEntity(DTO clientObject){
        ENTITY entityObject=newTarget(1,clientObject);
        AmsBeanUtils.copyProperties(entityObject,clientObject);
        return entityObject;
    }
    /**
     * VO替换为Entity
     * @param viewObject
     */
    default ENTITY voToEntity(VO viewObject){
        ENTITY entityObject=newTarget(1,viewObject);
        AmsBeanUtils.copyProperties(entityObject,viewObject);
        return entityObject;
    }
    /**
     * Entity替换为Vo
     * @param entityObject
     */
    default VO entityToVo(ENTITY entityObject){
        VO dataObject=newTarget(2,entityObject);
        AmsBeanUtils.copyProperties(dataObject,entityObject);
        return dataObject;
    }

    /**
     * Entity替换为Bo
     * @param entityObject
     */
    default BO entityToBo(ENTITY entityObject){
        BO dataObject=newTarget(3,entityObject);
        AmsBeanUtils.copyProperties(dataObject,entityObject);
        return dataObject;
    }

    /**
     * 新建目标对象: 取实现类绑定的类型参数, 绑定为Object时取源对象的类
     * @param index 类型参数位置: 0 DTO, 1 ENTITY, 2 VO, 3 BO
     * @param source 源对象
     */
    @SuppressWarnings("unchecked")
    private <T> T newTarget(int index,Object source){
        Class<?>[] types=GenericTypeResolver.resolveTypeArguments(getClass(),Convertor.class);
        Class<?> type=(null==types||Object.class==types[index])?source.getClass():types[index];
        return (T) BeanUtils.instantiateClass(type);
    }
}
