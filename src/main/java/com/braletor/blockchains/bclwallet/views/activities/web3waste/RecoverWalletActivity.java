/*
 * Recovery screen with twelve word fields, each sized to a width computed from the screen. One
 * shared TextWatcher re-runs getWordList after every edit and enables Next only when all twelve
 * fields hold text. getWordList joins the words with single spaces, or returns "" as soon as it
 * meets an empty field.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;

import java.util.ArrayList;
import java.util.List;

public class RecoverWalletActivity extends BaseActivity {

    Button mNextStepBtn;

    /**
     * Filled in order tx_1 to tx_12, so getWordList joins the words in that same order.
     */
    List<EditText> wordListV = new ArrayList<>();

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        mNextStepBtn = findViewById(R.id.next_step);
        // One watcher instance serves all twelve fields, so an edit in any field rechecks the
        // whole list.
        TextWatcher textWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(getWordList())) {
                    mNextStepBtn.setEnabled(true);
                } else {
                    mNextStepBtn.setEnabled(false);
                }

            }
        };
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: on a 1080 px wide screen with dimen_60 resolving to 180 px, each field gets
        // (1080 - 180) / 3 = 300 px. Integer division drops any remainder.
        int itemWidth = (screenWidth - getResources()
            .getDimensionPixelOffset(R.dimen.dimen_60)) / 3;
        L.e("screenWidth:" + screenWidth);
        L.e("itemWidth:" + itemWidth);

        wordListV.add(setUpEditText(R.id.tx_1, textWatcher, itemWidth));
        wordListV.add(setUpEditText(R.id.tx_2, textWatcher, itemWidth));
        wordListV.add(setUpEditText(R.id.tx_3, textWatcher, itemWidth));
        wordListV.add(setUpEditText(R.id.tx_4, textWatcher, itemWidth));
        wordListV.add(setUpEditText(R.id.tx_5, textWatcher, itemWidth));
        wordListV.add(setUpEditText(R.id.tx_6, textWatcher, itemWidth));
        wordListV.add(setUpEditText(R.id.tx_7, textWatcher, itemWidth));
        wordListV.add(setUpEditText(R.id.tx_8, textWatcher, itemWidth));
        wordListV.add(setUpEditText(R.id.tx_9, textWatcher, itemWidth));
        wordListV.add(setUpEditText(R.id.tx_10, textWatcher, itemWidth));
        wordListV.add(setUpEditText(R.id.tx_11, textWatcher, itemWidth));
        wordListV.add(setUpEditText(R.id.tx_12, textWatcher, itemWidth));

        mNextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getWordList();
            }
        });
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_recover_wallet;
    }

    /**
     * Walks the fields in list order and returns "" at the first empty one, so a gap anywhere (for
     * example, only tx_7 blank) yields "". Otherwise it appends each word followed by a space.
     * Words are taken as typed, with no trimming.
     */
    private String getWordList() {
        String words = "";
        for (EditText wordItem : wordListV) {
            String wordStr = wordItem.getText().toString();
            if (!TextUtils.isEmpty(wordStr)) {
                words += wordStr + " ";
            } else {
                return "";
            }

        }
        // Cuts the space appended after the last word; for example, "apple bee " becomes "apple
        // bee".
        words = words.substring(0, words.lastIndexOf(" "));
        return words;
    }

    private EditText setUpEditText(int id, TextWatcher textWatcher, int width) {
        EditText mWord1LL = findViewById(id);
        mWord1LL.addTextChangedListener(textWatcher);
        // The cast requires each word field's parent to be a LinearLayout; any other parent type
        // throws ClassCastException here.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mWord1LL.getLayoutParams();
        param.width = width;
        mWord1LL.setLayoutParams(param);
        return mWord1LL;
    }

}
