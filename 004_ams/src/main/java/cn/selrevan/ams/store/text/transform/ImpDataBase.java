package cn.selrevan.ams.store.text.transform;

import java.util.Hashtable;

/**
 * Does not extend DataBase. Here doDataProcess returns result counts instead of void.
 */
public interface ImpDataBase {
	
	/**
	 * 
	 * @desc : 文件数据检查接口
	 * @param: staticData 文件结构数据
	 * @return: int 检查码
	 */
	int dataCheckAndConvert(Hashtable<String, String> staticData);
	
	/**
	 * 
	 * @desc : 获取结构文件后，开始处理
	 * @param args
	 * @return int[] 数据处理结果
	 * @throws Exception
	 */
	int[] doDataProcess(Object... args) throws Exception;
	
}
