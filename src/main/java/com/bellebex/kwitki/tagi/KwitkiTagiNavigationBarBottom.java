/*
 * A RelativeLayout that inflates the bottom bar layout into itself and keeps references to its
 * left and right buttons. Both constructors call setup, which attaches the inflated children to
 * this view and then looks the buttons up, so package code can reach them through the getters.
 */
package com.bellebex.kwitki.tagi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bellebex.kwitki.R;

public class KwitkiTagiNavigationBarBottom extends RelativeLayout {

	private Button buttonleft = null;
	private Button buttonright = null;

	public KwitkiTagiNavigationBarBottom(Context context) {
		super(context);
		setup(context);
	}

	public KwitkiTagiNavigationBarBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public void setup(Context context) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If the inflater service is unavailable, nothing is inflated and both buttons stay null,
		// so callers of the getters must allow for null.
		if (li != null) {
			li.inflate(R.layout.kwitki_tagi_bottom_bar, this, true);

			setButtonleft((Button) findViewById(R.id.buttonleft));
			setButtonright((Button) findViewById(R.id.buttonright));
		}
	}

	Button getButtonleft() {
		return buttonleft;
	}

	void setButtonleft(Button buttonleft) {
		this.buttonleft = buttonleft;
	}

	Button getButtonright() {
		return buttonright;
	}

	void setButtonright(Button buttonright) {
		this.buttonright = buttonright;
	}
}
