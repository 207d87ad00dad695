/*
 * Callback passing a message code, two untyped objects and an int.
 */
package cn.galvorix.interfaces;

public interface ICustomPairListener {
    void onCustomListener(int what, Object o, Object ob, int arg1);
}
