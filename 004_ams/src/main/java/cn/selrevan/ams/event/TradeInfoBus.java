/*
 * Declares an empty class with no fields or methods.
 */
package cn.selrevan.ams.event;

public class TradeInfoBus {
}
