/*
 * Collects passport photos for each guest of a check-in order, uploads them, and hands the results
 * back to the check-in dialog that opened this one. The caller passes the order and the guest
 * count through setData before the view is built, and initView then makes one empty PeerInfo per
 * guest and gives that list to the RecyclerView adapter. Tapping an image slot records which guest
 * and slot is being edited and opens a picture-source dialog. Camera or album results come back
 * through onActivityResult, go to a square crop screen, and the cropped file is stored in the
 * recorded slot. Confirm sends every non-empty image as its own request and combines them with
 * zip; when all have answered, the results are written into the first matching check-in dialog in
 * the fragment manager.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.HotelRoomInfo;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.model.newmodels.PeerInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.UploadImageResult;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.HttpResult;
import com.braletor.blockchains.bclwallet.util.GetPathFromUri;
import com.braletor.blockchains.bclwallet.views.adapters.UploadImageAdapter;
import com.braletor.blockchains.bclwallet.views.fragments.tab.KeyboxFragment;
import com.braletor.blockchains.bclwallet.views.listeners.IUploadImageClickListener;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.Constants;
import com.braletor.eagle.base.http.callbacks.BaseApiCallback;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.MediaHelper;
import com.braletor.eagle.base.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//上传护照照片
public class CheckInUploadPeerPassportDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Side of the cropped square in dp, multiplied by the screen density to get pixels, e.g. 500
     * at density 2.0 gives a 1000 x 1000 px crop.
     */
    private final int fUploadImageSize = 500;
    //记录有几个需要入住的人
    int mPeerCount = 0;
    /**
     * One entry per guest, filled in initView; the adapter shows this same list, so changing
     * pictures on an entry and then calling notifyDataSetChanged updates the rows.
     */
    public List<PeerInfo> mPeerInfoList = new ArrayList<>();
    //标记当先操作的第几张图片
    int mPeerImageIndex = 0;
    /**
     * Must be set through setData before confirm, since its org id and order number go with every
     * upload request.
     */
    OrderDetailModel mOrderDetail;
    RecyclerView mImageListV;
    UploadImageAdapter mImageAdapter;
    HotelRoomInfo mRoomInfo;
    /**
     * Guest whose slot was tapped last; the crop result is written into it at mPeerImageIndex, and
     * while it is null a crop result is dropped.
     */
    PeerInfo mOperatingPeer;
    View mCheckInV;

    public CheckInUploadPeerPassportDialogFragment() {
        setWidthWeight(0.955f);
        setGravity(Gravity.CENTER);
    }

    /**
     * Call before the dialog's view is created, because initView reads mPeerCount to build the
     * list; a count of zero or less makes initView dismiss the dialog at once.
     */
    public void setData(OrderDetailModel order, int peerCount) {
        this.mOrderDetail = order;
        mPeerCount = peerCount;
    }

    @Override
    int getLayoutIds() {
        return R.layout.dialog_check_in_upload_peer_passport;
    }

    @Override
    void initView(View parent) {
        mImageListV = parent.findViewById(R.id.image_list);
        mCheckInV = parent.findViewById(R.id.check_in_view);
        parent.findViewById(R.id.confirm).setOnClickListener(this);
        parent.findViewById(R.id.take_photo).setOnClickListener(this);
        parent.findViewById(R.id.cancel).setOnClickListener(this);
        parent.findViewById(R.id.check_in_title).setOnClickListener(this);
        mImageListV.setLayoutManager(new LinearLayoutManager(getContext()));
        mImageAdapter = new UploadImageAdapter();
        mImageAdapter.setOnItemClickListener(new IUploadImageClickListener() {
            @Override
            public void onItemAddPicClick(int position, int picIndex, PeerInfo peer) {
                // Guest and slot are saved before the fragment-manager check, because the crop
                // result handled later in onActivityResult depends on these two fields.
                mOperatingPeer = peer;
                mPeerImageIndex = picIndex;
                if (getFragmentManager() == null) {
                    return;
                }
                TakePictureDialogFragment dialog = new TakePictureDialogFragment();
                // The picker is given this fragment as its parent; camera and album results are
                // handled in this class's onActivityResult.
                dialog.setParent(CheckInUploadPeerPassportDialogFragment.this);
                dialog.show(getFragmentManager(), "TakePictureDialogFragment");
            }

            @Override
            public void onItemDeleteClick(int position, int picIndex, PeerInfo peer) {
                // Removes the picture in that slot from the guest, then redraws the whole list.
                peer.removePic(picIndex);
                mImageAdapter.notifyDataSetChanged();
            }
        });
        mImageListV.setAdapter(mImageAdapter);

        // This guard runs after the adapter is attached, so a dialog that is dismissed here still
        // has an adapter set.
        if (mPeerCount <= 0) {
            dismiss();
            return;
        }
        // Entries are appended and the list is not cleared first, so if initView runs again on the
        // same instance, the new entries add to the existing ones.
        for (int i = 0; i < mPeerCount; i++) {
            PeerInfo info = new PeerInfo();
            mPeerInfoList.add(info);
        }

        mImageAdapter.setData(mPeerInfoList);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            uploadAllImage();
        } else if (v.getId() == R.id.cancel) {
            // Before closing, cancel asks the first KeyboxFragment in the fragment manager to
            // reload.
            refresh();
            dismiss();
        } else if (v.getId() == R.id.take_photo) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("test onActivityResult--------requestCode->" + requestCode);
        // The photo is expected at MediaHelper's camera path; if that file exists, it goes to the
        // crop screen with a 1:1 aspect and a square output of fUploadImageSize dp in pixels,
        // otherwise nothing happens.
        if (requestCode == Constants.RequestCode.REQ_CAMERA) {//拍照
            String path = MediaHelper.getCameraPath();
            if (new File(path).exists()) {
                String cPath = MediaHelper.getCameraPath();
                Bundle bundle = new Bundle();
                bundle.putString("crop_path", cPath);
                bundle.putInt("crop_out_width", (int) (fUploadImageSize * Resources.getSystem().getDisplayMetrics().density));
                bundle.putInt("crop_out_height", (int) (fUploadImageSize * Resources.getSystem().getDisplayMetrics().density));
                bundle.putInt("crop_aspect_x", 1);
                bundle.putInt("crop_aspect_y", 1);
                ActivityStack.getInstance().navigateTo(getActivity(), "eagle://eaglebase/opencrop", bundle, Constants.RequestCode.REQ_CROP);
            }
        } else if (requestCode == Constants.RequestCode.REQ_ALBUM) {
            // A null intent returns without cropping.
            if (data == null) {
                return;
            }
            Uri uri = data.getData();//返回地址
            // The picked Uri is turned into a file path for the crop screen, and the same square
            // crop bundle as in the camera branch is built.
            String path = GetPathFromUri.getPath(getActivity(), uri);
            Bundle bundle = new Bundle();
            bundle.putString("crop_path", path);
            bundle.putInt("crop_out_width", (int) (fUploadImageSize * Resources.getSystem().getDisplayMetrics().density));
            bundle.putInt("crop_out_height", (int) (fUploadImageSize * Resources.getSystem().getDisplayMetrics().density));
            bundle.putInt("crop_aspect_x", 1);
            bundle.putInt("crop_aspect_y", 1);
            ActivityStack.getInstance().navigateTo(getActivity(), "eagle://eaglebase/opencrop", bundle, Constants.RequestCode.REQ_CROP);
        } else if (requestCode == Constants.RequestCode.REQ_CROP) {
            // The crop output is read from MediaHelper's crop path, not from the intent, and
            // resultCode is not checked here; the picture is attached only if that file exists and
            // a slot was tapped earlier.
            String cPath = MediaHelper.getCropPath();
            if (new File(cPath).exists()) {
                if (mOperatingPeer != null) {
                    mOperatingPeer.addPic(mPeerImageIndex, cPath);
                    mImageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    //上传所有选择的图片
    private void uploadAllImage() {
        //1.检查图片是否都齐全
        int count = mPeerInfoList.size();
        // Every guest must pass infoCompleted before any upload starts; the first incomplete guest
        // shows a toast and stops the whole upload.
        for (int i = 0; i < count; i++) {
            if (!mPeerInfoList.get(i).infoCompleted()) {
                ToastUtil.normal(getString(R.string.pls_complete));
                return;
            }
        }
        //分别上传图片
        List<Observable<?>> requestList = new ArrayList<>();
        int size = mPeerInfoList.size();
        for (int i = 0; i < size; i++) {
            // Each guest has two slots, 0 and 1, and each non-empty string becomes its own request
            // tagged with the guest's name, e.g. two guests with both slots filled give four
            // requests.
            String img0 = mPeerInfoList.get(i).getBitmap64(0);
            String img1 = mPeerInfoList.get(i).getBitmap64(1);
            if (!TextUtils.isEmpty(img0)) {
                Observable<HttpResult<UploadImageResult>> uploadRes = ApiWrapper.getInstance().uploadOrderRelatedImage(mOrderDetail.getOrgId(), mOrderDetail.getOrderNo(), mPeerInfoList.get(i).getPeerName(), img0);
                requestList.add(uploadRes);
            }
            if (!TextUtils.isEmpty(img1)) {
                Observable<HttpResult<UploadImageResult>> uploadRes = ApiWrapper.getInstance().uploadOrderRelatedImage(mOrderDetail.getOrgId(), mOrderDetail.getOrderNo(), mPeerInfoList.get(i).getPeerName(), img1);
                requestList.add(uploadRes);
            }
        }
        // With an empty request list, zip completes without emitting, so safeOnNext does not run.
        showLoading();
        // zip waits for one item from each request and passes them in request order as an Object
        // array; only items whose HttpResult data is an UploadImageResult are kept, so the list
        // can be shorter than the request count, and an error from any request ends the zip with
        // that error.
        Observable.zip(requestList, new Function<Object[], List<UploadImageResult>>() {
            @Override
            public List<UploadImageResult> apply(Object[] objects) throws Exception {
                List<UploadImageResult> datas = new ArrayList<>();
                if (objects != null) {
                    for (int i = 0; i < objects.length; i++) {
                        if (objects[i] instanceof HttpResult) {
                            HttpResult result = (HttpResult) objects[i];
                            if (result.getData() instanceof UploadImageResult) {
                                datas.add((UploadImageResult) result.getData());
                            }
                        }
                        System.out.println(i + "-class-" + objects[i].getClass().getSimpleName());
                    }
                }
                return datas;
            }
        }).subscribe(new BaseApiCallback<List<UploadImageResult>>() {
            @Override
            public void onFinish() {
                closeLoading();
            }

            @Override
            public void onFailure(String errorCode, String exception) {
                ToastUtil.normal(exception);
            }
            @Override
            protected void safeOnNext(List<UploadImageResult> data) {
                // Nothing is passed back and the dialog stays open if the fragment is no longer
                // attached to a fragment manager.
                if (data == null||getFragmentManager() == null) {
                    return;
                }
                L.e("upload success size:" + data.size());
                //上传成功后，给之前页面传输数据
                List<Fragment> fragments = getFragmentManager().getFragments();
                int count = fragments.size();
                for (int i = 0; i < count; i++) {
                    Fragment fragment = fragments.get(i);
                    L.e("getSimpleName:" + fragment.getClass().getSimpleName());
                    if (fragment instanceof CheckInSelectRoomDialogFragment) {
                        ((CheckInSelectRoomDialogFragment) fragment).mPeerInfoUploaded = true;
                        ((CheckInSelectRoomDialogFragment) fragment).mPeerInfoList = data;
                        break;
                    } else if (fragment instanceof CheckInDialogFragment) {
                        ((CheckInDialogFragment) fragment).mPeerInfoUploaded = true;
                        ((CheckInDialogFragment) fragment).mPeerInfoList = data;
                        break;
                    }
                }
                dismiss();
            }

        });
    }

    //刷新KeyboxFragment
    private void refresh() {
        // Does nothing when detached; otherwise only the first KeyboxFragment found gets
        // refreshFragment(null).
        if (getFragmentManager() == null) {
            return;
        }
        List<Fragment> fragments = getFragmentManager().getFragments();
        int count = fragments.size();
        for (int i = 0; i < count; i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof KeyboxFragment) {
                KeyboxFragment keyboxFragment = (KeyboxFragment) fragment;
                keyboxFragment.refreshFragment(null);
                break;
            }
        }
    }

}
