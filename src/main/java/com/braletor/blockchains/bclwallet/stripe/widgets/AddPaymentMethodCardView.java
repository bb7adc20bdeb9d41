/*
 * Builds a four-field card form in code and turns its input into Stripe card parameters. The
 * private constructor stacks the fields in a vertical LinearLayout inside this FrameLayout, and
 * create is the only way to get an instance. getCreateParams reads the fields on every call, so it
 * reflects what the user has typed at that moment.
 */
package com.braletor.blockchains.bclwallet.stripe.widgets;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braletor.blockchains.bclwallet.R;
import com.stripe.android.model.PaymentMethodCreateParams;

/**
 * The card form: number, expiry month and year, CVC (ids card_number, card_exp_month,
 * card_exp_year, card_cvc). Its parameters are null until every field is filled.
 */
public class AddPaymentMethodCardView extends AddPaymentMethodView {

    private final EditText number;
    private final EditText expMonth;
    private final EditText expYear;
    private final EditText cvc;

    private AddPaymentMethodCardView(Context context) {
        super(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        number = field(form, R.id.card_number, "Card number");
        expMonth = field(form, R.id.card_exp_month, "MM");
        expYear = field(form, R.id.card_exp_year, "YYYY");
        cvc = field(form, R.id.card_cvc, "CVC");
        addView(form);
    }

    public static AddPaymentMethodView create(Context context, boolean shouldShowPostalCodeField) {
        return new AddPaymentMethodCardView(context);
    }

    private EditText field(LinearLayout form, int id, String hint) {
        EditText edit = new EditText(getContext());
        // An id lets the EditText save and restore its text when the view hierarchy is recreated.
        edit.setId(id);
        edit.setHint(hint);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        form.addView(edit);
        return edit;
    }

    @Override
    public PaymentMethodCreateParams getCreateParams() {
        // Spaces are stripped, so "4242 4242 4242 4242" is sent as "4242424242424242".
        String num = number.getText().toString().replace(" ", "");
        String month = expMonth.getText().toString();
        String year = expYear.getText().toString();
        String code = cvc.getText().toString();
        if (TextUtils.isEmpty(num) || TextUtils.isEmpty(month) || TextUtils.isEmpty(year) || TextUtils.isEmpty(code)) {
            return null;
        }
        int y = Integer.parseInt(year);
        // A two-digit year is taken as 2000 plus its value: "27" becomes 2027, while "2027" is
        // kept as it is.
        return PaymentMethodCreateParams.create(new PaymentMethodCreateParams.Card(num, Integer.parseInt(month),
                y < 100 ? 2000 + y : y, code));
    }
}
