/*
 * Inflates a bottom bar layout with left, right and center buttons into this RelativeLayout and
 * caches them for visibility and background changes. Both constructors call setup, so the buttons
 * are cached after construction when an inflater service is available; otherwise they stay null.
 */
package com.bellebex.kwitki.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bellebex.kwitki.R;

public class KwitkiNavigationBarBottom extends RelativeLayout {
	
	private Button buttonLeft;
	private Button buttonRight;
	private Button buttonCenter;

	
	public KwitkiNavigationBarBottom(Context context) {
		super(context);
		this.setup(context);
	}
	public KwitkiNavigationBarBottom(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setup(context);
	}

	public void setup(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null != inflater)
		{
			// The left and right buttons use the same ids as the top bar, but findViewById on this
			// searches only this view's own children, so the two bars do not pick up each other's
			// buttons.
			inflater.inflate(R.layout.kwitki_nawigation_bottom_bar, this, true);
			setButtonLeft((Button)findViewById(R.id.navigationBarLeftButton));
			setButtonRight((Button)findViewById(R.id.navigationBarRightButton));
			setButtonCenter((Button)findViewById(R.id.buttonAddKwitek));
		}
	}
	
	public Button leftbuttonAction()
	{
		Button but = ((Button)findViewById(R.id.navigationBarLeftButton));
		but.setVisibility(View.VISIBLE);
		return but;
	}
	
	/**
	 * Like leftbuttonAction, finds the button by id, makes it visible and returns it; the center
	 * button has no such method.
	 */
	public Button rightButtonAction()
	{
		Button but = ((Button)findViewById(R.id.navigationBarRightButton));
		but.setVisibility(View.VISIBLE);
		return but;
	}
	public void setleftButtonVisibility(int state)
	{
		this.getButtonLeft().setVisibility(state);
	}
	public void setrightButtonVisibility(int state)
	{
		this.getButtonRight().setVisibility(state);
	}

	/**
	 * state takes a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setcenterButtonVisibility(int state)
	{
		this.getButtonCenter().setVisibility(state);
	}
	public void setLeftButtonBackground(int id)
	{
		this.getButtonLeft().setBackgroundResource(id);
	}
	
	public void setRightButtonBackground(int id)
	{
		this.getButtonRight().setBackgroundResource(id);
	}
	
	public void setCenterButtonBackground(int id)
	{
		this.getButtonCenter().setBackgroundResource(id);
	}
	public Button getButtonLeft()
	{
		return buttonLeft;
	}
	void setButtonLeft(Button buttonLeft) {
		this.buttonLeft = buttonLeft;
	}
	public Button getButtonRight() {
		return buttonRight;
	}
	void setButtonRight(Button buttonRight) {
		this.buttonRight = buttonRight;
	}
	public Button getButtonCenter() {
		return buttonCenter;
	}
	/**
	 * Unlike the left and right setters, which are package-private, this setter is public.
	 */
	public void setButtonCenter(Button buttonCenter) {
		this.buttonCenter = buttonCenter;
	}	
}
