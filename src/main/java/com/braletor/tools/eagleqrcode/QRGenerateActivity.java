/*
 * Shows a QR code built from intent extras and lets the user save it into the camera folder by
 * long-pressing it. prepareActivity first runs initView to read the "data", "useDefaultIcon" and
 * "iconUrl" extras and find the image view. It then asks QRGenerateUtil to build the bitmap in the
 * background, and the success callback stores it in mGeneratedBitmap and displays it. The
 * long-press handler writes that stored bitmap as a JPEG and broadcasts a media scan for it. The
 * decodeChinese and decodeIsbn view handlers pass a bitmap to DecodeUtil.decode and toast the text
 * it returns.
 */
package com.braletor.tools.eagleqrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.eagle.base.callbacks.IResultCallback;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成二维码
 */
@Route(path = QRConstants.ROUTER_GENERATE_QRCODE)
public class QRGenerateActivity extends BaseActivity {

    private ImageView mIvCode;
    private String mCode;
    /**
     * Launcher icon resource id when "useDefaultIcon" is true, otherwise 0, which QRGenerateUtil
     * treats as having no default icon.
     */
    private int mDrawableId;
    /**
     * Remote icon address from the intent; when non-empty, QRGenerateUtil uses it instead of
     * mDrawableId.
     */
    private String iconUrl;
    //生成的二维码
    private Bitmap mGeneratedBitmap;

    private void initView() {

        Bundle bundle = getIntentData();

        // Without an intent bundle the method toasts and returns before any field is set or the
        // image view is found.
        if (null == bundle) {
            ToastUtil.normal("生成二维码失败");
            return;
        }

        mCode = bundle.getString("data");
        // A missing "useDefaultIcon" extra reads as false, which gives 0.
        mDrawableId = bundle.getBoolean("useDefaultIcon") ? R.mipmap.ic_launcher : 0;
        iconUrl = bundle.getString("iconUrl");
        mIvCode = findViewById(R.id.iv_qrgenerate);

        mIvCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Stays null until the background generation succeeds, so a long press before
                // that, or after a failure, only shows the error toast.
                if (null != mGeneratedBitmap) {
                    // The millisecond timestamp gives each save a new name, such as
                    // qrgenerate_<millis>.jpg.
                    String defFileName = "qrgenerate_" + System.currentTimeMillis() + ".jpg";
                    String path = "/DCIM/Camera/";
                    // The full path is the external storage root, then /DCIM/Camera/, then the
                    // file name.
                    File file = new File(Environment.getExternalStorageDirectory() + path + defFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // 100 is the highest JPEG quality setting.
                        mGeneratedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                + Environment.getExternalStorageDirectory()
                                + path + defFileName)));
                        ToastUtil.info("已成功保存到相册!");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.error("保存二维码失败");
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.error("保存二维码失败");
                    }

                } else {
                    ToastUtil.error("保存二维码失败");
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    public void decodeChinese(View optView) {
        // With the drawing cache on, getDrawingCache returns a bitmap of what the view currently
        // shows, so the displayed code itself is decoded.
        mIvCode.setDrawingCacheEnabled(true);

        DecodeUtil.decode(this, mIvCode.getDrawingCache(), "解析中文二维码失败", new IResultCallback() {
            @Override
            public void onResult(String result) {
                ToastUtil.info("识别二维码结果：" + result);
            }
        });
    }

    public void decodeIsbn(View optView) {
        // Decodes a bundled test image rather than the generated code.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.test_isbn);
        DecodeUtil.decode(this, bitmap, "解析ISBN失败", new IResultCallback() {
            @Override
            public void onResult(String result) {
                ToastUtil.info("识别二维码结果：" + result);
            }
        });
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
        return R.layout.activity_qr_generate;
    }

    @Override
    public void prepareActivity() {
        setTitle("生成二维码");
        // initView must run before createQRCode, because the call reads the extras it stores and
        // the callback draws into the mIvCode it finds.
        initView();
        // The colour argument sets a black foreground.
        QRGenerateUtil.createQRCode(iconUrl, mDrawableId, mCode, "#000000", new QRCallback() {
            @Override
            public void onQRSuccess(Bitmap qrBitmap) {
                mGeneratedBitmap = qrBitmap;
                mIvCode.setImageBitmap(qrBitmap);
            }

            @Override
            public void onQRFail() {
                Toast.makeText(QRGenerateActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
