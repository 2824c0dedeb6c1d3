package com.framework.log;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows typed letters in upper case (card numbers, coupon codes); the text itself is unchanged.
 */
public class InputTransformation extends ReplacementTransformationMethod {
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
