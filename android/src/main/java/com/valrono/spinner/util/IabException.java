/*
 * Checked exception that carries an IabResult. Its message comes from that result, an optional
 * cause can be attached, and getResult hands the result back to callers.
 */
package com.valrono.spinner.util;

public class IabException extends Exception {
    IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }

    /**
     * Builds the IabResult from a response code and message.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return result; }
}
