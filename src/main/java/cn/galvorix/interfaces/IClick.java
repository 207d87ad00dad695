/*
 * Callback that receives a string key and an untyped value on click.
 */
package cn.galvorix.interfaces;

public interface IClick {
	void onClick(String key, Object value);
}
