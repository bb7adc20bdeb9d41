/*
 * Collects a twelve-word recovery phrase from twelve input boxes and passes it to wallet creation
 * in restore mode. prepareActivity sizes each box to a third of the usable screen width and
 * attaches one shared watcher, which enables the next-step button only while every box has text.
 * getWordList joins the boxes into one space-separated string, or returns "" when any box is
 * empty. The click handler checks that string with Web3jUtils.mnemonicWordsValid before opening
 * CreateWalletActivity with it.
 */
package com.braletor.tools.webthreej.function.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.webthreej.R;
import com.braletor.tools.webthreej.Web3jUtils;
import com.braletor.tools.webthreej.function.BlockChainWalletConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 恢复钱包
 */
public class RecoverWalletActivity extends BaseActivity {

    /**
     * Filled in tx_1 to tx_12 order, and that order is the word order of the joined phrase.
     */
    List<EditText> wordListV = new ArrayList<>();
    Button mNextStepBtn;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_recover_wallet;
    }

    @Override
    public void prepareActivity() {

        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);

        mNextStepBtn = findViewById(R.id.next_step);

        // One watcher serves all twelve boxes, and after any edit it re-joins every box, so the
        // button follows the whole set rather than only the box that changed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String wordList = getWordList();
                if (!TextUtils.isEmpty(wordList)) {
                    mNextStepBtn.setEnabled(true);
                } else {
                    mNextStepBtn.setEnabled(false);
                }
            }
        };

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Three boxes share a row. For example, a 1080 px wide screen and a dimen_60 of 180 px
        // give (1080 - 180) / 3 = 300 px per box.
        int itemWidth = (int)((screenWidth - getResources().getDimensionPixelOffset(R.dimen.dimen_60)) / 3);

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
            public void onClick(View v) {
                String wordList = getWordList();
                // An enabled button only means every box is filled, so the words themselves are
                // checked here. A phrase that fails this check keeps the user on this screen and
                // shows a toast.
                if (Web3jUtils.mnemonicWordsValid(wordList)) {
                    Intent intent = new Intent(RecoverWalletActivity.this, CreateWalletActivity.class);
                    intent.putExtra(BlockChainWalletConstants.KEY_GENERATE_WALLET_TYPE, BlockChainWalletConstants.TYPE_RESTORE_WALLET);
                    intent.putExtra("mnemonic_words", wordList);
                    startActivity(intent);
                    // The wallet list, not the words, is what shows once the wallet is restored.
                    finish();
                } else {
                    ToastUtil.normal(getString(R.string.mnemonic_format_error));
                }
            }
        });
    }

    /**
     * Appends each word followed by a space, then cuts off the last space, so "a", "b", "c" gives
     * "a b c". Box text is used as typed, without trimming. An empty box makes it return "" at
     * once, and both the watcher and the click handler treat that as not ready.
     */
    private String getWordList() {
        String wordList = "";
        for (EditText editText : wordListV) {
            String word = editText.getText().toString();
            if (TextUtils.isEmpty(word)) {
                return "";
            }else {
                wordList = wordList + word + " ";
            }
        }
        return wordList.substring(0, wordList.length() - 1);
    }

    private EditText setUpEditText(int resId, TextWatcher textWatcher, int itemWidth) {
        EditText editText = findViewById(resId);
        editText.addTextChangedListener(textWatcher);
        // The cast requires each box's parent to be a LinearLayout; any other parent type would
        // throw ClassCastException here.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) editText.getLayoutParams();
        lp.width = itemWidth;
        editText.setLayoutParams(lp);
        return editText;
    }

}
