/*
 * Shows a dialog that offers to take a photo or pick one from the album, and passes the request to
 * MediaHelper on behalf of the fragment given to setParent. Call setParent before any tap, because
 * MediaHelper receives that fragment and the camera or album request code.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.Constants;
import com.braletor.eagle.base.utils.MediaHelper;

public class TakePictureDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The fragment handed to MediaHelper; it stays null until setParent is called.
     */
    Fragment mBaseFragment;

    @Override
    int getLayoutIds() {
        return R.layout.dialog_take_picture;
    }

    @Override
    void initView(View view) {
        view.findViewById(R.id.ifClose).setOnClickListener(this);
        view.findViewById(R.id.take_photo).setOnClickListener(this);
        view.findViewById(R.id.choose_photo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close branch does nothing itself; the dismiss below closes the dialog for every
        // button.
        if (v.getId() == R.id.ifClose) {
        } else if (v.getId() == R.id.take_photo) {
            Bundle props = new Bundle();
            // The bundle carries the text to show if camera permission is refused.
            props.putString("denied_msg", "您没有开启相机权限!");
            MediaHelper.openCamera(mBaseFragment, props, Constants.RequestCode.REQ_CAMERA);
        } else if (v.getId() == R.id.choose_photo) {
            Bundle props = new Bundle();
            props.putString("denied_msg", "您没有开启文件读写权限");
            // 打开相册
            MediaHelper.openAlbum(mBaseFragment, props, Constants.RequestCode.REQ_ALBUM);
        }
        // Every tap dismisses the dialog, including taps that start the camera or the album.
        dismiss();
    }

    public void setParent(Fragment fragment) {
        mBaseFragment = fragment;
    }

}
