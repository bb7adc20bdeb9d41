/*
 * Side drawer that opens the wallet import, QR scan and favorites screens, shows the receive
 * dialog, closes itself and signs the user out. prepareFragment finds the views first, because
 * initListener attaches its listeners to the fields that findViews sets. Each resume calls
 * refreshFragment(null), which runs checkLogin, so the sign-out row is shown only while a user is
 * logged in. Signing out asks for confirmation first, then clears the session and restarts the app
 * from its launch activity on a fresh task.
 */
package com.braletor.blockchains.bclwallet.views.fragments.tab;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bclwallet.BluetoothService;
import com.braletor.blockchains.bclwallet.MainTabModule;
import com.braletor.blockchains.bclwallet.ModuleManager;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.views.dialogs.ReceiveKeyDialog;
import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.utils.CommonUtils;
import com.braletor.eagle.base.utils.L;

public class NavigationDrawerFragment extends BaseFragment {
    private final static String TAG = "NavigationDrawerFragmen";
    private final static  int REQUEST_CODE_DOT=3010;
    /**
     * Set in findViews and used by initListener, so findViews must run before initListener or the
     * listener setup throws.
     */
    private LinearLayout mLlImportWallet;
    /**
     * Its visibility is set by checkLogin on every resume and follows BCLLogin's login state.
     */
    View mSignOutV;

    @Override
    public int bindLayoutID() {
        return R.layout.bclwallet_drawer;
    }

    @Override
    public void prepareFragment() {
        findViews();
        initData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Bundle is ignored. This only makes checkLogin run again, for example after a login
        // or logout on another screen.
        refreshFragment(null);
    }

    private void checkLogin(){
        // Returns early while findViews has not yet set the field.
        if (mSignOutV == null)
            return;
        if (BCLLogin.getInstance().isLogin()) {
            mSignOutV.setVisibility(View.VISIBLE);
        } else {
            mSignOutV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    private void initListener() {
        // Hidden gesture: clicks on the empty area reveal the import-wallet row once
        // CommonUtils.fastClickCount() returns more than 8.
        findView(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.e("empty_view click");
                if(CommonUtils.fastClickCount()>8){
                    findView(R.id.llImportWallet).setVisibility(View.VISIBLE);
                }
            }
        });
        // One shared listener serves all drawer rows and picks the action from the clicked view's
        // id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.llImportWallet) {
                    navigateTo("/bclwalletmodule/importwalletactivity");
                } else if (id == R.id.scan_qr) {
                    // Started with request code 103, so its result comes back tagged with that
                    // code.
                    navigateTo("/bclwalletmodule/scantoaddorderactivity", 103);
                } else if (id == R.id.favorites) {
                    navigateTo("/bclwalletmodule/favoractivity");

                } else if (id == R.id.ifMenu) {
                    ((MainTabModule) getParentFragment()).closeDrawer();
                } else if (id == R.id.sign_out) {
                    showLoginOut();
                } else if (id == R.id.ll_receive_share) {
                    ReceiveKeyDialog dialog = new ReceiveKeyDialog();
                    // The dialog is shown before the drawer closes, so it stays on screen over the
                    // parent tab module.
                    dialog.show(getFragmentManager(), "receiveKeyDialog");
                    ((MainTabModule) getParentFragment()).closeDrawer();
                }
            }
        };

        mLlImportWallet.setOnClickListener(listener);
        findView(R.id.ll_receive_share).setOnClickListener(listener);
        findView(R.id.scan_qr).setOnClickListener(listener);
        findView(R.id.favorites).setOnClickListener(listener);
        findView(R.id.ifMenu).setOnClickListener(listener);
        mSignOutV.setOnClickListener(listener);

    }

    private void showLoginOut() {
        if (getActivity() == null)
            return;
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.confirm).setMessage(R.string.sure_exit)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity may have gone while the dialog was open, so nothing is torn
                        // down then.
                        if (getActivity() == null)
                            return;
                        // Teardown order: module state, then login session, then the Bluetooth
                        // service, and only then the restart.
                        ModuleManager.getInstance().destroyStripe();
                        BCLLogin.getInstance().loginOut(getActivity());
                        getActivity().stopService(new Intent(getActivity(), BluetoothService.class));
                        Intent intent = getActivity().getPackageManager()
                                .getLaunchIntentForPackage(getActivity().getPackageName());
                        // With no launch intent the user is still logged out, but no restart
                        // happens and this activity stays open.
                        if (intent == null)
                            return;

                        // CLEAR_TASK with NEW_TASK drops every activity of the old task, so no
                        // screen from the signed-in session stays in the back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }).create();
        dialog.show();
    }

    private void findViews() {
        mLlImportWallet = findView(R.id.llImportWallet);
        mSignOutV = findView(R.id.sign_out);
        // Rescales the heights of the four menu rows in one call, from dimen_40 and the given
        // factor.
        com.braletor.blockchains.bclwallet.util.CommonUtils.batchResetViewHeight(getContext(), R.dimen.dimen_40, 0.054187194F, findView(R.id.llImportWallet), findView(R.id.scan_qr),
                findView(R.id.favorites), findView(R.id.sign_out));

    }

    /**
     * No-argument refresh does nothing; only the Bundle variant rechecks login.
     */
    @Override
    public void refreshFragment() {
    }

    @Override
    public void refreshFragment(Bundle data) {
        L.e("NavigationDrawerFragment refreshFragment");
        checkLogin();
    }

    private void initData() {

    }
}
