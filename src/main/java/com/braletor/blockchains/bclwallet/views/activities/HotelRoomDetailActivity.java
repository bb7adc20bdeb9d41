/*
 * Shows one hotel room, lets the user pick check-in and check-out dates and a guest count, and
 * opens a booking dialog. The screen needs hotel info: it comes in the intent, or is first fetched
 * from a stay's hotel id, before the room detail request runs. When the room detail arrives,
 * showRoomInfo fills the text, map, facilities and photo banner, then sets default dates. showDate
 * re-checks the room's availability each time the dates change. A Handler chain advances the photo
 * pager every few seconds while more than one photo is loaded.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.ModuleManager;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.GlideCircleTransformCenterCrop;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.HotelRoomInfo;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.HotelParam;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.util.TimeUtils;
import com.braletor.blockchains.bclwallet.views.adapters.RecommendHotelsAdapter;
import com.braletor.blockchains.bclwallet.views.adapters.RoomFacilityAdapter;
import com.braletor.blockchains.bclwallet.views.adapters.RoomPicPagerAdapter;
import com.braletor.blockchains.bclwallet.views.dialogs.BookDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.SelectDateDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.SelectDateSquareDialogFragment;
import com.braletor.blockchains.bclwallet.views.listeners.IHotelClickListener;
import com.braletor.blockchains.bclwallet.views.listeners.OnDateSelectedListener;
import com.braletor.common.eaglegooglemap.view.BaseMapFragment;
import com.braletor.common.eaglegooglemap.view.MapSelector;
import com.braletor.common.eaglegooglemap.view.listeners.MapOperationListenerWrapper;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.widget.IconFontTextView;
import com.stripe.android.view.AddPaymentMethodActivityStarter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HotelRoomDetailActivity extends BaseActivity {
    TextView mRoomNameV;
    TextView mRoomAddressV;
    TextView mHostNameV;
    TextView mPriceV;
    TextView mCheckInV;
    TextView mCheckOutV;
    TextView mGuestNumV;
    TextView mCheckInTimeV;
    TextView mCheckOutTimeV;
    TextView mHotelDesc;
    Button mBookBtn;
    RoomFacilityAdapter mFacilityAdapter;
    HotelRoomInfo mRoomDetailInfo;
    ViewPager mRoomPicPager;
    TextView mRoomTypeV;
    List<ImageView> mPagerDots = new ArrayList<>();

    BaseMapFragment mMapFragment;

    Calendar mEndTimeCalendar;
    Calendar mStartTimeCalendar;
    HotelInfo mHotelInfo;
    // 轮播图的切换时间
    private final int SWITCH_TIME_PERIOD = 4000;
    /**
     * Each message moves the pager one item forward, updates the dots, and queues the next message
     * through startRolling. This keeps one self-repeating chain alive. Every restart clears
     * pending messages first so that two chains never run at once and double the switching speed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int itemCount = mRoomPicPager.getCurrentItem();
            mRoomPicPager.setCurrentItem(itemCount + 1);
            setCarousel(itemCount + 1);
            startRolling();
        }
    };
    private RoomPicPagerAdapter mPicPagerAdapter;
    private IconFontTextView mPosition;
    @Deprecated
    RecyclerView mMayLikeListV;
    @Deprecated
    RecommendHotelsAdapter mRecommendHotelAdapter;
    @Deprecated
    private ImageView mIvAvatar;
    private String mHotelName;
    List<String> mRoomPics = null;
    /**
     * Set only when the room type is "office". It shows the time views, lets check-in and
     * check-out fall on the same day, and turns on time selection in the date dialog.
     */
    private boolean hasDetailTime = false;
    @Override
    public int bindLayoutID() {
        return R.layout.activity_hotel_room_detail;
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        // When roomInfo is missing, placeId and roomId stay empty. getRoomDetail then returns
        // without a request, mRoomDetailInfo stays null, and onClick ignores every tap.
        HotelRoomInfo roomInfo = (HotelRoomInfo) getIntent().getSerializableExtra("content");
        mHotelName = getIntent().getStringExtra("hotel_name");
        mHotelInfo = (HotelInfo) getIntent().getSerializableExtra("hotel_info");
        mRoomPics = new ArrayList<>();
        String placeId = "";
        String roomId = "";
        // Views must be bound before initMap, because a map click calls mPosition.performClick,
        // and before any branch below writes the address text.
        initViews();
        if (roomInfo != null) {
            placeId = roomInfo.getPlaceId();
            roomId = roomInfo.getRoomId();
        }
        initMap();
        OrderDetailModel stay = (OrderDetailModel) getIntent().getSerializableExtra("keybox_room_info");
        // Without hotel info the screen closes. Date defaults and booking both depend on
        // mHotelInfo. A stay's key box sends its order instead: its place is fetched first.
        if (mHotelInfo == null && stay != null) {
            getPlaceOfStay(stay);
        } else if (mHotelInfo != null){
            mRoomAddressV.setText(mHotelInfo.getAddress());
            getRoomDetail(placeId, roomId);
        } else {
            finish();
        }


    }


    /**
     * If the fragment is not in the layout, no map delegate is created and map clicks do nothing.
     * A map click reuses the position view's click, so both open the same full map screen.
     */
    private void initMap(){
        mMapFragment = (BaseMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        L.e(TAG, "find fragment is null?:" + (mMapFragment == null));
        if (null != mMapFragment) {
            mMapFragment.createMapDelegate(MapSelector.MAP_TYPE.GOOGLE_MAP.ordinal(),new MapOperationListenerWrapper() {
                @Override
                public void onMapClick(LatLng latLng) {
                    mPosition.performClick();
                }
            });
            mMapFragment.initMapView();
        }
    }

    /**
     * Runs only after getRoomDetail succeeds. The room's own address replaces the hotel address
     * only when it is non-empty. The host row is hidden when the room has no host name.
     */
    private void showRoomInfo() {
        if (mRoomDetailInfo == null) {
            return;
        }
        setTitle(mHotelName);

        mHotelDesc.setText(mRoomDetailInfo.getUnitDesc());
        if (!TextUtils.isEmpty(mRoomDetailInfo.getAddress())) {
            mRoomAddressV.setText(mRoomDetailInfo.getAddress());
        }

        if (TextUtils.isEmpty(mRoomDetailInfo.getHostName())) {
            findViewById(R.id.source).setVisibility(View.GONE);
        }
        mHostNameV.setText(mRoomDetailInfo.getHostName());
        mPriceV.setText("￥" + CommonUtils.formatZeroDecimal(mRoomDetailInfo.getUnitPrice()));
        mRoomNameV.setText(mRoomDetailInfo.getRoomName());
        mRoomTypeV.setText(mRoomDetailInfo.getRoomType());
        ImageLoader.loadImage(this, mRoomDetailInfo.getHostPhoto(), 34, 34, new GlideCircleTransformCenterCrop(this), mIvAvatar);
        initCheckInOutDate();

        View roomContent = findViewById(R.id.room_part_content);
        // The facilities adapter is created once and reused. Later calls only rebind the support
        // list into the same holder.
        if (mRoomDetailInfo.getSupportList() != null && mRoomDetailInfo.getSupportList().size() > 0) {
            roomContent.setVisibility(View.VISIBLE);
            L.e(TAG, "room parts size:" + mRoomDetailInfo.getSupportList().size());
            if (mFacilityAdapter == null) {
                mFacilityAdapter = new RoomFacilityAdapter((LinearLayout) findViewById(R.id.facilities_holder), this);
            }
            mFacilityAdapter.setUpView(mRoomDetailInfo.getSupportList());
        } else {
            roomContent.setVisibility(View.GONE);
        }


        // The map is centred on the room's own coordinates with a marker, not on the hotel's.
        Location location = new Location(mHotelName);
        location.setLatitude(mRoomDetailInfo.getRoomLat());
        location.setLongitude(mRoomDetailInfo.getRoomLon());
        L.e(TAG, "lon:" + location.getLongitude() + "  lat:" + location.getLatitude());
        mMapFragment.getMapDelegate().moveMapCenterTo(location, false);
        mMapFragment.getMapDelegate().drawMarker(location, BitmapDescriptorFactory.defaultMarker(180));
        //update banner
        updateBanner(mRoomDetailInfo.getUnitImg());
    }

    /**
     * Defaults to today through tomorrow. For example, opened on the 10th, check-in is the 10th
     * and check-out the 11th. Both calendars are then passed through mHotelInfo to get its
     * check-in and check-out times. This needs mHotelInfo non-null, which prepareActivity ensures
     * before any room detail is requested.
     */
    private void initCheckInOutDate() {
        mStartTimeCalendar = Calendar.getInstance();
        mEndTimeCalendar = Calendar.getInstance();
        mEndTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);

        mStartTimeCalendar = (mHotelInfo.getCheckInTimeFromSelectedDate(mStartTimeCalendar));
        mEndTimeCalendar = (mHotelInfo.getCheckOutTimeFromSelectedDate(mEndTimeCalendar));

        if(hasDetailTime) {
            mCheckOutTimeV.setVisibility(View.VISIBLE);
            mCheckInTimeV.setVisibility(View.VISIBLE);
        }
        showDate();
    }

    /**
     * Redraws the date and time labels, then walks every date TimeUtils returns between check-in
     * and check-out. The first date the room reports as unavailable disables booking and stops the
     * walk.
     */
    private void showDate() {
        String format = getString(R.string.date_format);
        CharSequence checkInDate = DateFormat.format(format, mStartTimeCalendar);
        CharSequence checkOuDate = DateFormat.format(format, mEndTimeCalendar);
        mCheckInV.setText(checkInDate);
        mCheckOutV.setText(checkOuDate);

        mCheckInTimeV.setText(TimeUtils.get24HourMinute(mStartTimeCalendar));
        mCheckOutTimeV.setText(TimeUtils.get24HourMinute(mEndTimeCalendar));
        List<Date> dates = TimeUtils.getDatesBetween(mStartTimeCalendar, mEndTimeCalendar);
        if (mRoomDetailInfo != null) {
            for (Date d : dates) {
                if (!mRoomDetailInfo.isDateAvailable(d)) {
                    setBookAvailable(false);
                    return;
                }
            }
        }
        // While mRoomDetailInfo is still null, this call still leaves the button disabled, because
        // setBookAvailable also requires an active unit.
        setBookAvailable(true);
    }

    /**
     * The button is enabled only when the dates are free and the room detail exists and reports
     * its unit as active.
     */
    private void setBookAvailable(boolean bookable) {
        boolean unitFlag = mRoomDetailInfo != null && mRoomDetailInfo.isUnitActive();
        bookable = bookable && unitFlag;
        mBookBtn.setEnabled(bookable);
    }


    private void initViews() {
        mGuestNumV = findViewById(R.id.guest_num);
        mHotelDesc = findViewById(R.id.hotel_desc);
        mCheckInTimeV = findViewById(R.id.check_in_time);
        mCheckOutTimeV = findViewById(R.id.check_out_time);
        mBookBtn = findViewById(R.id.book_btn);
        mCheckInV = findViewById(R.id.check_in_date);
        mCheckOutV = findViewById(R.id.check_out_date);
        mMayLikeListV = findViewById(R.id.may_like_list);
        mRoomNameV = findViewById(R.id.first_name);
        mRoomAddressV = findViewById(R.id.tvDsc);
        mHostNameV = findViewById(R.id.tvName);
        mPriceV = findViewById(R.id.tvPrice);
        mRoomPicPager = findViewById(R.id.vp_room_pic);
        mRoomTypeV = findViewById(R.id.room_type);
        mIvAvatar = findViewById(R.id.ivAvatar);
        mPosition = findView(R.id.position);

        mPagerDots.add((ImageView) findViewById(R.id.iv_carousel_1));
        mPagerDots.add((ImageView) findViewById(R.id.iv_carousel_2));
        mPagerDots.add((ImageView) findViewById(R.id.iv_carousel_3));

        TextView tvCheckIn = findView(R.id.check_in);
        TextView tvCheckOut = findView(R.id.check_out);
        tvCheckIn.setText(R.string.checked_in);
        tvCheckOut.setText(R.string.checked_out);

        // Horizontal list with dividers. Tapping an item opens HotelRoomListActivity with the
        // tapped hotel as "content". The share, like and position callbacks do nothing.
        mMayLikeListV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mMayLikeListV.addItemDecoration(new DividerItemDecoration(this, RecyclerView.HORIZONTAL));
        mRecommendHotelAdapter = new RecommendHotelsAdapter();
        int imageWidth = CommonUtils.getScaledWidthInPx(this, R.dimen.dimen_105, 0.32178667f);
        mRecommendHotelAdapter.setImageWidth(imageWidth);
        mMayLikeListV.setAdapter(mRecommendHotelAdapter);
        mRecommendHotelAdapter.setOnItemClickListener(new IHotelClickListener() {
            @Override
            public void onItemClick(int position, HotelInfo hotel) {
                Intent intent = new Intent(HotelRoomDetailActivity.this, HotelRoomListActivity.class);
                intent.putExtra("content", hotel);
                startActivity(intent);
            }

            @Override
            public void onItemShareClick(int position, HotelInfo hotelInfo) {

            }

            @Override
            public void onItemLikeClick(int position, HotelInfo hotelInfo) {

            }

            @Override
            public void onItemPositionClick(int position, HotelInfo hotelInfo) {

            }
        });
        initRoomPicPager();

        // Posted to the decor view, so the HookViewUtil calls run after the views are attached
        // rather than during setup.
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
     * Every tap is ignored until the room detail has loaded, so each branch below can read
     * mRoomDetailInfo without a null check.
     */
    public void onClick(View v) {
        if (mRoomDetailInfo == null) {
            return;
        }
        if (v.getId() == R.id.book_btn) {
            showBook();
        } else if (v.getId() == R.id.check_in_container) {
            showSimpleSelectDateView(true);
        } else if (v.getId() == R.id.check_out_container) {
            showSimpleSelectDateView(false);
        } else if (v.getId() == R.id.position) {
            Location location = new Location(mRoomDetailInfo.getRoomName());
            location.setLatitude(mRoomDetailInfo.getRoomLat());
            location.setLongitude(mRoomDetailInfo.getRoomLon());
            Bundle bundle = new Bundle();
            bundle.putParcelable("loc", location);
            navigateTo("/eaglegooglemap/mapsactivity", bundle);
        } else if (v.getId() == R.id.room_type) {
            // The room type view opens booking only when SystemUtil.isDebug() holds and
            // fastClickCount() returns 5.
            if (SystemUtil.isDebug() && com.braletor.eagle.base.utils.CommonUtils.fastClickCount() == 5) {
                showBook();
            }
        } else if (v.getId() == R.id.guest_number_holder) {
            showSelectGuestCountDialog();
        }
    }

    /**
     * Lists the counts 1 up to the room's limit. For example, a limit of 3 offers "1", "2" and
     * "3", and picking index 0 writes "1". A limit of zero or less shows no dialog. Only digits
     * are written, which showBook later parses.
     */
    private void showSelectGuestCountDialog() {
        if (mRoomDetailInfo == null || mRoomDetailInfo.getUnitLimitNum() <= 0) {
            return;
        }
        final String[] guestCounts = new String[mRoomDetailInfo.getUnitLimitNum()];
        for (int i = 0; i < mRoomDetailInfo.getUnitLimitNum(); i++) {
            guestCounts[i] = String.valueOf(i + 1);
        }
        new AlertDialog.Builder(this).setItems(guestCounts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mGuestNumV.setText(guestCounts[which]);
            }
        }).create().show();
    }

    /**
     * Maps a pager item to a dot by taking the item modulo the photo count. For example, item 301
     * with 3 photos selects dot 1. With no photos the divisor becomes 1, so the index is always 0
     * and division by zero is avoided.
     */
    private void setCarousel(int position) {
        int index = position % (mRoomPics.size() == 0 ? 1 : mRoomPics.size());
        int size = mPagerDots.size();
        for (int i = 0; i < size; i++) {
            if (i == index) {
                mPagerDots.get(i).setSelected(true);
            } else {
                mPagerDots.get(i).setSelected(false);
            }
        }
    }

    /**
     * Shows the first size dots and hides the rest. For example, 2 photos leave dots 0 and 1
     * visible and dot 2 gone.
     */
    private void setCarouselCount(int size) {
        int totalCount = mPagerDots.size();
        for (int i = 0; i < totalCount; i++) {
            if (i < size) {
                mPagerDots.get(i).setVisibility(View.VISIBLE);
            } else {
                mPagerDots.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * placeId is only checked for emptiness. The request itself sends the hotel's org id and the
     * room id. hasDetailTime must be set before showRoomInfo, because initCheckInOutDate reads it.
     */
    private void getRoomDetail(String placeId, String roomId) {
        if (TextUtils.isEmpty(placeId) || TextUtils.isEmpty(roomId)) {
            return;
        }
        mAction.addSubscription(ApiWrapper.getInstance().getRoomDetail(mHotelInfo.getOrgId(), roomId), new NetCallbackBase<HotelRoomInfo>() {
            @Override
            public void onSuccess(HotelRoomInfo data) {
                if ("office".equals(data.getRoomType())) {
                    hasDetailTime = true;
                }
                mRoomDetailInfo = data;
                showRoomInfo();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Looks up the stay's hotel as a one-item page keyed by its hotel id. An empty result closes
     * the screen. Otherwise the first hotel becomes mHotelInfo, and the stay's hotel id and unit
     * id are used as the place and room ids.
     */
    private void getPlaceOfStay(final OrderDetailModel stay) {
        HotelParam param = new HotelParam();
        param.placeId = stay.getHotelId();
        param.page = 1;
        param.count = 1;
        mAction.addSubscription(ApiWrapper.getInstance().getHotelList(param), new NetCallbackBase<CommonListResult<HotelInfo>>() {
            @Override
            public void onSuccess(CommonListResult<HotelInfo> result) {
                if (result.list == null || result.list.isEmpty()) {
                    finish();
                    return;
                }
                mHotelInfo = result.list.get(0);
                mRoomAddressV.setText(mHotelInfo.getAddress());
                getRoomDetail(stay.getHotelId(), stay.getUnitId());
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void getRecommendHotels() {
        double longitude = mRoomDetailInfo.getRoomLon();
        double latitude = mRoomDetailInfo.getRoomLat();

        longitude = 135.5177306;
        latitude = 34.6859722;
        mAction.addSubscription(ApiWrapper.getInstance().getRecommendHotels(latitude, longitude, 1, 6), new NetCallbackBase<List<HotelInfo>>() {
            @Override
            public void onSuccess(List<HotelInfo> data) {
                mRecommendHotelAdapter.setData(data);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void selectCardBeforeBook() {
    }

    @Override
    protected void onDestroy() {
        // Clears the pending carousel message so that the delayed handler no longer touches the
        // pager after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The card-adding page opened from showBook returns here. A returned payment method is
        // saved as the default card.
        if (resultCode == RESULT_OK && requestCode == AddPaymentMethodActivityStarter.REQUEST_CODE) {
            AddPaymentMethodActivityStarter.Result result = data.getParcelableExtra("extra_activity_result");
            L.e("StripeManager","添加信用卡完成:");
            if(result != null){
                ModuleManager.getInstance().getStripeManager().saveDefaultCard(result.getPaymentMethod());
            }
        }
        //更新支付信息
        ModuleManager.getInstance().getStripeManager().updateCustomer(null);
    }

    /**
     * Checks run in order. With no default payment method, the add-card page opens instead, and
     * the user must tap book again after it returns. Check-in must not be after check-out. Outside
     * hasDetailTime, both dates must also fall on different days.
     */
    private void showBook() {
        if(ModuleManager.getInstance().getStripeManager().getDefaultPaymentMethod() == null){
            ModuleManager.getInstance().getStripeManager().showAddCardPage(this);
            return;
        }
        if (mStartTimeCalendar.getTimeInMillis() > mEndTimeCalendar.getTimeInMillis()) {
            ToastUtil.normal(getString(R.string.error_check_in_after_check_out));
            return;
        }
        if(!hasDetailTime) {
            if(TimeUtils.isSameDay(mStartTimeCalendar, mEndTimeCalendar)){
                ToastUtil.normal(getString(R.string.error_check_in_check_out_same_day));
                return;
            }
        }
        BookDialogFragment dialogFragment = new BookDialogFragment();
        // The guest label is parsed as an integer, so it must hold digits. The guest dialog only
        // ever writes digits to it.
        dialogFragment.setData(Integer.parseInt(mGuestNumV.getText().toString()), hasDetailTime, mHotelInfo, mRoomDetailInfo);
        dialogFragment.setDate(mStartTimeCalendar.getTimeInMillis(), mEndTimeCalendar.getTimeInMillis());
        dialogFragment.show(getSupportFragmentManager(), "bookDialogFragment");
    }

    /**
     * With zero or one photo, no message is queued, so the pager stays still.
     */
    private void startRolling() {
        if (mRoomPics.size() > 1) {
            handler.sendEmptyMessageDelayed(0, SWITCH_TIME_PERIOD);
        }
    }

    public void initRoomPicPager() {
        mRoomPicPager.setOnTouchListener(new View.OnTouchListener() {
            private float rawX, rawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down stops auto-advance so it does not fight the finger. A lift with no
                // movement restarts rolling. A lift after movement falls through to the cancel
                // case, which also restarts it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rawX = event.getRawX();
                        rawY = event.getRawY();
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (event.getRawX() == rawX && event.getRawY() == rawY) {
                            // 恢复轮播
                            startRolling();
                            break;
                        }
                    case MotionEvent.ACTION_CANCEL:
                        startRolling();
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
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

        // Starts with an empty photo list, so every dot is hidden until updateBanner supplies the
        // room images.
        setCarouselCount(mRoomPics.size());
        mPicPagerAdapter = new RoomPicPagerAdapter(this, mRoomPics);
        mRoomPicPager.setAdapter(mPicPagerAdapter);
        mRoomPicPager.setCurrentItem(300, true);
        setCarousel(mRoomPicPager.getCurrentItem());
        handler.removeCallbacksAndMessages(null);
        // 开始轮播
        startRolling();
    }

    /**
     * A null list keeps the current banner. Otherwise the adapter gets the new list, the pager
     * jumps without animation to item 400, and the dots are resynced to that item before rolling
     * restarts.
     */
    private void updateBanner(List<String> roomImages) {
        if (roomImages == null) {
            return;
        }
        mRoomPics = roomImages;
        setCarouselCount(mRoomPics.size());
        mPicPagerAdapter.setData(mRoomPics);
        mRoomPicPager.setCurrentItem(400, false);
        setCarousel(mRoomPicPager.getCurrentItem());
        handler.removeCallbacksAndMessages(null);
        // 开始轮播
        startRolling();
    }


    /**
     * 显示日期选择
     */
    private void showSimpleSelectDateView(boolean isCheckIn) {
        // For check-in, the dialog preselects the current start. For check-out, it preselects the
        // end, or a copy of the start when the start is later, and blocks every date up to and
        // including the start.
        SelectDateDialogFragment dialogFragment = new SelectDateDialogFragment();
        if (isCheckIn) {
            dialogFragment.setDateType(BCLWalletConstants.DATE_TYPE_START);
            dialogFragment.setSelectedDate(mStartTimeCalendar);
        } else {
            dialogFragment.setDateType(BCLWalletConstants.DATE_TYPE_END);
            if (mStartTimeCalendar.getTimeInMillis() > mEndTimeCalendar.getTimeInMillis()) {
                dialogFragment.setSelectedDate((Calendar) mStartTimeCalendar.clone());
            } else {
                dialogFragment.setSelectedDate((Calendar) mEndTimeCalendar.clone());
            }
            dialogFragment.setUnavailableDatesBeforeAndIncluding(mStartTimeCalendar);
        }
        dialogFragment.setHasTime(hasDetailTime);
        dialogFragment.setHotelRoomInfo(mRoomDetailInfo);
        dialogFragment.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(int dateType, Calendar calendar) {
                // The picked day goes through mHotelInfo to get its check-in or check-out time.
                // showDate then re-runs the availability check and the button state.
                if (dateType == BCLWalletConstants.DATE_TYPE_START) {
                    mStartTimeCalendar = mHotelInfo.getCheckInTimeFromSelectedDate(calendar);
                } else {
                    mEndTimeCalendar = mHotelInfo.getCheckOutTimeFromSelectedDate(calendar);
                }
                showDate();
            }

            @Override
            public void onDateSelected(Calendar startCalendar, Calendar endCalendar) {

            }
        });
        dialogFragment.show(getSupportFragmentManager(), "selectDateDialog");
    }

    /**
     * 显示日历选择框
     */
    private void showSelectCalendarView() {
        SelectDateSquareDialogFragment dialogFragment = new SelectDateSquareDialogFragment();
        dialogFragment.setHotelRoomInfo(mRoomDetailInfo);
        dialogFragment.setRange(mStartTimeCalendar, mEndTimeCalendar);
        dialogFragment.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar startCalendar, Calendar endCalendar) {
                mStartTimeCalendar = mHotelInfo.getCheckInTimeFromSelectedDate(startCalendar);
                mEndTimeCalendar = mHotelInfo.getCheckOutTimeFromSelectedDate(endCalendar);
                showDate();
            }

            @Override
            public void onDateSelected(int dateType, Calendar calendar) {

            }
        });
        dialogFragment.show(getSupportFragmentManager(), "selectDateDialog");
    }
}
