/*
 * Profile tab that links to the message center, settings, payment settings, transaction records,
 * KYC and personal info, and lets a logged-in user replace their avatar. An avatar change runs in
 * steps: TakePictureDialogFragment starts the camera or album, onActivityResult sends that image
 * to a square crop screen, and the crop result goes through onActivityResult again. There the
 * cropped file is base64-encoded and uploaded by uploadBitmap. When the server returns a picture
 * URL, it is stored on the logged-in user and shown by setHeaderImage. The camera and crop images
 * pass between these steps through the file paths that MediaHelper supplies.
 */
package com.braletor.blockchains.bclwallet.views.fragments.tab;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.GlideCircleTransformCenterCrop;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.util.GetPathFromUri;
import com.braletor.blockchains.bclwallet.views.activities.MessageCenterActivity;
import com.braletor.blockchains.bclwallet.views.activities.PaymentSettingActivity;
import com.braletor.blockchains.bclwallet.views.activities.SettingsActivity;
import com.braletor.blockchains.bclwallet.views.activities.user.PersonalInfoActivity;
import com.braletor.blockchains.bclwallet.views.activities.web3waste.TransitionRecordActivity;
import com.braletor.blockchains.bclwallet.views.dialogs.TakePictureDialogFragment;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.core.Constants;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.MediaHelper;
import com.braletor.eagle.base.utils.ToastUtil;

import io.reactivex.Observable;

import java.io.File;

@Route(path = BCLWalletConstants.ROUTER.PROFILE_FRAGMENT)
public class ProfileFragment extends BaseFragment {
    /**
     * Base size for the avatar. The crop output is density × 100 px (density 3.0 gives 300 px),
     * and setHeaderImage loads the picture at 100 × 100.
     */
    private final int fUploadImageSize = 100;
    private BaseActivity mActivity;
    private ImageView mAvatarV;
    private LinearLayout mMessageCenter;
    private LinearLayout mManageWallet;
    private LinearLayout mTransitionRecord;
    private View mVersionRedDot;
    private View mKycV;
    private View mSystemSettings;
    private View mChangeAvatarV;

    @Override
    public int bindLayoutID() {
        return R.layout.fragment_profile;
    }

    @Override
    public void prepareFragment() {
        mActivity = (BaseActivity) getActivity();
        mAvatarV = findView(R.id.avatar);
        mVersionRedDot = findView(R.id.red_dot);
        // Must be found before initListener, which attaches the click listener to this view.
        mChangeAvatarV = findView(R.id.change_avatar);
        initListener();
        CommonUtils.resetViewHeight(mChangeAvatarV, getContext(), R.dimen.dimen_160, 0.2635468F);
        // The avatar is made square: the one scaled height is used for both width and height.
        int h = CommonUtils.getScaledHeightInPx(getContext(), R.dimen.dimen_50, 0.11494253F);
        ViewGroup.LayoutParams p = mAvatarV.getLayoutParams();
        p.height = h;
        p.width = h;
        mAvatarV.setLayoutParams(p);
        // The saved picture is shown only for a logged-in user; setHeaderImage also skips an empty
        // URL.
        if (BCLLogin.getInstance().isLogin()) {
            setHeaderImage(BCLLogin.getInstance().getUser().getHeaderpic());
        }
    }

