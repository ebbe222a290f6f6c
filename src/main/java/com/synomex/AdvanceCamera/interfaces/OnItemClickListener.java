/*
 * Click callbacks that report a position, one for the item and one for its image.
 */
package com.synomex.AdvanceCamera.interfaces;

public interface OnItemClickListener {
    void onItemClick(int pos);

    void  onImageClick(int pos);
}
