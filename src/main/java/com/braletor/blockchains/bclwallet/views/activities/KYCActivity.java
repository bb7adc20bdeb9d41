/*
 * Drives the identity-verification screen. On start it fills in and locks the phone and email from
 * the logged-in user, asks the server for the current KYC record, and lets handlerModel switch
 * between the form, success, review, failure and error layouts. Submitting the form posts a
 * KycParam to kycRegister. A NO_KYC or FAIL_KYC reply starts the IxrerexManager scan, whose result
 * arrives in onActivityResult and is sent on as a scan reference before the record is queried
 * again. Each network call goes through mAction.addSubscription with a NetCallbackBase. The shared
 * kycModel field keeps the last fetched record so Retry can refill the form.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.ixrerex.nv.NetverifyDocumentData;
import com.ixrerex.nv.NetverifySDK;
import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.model.AreaModel;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.CommonType;
import com.braletor.blockchains.bclwallet.model.KYCEntity;
import com.braletor.blockchains.bclwallet.model.KycUpdateModel;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.KycParam;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.util.ZipUtil;
import com.braletor.blockchains.bclwallet.views.widget.PopWindowGenerator;
import com.braletor.blockchains.bclwallet.views.widget.pickerview.TimePickerView;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.LanguageUtils;
import com.braletor.eagle.base.utils.MediaHelper;
import com.braletor.eagle.base.utils.ScreenUtil;
import com.braletor.eagle.base.utils.StringUtil;
import com.braletor.eagle.base.utils.TimeUtils;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.jumioandroid.IxrerexManager;

import io.reactivex.Observable;

import java.util.Date;
import java.util.List;

/**
 * Identity-verification (KYC) screen. It shows either the input form or a status panel, depending
 * on the status the server returns. A scan is launched through IxrerexManager when the server still
 * needs one.
 */
