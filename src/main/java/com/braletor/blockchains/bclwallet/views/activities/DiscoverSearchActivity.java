/*
 * A hotel search screen. The category spinner is filled from getHotelType, and a keyword field,
 * category changes, the search icon and pull-to-refresh all ask for page 1 of matching hotels.
 * Load-more asks for the page after mPage. Each request captures a sequence number, so only the
 * newest request's response changes mHotels. Results build up in mHotels, and a copy is handed to
 * the adapter. Row actions open the room list, open a map at the hotel's coordinates, or toggle
 * the favourite flag on the server.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.HotelType;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.FavorParam;
import com.braletor.blockchains.bclwallet.views.adapters.DiscoverListAdapter;
import com.braletor.blockchains.bclwallet.views.listeners.IHotelClickListener;
import com.braletor.blockchains.bclwallet.views.widget.SmartRefreshHelper;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.widget.IconFontTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

@Route(path = BCLWalletConstants.ROUTER.DISCOVER_SEARCH_ACTIVITY)
public class DiscoverSearchActivity extends BaseActivity {
    private LinearLayout mLlSearch;
    
    private Spinner mCategoryV;

    private RecyclerView mHotelList;

    private IconFontTextView mSearch;

    private EditText mEditText;

    SmartRefreshLayout mRefreshLayout;
    DiscoverListAdapter mHotelAdapter;
    /**
     * Raised on every getHotelList call, even one that returns early. A response is applied only
     * if its captured number still matches. For example, if keystrokes send requests 4 and 5 and
     * request 4 answers last, it is dropped. Clearing the keyword also makes any pending response
     * stale.
     */
    private int mHotelRequestSeq;
    /**
     * Holds every page loaded for the current search; page 1 clears it.
     */
    private final List<HotelInfo> mHotels = new ArrayList<>();
    /**
     * The last page whose response was applied; load-more asks for mPage + 1.
     */
    private int mPage = 1;


    @Override
    public int bindLayoutID() {
        return R.layout.activity_discoversearch;
    }




    /**
     * Called on each keystroke, category change, search tap, refresh and load-more. Load-more
     * asks for the next page of the current keyword and category, every other call for page 1.
     */
    private void getHotelList() {
        getHotelList(1);
    }

    private void getHotelList(final int page) {
        // The number is raised before the checks below, so a skipped call still makes older
        // pending responses stale.
        final int requestSeq = ++mHotelRequestSeq;
        String keyword = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        HotelType type = (HotelType) mCategoryV.getSelectedItem();
        // the categories may not be loaded yet
        if (type == null) {
            return;
        }
        // Sets BCLLogin's app type to the guest wallet type before every hotel request.
        BCLLogin.getInstance().setAppType(BCLLoginConstants.APP_TYPE_WALLET_GUEST);

        String udid = SystemUtil.getDeviceId(this);
        // Arguments are the category code, the device id, two nulls, the page, a page size of 30,
        // and the keyword.
        mAction.addSubscription(ApiWrapper.getInstance()
                .getHotelList(type.getCode(), udid, null, null, page, 30, keyword), new NetCallbackBase<CommonListResult<HotelInfo>>() {


                    @Override
                    public void onFinish() {
                        // Stops the refresh or load-more indicator even when the response is
                        // stale, so the spinner never hangs.
                        SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout);
                    }

                    @Override
                    public void onSuccess(CommonListResult<HotelInfo> hotelInfoCommonListResult) {
                        // Page 1 replaces the shown list; a later page is appended to it.
                        if (requestSeq != mHotelRequestSeq) {
                            return;
                        }
                        List<HotelInfo> list = hotelInfoCommonListResult.list;
                        if (page == 1) {
                            mHotels.clear();
                        }
                        // A later page moves mPage only if it brought hotels. For example, with
                        // mPage at 2, an empty page 3 leaves mPage at 2, so the next load-more
                        // asks for page 3 again.
                        if (page == 1 || (list != null && !list.isEmpty())) {
                            mPage = page;
                        }
                        if (list != null) {
                            mHotels.addAll(list);
                        }
                        // A copy is passed, so later changes to mHotels do not reach the adapter
                        // until the next setData.
                        mHotelAdapter.setData(new ArrayList<>(mHotels));
                    }
                });

    }

    /**
     * Repeats the two early-return checks of getHotelList. The refresh listeners use it to close
     * their indicator at once when no request was sent, because then no onFinish will follow.
     */
    private boolean canRequestHotels() {
        return !TextUtils.isEmpty(mEditText.getText().toString().trim())
                && mCategoryV.getSelectedItem() != null;
    }

    private void initViews() {
        mCategoryV = findView(R.id.category);
        mHotelList = findView(R.id.hotel_list);
        mLlSearch = findView(R.id.llSearch);
        mSearch = findView(R.id.search);
        mEditText = findView(R.id.editText);

        mCategoryV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Also fires when the category adapter is set or the selection moves, which starts
                // a search if a keyword is present.
                getHotelList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke sends a request; the sequence check keeps only the latest result.
                getHotelList();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHotelList();
            }
        });
    }

    private void initRefresh() {
        mRefreshLayout = findView(R.id.refreshLayout);
        // Allows load-more even when the results do not fill the screen.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getHotelList();
                if (!canRequestHotels()) {
                    mRefreshLayout.finishRefresh();
                }
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getHotelList(mPage + 1);
                if (!canRequestHotels()) {
                    mRefreshLayout.finishLoadMore();
                }
            }
        });

    }

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.search));
        initViews();
        mHotelList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_gray_line));
        mHotelList.addItemDecoration(dividerItemDecoration);
        mHotelAdapter = new DiscoverListAdapter(this);
        mHotelAdapter.setOnItemClickListener(new IHotelClickListener() {
            @Override
            public void onItemClick(int position, HotelInfo info) {
                L.e("onItemClick:" + position);
                Intent intent = new Intent(DiscoverSearchActivity.this, HotelRoomListActivity.class);
                intent.putExtra("content", info);
                startActivity(intent);
            }

            @Override
            public void onItemPositionClick(int position, HotelInfo info) {
                L.e("onItemPositionClick:" + position);
                // The hotel id is used as the Location provider name; the location goes to the map
                // route under "loc".
                Location location = new Location(info.getHotelId());
                location.setLatitude(info.getGpsLat());
                location.setLongitude(info.getGpsLon());
                Bundle args = new Bundle();
                args.putParcelable("loc", location);
               navigateTo("/eaglegooglemap/mapsactivity",args);

            }

            @Override
            public void onItemLikeClick(int position, HotelInfo info) {
                FavorParam param = new FavorParam();
                param.setId(info.getHotelId());
                // A flag of "0" means not a favourite, so 1 is requested; any other value requests
                // 0. On success the local flag is updated to match and only that row is redrawn.
                final int favorParam = "0".equalsIgnoreCase(info.getHasFaver()) ? 1 : 0;
                param.setIsFavorite(favorParam);
                Observable observable = ApiWrapper.getInstance().setFaviorHotel(param);
                mAction.addSubscription(observable, new NetCallbackBase<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        if (favorParam == 0) {
                            info.setHasFaver("0");
                            ToastUtil.normal(getString(R.string.cancel_favor_success));
                        } else {
                            info.setHasFaver("1");
                            ToastUtil.normal(getString(R.string.add_favor_succecss));
                        }
                        mHotelAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }

            @Override
            public void onItemShareClick(int position, HotelInfo info) {

            }
        });

        mHotelList.setAdapter(mHotelAdapter);


        initRefresh();
        mAction.addSubscription(ApiWrapper.getInstance().getHotelType(), new NetCallbackBase<List<HotelType>>() {
            @Override
            public void onSuccess(List<HotelType> types) {
                // Once the types arrive, the spinner gets them and the keyword search can run,
                // since getHotelList returns early while no category is selected.
                ArrayAdapter<HotelType> adapter = new ArrayAdapter<HotelType>(DiscoverSearchActivity.this, android.R.layout.simple_spinner_item, types);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mCategoryV.setAdapter(adapter);
                // Preselects the second type when there are at least two; otherwise the spinner's
                // default selection stays.
                if (types != null && types.size() >= 2) {
                    mCategoryV.setSelection(1);
                }
            }

            @Override
            public void onFinish() {

            }
        });

    }


}
