package com.bellebex.kwitki.listeners;

/**
 * Called when deleting a product finishes, with outcome and the product's id.
 */
public interface DeleteProductListener {
    void onDeleteProductFinished(boolean p_result, long productId);
}
