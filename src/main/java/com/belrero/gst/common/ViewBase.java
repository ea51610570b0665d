/*
 * Declares two no-argument callbacks, onLoad and onReLoad, that every implementing view must
 * supply.
 */
package com.belrero.gst.common;

public interface ViewBase {
	public abstract void onLoad();
	public abstract void onReLoad();
}
