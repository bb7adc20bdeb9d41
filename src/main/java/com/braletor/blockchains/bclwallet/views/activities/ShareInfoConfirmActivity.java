/*
 * Opens a share passed in the "result" extra and lets the user receive it. The extra's text is
 * sorted into one of three keys: a share id, a page.link URL or another link. The share detail is
 * then fetched, and the target's order or order unit detail is fetched after it in one chain. The
 * order number and contact are shown, and the receive button posts the share with the typed
 * password. Receiving needs the detail to have loaded first, because receiveShare returns early
 * while mOrderDetail is null.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.BluetoothService;
import com.braletor.blockchains.bclwallet.MainTabModule;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.model.newmodels.ShareInfo;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.HttpResult;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.http.converters.ApiException;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.utils.UrlUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class ShareInfoConfirmActivity extends BaseActivity {

    /**
     * Set only by a successful detail load; receiveShare reads it to pick the order number to
     * store before navigating.
     */
    TextView mIsSomebodyHintV;
    EditText mPasswordV;
    TextView mReservationIdV;
    TextView mLastNameV;
    TextView mFirstNameV;

    OrderDetailModel mOrderDetail;
    String mShareId;
    String mFirebaseUrl;
    String mShortLink;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_share_info_confirm;
    }

    @Override
    public void prepareActivity() {
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        setBackIcon(null);
        mIsSomebodyHintV = findViewById(R.id.is_somebody_hint);
        mPasswordV = findViewById(R.id.password);
        mReservationIdV = findViewById(R.id.reservation_id);
        mLastNameV = findViewById(R.id.last_name);
        mFirstNameV = findViewById(R.id.first_name);
        String shareInfo = getIntent().getStringExtra("result");
        if (!TextUtils.isEmpty(shareInfo)) {
            if (shareInfo.contains("http") && shareInfo.contains("shareId")) {
                mShareId = (String) UrlUtil.getParams(shareInfo).get("shareId");
            } else {
                if (!shareInfo.contains("http")) {
                    mShareId = shareInfo;
                } else {
                    if (shareInfo.contains("page.link")) {
                        this.mFirebaseUrl = shareInfo;
                    } else {
                        this.mShortLink = shareInfo;
                    }
                }
            }
            // Nothing is fetched when the extra is missing or empty, so the screen stays blank and
            // receive does nothing.
            getShareDetail();
        }
    }

    public void getShareDetail() {
        final Observable<HttpResult<ShareInfo>> observable = ApiWrapper.getInstance().shareDetail(this.mFirebaseUrl, this.mShortLink, mShareId);
        // flatMap makes the order request start only after the share detail arrives, so a single
        // subscription covers both calls.
        Observable<HttpResult<OrderDetailModel>> observableHelper = observable.flatMap(new Function<HttpResult<ShareInfo>, ObservableSource<HttpResult<OrderDetailModel>>>() {
            @Override
            public ObservableSource<HttpResult<OrderDetailModel>> apply(HttpResult<ShareInfo> input) throws Exception {
                // Code "0" is success; any other code becomes an ApiException carrying the
                // server's code and message, which ends the chain before a second request is made.
                if ("0".equals(input.getCode())) {
                    ShareInfo shareInfo = input.getData();
                    String type = "order";
                    // Only a targetType equal to "order", ignoring case, uses postOrderDetail;
                    // every other type is treated as an order unit.
                    if (type.equalsIgnoreCase(shareInfo.targetType)) {
                        return ApiWrapper.getInstance().postOrderDetail(shareInfo.targetId, null);
                    } else {
                        // The password is hidden for order units, so onClick's empty-password
                        // check (which needs VISIBLE) no longer blocks receiving.
                        mPasswordV.setVisibility(View.INVISIBLE);
                        findViewById(R.id.pwd_hint).setVisibility(View.INVISIBLE);
                        return ApiWrapper.getInstance().orderUnitDetail(shareInfo.targetId, null);
                    }
                } else {
                    return Observable.error(new ApiException(input.getCode(), input.getMessage()));
                }
            }
        });
        showLoading();
        mAction.addSubscription(observableHelper, new NetCallbackBase<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel model) {
                mOrderDetail = model;
                mReservationIdV.setText(model.getOrderNo());
                mLastNameV.setText(model.getContact());

                // Runs after the fields are filled; an empty contact leaves the hint text as the
                // layout set it.
                showClickableHint(model.getContact());
            }

            @Override
            public void onFailure(String code, String megs) {
                ToastUtil.normal(megs);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }

    /**
     * The span covers the whole hint, from 0 to its length, so a tap anywhere on it closes the
     * screen. The LinkMovementMethod set below is what lets a ClickableSpan in a TextView get taps
     * at all.
     */
    private void showClickableHint(String contact) {
        if (TextUtils.isEmpty(contact)) return;
        String hint = getString(R.string.check_info_hint, contact);
        SpannableString spannableString = new SpannableString(hint);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                finish();
            }
        }, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mIsSomebodyHintV.setText(spannableString);
        mIsSomebodyHintV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onClick(View v) {
        if (v.getId() == R.id.receive) {
            String password = mPasswordV.getText().toString();
            // The password may be empty only while its field is not visible.
            if (mPasswordV.getVisibility() == View.VISIBLE && TextUtils.isEmpty(password)) {
                ToastUtil.normal(getString(R.string.password_cannot_be_empty));
                return;
            }
            receiveShare();
        }
    }

    private void receiveShare() {
        if (mOrderDetail == null) {
            return;
        }
        // Read again here; for a hidden field this is whatever text the field holds.
        String password = mPasswordV.getText().toString();
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().receiveShare(this.mFirebaseUrl, this.mShortLink, mShareId, null, null, password),
                new NetCallbackBase<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        ToastUtil.normal(getString(R.string.receive_succeed));
                        // Stores the order number in a static field and selects tab 0 before
                        // navigating, then finishes this screen so back does not return to it.
                        BluetoothService.sSelectedOrderId = mOrderDetail.getOrderNo();
                        MainTabModule.sCurrentTab = 0;
                        navigateTo("/bclwalletmodule/tab/maintabmodule");
                        finish();
                    }

                    @Override
                    public void onFailure(String code, String megs) {
                        ToastUtil.normal(megs);
                    }

                    @Override
                    public void onFinish() {
                        closeLoading();
                    }
                });
    }
}
