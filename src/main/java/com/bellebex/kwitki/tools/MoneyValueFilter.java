package com.bellebex.kwitki.tools;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Key listener for money amounts: unsigned digits with at most one decimal point and at most
 * `digits` places after it (2 by default).
 */
public class MoneyValueFilter extends DigitsKeyListener {
    private int digits = 2;

    /***
     * Constructor object class
     */
    public MoneyValueFilter() {
        // false: no sign allowed; true: decimal point allowed.
        super(false, true);
    }

    /**
     * Limiting the number of decimal places after the separator
     * 
     * @param digits number of decimal places
     */
    public void setDigits(int digits) {
        this.digits = digits;
    }

    /***
     * Rewrite the function to filter the keypad and limit the number according to the number of decimal places accepted
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        // A non-null result is the parent's replacement for the input, so the checks below run on
        // that instead.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
        // If modified source data - check the correctness of the data
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;
        // If deleting characters, then return the source
        if (len == 0) {
            return source;
        }

        int dlen = dest.length();

        // Search for a character separator in an already inputted value
        for (int i = 0; i < dstart; i++) {
            // Example: dest "12.3" with the cursor at the end, typing "4" gives 4 - 3 + 1 = 2
            // places, accepted; one more digit gives 3 > 2, rejected.
            if (dest.charAt(i) == '.') {
                // Decimal separator found before the cursor so sign number
                // input number of decimal places
                return (dlen - (i + 1) + len > digits) ? ""
                        : new SpannableStringBuilder(source, start, end);
            }
        }
        // Searching the inserted value for a fraction separator
        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                // Fractional separator exceeds the permissible number of
                // decimal places
                if ((dlen - dend) + (end - (i + 1)) > digits)
                    return ""; // then do not insert the values

                break; // stop the search
            }
        }
        // Construct the result string
        return new SpannableStringBuilder(source, start, end);
    }

}
