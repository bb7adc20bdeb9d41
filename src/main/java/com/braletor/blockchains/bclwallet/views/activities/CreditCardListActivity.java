/*
 * Lists the cards passed in under "content" in a RecyclerView. A long press asks to confirm an
 * unbind, and a tap returns the card as the result when the screen was opened to select one. Each
 * resume calls getCardList. The add button opens BindCreditCardActivity.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.CreditCardInfo;
import com.braletor.blockchains.bclwallet.util.CreditCardUtil;
import com.braletor.blockchains.bclwallet.views.adapters.CreditCardAdapter;
import com.braletor.blockchains.bclwallet.views.listeners.ItemClickListener;
import com.braletor.eagle.base.core.BaseActivity;

import java.util.List;

/**
 * 信用卡列表
 */

public class CreditCardListActivity extends BaseActivity {


    CreditCardAdapter mAdapter;
    RecyclerView mCardListV;
    List<CreditCardInfo> mCardInfoList;

    /**
     * When true, a tap finishes with RESULT_OK and the tapped card; otherwise taps do nothing.
     */
    boolean selectCard = false;
    @Override
    public int bindLayoutID() {
        return R.layout.activity_credit_card_list;
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        Intent intent = getIntent();
        if(intent!=null){
            selectCard = intent.getBooleanExtra("select_card",false);
        }
        // The caller's serialized list backs the adapter directly, with an unchecked cast.
        mCardInfoList = (List<CreditCardInfo>) getIntent().getSerializableExtra("content");
        mCardListV = findViewById(R.id.card_list);
        mCardListV.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CreditCardAdapter(mCardInfoList);
        mCardListV.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ItemClickListener<CreditCardInfo>() {
            @Override
            public void onItemLongClick(int position, CreditCardInfo info) {
                // The number is shown with spaces inserted so the user can recognise the card
                // before confirming.
                new AlertDialog.Builder(CreditCardListActivity.this)
                        .setTitle("UnBindCard")
                        .setMessage("Are you sure to unbind this card:\n"+ CreditCardUtil.getCardNumWithSpace(info.cardno))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Runs only on confirm; the cancel button has no listener and just
                                // dismisses the dialog.
                                unBindCard(info.cardno);
                            }
                        })
                        .setNegativeButton(R.string.cancel,null)
                        .create()
                        .show();
            }

            @Override
            public void onItemClick(int position, CreditCardInfo info) {
                if(selectCard){
                    Intent intent = new Intent();
                    // The result uses the same "content" key as the incoming list, but holds a
                    // single CreditCardInfo.
                    intent.putExtra("content", info);
                    CreditCardListActivity.this.setResult(RESULT_OK, intent);
                    CreditCardListActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from BindCreditCardActivity after adding a
        // card.
        getCardList();
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.add:
                startActivity(new Intent(this,BindCreditCardActivity.class));
                break;
        }

    }


    private void unBindCard(String cardNo){
        showLoading();
    }

    private void getCardList(){
    }
}
