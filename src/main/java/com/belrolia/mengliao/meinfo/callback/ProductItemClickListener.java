/*
 * Callback for a tap on a product item, given the chosen Product.
 */
package com.belrolia.mengliao.meinfo.callback;

import com.belrolia.mengliao.meinfo.model.Product;

public interface ProductItemClickListener {
    void onProductItemClick(Product product);
}
