/*
 * Carries a package name and a logback level, keeping the level only as its name string. getLevel
 * parses that string again on each call.
 */
package cn.selrevan.ams.pojo.bo;

import ch.qos.logback.classic.Level;

import java.io.Serializable;

/**
 * 动态日志级别对象
 */
public class LogLevelInfo implements Serializable {
    private String packageName;
    private String levelName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 获取具体的日志级别对象
     * @return Level
     */
    public Level getLevel() {
        // Logback's valueOf falls back to DEBUG for an unrecognised or null name, so "VERBOSE"
        // yields DEBUG.
        return Level.valueOf(levelName);
    }
    public void setLevel(Level level) {
        // For example, Level.WARN stores "WARN". A null level throws NullPointerException here.
        this.levelName = level.levelStr;
    }

    /**
     * 获取日志级别名称
     * @return 日志级别名称字符串
     */
    public String getLevelName() {
        return levelName;
    }
    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

}
