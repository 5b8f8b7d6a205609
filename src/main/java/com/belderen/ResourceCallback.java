/*
 * Single-method callback reporting success plus an untyped result object.
 */
package com.belderen;

public interface ResourceCallback {

	void callback(boolean success, Object object);

}
