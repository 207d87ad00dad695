package cn.galvorix.interfaces;

/**
 * Like ICustomListener, but with a second untyped Object argument.
 */
public interface ICustom2Listener {
    void onCustomListener(int what, Object o, Object ob, int arg1);
}
