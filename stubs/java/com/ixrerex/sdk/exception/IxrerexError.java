package com.ixrerex.sdk.exception;

import android.content.Context;

import java.util.Locale;

/** Stand-in for the identity-verification vendor SDK's IxrerexError (not obtainable): an error case, the step it happened in and the server's status. */
public class IxrerexError extends Exception {

    private final IxrerexErrorCase errorCase;
    private final int action;
    private final int code;

    public IxrerexError(IxrerexErrorCase errorCase) {
        this(errorCase, 0, 0);
    }

    public IxrerexError(IxrerexErrorCase errorCase, int action, int code) {
        super(errorCase.toString());
        this.errorCase = errorCase;
        this.action = action;
        this.code = code;
    }

    /** The case's code, then the step and the status, e.g. 1 and 401 give "10401". */
    public String getErrorCode() {
        return String.format(Locale.ENGLISH, "%s%d%04d", errorCase.code(), action, code);
    }

    public String getLocalizedError(Context context) {
        return context.getString(errorCase.message());
    }

    public boolean isRetryable() {
        return errorCase.retry();
    }
}
