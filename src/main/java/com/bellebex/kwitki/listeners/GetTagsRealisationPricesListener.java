/*
 * Callback receiving a boolean result once fetching tag realisation prices finishes.
 */
package com.bellebex.kwitki.listeners;

public interface GetTagsRealisationPricesListener {
    void onGetTagsRealisationPricesFinished(boolean p_result);
}
