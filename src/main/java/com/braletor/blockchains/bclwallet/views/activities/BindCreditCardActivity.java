/*
 * Collects a credit card and registers it with the server. The Stripe multiline widget supplies
 * the number and expiry that are actually sent. The separate number and expiry text fields get
 * live formatting: a slash in the expiry, spaces and a brand logo in the number. On the bind tap,
 * a BankCardParam is built from the widget's card, the holder-name field and CreditCardUtil
 * lookups, then posted. On success the screen closes.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.BankCardParam;
import com.braletor.blockchains.bclwallet.util.CreditCardUtil;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardMultilineWidget;

/**
 * 绑定信用卡
 */

public class BindCreditCardActivity extends BaseActivity {

    CardMultilineWidget mCardInputWidget;
    TextInputEditText mCardNumV;
    TextInputEditText mHolderNameV;
    TextInputEditText mExpDateV,mCVCV;

    private boolean selectCard = false;
    @Override
    public int bindLayoutID() {
        return R.layout.activity_bind_credit_card;
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        Intent intent = getIntent();
        if(intent!=null){
            selectCard = intent.getBooleanExtra("select_card",false);
        }
        mCardInputWidget = findViewById(R.id.card_multiline_widget);
        mCardNumV = findViewById(R.id.credit_card_number);
        mHolderNameV = findViewById(R.id.holder_name);
        mExpDateV = findViewById(R.id.exp_date);
        mCVCV = findViewById(R.id.cvc);
        mExpDateV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, typing "123" becomes "12/3". The insert triggers this watcher
                // again, and the contains("/") check stops a second slash.
                if(editable.length()>2&&!editable.toString().contains("/")){
                    editable.insert(2,"/");
                }
            }
        });
        mCardNumV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String cardNo = editable.toString().trim();

                // The logo is chosen from the organization detected in the trimmed text. An id of
                // -1 means no known logo, so the card_none placeholder is used. Both icons are
                // scaled to 60 by 40.
                String caOrganization = CreditCardUtil.getCardOrganization(cardNo);
                int logoId = CreditCardUtil.getCardLogoIds(caOrganization);
                if(logoId!=-1){
                    Drawable leftDrawable = ImageLoader.zoomImage(BindCreditCardActivity.this, logoId, 60, 40);
                    mCardNumV.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, null, null);
                }else{
                    setDefaultCardIcon();
                }

                // A space goes before the last character at lengths 5, 10 and 15. For example,
                // "12345" becomes "1234 5", then "1234 56789" becomes "1234 5678 9". The insert
                // re-triggers the watcher at lengths 6, 11 or 16, which match no case, so it does
                // not loop.
                switch (cardNo.length()){
                    case 5:
                    case 10:
                    case 15:
                        editable.insert(cardNo.length()-1," ");
                        break;
                }
            }
        });
       // Shows the placeholder icon before anything is typed.
       setDefaultCardIcon();

    }

    private void setDefaultCardIcon() {
        Drawable leftDrawable = ImageLoader.zoomImage(this, R.drawable.card_none, 60, 40);
        mCardNumV.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, null, null);
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.bind:
                // The widget gives null when its entries do not form a valid card, and then
                // nothing is sent.
                Card card = mCardInputWidget.getCard();
                if(card==null){
                    return;
                }

                // only the last four digits are logged
                String loggedNumber = card.getNumber();
                L.e("number:"+(loggedNumber!=null&&loggedNumber.length()>4
                        ?"****"+loggedNumber.substring(loggedNumber.length()-4):"****"));
                L.e("expDate y:"+card.getExpYear()+" m:"+card.getExpMonth());
                L.e("brand:" + card.getBrand());
                String cardNumber = card.getNumber();
                String holdName = mHolderNameV.getText().toString();
                // Joins the widget's year and month with a slash, without padding, so month 3 ends
                // in "/3".
                String validDate = card.getExpYear()+"/"+card.getExpMonth();


                // Spaces are removed so the bank lookup, the organization lookup and the server
                // all see digits only.
                cardNumber = cardNumber.replaceAll(" ","");
                // The first element is the bank and the optional second is the category. A
                // one-element result sends an empty category, and the code assumes at least one
                // element.
                String[] bankInfo = CreditCardUtil.getCardBankInfo(cardNumber);
                BankCardParam cardParam = new BankCardParam();
                cardParam.cardno = cardNumber;
                cardParam.bank = bankInfo[0];
                if(bankInfo.length>1){
                    cardParam.category = bankInfo[1];
                }else{
                    cardParam.category = "";
                }
                cardParam.validDate = validDate;
                cardParam.holderName = holdName;
                cardParam.org = CreditCardUtil.getCardOrganization(cardNumber);

                // The loading indicator is hidden again in onFinish.
                showLoading();
                mAction.addSubscription(ApiWrapper.getInstance().addCreditCard(cardParam), new NetCallbackBase<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        finish();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        ToastUtil.normal(message);
                    }

                    @Override
                    public void onFinish() {
                        closeLoading();
                    }
                });
                break;
        }
    }
}
