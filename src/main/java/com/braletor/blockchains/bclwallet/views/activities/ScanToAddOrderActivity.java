/*
 * Reads a QR code for adding an order, either live from the camera or from a picture chosen in the
 * album. In both cases the decoded text goes back to the caller as the "result" extra with
 * RESULT_OK, and the screen finishes. The ZXing scanner view is built only by doScan, either right
 * after the permission check in prepareActivity or from onPermissionsGranted. onResume and onPause
 * start and stop the camera, and do nothing until the scanner exists. A third option opens manual
 * entry without returning a result to this screen.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.zxing.Result;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.callbacks.IResultCallback;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.Constants;
import com.braletor.eagle.base.utils.MediaHelper;
import com.braletor.eagle.base.utils.PermissionDeniedMsg;
import com.braletor.eagle.base.utils.PermissionUtil;
import com.braletor.tools.eagleqrcode.CustomViewFinderView;
import com.braletor.tools.eagleqrcode.DecodeUtil;

import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@Route(path = BCLWalletConstants.ROUTER.SCAN_TO_ADD_ORDER_ACTIVITY)
public class ScanToAddOrderActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    private ViewGroup mContentFrame;
    private ZXingScannerView mScannerView;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_scan_to_add_order;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until doScan has run, so a resume while permissions are still pending does nothing.
        if (mScannerView != null) {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
    }

    @Override
    public void handleResult(final Result rawResult) {
        Intent intent = new Intent();
        intent.putExtra("result", rawResult.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public ViewDataBinding createBinding() {
        return null;
    }

    @Override
    public void createRegister() {

    }

    @Override
    public void prepareActivity() {
        mActionBarUtil.hideActionBar();
        // The frame id comes from the QR library's resource class, so this screen's layout must
        // contain a view with that library id.
        mContentFrame = findViewById(com.braletor.tools.eagleqrcode.R.id.content_frame);
        // When the check returns true the scanner is built right away; otherwise doScan is reached
        // later through onPermissionsGranted.
        if (PermissionUtil.checkPermissions(ScanToAddOrderActivity.this, 0,
                new PermissionDeniedMsg() {
                    @Override
                    public String setDenieDialog() {
                        return "need permission";
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            doScan();
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.select_in_list) {
            Bundle bundle = new Bundle();
            bundle.putString("denied_msg", "need permission");
            // The album is opened through the router with REQ_ALBUM, so the picked image comes
            // back to onActivityResult below.
            navigateTo("eagle://eaglebase/openalbum", Constants.RequestCode.REQ_ALBUM, bundle);

        } else if (id == R.id.input_manually) {
            // Manual entry is started without a request code, so nothing it produces comes back
            // through this screen's result.
            startActivity(new Intent(this, InputOrderActivity.class));
        } else if (id == R.id.iv_back) {
            onBackPressed();
        }
    }


    private void doScan() {

        // The anonymous subclass replaces the default overlay with the library's
        // CustomViewFinderView.
        mScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };
        // A tolerance of 0.5 lets the scanner accept camera preview sizes whose aspect ratio
        // differs widely from the view's.
        mScannerView.setAspectTolerance(0.5f);
        mContentFrame.addView(mScannerView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.RequestCode.REQ_ALBUM) {//返回图片

            // 获取返回的图片的URI
            if (data == null) return;
            // The result code is not checked; any return that carries data goes on to decoding.
            Uri imgUri = data.getData();

            // The content URI is first resolved to a file path, because decodeFile reads only from
            // the file system.
            Bitmap bitmap = BitmapFactory.decodeFile(MediaHelper.getRealPathFromURI(this, imgUri));
            // The string resource is the message passed along for an unreadable code; onResult
            // returns its text the same way handleResult does for a camera scan.
            DecodeUtil.decode(ScanToAddOrderActivity.this, bitmap, getString(R.string.qr_code_parse_error), new IResultCallback() {
                @Override
                public void onResult(String text) {
                    Intent intent = new Intent();
                    intent.putExtra("result", text);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        doScan();
    }
}
