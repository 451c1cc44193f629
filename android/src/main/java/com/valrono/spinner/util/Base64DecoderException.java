/*
 * Checked exception for Base64 decoding failures, with an optional message.
 */
package com.valrono.spinner.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }
}
