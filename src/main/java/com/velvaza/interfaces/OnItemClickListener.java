/*
 * Single callback that receives one int position from its caller.
 */
package com.velvaza.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);
}
