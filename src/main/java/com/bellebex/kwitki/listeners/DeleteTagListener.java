/*
 * Callback receiving a boolean result and tag name after tag deletion.
 */
package com.bellebex.kwitki.listeners;

public interface DeleteTagListener {
    void onDeleteTagFinished(boolean p_result, String p_tagName);
}
