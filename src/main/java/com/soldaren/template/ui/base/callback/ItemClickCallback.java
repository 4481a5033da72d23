/*
 * Receives the adapter position of a tapped list item.
 */
package com.soldaren.template.ui.base.callback;

public interface ItemClickCallback {

    void onItemClick(int position);
}
