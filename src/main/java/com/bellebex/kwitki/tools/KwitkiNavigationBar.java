/*
 * Inflates a top bar layout into this RelativeLayout and caches its left button, right button and
 * image so callers can show, hide and restyle them. Both constructors run setup, so the cached
 * views are set once construction returns, unless no inflater service is found, in which case they
 * stay null.
 */
package com.bellebex.kwitki.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellebex.kwitki.R;

public class KwitkiNavigationBar extends RelativeLayout {
	
	private Button buttonLeft;
	private Button buttonRight;
	private ImageView image;
	
	public KwitkiNavigationBar(Context context) {
		super(context);
		this.setup(context);
	}
	public KwitkiNavigationBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setup(context);
	}

	public void setup(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null != inflater)
		{
			// Passing this with attachToRoot true adds the inflated children directly to this bar,
			// which is why the findViewById calls on this find them.
			inflater.inflate(R.layout.kwitki_navigationbar, this, true);
			setButtonLeft((Button)findViewById(R.id.navigationBarLeftButton));
			setButtonRight((Button)findViewById(R.id.navigationBarRightButton));
			setImage((ImageView) findViewById(R.id.top_show_image));
		}
	}
	
	/**
	 * Looks the button up by id again rather than using the cached field, forces it visible and
	 * returns it to the caller.
	 */
	public Button leftbuttonAction()
	{
		Button but = ((Button)findViewById(R.id.navigationBarLeftButton));
		but.setVisibility(View.VISIBLE);
		return but;
	}
	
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
	
	public void setLeftButtonBacground(int id)
	{
		this.getButtonLeft().setBackgroundResource(id);
	}
	
	public void setRightButtonBackground(int id)
	{
		this.getButtonRight().setBackgroundResource(id);
	}
	
	/**
	 * This replaces the drawable shown by the image view through setImageResource and leaves the
	 * view's background unchanged.
	 */
	public void setImageBackground(int id)
	{
		this.getImage().setImageResource(id);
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
	public ImageView getImage() {
		return image;
	}
	public void setImage(ImageView image) {
		this.image = image;
	}	
}
