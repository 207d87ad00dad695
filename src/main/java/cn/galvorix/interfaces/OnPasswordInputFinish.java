/*
 * Declares a single-method callback interface; implementers receive one notification carrying no
 * arguments.
 */
package cn.galvorix.interfaces;

public interface OnPasswordInputFinish {

	/**
	 * Interface methods are implicitly public and abstract.
	 */
	abstract void inputFinish();
}
