package cn.selrevan.ams.store.filemonitor;

/**
 * 文件处理接口
 */
public interface Monitor {

    /**
     * 操作文件接口
     * @param path 路径
     */
    public void operate(String path);
}
