/*
 * Callback given a clicked item's position as an int index.
 */
package com.lorbevo.interfaces;

public interface ListItemClickLitener {
    void onItemClick(int position);
}
