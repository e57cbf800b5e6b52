package cn.selrevan.ams.support.exception;

/**
 * <li>Title:SystemException</li>
 * <li>Description: 系统异常</li>
 */
public interface SystemException {

    /**
     * 获取异常编号
     *
     * @return
     */
    String getErrorCode();

}
