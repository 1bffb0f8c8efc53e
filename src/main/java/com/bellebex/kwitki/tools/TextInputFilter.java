package com.bellebex.kwitki.tools;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps typed names to plain text: letters, digits, spaces and the punctuation names and shop names
 * use (- . , & '). Other characters (symbols, emoji) are dropped. E-mail fields do not use it.
 */
public class TextInputFilter implements InputFilter {

	private static final String ALLOWED_PUNCTUATION = "-.,&'";

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		StringBuilder filtered = new StringBuilder(end - start);
		boolean changed = false;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (Character.isLetterOrDigit(c) || Character.isSpaceChar(c)
					|| ALLOWED_PUNCTUATION.indexOf(c) >= 0) {
				filtered.append(c);
			} else {
				changed = true;
			}
		}
		// null keeps the input as typed
		return changed ? filtered : null;
	}
}