    /**
     * 初始化控件监听
     */
    private void initListener() {
        // The row views are looked up here, not in prepareFragment, so they exist only after this
        // method has run.
        mKycV = findView(R.id.kyc);
        mMessageCenter = findView(R.id.message_center);
        mManageWallet = findView(R.id.manage_wallet);
        mTransitionRecord = findView(R.id.transition_record);
        mSystemSettings = findView(R.id.system_settings);
        mSystemSettings.setOnClickListener(onClickListener);
        mMessageCenter.setOnClickListener(onClickListener);
        mManageWallet.setOnClickListener(onClickListener);
        mTransitionRecord.setOnClickListener(onClickListener);
        mKycV.setOnClickListener(onClickListener);
        mChangeAvatarV.setOnClickListener(onClickListener);
        findView(R.id.user_info).setOnClickListener(onClickListener);

        findView(R.id.me_root).setOnClickListener(onClickListener);
        // Deferred with post on the decor view so it runs after the current layout work. Only
        // these five rows are hooked; change-avatar, user-info and the root view are not.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mSystemSettings);
                HookViewUtil.hookViewMultiClick(mMessageCenter);
                HookViewUtil.hookViewMultiClick(mManageWallet);
                HookViewUtil.hookViewMultiClick(mTransitionRecord);
                HookViewUtil.hookViewMultiClick(mKycV);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns when the fragment is not attached; the avatar dialog branch below needs the
            // fragment manager.
            if (getFragmentManager() == null) {
                return;
            }
            int i = v.getId();
            if (i == R.id.message_center) {
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
            } else if (i == R.id.system_settings) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            } else if (i == R.id.manage_wallet) {
                startActivity(new Intent(getActivity(), PaymentSettingActivity.class));
            } else if (i == R.id.transition_record) {
                // With no current wallet the tap does nothing.
                if(!checkHasWallet()){
                    return;
                }
                startActivity(new Intent(getActivity(), TransitionRecordActivity.class));
            } else if (i == R.id.kyc) {
                navigateTo("/bclwalletmodule/kycactivity");
            } else if (i == R.id.user_info) {
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
            } else if (i == R.id.change_avatar) {
                // Avatar change is offered only to a logged-in user, because the upload result is
                // stored on BCLLogin's user.
                if (BCLLogin.getInstance().isLogin()) {
                    TakePictureDialogFragment dialog = new TakePictureDialogFragment();
                    dialog.setParent(ProfileFragment.this);
                    dialog.show(getFragmentManager(), "TakePictureDialogFragment");
                }
            } else if (i == R.id.me_root) {
            }
        }
    };


    @Override
    public void refreshFragment() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("Profile onActivityResult  requestCode:" + requestCode);
        // The camera, album and crop request codes are shared constants, so results that arrive
        // while this tab is hidden are ignored.
        if (!isVisible()) {
            L.e("我界面不可见，应该是其他界面用到的图片相关功能，不进行操作");
            return;
        }
        switch (requestCode) {
            case Constants.RequestCode.REQ_CAMERA:
                // The camera writes to MediaHelper's camera path. If the capture was cancelled no
                // file exists there and nothing happens.
                File cameraFile = new File(MediaHelper.getCameraPath());
                if (cameraFile.exists()) {
                    String cameraPath = MediaHelper.getCameraPath();
                    Bundle bundle = new Bundle();
                    bundle.putString("crop_path", cameraPath);
                    // Output size is truncated to int; at density 2.75 this gives 275 px per side.
                    bundle.putInt("crop_out_width", (int) (Resources.getSystem().getDisplayMetrics().density * fUploadImageSize));
                    bundle.putInt("crop_out_height", (int) (Resources.getSystem().getDisplayMetrics().density * fUploadImageSize));
                    // An aspect ratio of 1:1 keeps the crop square, which matches the square
                    // avatar view.
                    bundle.putInt("crop_aspect_x", 1);
                    bundle.putInt("crop_aspect_y", 1);

                    navigateTo("eagle://eaglebase/opencrop", Constants.RequestCode.REQ_CROP, bundle);
                }
                break;
            case Constants.RequestCode.REQ_ALBUM:
                // A cancelled album pick gives null data. Otherwise the content URI is turned into
                // a file path for the crop screen.
                if (data != null) {
                    String path = GetPathFromUri.getPath(getActivity(), data.getData());
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("crop_path", path);
                    bundle2.putInt("crop_out_width", (int) (Resources.getSystem().getDisplayMetrics().density * fUploadImageSize));
                    bundle2.putInt("crop_out_height", (int) (Resources.getSystem().getDisplayMetrics().density * fUploadImageSize));
                    bundle2.putInt("crop_aspect_x", 1);
                    bundle2.putInt("crop_aspect_y", 1);
                    navigateTo("eagle://eaglebase/opencrop", Constants.RequestCode.REQ_CROP, bundle2);
                }


                break;
            case Constants.RequestCode.REQ_CROP:
                // The crop screen writes its result to MediaHelper's crop path; a missing file
                // means the crop was cancelled.
                File cropFile = new File(MediaHelper.getCropPath());
                if (cropFile.exists()) {
                    // The upload body is a data URI: this prefix followed by the base64 of the
                    // decoded crop bitmap.
                    String imgb64 = "data:image/jpg;base64,";
                    Bitmap cropBmp = BitmapFactory.decodeFile(MediaHelper.getCropPath());
                    imgb64 += MediaHelper.bitmapToBase64(cropBmp);
                    // The loading indicator opened here is closed by the callback's onFinish in
                    // uploadBitmap.
                    showLoading();
                    uploadBitmap(imgb64);
                }
                break;
        }
    }

    /**
     * Sends the data-URI string through ApiWrapper. The subscription is registered with mAction,
     * which delivers the result to the callbacks below.
     */
    private void uploadBitmap(String bitmap) {
        Observable observable = ApiWrapper.getInstance().uploadHeaderPic(bitmap);
        mAction.addSubscription(observable, new NetCallbackBase<UserAccount>() {
            @Override
            public void onSuccess(UserAccount account) {
                // The stored user and the shown avatar change only if the reply carries a
                // non-empty picture URL; the success toast is shown either way.
                if (null != account && !TextUtils.isEmpty(account.getHeaderpic())) {
                    if (BCLLogin.getInstance().isLogin()) {
                        BCLLogin.getInstance().getUser().setHeaderpic(account.getHeaderpic());
                    }
                    setHeaderImage(account.getHeaderpic());
                }
                ToastUtil.normal("头像保存成功");
            }

            @Override
            public void onFailure(String code, String msg) {
                // Shows the message that came with the failure.
                ToastUtil.normal(msg);
            }

            @Override
            public void onFinish() {
                // Closes the indicator that onActivityResult opened before the upload.
                closeLoading();
            }
        });

    }

    /**
     * Loads the URL at 100 × 100 with a circular center-crop transform. Nothing happens if the
     * view is not set or the URL is empty.
     */
    private void setHeaderImage(String networkUri) {
        if (null != mAvatarV && !TextUtils.isEmpty(networkUri)) {
            ImageLoader.loadImage(getContext(), networkUri,
                    fUploadImageSize, fUploadImageSize,
                    new GlideCircleTransformCenterCrop(getContext()),
                    mAvatarV);
            // Sets a transparent color filter on the avatar, so no tint changes the loaded
            // picture.
            mAvatarV.setColorFilter(Color.TRANSPARENT);
        }
    }

    /**
     *检查是否有钱包
     */
    private boolean checkHasWallet(){
        // True when WalletStorage has a current wallet; the transaction-record row needs this
        // before it opens.
        return com.braletor.tools.webthreej.function.wallet.WalletStorage.getCurrentWallet() != null;
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        return null;
    }
}
