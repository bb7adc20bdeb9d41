/*
 * Start screen for choosing how to get a wallet. A tap forwards any extras this activity received
 * to the next screen and then closes this one. Create and recover both open ProtocolActivity and
 * differ only in the generation-type code they attach. Import opens ImportWalletActivity and
 * attaches no code.
 */
package com.braletor.tools.webthreej.function;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.tools.webthreej.R;
import com.braletor.tools.webthreej.function.ui.ImportWalletActivity;
import com.braletor.tools.webthreej.function.ui.ProtocolActivity;

public class SelectGenerateWalletWayActivity extends BaseActivity
{

    TextView mCreateV;
    TextView mRecoverV;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_select_genrate_walllet_way;
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);

        mCreateV = findView(R.id.create_wallet);
        mRecoverV = findView(R.id.recover_wallet);

    }

    /**
     * Not registered as a listener in prepareActivity; it branches only on the id of the tapped
     * view.
     */
    public void onClick(View v)
    {
        Intent intent = new Intent();
        if (getIntentData() != null){
            // Copying the incoming extras first lets callers' flags, such as from_manage, reach
            // the next screen.
            intent.putExtras(getIntentData());
        }

        if (v.getId() == R.id.import_wallet) {

            intent.setClass(SelectGenerateWalletWayActivity.this, ImportWalletActivity.class);

        } else if (v.getId() == R.id.create_wallet) {
            intent.setClass(SelectGenerateWalletWayActivity.this, ProtocolActivity.class);
            intent.putExtra(BlockChainWalletConstants.KEY_GENERATE_WALLET_TYPE, BlockChainWalletConstants.TYPE_CREATE_WALLET);
        } else if (v.getId() == R.id.recover_wallet) {
            intent.setClass(SelectGenerateWalletWayActivity.this, ProtocolActivity.class);
            intent.putExtra(BlockChainWalletConstants.KEY_GENERATE_WALLET_TYPE, BlockChainWalletConstants.TYPE_RESTORE_WALLET);
        }

        startActivity(intent);
        // Finishing removes the chooser from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

}
