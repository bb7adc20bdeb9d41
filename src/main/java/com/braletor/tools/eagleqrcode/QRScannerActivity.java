/*
 * Runs a full-screen scanner that returns decoded code text to its caller as a "result" extra with
 * RESULT_OK. The text comes from the live camera or from a picture picked in the album.
 * prepareActivity hides the action bar, finds the views and requests storage and camera
 * permissions. The scanner view is created inside content_frame only after the camera permission
 * is granted. onResume and onPause start and stop the camera whenever that view exists, and
 * handleResult and the album decode callback both set the result and finish.
 */
package com.braletor.tools.eagleqrcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.zxing.Result;
import com.braletor.eagle.base.callbacks.IResultCallback;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.Constants;
import com.braletor.eagle.base.utils.MediaHelper;
import com.braletor.eagle.base.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@Route(path = QRConstants.ROUTER_SCAN_QRCODE)
public class QRScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Created only by doScan after the camera grant and null before that, so every use checks for
     * null first.
     */
    private ZXingScannerView mScannerView;
    private ImageView mIvFlash;
    private ImageView mIvOpenAlbum;
    private ImageView mIvBack;
    private ViewGroup mContentFrame;

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, this activity is registered again as the result handler and the camera
        // is restarted; nothing happens while the view is still null.
        if (null != mScannerView) {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mScannerView) {
            // Stopping the camera on pause releases it while the screen is not in front.
            mScannerView.stopCamera();

        }
    }

    @Override
    public void createRegister() {

    }

    @Override
    public ViewDataBinding createBinding() {
        return null;
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_simple_scanner;
    }

    @Override
    public void handleResult(Result rawResult) {
        // Returns the decoded text under "result" and closes; the caller receives RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("result", rawResult.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home/up item closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void prepareActivity() {
        mActionBarUtil.hideActionBar();
        mIvFlash = findViewById(R.id.tv_flash);
        mIvOpenAlbum = findViewById(R.id.tv_open_album);
        mContentFrame = findViewById(R.id.content_frame);
        mIvBack = findView(R.id.iv_back);

        useRxPermission = true;

        // requestEach emits one Permission per requested name, so accept runs separately for each
        // of the three.
        new RxPermissions(this).requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // Only the camera grant builds the scanner, and the null check stops a
                            // repeated grant from adding a second view.
                            if (Manifest.permission.CAMERA.equals(permission.name) && null == mScannerView) {
                                doScan();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied, with a rationale flag set, gives only a toast.
                            ToastUtil.normal(getString(R.string.no_permission_of_camera_and_file));
                        } else {
                            // Denied with no rationale flag, as after the user chose not to be
                            // asked again, points the user to the app settings instead.
                            showAppSettingDialog(getString(R.string.permission_apply),
                                    getString(R.string.no_permission_of_camera_and_file));
                        }
                    }
                });

        initListener();
    }

    private void initListener() {
        mIvFlash.setOnClickListener(onClickListener);
        mIvOpenAlbum.setOnClickListener(onClickListener);
        mIvBack.setOnClickListener(onClickListener);
    }

    /**
     * One listener is shared by the flash, album and back views, and it picks the action by view
     * id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_flash) {
                //开启关灯
                if (null != mScannerView) {
                    mScannerView.toggleFlash();
                }
            } else if (id == R.id.tv_open_album) {
                //打开相册
                Bundle bundle = new Bundle();
                bundle.putString("denied_msg", "need permission");
                // Opens the album route with REQ_ALBUM, and the picked image comes back through
                // onActivityResult.
                navigateTo("eagle://eaglebase/openalbum", Constants.RequestCode.REQ_ALBUM, bundle);

            } else if (id == R.id.iv_back) {
                onBackPressed();
            }
        }
    };


    private void doScan() {
        // The anonymous subclass replaces the scanner's default overlay with CustomViewFinderView.
        mScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };
        //设置宽高比容差
        mScannerView.setAspectTolerance(0.5f);

        mContentFrame.addView(mScannerView);
    }

    //处理相册返回的图片uri
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only album results are handled, and null data, as when no image comes back, is ignored.
        if (requestCode == Constants.RequestCode.REQ_ALBUM) {
            if (data != null) {
                Uri uri = data.getData();
                // Resolves the returned URI to a file path, which BitmapFactory then decodes for
                // DecodeUtil.
                String path = MediaHelper.getRealPathFromURI(this, uri);
                //调用解码工具类
                DecodeUtil.decode(this, BitmapFactory.decodeFile(path), getString(R.string.qr_code_parse_error), new IResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // A decoded album image is returned the same way as a camera scan.
                        Intent intent = new Intent();
                        intent.putExtra("result", result);
                        QRScannerActivity.this.setResult(RESULT_OK, intent);
                        QRScannerActivity.this.finish();
                    }
                });
            }
        }
    }
}
