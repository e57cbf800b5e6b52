package cn.selrevan.ams.store.text.transform;

import java.util.Hashtable;

/**
 * The checker gets the fields read so far, keyed by upper-case name. It may rewrite the values in
 * that map.
 */
public interface DataBase {

	/**
	 * 
	* @desc    : 文件数据检查接口
	* @param   : staticData 
	* @return  : int 检查码
	 */
	int dataCheckAndConvert(Hashtable<String, String> staticData);
	
	/**
	 * 
	* @desc    : 获取结构文件后，开始处理
	* @param   : args
	 */
	void doDataProcess(Object... args) throws Exception;
	
}
