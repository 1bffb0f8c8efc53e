package com.bellebex.kwitki.tools;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops what no name, shop, tag, search text or password holds as text: control and format characters and
 * emoji (symbols such as dingbats, and characters outside the basic plane). Letters, digits, spaces,
 * punctuation and the other symbols (# ! @ $ ...) stay as typed. E-mail fields do not use it.
 */
public class TextInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		StringBuilder filtered = new StringBuilder(end - start);
		boolean changed = false;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			int type = Character.getType(c);
			if (type != Character.CONTROL && type != Character.FORMAT && type != Character.SURROGATE
					&& type != Character.OTHER_SYMBOL) {
				filtered.append(c);
			} else {
				changed = true;
			}
		}
		// null keeps the input as typed
		return changed ? filtered : null;
	}
}
