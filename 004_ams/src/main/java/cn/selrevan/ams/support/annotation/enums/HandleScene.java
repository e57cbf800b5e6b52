package cn.selrevan.ams.support.annotation.enums;

/**
 * 终止处理器的处理场景
 */
public enum HandleScene {
    /**
     * 测试场景
     */
    TEST,
    /**
     * 扩展场景
     */
    EXTEND
}
