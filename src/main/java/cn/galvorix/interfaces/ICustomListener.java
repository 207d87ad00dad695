/*
 * Callback passing a message code, an untyped object and an int.
 */
package cn.galvorix.interfaces;

public interface ICustomListener {
	void onCustomListener(int what, Object o, int arg1);
}
