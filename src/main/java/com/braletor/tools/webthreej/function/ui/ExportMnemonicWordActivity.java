/*
 * Shows up to twelve mnemonic words from the "mnemonic_words" extra in a three-column grid of text
 * views, and leads to the confirm screen. prepareActivity sizes each cell from the screen width,
 * fills the cells in order and wires the next-step button. That button passes the words and the
 * from_create flag on and waits for a result. When "from_create" is true or absent, the back icon
 * is hidden and a skip menu goes straight to the main tab.
 */
package com.braletor.tools.webthreej.function.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.tools.webthreej.R;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.L;

public class ExportMnemonicWordActivity extends BaseActivity {
    String mnemonicWords;
    boolean fromCreate;

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        fromCreate = getIntent().getBooleanExtra("from_create", true);
        if(fromCreate){
            hideBackIcon();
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
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Each cell gets a third of the screen width after the dimen_32 margin is taken off. For
        // example, a 1080 px screen with a 96 px margin gives (1080 - 96) / 3 = 328 px.
        int width = (screenWidth - getResources().getDimensionPixelOffset(R.dimen.dimen_32)) / 3;
        L.e("screenWidth:" + screenWidth);
        L.e("itemWidth:" + width);
        int[] wordIds = {R.id.tx_1, R.id.tx_2, R.id.tx_3, R.id.tx_4, R.id.tx_5, R.id.tx_6,
                R.id.tx_7, R.id.tx_8, R.id.tx_9, R.id.tx_10, R.id.tx_11, R.id.tx_12};
        // The extra must be present, because split is called on it directly.
        String[] words = mnemonicWords.split(" ");
        // The loop stops at whichever array runs out first: words past the twelfth are not shown,
        // and with fewer words the remaining cells keep their layout text.
        for (int i = 0; i < wordIds.length && i < words.length; i++) {
            setUpTv(wordIds[i], words[i], width);
        }
        findViewById(R.id.next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the words, the creation flag and the incoming extras ("from_manage") on to
                // the confirm screen.
                Intent nextIntent = new Intent(ExportMnemonicWordActivity.this, ConfirmMnemonicWordActivity.class);
                if (getIntentData() != null) {
                    nextIntent.putExtras(getIntentData());
                }
                nextIntent.putExtra("mnemonic_words", mnemonicWords);
                nextIntent.putExtra("from_create", fromCreate);
                // Request code 1 is the code onActivityResult checks before closing this screen.
                startActivityForResult(nextIntent, 1);
            }
        });
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_export_mnemonic_word;
    }

    /**
     * The confirm screen answers RESULT_OK when the flow began at the wallet list: it goes back there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Assumes each word view sits in a LinearLayout, since its layout params are cast to that type
     * before the width is set.
     */
    private TextView setUpTv(int resId, String word, int width){
        TextView textView = findViewById(resId);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
        lp.width = width;
        textView.setLayoutParams(lp);
        textView.setText(word);
        return textView;
    }

    /**
     * Opens the main tab route and finishes this screen, so pressing back does not return to the
     * word list.
     */
    public void go2Main(){
        navigateTo("/bclwalletmodule/tab/maintabmodule");
        finish();
    }
}
