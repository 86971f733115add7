/*
 * Same shape as ListItemClickLitener, but its method is named OnItemClick.
 */
package com.lorbevo.interfaces;

public interface OnItemClickLitener {
    void OnItemClick(int position);
}
