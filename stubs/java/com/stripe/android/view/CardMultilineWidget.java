package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;

/**
 * Stand-in for Stripe's CardMultilineWidget: fields for the card number, the expiry date
 * (MM/YY) and the CVC, with Stripe's id names et_card_number, et_expiry, et_cvc.
 * {@link #getCard()} gives the card when all three are valid (number by length and Luhn, an
 * expiry month not in the past, a 3 or 4 digit CVC), else marks the first wrong field and gives
 * null.
 */
public class CardMultilineWidget extends LinearLayout {

    private final EditText numberV;
    private final EditText expiryV;
    private final EditText cvcV;

    public CardMultilineWidget(Context context) {
        this(context, null);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberV = field(context, "Card number", InputType.TYPE_CLASS_NUMBER, "et_card_number");
        expiryV = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, "et_expiry");
        cvcV = field(context, "CVC", InputType.TYPE_CLASS_NUMBER, "et_cvc");
    }

    private EditText field(Context context, String hint, int inputType, String idName) {
        EditText editText = new EditText(context);
        // getIdentifier gives 0 when no id of that name is defined in the app's resources, so the
        // field then gets id 0 and a lookup by et_card_number, et_expiry or et_cvc will not find
        // it; the library's widget takes these ids from its own layout.
        editText.setId(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
        editText.setHint(hint);
        editText.setInputType(inputType);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    public Card getCard() {
        String number = numberV.getText().toString().replaceAll("\\s", "");
        // The library also checks the number's length against its brand, while this stub accepts
        // any 12 to 19 digits that pass the Luhn check.
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            numberV.setError("Your card's number is invalid.");
            return null;
        }
        String[] expiry = expiryV.getText().toString().trim().split("/");
        int month = 0;
        int year = 0;
        if (expiry.length == 2 && expiry[0].trim().matches("\\d{1,2}") && expiry[1].trim().matches("\\d{2}|\\d{4}")) {
            month = Integer.parseInt(expiry[0].trim());
            year = Integer.parseInt(expiry[1].trim());
            if (year < 100) {
                year += 2000;
            }
        }
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        if (month < 1 || month > 12 || year * 12 + month < thisMonth) {
            expiryV.setError("Your card's expiration date is invalid.");
            return null;
        }
        String cvc = cvcV.getText().toString().trim();
        if (!cvc.matches("\\d{3,4}")) {
            cvcV.setError("Your card's security code is invalid.");
            return null;
        }
        return new Card(number, month, year, cvc);
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
