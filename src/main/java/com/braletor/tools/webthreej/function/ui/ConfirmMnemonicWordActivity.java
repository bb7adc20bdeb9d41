/*
 * Checks that the user wrote down a new mnemonic by asking for its 1st, 4th and 7th words. On a
 * match, the phrase is cleared from the stored wallet list and, when needed, from the
 * current-wallet entry. finishOrSkipExport then leaves the screen. The Skip menu, shown only when
 * from_create is true or absent, calls finishOrSkipExport directly and stores nothing. The exit
 * either returns RESULT_OK to a manage screen or opens the main tab on a cleared task.
 */
package com.braletor.tools.webthreej.function.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.webthreej.R;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.BlockChainWalletConstants;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;

import java.util.List;

public class ConfirmMnemonicWordActivity extends BaseActivity
{
    Button mConfirmBtn;
    EditText mFirstWordV;
    EditText mFourthWordV;
    EditText mSeventhWordV;
    String mnemonicWords;
    String[] words;
    boolean fromCreate;

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        // Defaults to true when the extra is absent, so Skip is offered unless a caller passes
        // false.
        fromCreate = getIntent().getBooleanExtra(BlockChainWalletConstants.KEY_FROM_CREATE,true);

        if (fromCreate){
            RightMenu rightMenu = new RightMenu();
            rightMenu.setTitle(getString(R.string.skip));
            rightMenu.setSize(13);
            setRightMenu(rightMenu, new OnMenuClickListener(){
                @Override
                public void onMenuClick(int index) {
                    finishOrSkipExport();
                }
            });
        }

        mnemonicWords = getIntent().getStringExtra(BlockChainWalletConstants.KEY_MNEMONIC_WORDS);
        // Splits on single spaces, so "a b c d e f g" gives words[6] = "g". A null extra throws
        // here, and double spaces produce empty entries that shift the indexes.
        words = mnemonicWords.split(" ");
        mConfirmBtn = findViewById(R.id.confirm);
        // The handler reads the three EditText fields only at click time, after they are assigned
        // further down, so registering it first is fine.
        mConfirmBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    // the user must repeat the 1st, 4th and 7th mnemonic words
                    String first = mFirstWordV.getText().toString();
                    String second = mFourthWordV.getText().toString();
                    String third = mSeventhWordV.getText().toString();
                    // Matching is exact and case-sensitive with no trimming, so " apple" or
                    // "Apple" fails against "apple".
                    if (first.equals(words[0]) && second.equals(words[3]) && third.equals(words[6]))
                    {
                        exportMnemonic();
                        return;
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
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
                String first = mFirstWordV.getText().toString();
                String second = mFourthWordV.getText().toString();
                String third = mSeventhWordV.getText().toString();
                // The Confirm button is enabled only when all three boxes are non-empty;
                // whitespace counts as content.
                if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second) || TextUtils.isEmpty(third))
                {
                    mConfirmBtn.setEnabled(false);
                }
                else
                {
                    mConfirmBtn.setEnabled(true);
                }

            }
        };

        // One watcher is shared, and it rereads all three boxes whatever box changed.
        mFirstWordV.addTextChangedListener(textWatcher);
        mFourthWordV.addTextChangedListener(textWatcher);
        mSeventhWordV.addTextChangedListener(textWatcher);

    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_confirm_mnemonic_word;
    }

    // Marks the mnemonic as backed up by removing it from the stored wallet
    private void exportMnemonic()
    {
        // Picks the first stored wallet whose saved mnemonic equals the whole phrase exactly.
        WalletModel selectedWallet = null;
        List<WalletModel> wallets = WalletStorage.getWalletList();
        for (WalletModel walletModel : wallets)
        {
            if (mnemonicWords.equals(walletModel.getMnemonics()))
            {
                selectedWallet = walletModel;
                break;
            }
        }
        if (selectedWallet == null)
        {
            // With no match, nothing is saved and the user stays on this screen.
            ToastUtil.normal(getString(R.string.export_failed));
            return;
        }

        // Changes the model inside the loaded list, so saving that same list persists the cleared
        // phrase.
        selectedWallet.setMnemonics(null);
        WalletStorage.saveAllWallets(wallets);

        WalletModel current = WalletStorage.getCurrentWallet();
        // The current wallet is saved on its own, so it is overwritten with the cleared model when
        // its address matches, ignoring case.
        if (current != null && selectedWallet.getAddress().equalsIgnoreCase(current.getAddress()))
        {
            WalletStorage.saveCurrentWallet(selectedWallet);
        }

        finishOrSkipExport();
    }

    /**
     * Shared exit for the Skip menu and for a successful export.
     */
    public void finishOrSkipExport()
    {
        boolean isFromManage = false;
        if (getIntentData() != null){
            // With no intent data, or no flag, the main-tab branch runs.
            isFromManage = getIntentData().getBoolean(BlockChainWalletConstants.KEY_IS_FROM_MANAGE, false);
        }

        if (isFromManage)
        {
            // For a caller in the manage flow that waits for a result, RESULT_OK marks the step as
            // done.
            setResult(Activity.RESULT_OK);
        }
        else
        {
            Bundle bundle = new Bundle();
            // NEW_TASK | CLEAR_TASK is handed to navigateTo under "flags". As intent flags, they
            // start the main tab as the root of a cleared task, dropping the setup screens.
            bundle.putInt("flags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            navigateTo(BlockChainWalletConstants.MAIN_TAB_MODULE, bundle);
        }

        // Runs in both branches, so this screen never stays on the back stack.
        finish();
    }

}
