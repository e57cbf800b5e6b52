package cn.selrevan.ams.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 文件工具
 */
public final class AmsFileUtils {

    private AmsFileUtils() {
    }

    /**
     * 读取文件全部内容
     *
     * @param file 文件
     * @return 文件内容
     * @throws IOException 读取失败
     */
    public static byte[] copyToByteArray(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