@Route(path = BCLWalletConstants.ROUTER.KYC_ACTIVITY)
public class KYCActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult for a picked image; the result is loaded, scaled
     * and stored as a JPEG data URI in mBitmapBase64.
     */
    private static final int REQUEST_CODE_ALBUM = 998;
    /**
     * Resend countdown length in seconds; startCountDown multiplies it by 1000, so the timer runs
     * 300000 ms and ticks once per second.
     */
    private final int COUNT_DOWN_TIME = 300;
    /**
     * Request code passed to navigateTo for the country picker; onActivityResult reads the chosen
     * AreaModel under this code.
     */
    private final int REQUEST_SELECT_COUNTRY = 900;

    /**
     * Status values compared in handlerModel and in the kycRegister reply; any other status
     * changes no layout, because neither switch has a default branch.
     */
    public static final int NO_KYC = 0;
    public static final int SUCCESS_KYC = 1;
    public static final int INPREVIEW_KYC = 2;
    public static final int FAIL_KYC = -1;
    /**
     * Gender codes compared ignoring case in showSuccessKYC and Retry, while
     * updateUserInfoBeforeKyc sends the literals M and F.
     */
    public static final String MAN = "M";
    public static final String FEMALE = "F";
    /**
     * Placeholder the success panel shows for any empty field.
     */
    public static final String DEFAULT_TEXT = "--";

    private RelativeLayout infoWrapper;
    private RelativeLayout imageWrapper;
    private RelativeLayout infoDetailWrapper;
    private RelativeLayout kycStatusWrapper;
    private EditText firstNameEdit;
    private EditText mLastNameEdit;
    private EditText genderEdit;
    private EditText mCountryEdit;
    private TextView mCountryTextView;
    private EditText mIdBirthdayEdit;
    private EditText mIdPostalCodeEdit;
    private EditText mIdPhoneNoEdit;
    private EditText typeEdit;
    private EditText mAddressEdit;
    private TextView mGetVerifyBtn;
    private EditText idNoEdit;
    private EditText mEmailEdit;
    private EditText mVerifyCode;
    private View mVerifyCodeContainer;

    private Button startButton;
    private Button retryButton;
    private ImageView iconImageView;
    private TextView kycTextView;
    private TextView tipsTextView;
    private TextView statusTitle;

    private TextView firstNameTextView;
    private TextView mLastNameTextView;
    private TextView genderTextView;
    private TextView mBirthdayTextView;
    private TextView mZipcodeTextView;
    private TextView addressTextView;
    private TextView mPhoneNoTextView;
    private TextView typeTextView;
    private TextView numberTextView;
    private TextView mHashV;
    private ImageView mIvPic;
    private ImageView mIvPicInfo;

    /**
     * Last record returned by kycCheck, set in queryKYCInfo; Retry copies its fields back into the
     * form and prefills nothing while it is null.
     */
    private KYCEntity kycModel;

    /**
     * JPEG data URI of the most recently loaded picture; each Glide target below overwrites it
     * when a bitmap arrives.
     */
    private String mBitmapBase64;
    /**
     * Created on first use in showSelectBirthPop and reused on later taps.
     */
    TimePickerView mSelectBirthV;
    /**
     * Non-null only while a resend countdown runs; startCountDown checks it to avoid a second
     * timer, and the timer's onFinish and onDestroy reset it.
     */
    CountDownTimer mCountDownTimer;
    CommonType mSelectedType;
    /**
     * Cached document types; once a non-empty list arrives, later taps show the dialog without
     * another request.
     */
    List<CommonType> mCertificateTypeList;
    PopupWindow mGenderPop;
    AreaModel mCountryModel;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_kyc;
    }

    /**
     * findViews must run before showNOKYC and the prefill touch any view. The form layout stays
     * visible until queryKYCInfo's reply picks the real layout.
     */
    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        findViews();
        showNOKYC();
        // A known phone or email is written in and the field disabled. With an email present the
        // verification-code row is hidden, which matches updateUserInfoBeforeKyc: it asks for a
        // code only when the login email is empty.
        String loginPhoneNo = BCLLogin.getInstance().getUser().getPhone();
        String loginEmail = BCLLogin.getInstance().getUser().getEmail();
        if (!TextUtils.isEmpty(loginPhoneNo)) {
            mIdPhoneNoEdit.setText(loginPhoneNo);
            mIdPhoneNoEdit.setEnabled(false);
        }
        if (!TextUtils.isEmpty(loginEmail)) {
            mEmailEdit.setText(loginEmail);
            mEmailEdit.setEnabled(false);
            mVerifyCodeContainer.setVisibility(View.GONE);
        }
        queryKYCInfo();
    }


    /**
     * Binds every view field by id; prepareActivity and all show methods rely on these being
     * non-null, so this must run first.
     */
    private void findViews() {
        mAddressEdit = findViewById(R.id.address);
        mVerifyCodeContainer = findViewById(R.id.ll_verify_code);
        mCountryEdit = findViewById(R.id.country);
        mVerifyCode = findViewById(R.id.verify_code);
        mGetVerifyBtn = findViewById(R.id.get_verify_code);
        mEmailEdit = findView(R.id.email);
        mHashV = findView(R.id.hash);
        infoDetailWrapper = findView(R.id.iInfoDetailWrapper);
        infoWrapper = findView(R.id.iInfoWrapper);
        imageWrapper = findView(R.id.iImageWrapper);
        kycStatusWrapper = findView(R.id.rl_kyc_status);
        iconImageView = findView(R.id.iconImage);
        statusTitle = findView(R.id.status_title);
        kycTextView = findView(R.id.iKycStatusText);
        tipsTextView = findView(R.id.tips);
        startButton = findView(R.id.start_kyc);
        retryButton = findView(R.id.retry_kyc);

        firstNameTextView = findView(R.id.first_name_info);
        mLastNameTextView = findView(R.id.last_name_info);
        genderTextView = findView(R.id.id_gender_info);
        mCountryTextView = findView(R.id.id_country_info);
        mBirthdayTextView = findView(R.id.id_birthday_info);
        mZipcodeTextView = findView(R.id.id_zipcode_info);
        mPhoneNoTextView = findView(R.id.id_phone_no_info);
        typeTextView = findView(R.id.id_type_info);
        numberTextView = findView(R.id.id_number_info);
        addressTextView = findView(R.id.id_address_info);

        firstNameEdit = findView(R.id.first_name);
        genderEdit = findView(R.id.id_gender);
        typeEdit = findView(R.id.id_type);
        idNoEdit = findView(R.id.id_number);
        mLastNameEdit = findView(R.id.last_name);
        mIdCountryEdit = findView(R.id.id_country);
        mIdBirthdayEdit = findView(R.id.id_born_year_month_day);
        mIdPostalCodeEdit = findView(R.id.id_postal_code);
        mIdPhoneNoEdit = findView(R.id.id_phone_no);

        mIvPic = findView(R.id.iv_pic);
        mIvPicInfo = findView(R.id.iv_pic_info);
    }

    /**
     * Cancels a running countdown so its callbacks stop writing to the button once the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Dispatches clicks by view id. Retry switches back to the form and refills it from kycModel,
     * turning M or F into the localized gender words and passing any other value through
     * unchanged.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_gender) {
            showSelectGender();
        } else if (id == R.id.id_type) {
            getCertificateType();
        } else if (id == R.id.id_born_year_month_day) {
            showSelectBirthPop();
        } else if (id == R.id.start_kyc) {
            updateUserInfoBeforeKyc();
        } else if (id == R.id.retry_kyc) {
            showNOKYC();
            if (kycModel != null) {
                firstNameEdit.setText(kycModel.getSurnam());
                mLastNameEdit.setText(kycModel.getName());
                genderEdit.setText(MAN.equalsIgnoreCase(kycModel.getGender()) ? getString(R.string.kyc_man)
                        : FEMALE.equalsIgnoreCase(kycModel.getGender()) ? getString(R.string.kyc_female) : kycModel.getGender());
                mCountryEdit.setText(kycModel.getCountry());
                mIdBirthdayEdit.setText(kycModel.getBirthday());
                mIdPostalCodeEdit.setText(kycModel.getZipcode());
                mIdPhoneNoEdit.setText(kycModel.getTelphone());
                typeEdit.setText(kycModel.getIdtype());
                idNoEdit.setText(kycModel.getIdno());
                mAddressEdit.setText(kycModel.getAddress());
                // The stored image is loaded as a bitmap, scaled by ZipUtil.zipPic to a 150 by 85
                // dp box, shown in mIvPic and kept as a JPEG data URI.
                if (kycModel.getImage() != null) {
                    Glide.with(this).load(kycModel.getImage()).asBitmap().into(new ImageViewTarget<Bitmap>(mIvPic) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (resource != null) {
                                Bitmap bitmap = ZipUtil.zipPic(resource, ScreenUtil.dip2px(KYCActivity.this,150), ScreenUtil.dip2px(KYCActivity.this,85));
                                mIvPic.setImageBitmap(bitmap);
                                mBitmapBase64 = "data:image/jpg;base64," + MediaHelper.bitmapToBase64(bitmap);
                            }
                        }
                    });
                }
            }
        } else if (v.getId() == R.id.get_verify_code) {
            getVerifyCode();
        } else if (v.getId() == R.id.country) {
            // The picked country comes back to onActivityResult under REQUEST_SELECT_COUNTRY.
            navigateTo("/bcllogin/view/activities/areaactivity", REQUEST_SELECT_COUNTRY);
        } else if (v.getId() == R.id.top_view) {
        }
    }

    /**
     * Validates the typed email with StringUtil.isEmail first; a malformed one only shows a toast
     * and sends nothing. On success the resend countdown starts, and onFinish closes the loading
     * indicator after either success or failure.
     */
    private void getVerifyCode() {
        String email = mEmailEdit.getText().toString().trim();
        if (!StringUtil.isEmail(email)) {
            ToastUtil.normal(getString(R.string.email_format_error));
            return;
        }
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().kycSendCode(email), new NetCallbackBase<Object>() {
            @Override
            public void onSuccess(Object data) {
                ToastUtil.normal(getString(R.string.vcode_has_sent));
                startCountDown();
            }

            @Override
            public void onFailure(String code, String error) {
                ToastUtil.normal(error);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }

    /**
     * Starts a countdown only when none is running and disables the button until onFinish
     * re-enables it and restores its label. Each tick shows whole seconds left; for example,
     * 299500 ms left divided by 1000 shows 299.
     */
    private void startCountDown() {
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(1000 * COUNT_DOWN_TIME, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mGetVerifyBtn.setText(String.format("%s%d）", getString(R.string.has_send), millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    mGetVerifyBtn.setEnabled(true);
                    mGetVerifyBtn.setText(getString(R.string.send_vcode));
                    mCountDownTimer = null;
                }
            };
            mCountDownTimer.start();
            mGetVerifyBtn.setEnabled(false);
        }
    }

    /**
     * Requires non-blank text in each listed field, in order. The && chain stops at the first
     * blank one, so only one toast appears. The document type, ID number and verification code are
     * not checked here.
     */
    private boolean checkInput() {
        return check(firstNameEdit) &&
                check(genderEdit) && check(mLastNameEdit) &&
                check(mIdBirthdayEdit) && check(mIdPostalCodeEdit) &&
                check(mIdPhoneNoEdit) && check(mCountryEdit) && check(mAddressEdit) && check(mEmailEdit);
    }

    /**
     * Blank means empty after trim, so a field holding only spaces fails and shows the
     * please_input toast.
     */
    private boolean check(EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            ToastUtil.normal(getString(R.string.please_input));
            return false;
        }
        return true;
    }

    /**
     * Maps a record's status to its layout; a null record shows the error page.
     */
    private void handlerModel(KYCEntity kycModel) {
        if (kycModel == null) {
            showErrorPage();
        } else {
            switch (kycModel.getStatus()) {
                case NO_KYC:
                    showNOKYC();
                    break;
                case SUCCESS_KYC:
                    showSuccessKYC(kycModel);
                    showHash(kycModel);
                    break;
                case INPREVIEW_KYC:
                    showInReviewKYC();
                    break;
                case FAIL_KYC:
                    showFailKYC(kycModel);
                    break;
            }
        }
    }

    private void showHash(KYCEntity kycModel) {
        TextUtils.isEmpty(kycModel.txHash);
    }

    /**
     * Fetches the current record, stores it in kycModel and then picks the layout. A failed
     * request shows the error page. No loading indicator is opened or closed here.
     */
    private void queryKYCInfo() {
        Observable kycEntityObservable = ApiWrapper.getInstance().kycCheck();
        mAction.addSubscription(kycEntityObservable, new NetCallbackBase<KYCEntity>() {
            @Override
            public void onSuccess(KYCEntity model) {
                kycModel = model;
                handlerModel(model);
            }

            @Override
            public void onFailure(String code, String error) {
                showErrorPage();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Validates the form, then asks for a verification code only when the logged-in user has no
     * email. It builds KycParam from the trimmed fields and posts it to kycRegister, with a
     * loading indicator around the call.
     */
    private void updateUserInfoBeforeKyc() {
        if (!checkInput()) {
            return;
        }
        String loginEmail = BCLLogin.getInstance().getUser().getEmail();
        if (TextUtils.isEmpty(loginEmail)) {
            if (!check(mVerifyCode)) {
                return;
            }
        }
        String sex = genderEdit.getText().toString().trim();
        // Any gender text other than the localized man string becomes F, including text that
        // matches neither word.
        String sexCode = getString(R.string.kyc_man).equals(sex) ? "M" : "F";
        KycParam kycParam = new KycParam();
        kycParam.country = mCountryEdit.getText().toString().trim();
        // Dashes are stripped, so a picked birthday in the form YYYY-MM-DD is sent as YYYYMMDD.
        kycParam.birthday = mIdBirthdayEdit.getText().toString().trim().replaceAll("-", "");
        kycParam.zipcode = mIdPostalCodeEdit.getText().toString().trim();
        kycParam.telphone = mIdPhoneNoEdit.getText().toString().trim();
        kycParam.surnam = firstNameEdit.getText().toString().trim();
        kycParam.name = mLastNameEdit.getText().toString().trim();
        kycParam.gender = sexCode;
        kycParam.email = mEmailEdit.getText().toString().trim();
        String verifyCode = mVerifyCode.getText().toString().trim();
        // The code is attached only when one was typed, so a user with a login email sends none.
        if (!TextUtils.isEmpty(verifyCode)) {
            kycParam.code = verifyCode;
        }
        kycParam.address = mAddressEdit.getText().toString().trim();

        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().kycRegister(kycParam), new NetCallbackBase<KycUpdateModel>() {
            @Override
            public void onSuccess(KycUpdateModel data) {
                // A non-null reply builds a bare KYCEntity carrying only the status, so
                // handlerModel can switch the layout at once. The switch below then decides
                // whether a scan or a full reload follows.
                if (data != null) {
                    KYCEntity kycModel = new KYCEntity();
                    kycModel.setStatus(data.status);
                        handlerModel(kycModel);
                        switch (data.status) {
                            case NO_KYC:
                            case FAIL_KYC:
                                // No or failed KYC starts the Ixrerex scan. Its result comes back in
                                // onActivityResult under NetverifySDK.REQUEST_CODE.
                                IxrerexManager.getInstance().identityVerify(KYCActivity.this, "default");
                                break;
                            case SUCCESS_KYC:
                            case INPREVIEW_KYC:
                                // Success or review needs no scan; the full record is fetched so
                                // the layout shows the server's data instead of the status-only
                                // entity.
                                queryKYCInfo();
                                break;
                        }
                }
            }

            @Override
            public void onFailure(String code, String error) {
                ToastUtil.normal(error);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }

    /**
     * Needs both the document data and a non-empty scan reference, otherwise it returns without a
     * request. Only the reference is sent to the server, and a success re-queries the record so
     * the layout follows the new status.
     */
    private void updateKYCInfo(NetverifyDocumentData scanData, String scanReference) {
        if (scanData == null || TextUtils.isEmpty(scanReference)) {
            return;
        }
        L.e(TAG, "getSelectedCountry : " + scanData.getSelectedCountry());
        L.e(TAG, "getFirstName : " + scanData.getFirstName());
        L.e(TAG, "getLastName : " + scanData.getLastName());
        L.e(TAG, "getIdNumber : " + scanData.getIdNumber());
        L.e(TAG, "getGender : " + scanData.getGender());
        L.e(TAG, "idtype : " + scanData.getSelectedDocumentType().getLocalizedName(this));
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().kycScanreference(scanReference), new NetCallbackBase<Object>() {
            @Override
            public void onSuccess(Object data) {
                queryKYCInfo();
            }

            @Override
            public void onFailure(String code, String error) {
                ToastUtil.normal(error);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }

    /**
     * Handles three request codes: the Ixrerex scan, an album pick and the country picker. Any
     * other code is ignored after the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NetverifySDK.REQUEST_CODE) {
            // A scan result without an intent releases the SDK and stops, so the extras below are
            // never read from a null intent.
            if (data == null) {
                IxrerexManager.getInstance().destroySDK();
                return;
            }
            // On OK the scan reference and document data extras are read and forwarded to
            // updateKYCInfo. On cancel the SDK's error message is shown as a toast. In both cases
            // the SDK is destroyed afterwards.
            if (resultCode == Activity.RESULT_OK) {
                String scanReference = data == null ? "" : data.getStringExtra("com.ixrerex.nv.NetverifySDK.EXTRA_SCAN_REFERENCE");
                NetverifyDocumentData scanData = data == null ? null : (NetverifyDocumentData) data.getParcelableExtra("com.ixrerex.nv.NetverifySDK.EXTRA_SCAN_DATA");

                updateKYCInfo(scanData, scanReference);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                String error = data.getStringExtra("com.ixrerex.nv.NetverifySDK.EXTRA_ERROR_MESSAGE");
                ToastUtil.normal(error);
            }
            IxrerexManager.getInstance().destroySDK();
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            // The picked URI is turned into a file path and handled like the Retry image: scaled
            // to fit 150 by 85 dp, shown in mIvPic and stored as a data URI.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                String path = CommonUtils.getPath(this, uri);
                Glide.with(this).load(path).asBitmap().into(new ImageViewTarget<Bitmap>(mIvPic) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (resource != null) {
                            Bitmap bitmap = ZipUtil.zipPic(resource, ScreenUtil.dip2px(KYCActivity.this,150), ScreenUtil.dip2px(KYCActivity.this,85));
                            mIvPic.setImageBitmap(bitmap);
                            mBitmapBase64 = "data:image/jpg;base64," + MediaHelper.bitmapToBase64(bitmap);
                        }
                    }
                });
            }
        } else if (requestCode == REQUEST_SELECT_COUNTRY) {
            // The chosen area is kept in mCountryModel and shown as its country name followed by
            // its code in parentheses; this text is what updateUserInfoBeforeKyc later sends as
            // country.
            if (data != null) {
                mCountryModel = (AreaModel) data.getSerializableExtra("areaModel");
                mCountryEdit.setText(String.format("%s (%s)", mCountryModel.getCountry(), mCountryModel.getCode()));
            }
        }
    }

    /**
     * Form layout: the input form and Start button are visible, while the detail panel, image
     * panel and Retry are hidden.
     */
    private void showNOKYC() {
        statusTitle.setVisibility(View.VISIBLE);
        kycStatusWrapper.setVisibility(View.VISIBLE);
        kycTextView.setText(R.string.kyc_no);
        infoDetailWrapper.setVisibility(View.GONE);
        infoWrapper.setVisibility(View.VISIBLE);
        imageWrapper.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        imageWrapper.setClickable(false);
        imageWrapperMarginTop(50);
    }

    /**
     * Read-only layout for a verified user. Each empty field falls back to DEFAULT_TEXT, and
     * gender shows a localized word only for M or F, ignoring case.
     */
    private void showSuccessKYC(KYCEntity model) {
        statusTitle.setVisibility(View.VISIBLE);
        kycStatusWrapper.setVisibility(View.VISIBLE);
        kycTextView.setText(R.string.kyc_success);
        infoWrapper.setVisibility(View.GONE);
        infoDetailWrapper.setVisibility(View.VISIBLE);
        imageWrapper.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        imageWrapper.setClickable(false);
        imageWrapperMarginTop(50);


        firstNameTextView.setText(TextUtils.isEmpty(model.getSurnam()) ? DEFAULT_TEXT : model.getSurnam());
        mLastNameTextView.setText(TextUtils.isEmpty(model.getName()) ? DEFAULT_TEXT : model.getName());
        if (MAN.equalsIgnoreCase(model.getGender())) {
            genderTextView.setText(R.string.kyc_man);
        } else if (FEMALE.equalsIgnoreCase(model.getGender())) {
            genderTextView.setText(R.string.kyc_female);
        } else {
            genderTextView.setText(DEFAULT_TEXT);
        }
        mCountryTextView.setText(TextUtils.isEmpty(model.getCountry()) ? DEFAULT_TEXT : model.getCountry());
        mBirthdayTextView.setText(TextUtils.isEmpty(model.getBirthday()) ? DEFAULT_TEXT : model.getBirthday());
        mZipcodeTextView.setText(TextUtils.isEmpty(model.getZipcode()) ? DEFAULT_TEXT : model.getZipcode());
        mPhoneNoTextView.setText(TextUtils.isEmpty(model.getTelphone()) ? DEFAULT_TEXT : model.getTelphone());
        typeTextView.setText(TextUtils.isEmpty(model.getIdtype()) ? DEFAULT_TEXT : model.getIdtype());
        numberTextView.setText(TextUtils.isEmpty(model.getIdno()) ? DEFAULT_TEXT : model.getIdno());
        addressTextView.setText(TextUtils.isEmpty(model.getAddress()) ? DEFAULT_TEXT : model.getAddress());

        // The verified picture goes into mIvPicInfo, not the form's mIvPic, and is scaled to the
        // same 150 by 85 dp box.
        if (!TextUtils.isEmpty(model.getImage())) {
            Glide.with(this).load(model.getImage()).asBitmap().into(new ImageViewTarget<Bitmap>(mIvPicInfo) {
                @Override
                protected void setResource(Bitmap resource) {
                    if (resource != null) {
                        Bitmap bitmap = ZipUtil.zipPic(resource, ScreenUtil.dip2px(KYCActivity.this,150), ScreenUtil.dip2px(KYCActivity.this,85));
                        mIvPicInfo.setImageBitmap(bitmap);
                        mBitmapBase64 = "data:image/jpg;base64," + MediaHelper.bitmapToBase64(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Failure layout with the error icon and Retry. The server's desc is shown when present,
     * otherwise the generic failure tip.
     */
    private void showFailKYC(KYCEntity model) {
        statusTitle.setVisibility(View.VISIBLE);
        kycStatusWrapper.setVisibility(View.VISIBLE);
        kycTextView.setText(R.string.kyc_fail);
        infoWrapper.setVisibility(View.GONE);
        infoDetailWrapper.setVisibility(View.GONE);
        imageWrapper.setVisibility(View.VISIBLE);
        iconImageView.setImageResource(R.mipmap.ixrerex_error);
        startButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(model.getDesc())) {
            tipsTextView.setText(R.string.kyc_fail_tips);
        } else {
            tipsTextView.setText(model.getDesc());
        }
        imageWrapper.setClickable(false);
        imageWrapperMarginTop(100);
    }

    /**
     * Review layout with no buttons; only a later query can move the screen to another layout.
     */
    private void showInReviewKYC() {
        statusTitle.setVisibility(View.VISIBLE);
        kycStatusWrapper.setVisibility(View.VISIBLE);
        kycTextView.setText(R.string.kyc_in_review);
        infoWrapper.setVisibility(View.GONE);
        infoDetailWrapper.setVisibility(View.GONE);
        iconImageView.setImageResource(R.mipmap.ixrerex_review);
        imageWrapper.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        tipsTextView.setText(R.string.kyc_in_review_tips);
        imageWrapper.setClickable(false);
        imageWrapperMarginTop(100);
    }

    /**
     * Shown for a null record or a failed query. Among the show methods, it is the only one that
     * makes the image panel clickable.
     */
    private void showErrorPage() {
        statusTitle.setVisibility(View.GONE);
        kycStatusWrapper.setVisibility(View.GONE);
        infoWrapper.setVisibility(View.GONE);
        infoDetailWrapper.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        iconImageView.setImageResource(R.mipmap.no_kyc_data);
        tipsTextView.setText(R.string.kyc_error_tips);
        imageWrapper.setVisibility(View.VISIBLE);
        imageWrapper.setClickable(true);
        imageWrapperMarginTop(100);
    }

    /**
     * Replaces the image panel's layout params with full width, wrapped height and a top margin
     * given in dp. For example, 100 becomes ScreenUtil.dip2px(100) pixels. Rules set in the layout
     * file are not carried into the new params.
     */
    private void imageWrapperMarginTop(int marginTop) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, ScreenUtil.dip2px(KYCActivity.this, marginTop), 0, 0);
        imageWrapper.setLayoutParams(layoutParams);
    }

    /**
     * Builds a new popup on each tap, preselected from the current gender text. A pick writes the
     * localized word, and any click in the popup dismisses it.
     */
    private void showSelectGender() {
        mGenderPop = PopWindowGenerator.createSelectSexPop(this, genderEdit.getText().toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_sex_man) {
                    genderEdit.setText(R.string.kyc_man);
                } else if (v.getId() == R.id.tv_sex_woman) {
                    genderEdit.setText(R.string.kyc_female);
                }
                mGenderPop.dismiss();
            }
        });
        mGenderPop.showAtLocation(mBirthdayTextView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The picked date is passed to TimeUtils.getDate in seconds, because Date.getTime returns
     * milliseconds.
     */
    private void showSelectBirthPop() {
        if (mSelectBirthV == null) {
            mSelectBirthV = PopWindowGenerator.createTimePickerView(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    mIdBirthdayEdit.setText(TimeUtils.getDate(date.getTime() / 1000));
                }
            });
        }
        mSelectBirthV.show();
    }

    /**
     * Uses the cached list when it has entries; otherwise it fetches, caches the reply and shows
     * the dialog only if the reply is non-empty. A null or empty reply leaves the cache unusable,
     * so the next tap fetches again.
     */
    private void getCertificateType() {
        if (mCertificateTypeList != null && !mCertificateTypeList.isEmpty()) {
            showCertificateType();
            return;
        }
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().getCertificateType(), new NetCallbackBase<List<CommonType>>() {
            @Override
            public void onSuccess(List<CommonType> data) {
                mCertificateTypeList = data;
                if (mCertificateTypeList == null || mCertificateTypeList.isEmpty()) {
                    return;
                }
                showCertificateType();
            }

            @Override
            public void onFailure(String code, String error) {
                ToastUtil.normal(error);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }

    /**
     * Builds the labels in list order using the app's language symbol, so the dialog's index i
     * maps straight back to mCertificateTypeList.get(i). The pick is kept in mSelectedType and its
     * localized name written to typeEdit.
     */
    private void showCertificateType() {
        String[] items = new String[mCertificateTypeList.size()];
        String symbol = LanguageUtils.getLanguageSymbol(this);
        int size = mCertificateTypeList.size();
        for (int i = 0; i < size; i++) {
            items[i] = mCertificateTypeList.get(i).getNameByAppLanguage(symbol);
        }
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mSelectedType = mCertificateTypeList.get(i);
                        String symbol = LanguageUtils.getLanguageSymbol(KYCActivity.this);
                        typeEdit.setText(mSelectedType.getNameByAppLanguage(symbol));
                    }
                }).create().show();
    }

    private EditText mIdCountryEdit;

}
