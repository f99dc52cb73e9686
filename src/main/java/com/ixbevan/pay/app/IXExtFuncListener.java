/*
 * Callback contract for extension functions, whose results arrive as a variable list of strings.
 */
package com.ixbevan.pay.app;

public interface IXExtFuncListener {
	public void onExtFuncCallback(String... data);
}
