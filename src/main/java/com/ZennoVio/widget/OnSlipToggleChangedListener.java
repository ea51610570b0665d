package com.ZennoVio.widget;

/**
 * Receives the toggle's tag and its new on/off state when a slide ends.
 */
public interface OnSlipToggleChangedListener 
{
	/** 
     * <p>在这里实现滑动结束时的处理</p> 
     * @param tag 在哪个滑动块上change了 
     * @param checkState 是否打开 
     */  
    public abstract void OnChanged(String tag, boolean checkState);
}
