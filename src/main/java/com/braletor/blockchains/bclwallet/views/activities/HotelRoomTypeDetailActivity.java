/*
 * Shows one hotel room type: its photos, price, description, facilities, map position, check-in
 * and check-out dates and the chosen price plan, and lets the user start a booking.
 * prepareActivity reads the hotel, room type, dates and plan from the launching Intent, fills the
 * views from them, then getRoomTypeDetail fetches a fuller UnitTypeInfo for the chosen dates into
 * mUnitTypeDetail, which showRoomTypeInfo renders. Clicks are ignored until that detail has
 * arrived. Changing the dates in the picker recomputes both calendars and fetches the detail
 * again. A Handler-driven loop advances the photo pager every few seconds and keeps the dot
 * indicators in step.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.ModuleManager;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitTypeInfo;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.util.TimeUtils;
import com.braletor.blockchains.bclwallet.views.adapters.RoomFacilityAdapter;
import com.braletor.blockchains.bclwallet.views.adapters.RoomPicPagerAdapter;
import com.braletor.blockchains.bclwallet.views.dialogs.BookDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.SelectDateDialogFragment;
import com.braletor.blockchains.bclwallet.views.listeners.OnDateSelectedListener;
import com.braletor.common.eaglegooglemap.view.BaseMapFragment;
import com.braletor.common.eaglegooglemap.view.MapSelector;
import com.braletor.common.eaglegooglemap.view.listeners.MapOperationListenerWrapper;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.widget.IconFontTextView;
import com.stripe.android.view.AddPaymentMethodActivityStarter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HotelRoomTypeDetailActivity extends BaseActivity {
    Button mBookBtn;
    TextView mGuestNumV;
    TextView mHotelDesc;
    View mRoomFullV;
    TextView mCheckInV;
    TextView mCheckOutV;
    TextView mCheckInTimeV;
    TextView mCheckOutTimeV;
    TextView mRoomNameV;
    TextView mRoomAddressV;
    TextView mPriceV;
    ViewPager mRoomPicPager;
    BaseMapFragment mMapFragment;
    /**
     * Check-in and check-out instants; they are sent to the detail request in seconds and to the
     * booking dialog in milliseconds.
     */
    Calendar mStartTimeCalendar;
    Calendar mEndTimeCalendar;
    LinearLayout mPlanHolder;

    /**
     * Room type passed in by the caller; it gives the unit type id for the request and the first
     * photo, and drives the booking state until the fetched detail replaces it.
     */
    UnitTypeInfo mUnitTypeInfo;

    /**
     * 所选房型价格套餐
     */
    UnitProduct mSelectedPlan;
    private IconFontTextView mPosition;

    private RoomPicPagerAdapter mPicPagerAdapter;
    /**
     * Indicator dots, filled in initViews with exactly three ImageViews; setCarousel marks the one
     * matching the current photo and setCarouselCount hides the extras.
     */
    List<ImageView> mPagerDots = new ArrayList<>();

    /**
     * Delay in milliseconds (4 seconds) between automatic photo advances.
     */
    private final int SWITCH_TIME_PERIOD = 4000;
    HotelInfo mHotelInfo;
    /**
     * Each message moves the pager one page forward, updates the dots and schedules the next
     * message, so the carousel keeps running until messages are removed on touch or in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int nextItem = mRoomPicPager.getCurrentItem() + 1;
            mRoomPicPager.setCurrentItem(nextItem);
            setCarousel(nextItem);
            startRolling();
        }
    };

    @Override
    public int bindLayoutID() {
        return R.layout.activity_hotel_room_type_detail;
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        // Five extras are read: "content" and "hotel_info" are required, while the calendars and
        // plan may be null and are handled later.
        mUnitTypeInfo = (UnitTypeInfo) getIntent().getSerializableExtra("content");
        mHotelInfo = (HotelInfo) getIntent().getSerializableExtra("hotel_info");
        mStartTimeCalendar = (Calendar) getIntent().getSerializableExtra("start_time");
        mEndTimeCalendar = (Calendar) getIntent().getSerializableExtra("end_time");
        mSelectedPlan = (UnitProduct) getIntent().getSerializableExtra("selected_plan");

        // Everything below dereferences both objects, so the screen closes at once if either is
        // missing.
        if (mHotelInfo == null || mUnitTypeInfo == null) {
            finish();
            return;
        }

        // initViews must run first because the later steps write to the views it looks up.
        initViews();
        initRoomPlan();

        // Sets an initial booking state from the passed-in room type; showRoomTypeInfo sets it
        // again from the fetched detail.
        setBookAvailableByRoomTypeInfo(mUnitTypeInfo);

        if(!TextUtils.isEmpty(mUnitTypeInfo.unitImg)){
            mRoomPics.add(mUnitTypeInfo.unitImg);
        }
        initMap();

        mRoomAddressV.setText(mHotelInfo.getAddress());
        setTitle(mHotelInfo.getName());
        // The dates must be set before getRoomTypeDetail, since the request sends them.
        initCheckInOutDate();
        getRoomTypeDetail();
    }

    /**
     * Enables booking only when at least one unit is left and the type is active; with zero units
     * the "full" banner shows and the button is disabled, and a null argument just disables the
     * button.
     */
    public void setBookAvailableByRoomTypeInfo(UnitTypeInfo unitTypeinfo) {
        if (unitTypeinfo != null) {
            if (unitTypeinfo.unitNum > 0) {
                mRoomFullV.setVisibility(View.GONE);
                mBookBtn.setEnabled(unitTypeinfo.isUnitTypeActive());
            } else {
                mRoomFullV.setVisibility(View.VISIBLE);
                mBookBtn.setEnabled(false);
            }
        } else {
            mBookBtn.setEnabled(false);
        }
    }

    /**
     * Adds a row only for the plan equal to mSelectedPlan, so at most the chosen plan is listed
     * and it is always shown checked.
     */
    private void initRoomPlan() {
        if (mUnitTypeInfo != null && mUnitTypeInfo.getPlanList() != null) {
            for (UnitProduct plan : mUnitTypeInfo.getPlanList()) {
                if(plan.equals(mSelectedPlan)) {
                    addPlan(plan, plan.equals(mSelectedPlan));
                }
            }
        }
    }

    private void addPlan(final UnitProduct plan, boolean isCheck) {
        View itemView = View.inflate(this, R.layout.item_plan, null);
        TextView name = itemView.findViewById(R.id.plan_name);
        TextView price = itemView.findViewById(R.id.price);
        View check = itemView.findViewById(R.id.masked_check_icon);
        View line = itemView.findViewById(R.id.line);
        View btn = itemView.findViewById(R.id.book_btn);
        line.setVisibility(View.GONE);
        btn.setVisibility(View.GONE);
        name.setText(plan.getCommodityName());
        check.setVisibility(isCheck ? View.VISIBLE : View.INVISIBLE);
        // Price reads as the yuan sign, the amount, then "/" and the per-night string; e.g.
        // "￥120/..." puts the small span on index 0 and the color on indices 1 to 4, the digits
        // before the slash.
        String priceText = "￥" + CommonUtils.formatZeroDecimal(plan.getCommodityPrice()) + "/" + getString(R.string.night);
        SpannableString priceSpan = new SpannableString(priceText);
        priceSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_11)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 1,
                priceText.indexOf("/"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        price.setText(priceSpan);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mPlanHolder.addView(itemView);
    }

    private void initMap() {
        // The map fragment is declared in the layout, so it is found by id rather than created
        // here.
        mMapFragment = (BaseMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        L.e(TAG, "find fragment is null?:" + (mMapFragment == null));
        if (mMapFragment != null) {
            mMapFragment.createMapDelegate(MapSelector.MAP_TYPE.GOOGLE_MAP.ordinal(), new MapOperationListenerWrapper() {
                @Override
                public void onMapClick(LatLng point) {
                    // A tap on the map behaves like a tap on the position icon, which opens the
                    // full map screen through onClick.
                    mPosition.performClick();
                }
            });
            mMapFragment.initMapView();
        }
    }

    /**
     * Renders the fetched detail; it does nothing until getRoomTypeDetail has stored a result.
     */
    private void showRoomTypeInfo() {
        if (mUnitTypeDetail == null) {
            return;
        }

        mHotelDesc.setText(mUnitTypeDetail.getUnitDesc());
        setBookAvailableByRoomTypeInfo(mUnitTypeDetail);
        // The hotel address set in prepareActivity stays unless the room type has its own address.
        if (!TextUtils.isEmpty(mUnitTypeDetail.getAddress())) {
            mRoomAddressV.setText(mUnitTypeDetail.getAddress());
        }
        // Here the price is followed by " ~" instead of a per-night unit; the currency sign gets
        // the smaller size and every character after it gets the primary color.
        String priceText = "￥" + CommonUtils.formatZeroDecimal(mUnitTypeDetail.getUnitPrice()) + " ~";
        SpannableString priceSpan = new SpannableString(priceText);
        priceSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_8)),
                0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
                1, priceSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mPriceV.setText(priceSpan);
        mRoomNameV.setText(mUnitTypeDetail.getNameByAppLanguage());
        View roomPartView = findViewById(R.id.room_part_content);

        // The facilities section is hidden when the list is null or empty; the adapter is created
        // once and reused on each later fetch.
        if (mUnitTypeDetail.getSupportList() != null && mUnitTypeDetail.getSupportList().size() > 0) {
            roomPartView.setVisibility(View.VISIBLE);
            L.e(TAG, "room parts size:" + mUnitTypeDetail.getSupportList().size());
            if (mFacilityAdapter == null) {
                mFacilityAdapter = new RoomFacilityAdapter((LinearLayout) findViewById(R.id.facilities_holder), this);
            }
            mFacilityAdapter.setUpView(mUnitTypeDetail.getSupportList());
        } else {
            roomPartView.setVisibility(View.GONE);
        }

        // The Location provider name is just a label here; only the room coordinates are used to
        // center the map and place a cyan marker.
        Location location = new Location(mHotelInfo.getName());
        location.setLatitude(mUnitTypeDetail.getRoomLat());
        location.setLongitude(mUnitTypeDetail.getRoomLon());
        L.e(TAG, "lon:" + location.getLongitude() + "  lat:" + location.getLatitude());
        mMapFragment.getMapDelegate().moveMapCenterTo(location, false);
        mMapFragment.getMapDelegate().drawMarker(location, BitmapDescriptorFactory
                .defaultMarker(BitmapDescriptorFactory.HUE_CYAN));//  刷新地图中心点，绘制marker
    }

    /**
     * Without dates from the caller the stay defaults to today through tomorrow; both values are
     * then passed through the hotel's check-in and check-out time rules.
     */
    private void initCheckInOutDate() {
        if (mStartTimeCalendar == null) {
            mStartTimeCalendar = Calendar.getInstance();
        }
        if (mEndTimeCalendar == null) {
            mEndTimeCalendar = Calendar.getInstance();
            mEndTimeCalendar.add(Calendar.DATE, 1);
        }
        mStartTimeCalendar = mHotelInfo.getCheckInTimeFromSelectedDate(mStartTimeCalendar);
        mEndTimeCalendar = mHotelInfo.getCheckOutTimeFromSelectedDate(mEndTimeCalendar);
        // While hasDetailTime is false only the dates are shown and the hour and minute views are
        // hidden.
        if(!hasDetailTime){
            mCheckOutTimeV.setVisibility(View.GONE);
            mCheckInTimeV.setVisibility(View.GONE);
        }else{
            mCheckOutTimeV.setVisibility(View.VISIBLE);
            mCheckInTimeV.setVisibility(View.VISIBLE);
        }
        showDate();
    }

    private void showDate() {
        String dateFormat = getString(R.string.date_format);
        CharSequence displayStart = DateFormat.format(dateFormat, mStartTimeCalendar);
        CharSequence displayEnd = DateFormat.format(dateFormat, mEndTimeCalendar);
        mCheckInV.setText(displayStart);
        mCheckOutV.setText(displayEnd);
        mCheckInTimeV.setText(TimeUtils.get24HourMinute(mStartTimeCalendar));
        mCheckOutTimeV.setText(TimeUtils.get24HourMinute(mEndTimeCalendar));
    }

    private void initViews() {
        mPlanHolder = findViewById(R.id.plan_holder);
        mGuestNumV = findViewById(R.id.guest_num);
        mRoomFullV = findViewById(R.id.room_full);
        mHotelDesc = findViewById(R.id.hotel_desc);
        mCheckInTimeV = findViewById(R.id.check_in_time);
        mCheckOutTimeV = findViewById(R.id.check_out_time);
        mBookBtn = findViewById(R.id.book_btn);
        mCheckInV = findViewById(R.id.check_in_date);
        mCheckOutV = findViewById(R.id.check_out_date);
        mRoomNameV = findViewById(R.id.first_name);
        mRoomAddressV = findViewById(R.id.tvDsc);
        mPriceV = findViewById(R.id.tvPrice);
        mRoomPicPager = findViewById(R.id.vp_room_pic);
        mPosition = findView(R.id.position);
        // Three dots are fixed in the layout, so setCarousel can mark only one of the first three
        // photos.
        mPagerDots.add((ImageView) findViewById(R.id.iv_carousel_1));
        mPagerDots.add((ImageView) findViewById(R.id.iv_carousel_2));
        mPagerDots.add((ImageView) findViewById(R.id.iv_carousel_3));
        TextView checkIn = findView(R.id.check_in);
        TextView checkOut = findView(R.id.check_out);
        checkIn.setText(R.string.checked_in);
        checkOut.setText(R.string.checked_out);
        // The pager is set up while mRoomPics is still empty, because prepareActivity adds the
        // room image only after initViews returns.
        initRoomPicPager();

        // The click hooks are posted to the decor view, so they run after the current setup pass
        // instead of during it.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mBookBtn);
                HookViewUtil.hookViewMultiClick(mCheckInV);
                HookViewUtil.hookViewMultiClick(mCheckOutV);
                HookViewUtil.hookViewMultiClick(mPosition);
            }
        });
    }

    /**
     * Dispatches clicks by view id, and ignores all of them until the room detail has been loaded.
     */
    public void onClick(View view) {
        if (mUnitTypeDetail == null) {
            return;
        }
        if (view.getId() == R.id.book_btn) {
            showBook();
        } else if (view.getId() == R.id.check_in_container) {
            showSimpleSelectDateView(true);
        } else if (view.getId() == R.id.check_out_container) {
            showSimpleSelectDateView(false);
        } else if (view.getId() == R.id.position) {
            Location location1 = new Location(mUnitTypeDetail.getNameByAppLanguage());
            location1.setLatitude(mUnitTypeDetail.getRoomLat());
            location1.setLongitude(mUnitTypeDetail.getRoomLon());
            Bundle bundle = new Bundle();
            // The map screen gets the room coordinates under the key "loc", with the room's
            // localized name as the Location label.
            bundle.putParcelable("loc", location1);
            navigateTo("/eaglegooglemap/mapsactivity", bundle);
        } else if (view.getId() == R.id.guests_title) {

        } else if (view.getId() == R.id.go_2_room_list) {
            // Opens the room list with the hotel, this room type's detail and the current dates.
            Intent roomlist = new Intent(this, HotelRoomListActivity.class);
            roomlist.putExtra("content", mHotelInfo);
            roomlist.putExtra("unit_type", mUnitTypeDetail);
            roomlist.putExtra("start_time", mStartTimeCalendar);
            roomlist.putExtra("end_time", mEndTimeCalendar);
            startActivity(roomlist);
        } else if (view.getId() == R.id.guest_number_holder) {
            showSelectGuestCountDialog();
        }
    }

    private void showSelectGuestCountDialog() {
        // Builds one choice per allowed guest, e.g. a limit of 3 gives "1", "2", "3", and picking
        // index i writes i + 1 into the guest field that showBook later parses.
        if (mUnitTypeDetail == null || mUnitTypeDetail.getLimitNum() <= 0) {
            return;
        }
        final String[] guestCounts = new String[mUnitTypeDetail.getLimitNum()];
        for (int i = 0; i < mUnitTypeDetail.getLimitNum(); ++i) {
            guestCounts[i] = String.valueOf(i+1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setItems(guestCounts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mGuestNumV.setText(guestCounts[i]);
            }
        }).create();
        dialog.show();
    }

    /**
     * Turns a pager position into a photo index by taking it modulo the photo count (1 when there
     * are none); e.g. position 301 with 2 photos selects dot 1.
     */
    private void setCarousel(int position) {
        int index = position % (mRoomPics.size() == 0 ? 1 : mRoomPics.size());
        int dotSize = mPagerDots.size();
        for (int i = 0; i < dotSize; i++) {
            if (i != index) {
                mPagerDots.get(i).setSelected(false);
            } else {
                mPagerDots.get(i).setSelected(true);
            }
        }
    }

    /**
     * Shows one dot per photo, up to the three dots available, and hides the rest.
     */
    private void setCarouselCount(int count) {
        int dotSize = mPagerDots.size();
        for (int i = 0; i < dotSize; i++) {
            if (i < count) {
                mPagerDots.get(i).setVisibility(View.VISIBLE);
            } else {
                mPagerDots.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests the room type detail for the hotel, unit type and stay, converting both times from
     * milliseconds to seconds; e.g. 1,700,000,000,000 ms becomes 1,700,000,000.
     */
    private  void getRoomTypeDetail() {
        showLoading();
        // The subscription is added to mAction, and the loading indicator is closed in onFinish on
        // both success and failure.
        mAction.addSubscription(ApiWrapper.getInstance().getHotelRoomTypeDetail(
                mHotelInfo.getOrgId(), mUnitTypeInfo.getUnitTypeId(), mStartTimeCalendar.getTimeInMillis() / 1000,
                mEndTimeCalendar.getTimeInMillis() / 1000),
                new NetCallbackBase<UnitTypeInfo>() {
                    @Override
                    public void onFinish() {
                        closeLoading();
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtil.normal(msg);
                    }

                    @Override
                    public void onSuccess(UnitTypeInfo model) {
                        mUnitTypeDetail = model;
                        showRoomTypeInfo();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Removes pending carousel messages so the Handler no longer pages a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the card entry page saves the new card as the default payment
        // method.
        if (resultCode == Activity.RESULT_OK) {
            // 添加信用卡页面的返回结果
            if (requestCode == AddPaymentMethodActivityStarter.REQUEST_CODE) {
                AddPaymentMethodActivityStarter.Result result = data.getParcelableExtra(
                        "extra_activity_result");
                L.e("StripeManager", "添加信用卡完成:");
                if (result != null) {
                    ModuleManager.getInstance().getStripeManager().saveDefaultCard(result.getPaymentMethod());
                }
            }
        }
        // The Stripe customer is refreshed after every returning activity, whatever its result.
        ModuleManager.getInstance().getStripeManager().updateCustomer(null);
    }

    /**
     * Checks run in order: with no default payment method the add-card page opens instead; then
     * check-in must not be after check-out; then, without detail times, both must fall on
     * different days.
     */
    private void showBook() {
        if (ModuleManager.getInstance().getStripeManager()
                .getDefaultPaymentMethod() == null) {
            ModuleManager.getInstance().getStripeManager().showAddCardPage(this);
            return;
        }
        if (mStartTimeCalendar.getTimeInMillis() > mEndTimeCalendar.getTimeInMillis()) {
            ToastUtil
                    .normal(getString(R.string.error_check_in_after_check_out));
            return;
        }
        if(!hasDetailTime) {
            if (TimeUtils.isSameDay(mStartTimeCalendar, mEndTimeCalendar)) {
                ToastUtil
                        .normal(getString(R.string.error_check_in_check_out_same_day));
                return;
            }
        }
        BookDialogFragment dialogFragment = new BookDialogFragment();
        dialogFragment.setPlan(mSelectedPlan);
        // The guest count comes from the text of mGuestNumV, and the dates go in as milliseconds.
        dialogFragment.setData(Integer.parseInt(mGuestNumV.getText().toString()),hasDetailTime,mHotelInfo,mUnitTypeDetail);
        dialogFragment.setDate(mStartTimeCalendar.getTimeInMillis(),mEndTimeCalendar.getTimeInMillis());
        dialogFragment.show(getSupportFragmentManager(),"bookDialogFragment");
    }

    /**
     * Schedules the next automatic advance only when there is more than one photo, so a single
     * photo never scrolls.
     */
    private void startRolling() {
        if (mRoomPics.size() > 1) {
            handler.sendEmptyMessageDelayed(0, SWITCH_TIME_PERIOD);
        }
    }

    /**
     * Photo URLs for the pager; at most the passed-in room image is added, and the adapter
     * receives this same list.
     */
    List<String> mRoomPics = new ArrayList<>();

    public void initRoomPicPager() {
        mRoomPicPager.setOnTouchListener(new View.OnTouchListener() {
            private float rawX;
            private float rawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 手指按下时暂停自动轮播
                        rawX = event.getRawX();
                        rawY = event.getRawY();
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (event.getRawX() == rawX) {
                            event.getRawY();
                        }
                        startRolling();
                        break;
                }
                // Returning false leaves the touch to the ViewPager, so manual swiping still
                // works.
                return false;
            }
        });
        mRoomPicPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCarousel(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setCarouselCount(mRoomPics.size());
        mPicPagerAdapter = new RoomPicPagerAdapter(this, mRoomPics);
        mRoomPicPager.setAdapter(mPicPagerAdapter);
        // Starts at page 300; the dots use 300 modulo the photo count, e.g. 0 with two photos.
        mRoomPicPager.setCurrentItem(300, true);
        setCarousel(mRoomPicPager.getCurrentItem());
        // Removes any pending message before starting, so only one advance loop runs.
        handler.removeCallbacksAndMessages(null);
        startRolling();
    }

    RoomFacilityAdapter mFacilityAdapter;
    /**
     * Detail fetched for the selected dates; a non-null value is what lets onClick respond.
     */
    UnitTypeInfo mUnitTypeDetail;
    /**
     * Whether the stay uses hour and minute times; it decides whether time views show, is passed
     * to both dialogs and turns off the same-day check.
     */
    private boolean hasDetailTime = false;
    private void showSimpleSelectDateView(final boolean isCheckIn) {
        SelectDateDialogFragment dateDialogFragment = new SelectDateDialogFragment();
        if (isCheckIn) {
            dateDialogFragment.setDateType(BCLWalletConstants.DATE_TYPE_START);
            dateDialogFragment.setSelectedDate(mStartTimeCalendar);
        } else {
            dateDialogFragment.setDateType(BCLWalletConstants.DATE_TYPE_END);
            // 如果结束日期比开始日期早，则以开始日期作为默认选中日期
            dateDialogFragment.setSelectedDate(mStartTimeCalendar.getTimeInMillis()
                    > mEndTimeCalendar.getTimeInMillis() ? (Calendar) mStartTimeCalendar.clone()
                    : (Calendar) mEndTimeCalendar.clone());
            // Check-in day and the days before it cannot be picked, so check-out is at least one
            // day after check-in.
            dateDialogFragment.setUnavailableDatesBeforeAndIncluding(mStartTimeCalendar);//不可选的日期
            dateDialogFragment.setSelectedStartDate(mStartTimeCalendar);
        }
        dateDialogFragment.setHasTime(hasDetailTime);
        dateDialogFragment.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar startDate, Calendar endDate) {
                // A picked range is passed through the hotel's time rules, shown, and fetched
                // again, because availability and price depend on the dates.
                mStartTimeCalendar = mHotelInfo.getCheckInTimeFromSelectedDate(startDate);
                mEndTimeCalendar = mHotelInfo.getCheckOutTimeFromSelectedDate(endDate);
                showDate();
                getRoomTypeDetail();
            }

            @Override
            public void onDateSelected(int checkIn, Calendar date) {

            }
        });
        dateDialogFragment.show(getSupportFragmentManager(), "selectDateDialog");
    }
}
