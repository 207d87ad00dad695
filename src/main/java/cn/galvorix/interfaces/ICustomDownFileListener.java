/*
 * Callback passing a message code, a byte array and two ints.
 */
package cn.galvorix.interfaces;

public interface ICustomDownFileListener {
	void onCustomListener(int what, byte[] bytes, int start, int available);
}
