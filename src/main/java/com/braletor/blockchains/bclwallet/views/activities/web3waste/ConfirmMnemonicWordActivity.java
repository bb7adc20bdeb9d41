/*
 * Backup check that asks for the first, fourth and seventh words of a mnemonic passed as the
 * space-separated "mnemonic_words" extra. A shared TextWatcher enables the confirm button only
 * while all three fields hold text. The click handler compares each entry with the word at index
 * 0, 3 and 6: on a full match it calls exportMnemonic, and otherwise it shows a verify-failed
 * toast. When "from_create" is true or missing, a skip menu goes straight to the main tab.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.ToastUtil;

public class ConfirmMnemonicWordActivity extends BaseActivity {
    EditText mFirstWordV;
    EditText mFourthWordV;
    EditText mSeventhWordV;
    Button mConfirmBtn;
    String mnemonicWords;
    String[] words;
    boolean fromCreate;

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        fromCreate = getIntent().getBooleanExtra("from_create", true);
        if (fromCreate) {
            RightMenu rightMenu = new RightMenu();
            rightMenu.setTitle(getString(R.string.skip));
            rightMenu.setSize(13);
            setRightMenu(rightMenu, new OnMenuClickListener() {
                @Override
                public void onMenuClick(int resId) {
                    go2Main();
                }
            });

        }
        mnemonicWords = getIntent().getStringExtra("mnemonic_words");
        // If the extra is missing, words stays null; the click handler then throws inside its try
        // block and ends with the failed toast, just as it does for a mnemonic with fewer than
        // seven words.
        words = mnemonicWords == null ? null : mnemonicWords.split(" ");
        mConfirmBtn = findViewById(R.id.confirm);
        // This listener reads EditText fields that are only assigned a few lines below. That works
        // because no click can arrive before prepareActivity returns.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String firstStr = mFirstWordV.getText().toString();
                    String fourthStr = mFourthWordV.getText().toString();
                    String seventhStr = mSeventhWordV.getText().toString();
                    // The comparison is exact, so case and surrounding spaces count: " apple" does
                    // not match "apple".
                    if (firstStr.equals(words[0]) && fourthStr.equals(words[3]) && seventhStr.equals(words[6])) {
                        exportMnemonic();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.normal(getString(R.string.verify_failed));
            }
        });
        mFirstWordV = findViewById(R.id.first_word);
        mFourthWordV = findViewById(R.id.fourth_word);
        mSeventhWordV = findViewById(R.id.seventh_word);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String firstStr = mFirstWordV.getText().toString();
                String fourthStr = mFourthWordV.getText().toString();
                String seventhStr = mSeventhWordV.getText().toString();
                // Any edit to any of the fields rechecks all three, so clearing one field disables
                // the button again.
                if (TextUtils.isEmpty(firstStr) || TextUtils.isEmpty(fourthStr) || TextUtils.isEmpty(seventhStr)) {
                    mConfirmBtn.setEnabled(false);
                } else {
                    mConfirmBtn.setEnabled(true);
                }
            }
        };
        mFirstWordV.addTextChangedListener(textWatcher);
        mFourthWordV.addTextChangedListener(textWatcher);
        mSeventhWordV.addTextChangedListener(textWatcher);
    }

    /**
     * Opens the main tab route and finishes this screen, so pressing back does not return to it.
     */
    public void go2Main(){
        navigateTo("/bclwalletmodule/tab/maintabmodule");
        finish();
    }

    private void exportMnemonic(){
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_confirm_mnemonic_word;
    }
}
