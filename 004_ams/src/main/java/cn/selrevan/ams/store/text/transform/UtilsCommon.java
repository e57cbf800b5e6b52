package cn.selrevan.ams.store.text.transform;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 文本导入导出公用常量和方法
 */
public final class UtilsCommon {

    /** 检查码: 成功 */
    public static final int CHECK_RETURN_CODE_SUCCESS = 0;

    /** 检查码: 失败 */
    public static final int CHECK_RETURN_CODE_FAIL = 1;

    private UtilsCommon() {
    }

    /**
     * 是否为null或空串
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * 以指定字符集写文件, 覆盖原有内容
     *
     * @param file    文件
     * @param data    内容
     * @param charset 字符集名
     */
    public static void writeStringToFile(File file, String data, String charset) throws IOException {
        FileUtils.writeStringToFile(file, data, charset);
    }
}
