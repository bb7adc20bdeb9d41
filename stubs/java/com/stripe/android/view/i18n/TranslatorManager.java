package com.stripe.android.view.i18n;

/**
 * Stand-in for Stripe's TranslatorManager: the default translator shows the server's message.
 */
public enum TranslatorManager {
    INSTANCE;

    private ErrorMessageTranslator translator;

    public ErrorMessageTranslator getErrorMessageTranslator() {
        return translator != null ? translator : (httpCode, errorMessage, stripeError) ->
                errorMessage != null ? errorMessage : "Error " + httpCode;
    }

    public void setErrorMessageTranslator(ErrorMessageTranslator translator) {
        this.translator = translator;
    }
}
