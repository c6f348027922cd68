/*
 * Grid tap callback carrying the adapter position of the tapped cell.
 */
package com.renvafen.images.selector;

public interface OnItemClickListener {
    void onItemClick(int position);
}
