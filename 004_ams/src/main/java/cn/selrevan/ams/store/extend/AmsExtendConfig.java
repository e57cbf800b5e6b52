/*
 * Generates, at runtime with Javassist, a subclass of an entity class that adds private fields
 * with setters and getters, and keeps one ExtendConfigInfo per entity in a static map keyed by the
 * entity's class name. genExtendSubClass does not store what it builds, so a caller must register
 * the result through putExtendConfig before newExtend or getExtendConfig can find it. Both of
 * those report an application error when no entry exists. The map is a plain HashMap shared by
 * every static method here, with no locking.
 */
package cn.selrevan.ams.store.extend;

import cn.selrevan.ams.pojo.bo.Head;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsStringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import javassist.Modifier;

/**
 * 功能描述：扩展配置
 */
public class AmsExtendConfig {

    //缓存配置
    private static Map<String, ExtendConfigInfo> cacheConfig;
    private static ClassPool classPool;

    static {
        cacheConfig = new HashMap<>();
        // The class path of Head is added so that classPool.get can resolve classes reachable from
        // Head's class loader, including entity superclasses and field types.
        classPool = ClassPool.getDefault();
        // 添加类路径
        classPool.insertClassPath(new ClassClassPath(new Head().getClass()));
    }


    /**
     * Returns a new, empty ExtendConfigInfo on every call; nothing is stored in cacheConfig.
     */
    public static ExtendConfigInfo config(){
        return new ExtendConfigInfo();
    }




    //======================================以下是扩展方法===================================================

    /**
     *
     * @param ctClass
     * @param fieldInfos 扩展字段集合
     * @return
     */
    public static Class addFields(CtClass ctClass, List<ExtendFieldInfo> fieldInfos) throws Exception{
        // A name that ctClass already declares is skipped. Otherwise the field's type is resolved
        // in the pool by class name, and accessors named "set" or "get" plus
        // AmsStringUtils.toUpperFirstCode of the field name are added.
        for(ExtendFieldInfo fieldInfo : fieldInfos){
            //先检查已经存在的字段
            if(testExistingField(ctClass, fieldInfo.getFieldName()))
                continue;
            //添加字段
            CtField addField = new CtField(classPool.get(fieldInfo.getFieldClass().getName()), fieldInfo.getFieldName(), ctClass);
            addField.setModifiers(Modifier.PRIVATE);
            ctClass.addField(addField);
            //添加set、get方法
            String upperFirstCodeStr = AmsStringUtils.toUpperFirstCode(fieldInfo.getFieldName());
            ctClass.addMethod(CtNewMethod.setter("set"+ upperFirstCodeStr, addField));
            ctClass.addMethod(CtNewMethod.getter("get"+ upperFirstCodeStr, addField));
        }
        // toClass defines and loads the generated class, and its result is not kept. The class is
        // then fetched again by name through Class.forName.
        ctClass.toClass();
        return Class.forName(ctClass.getName());
    }

    // 检验已存在字段
    private static Boolean testExistingField(CtClass ctClass, String fieldName) {
        // Only fields declared on ctClass itself are compared; fields inherited from the
        // superclass are not checked.
        CtField[] ctFields = ctClass.getDeclaredFields();
        for(CtField ctField : ctFields){
            if(ctField.getFieldInfo().getName().equals(fieldName)){
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * 生成实体类的扩展子类
     * @param entityClass
     * @param fieldInfos
     * @return
     */
    public static Class genExtendSubClass(Class entityClass, List<ExtendFieldInfo> fieldInfos){
        //判断类缓存中是否已经存在，若存在了就不再生成了
        String extendClassName = entityClass.getName()+"_AmsExt";
        // This early return happens only after putExtendConfig has stored an entry for this entity
        // name, because this method never writes to cacheConfig.
        if(cacheConfig.containsKey(entityClass.getName())){
            return cacheConfig.get(entityClass.getName()).getExtendClass();
        }
        Class extendClass;
        try{
            // For an entity com.x.User the generated class is named com.x.User_AmsExt, and its
            // superclass is looked up in the pool by the entity's name.
            CtClass ctClass = classPool.makeClass(extendClassName);
            ctClass.setSuperclass(classPool.get(entityClass.getName()));
            extendClass = addFields(ctClass, fieldInfos);
        }catch (Exception e){
            ExceptionUtil.throwAppException("生成扩展子类错误", e);
            return null;
        }
        return extendClass;
    }

    /**
     * 根据扩展类new一个实例
     * @return
     */
    public static Object newExtend(Class entityClass){
        if(cacheConfig.containsKey(entityClass.getName())){
            Class clazz = cacheConfig.get(entityClass.getName()).getExtendClass();
            try{
                // Instantiates the stored extension class through its no-argument constructor; any
                // failure is passed to ExceptionUtil with the error.
                return clazz.newInstance();
            }catch (Exception e){
                ExceptionUtil.throwAppException("生成扩展子类实例错误", e);
                return null;
            }
        }else{
            ExceptionUtil.throwAppException("扩展子类不存在类信息，请先生成类信息");
            return null;
        }
    }


    /**
     * 是否存在扩展类配置信息
     * @param entityClass
     * @return
     */
    public static boolean isExistExtend(Class entityClass){
        return cacheConfig.containsKey(entityClass.getName());
    }

    /**
     * 获得类的扩展加载类配置信息
     * @param entityClass
     * @return
     */
    public static ExtendConfigInfo getExtendConfig(Class entityClass){
        if(cacheConfig.containsKey(entityClass.getName())){
            return cacheConfig.get(entityClass.getName());
        }else{
            ExceptionUtil.throwAppException("扩展子类不存在类信息, 无法获取，请先生成类信息");
            return null;
        }
    }

    /**
     * 存放扩展的类配置文件
     * @param entityClass
     * @param extendConfigInfo
     */
    public static void putExtendConfig(Class entityClass, ExtendConfigInfo extendConfigInfo){
        // Keyed by class name, so a second call for the same entity replaces the earlier entry.
        cacheConfig.put(entityClass.getName(), extendConfigInfo);
    }
}
