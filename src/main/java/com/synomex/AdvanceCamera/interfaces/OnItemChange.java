/*
 * Callback pair: one passes an item name, the other carries no data.
 */
package com.synomex.AdvanceCamera.interfaces;

public interface OnItemChange {

    void onItemChange(String item);
    void onremoveItem();
}
