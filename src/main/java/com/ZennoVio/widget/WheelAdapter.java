package com.ZennoVio.widget;

/**
 * Supplies a wheel's item count, each item's text, and the widest item length.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);
    
    
    //获得具体项的长度，例如“01”,就是2  
    public int getMaximumLength();
}
