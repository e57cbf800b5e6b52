/*
 * Turns text into Base64 by first encoding it as UTF-8 bytes; the private constructor stops
 * instances being made.
 */
package cn.selrevan.ams.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 编码加密工具
 */
public class AmsCryptUtils {

    private AmsCryptUtils() {
    }

    /**
     * Base64编码(UTF-8)
     *
     * @param text 原文
     * @return Base64编码串
     */
    public static String encoderForBase64(String text) {
        // A null text throws NullPointerException at getBytes.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
