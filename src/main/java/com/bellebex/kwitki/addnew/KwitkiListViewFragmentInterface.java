/*
 * Callbacks for a chosen filter and for presses on two right-side buttons.
 */
package com.bellebex.kwitki.addnew;

public interface KwitkiListViewFragmentInterface {
	
	public void setFilterValues(int category, long valueId,String filterName,int filterID);
	public void onNavigationbarRightButtonClick();
	public void onRightBottomButtonClick();
}
