/*
 * Subtype of DataBase that TableToText accepts as its row checker.
 */
package cn.selrevan.ams.store.text.transform;

public interface ExpDataBase extends DataBase {
	
}
