/*
 * Chooses whether a login is kept in a local server session or by token.
 */
package cn.selrevan.ams.support.security.bo;

public enum  SessionModel {
    SESSION, // 本地会话
    TOKEN    // Token
}
