package com.belrero.gst.common;

/**
 * 基础委托事件
 */
public interface BaseEvent
{
	/**
	 * 执行事件
	 */
	void excute();
}
