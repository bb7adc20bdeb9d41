/*
 * Shows one hotel's summary in a dialog and lets the user open its room list, share a link to it,
 * or toggle it as a favourite. setHotelInfo must be called before the dialog's view is built,
 * because initView returns early on a null hotel and leaves every view unbound and every listener
 * unset. The favourite state lives in the shared HotelInfo object. initView reads its flag to pick
 * the icon, and switchLike reads it to choose the request, then writes it back only after the
 * server call succeeds.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.GlideCircleTransformCenterCrop;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.FavorParam;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomListActivity;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ScreenUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.widget.IconFontTextView;

import gdut.bsx.share2.Share2;

import io.reactivex.Observable;

public class HotelInfoDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    TextView titleV;
    TextView sourceV;
    ImageView imgV;
    TextView addressV;
    /**
     * Source of every value shown and the object handed to the room list screen; its favourite
     * flag is changed in place after a successful toggle.
     */
    HotelInfo mHotelInfo;
    View mHotelInfoV;
    private IconFontTextView mLike;
    private ImageView mIvAvatar;
    private TextView mTvName;
    private TextView mTvPrice;

    public void setHotelInfo(HotelInfo hotelInfo) {
        this.mHotelInfo = hotelInfo;
    }

    @Override
    int getLayoutIds() {
        return R.layout.dialog_hotel_info;
    }

    @Override
    void initView(View view) {
        // Without a hotel nothing is bound, so the dialog shows the bare layout with no click
        // handling, not even on the close button.
        if (mHotelInfo == null) {
            return;
        }
        mHotelInfoV = view.findViewById(R.id.hotel_info_content);
        mHotelInfoV.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), HotelRoomListActivity.class);
            // The whole HotelInfo travels as the "content" extra, so the room list screen receives
            // the same data this dialog shows.
            intent.putExtra("content", mHotelInfo);
            startActivity(intent);
        });
        titleV = view.findViewById(R.id.title);
        sourceV = view.findViewById(R.id.source);
        addressV = view.findViewById(R.id.tvDsc);
        imgV = view.findViewById(R.id.hotel_img);
        View close = view.findViewById(R.id.close);
        View share = view.findViewById(R.id.share);
        mLike = view.findViewById(R.id.like);
        close.setOnClickListener(this);
        share.setOnClickListener(view1 -> {
            // The share text is a link built from the hotel id and handed to the system share
            // sheet as plain text.
            String url = "http://203.0.113.10:8008/bcllock/sharePlace/index.html?shareUrl=" + mHotelInfo.getHotelId();
            new Share2.Builder(getActivity())
                    .setContentType("text/plain")
                    .setTextContent(url)
                    .setTitle(getString(R.string.share))
                    .build()
                    .shareBySystem();
        });
        mLike.setOnClickListener(view1 -> {
            switchLike();
        });
        mIvAvatar = view.findViewById(R.id.ivAvatar);
        mTvName = view.findViewById(R.id.tvName);
        mTvPrice = view.findViewById(R.id.tvPrice);

        titleV.setText(mHotelInfo.getName());
        addressV.setText(mHotelInfo.getAddress());
        String fristPickUrl = mHotelInfo.getFirstPic();
        L.e("load hotel pic:" + fristPickUrl);
        // A first picture the loader does not accept falls back to the bundled placeholder;
        // otherwise it is requested at screen width with a height of 0.
        if (ImageLoader.isPic(fristPickUrl)) {
            //fill_width
            ImageLoader.loadImage(getContext(), fristPickUrl, ScreenUtil.getScreenWidth(getContext()), 0, imgV);
        } else {
            imgV.setImageResource(R.drawable.no_pic1);
        }
        // A flag of "0" means not favourited and shows the first icon; any other value, including
        // null, shows the favourited icon.
        if ("0".equalsIgnoreCase(mHotelInfo.getHasFaver())) {
            mLike.setText(R.string.icon_xihuan);
        } else {
            mLike.setText(R.string.icon_xihuan1);
        }
        // The host avatar is requested at 34 by 34 and cropped into a circle.
        ImageLoader.loadImage(mIvAvatar.getContext(), mHotelInfo.getHostPhoto(), 34, 34, new GlideCircleTransformCenterCrop(getContext()), mIvAvatar);
        mTvName.setText(mHotelInfo.getHostName());
        // The lowest price is formatted by CommonUtils.formatZeroDecimal, prefixed with a yen sign
        // and followed by a tilde, so it reads as a starting price.
        String price = "￥"+CommonUtils.formatZeroDecimal(mHotelInfo.getLowestPrice()) + " ~";
        mTvPrice.setText(price);

        // The hooks are posted to the decor view so they run after this pass, once the window is
        // attached; the close button is not hooked.
        getDialog().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mLike);
                HookViewUtil.hookViewMultiClick(share);
                HookViewUtil.hookViewMultiClick(mHotelInfoV);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close button is routed here; the other clickable views use their own lambdas.
        if (v.getId() == R.id.close) {
            //关闭
            dismiss();
        }
    }

    /**
     * Requests the opposite of the current flag: with "0" it sends 1 to add, otherwise 0 to
     * remove. The model and icon change only in onSuccess, so a failed request leaves both as they
     * were and only shows the server message.
     */
    private void switchLike() {
        FavorParam param = new FavorParam();
        param.setId(mHotelInfo.getHotelId());
        int favorParam = "0".equalsIgnoreCase(mHotelInfo.getHasFaver()) ? 1 : 0;
        param.setIsFavorite(favorParam);
        Observable observable = ApiWrapper.getInstance().setFaviorHotel(param);
        mAction.addSubscription(observable, new NetCallbackBase<Object>() {

            @Override
            public void onSuccess(Object data) {
                // favorParam is captured at click time, so the result is applied for the state
                // that was requested rather than re-read from the model.
                if (favorParam == 0) {
                    mHotelInfo.setHasFaver("0");
                    mLike.setText(R.string.icon_xihuan);
                    ToastUtil.normal(getString(R.string.cancel_favor_success));
                } else {
                    mHotelInfo.setHasFaver("1");
                    ToastUtil.normal(getString(R.string.add_favor_succecss));
                    mLike.setText(R.string.icon_xihuan1);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtil.normal(message);
            }

            @Override
            public void onFinish() {

            }
        });

    }
}
