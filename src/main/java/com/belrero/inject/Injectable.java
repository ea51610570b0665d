package com.belrero.inject;

/**
 * A target of Injector; onPreInject runs before its fields are bound.
 */
public interface Injectable {
	void onPreInject();
}
