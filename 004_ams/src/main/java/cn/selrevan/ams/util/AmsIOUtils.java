/*
 * Closes several resources in argument order and ignores nulls and close failures.
 */
package cn.selrevan.ams.util;

/**
 * IO工具
 */
public final class AmsIOUtils {

    private AmsIOUtils() {
    }

    /**
     * 依次静默关闭资源, 忽略null和关闭异常
     *
     * @param closeables 资源列表, 如ResultSet、Statement、流
     */
    public static void close(AutoCloseable... closeables) {
        // Pass dependents first; for example, a ResultSet before its Statement.
        for (AutoCloseable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception e) {
                // 静默关闭
            }
        }
    }
}
