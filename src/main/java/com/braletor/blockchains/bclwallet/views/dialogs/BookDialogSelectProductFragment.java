/*
 * Dialog for picking one product and an amount for a booking unit item. newInstance stores the
 * room, the unit item and its list position in the arguments and centers the dialog. initView
 * reads them back, dismisses if any is missing, then fetches additional-service and accommodation
 * products together and fills the spinner. Selecting an accommodation product locks the amount to
 * one. Confirm parses the amount, stores it with the item's date, adds or replaces the product in
 * the unit item, and reports the position and product to the listener before dismissing.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.newmodels.BookUnitItemInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitBase;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.HttpResult;
import com.braletor.blockchains.bclwallet.views.listeners.ISelectProductListener;
import com.braletor.eagle.base.http.callbacks.BaseApiCallback;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.List;

public class BookDialogSelectProductFragment extends BaseDialogFragment implements View.OnClickListener{

    Button mConfirmBtn;
    Spinner mProductSpinner;
    TextView mProductAmountV;

    List<UnitProduct> mProductList;
    UnitBase mRoomInfo;
    BookUnitItemInfo mUnitItemInfo;
    /**
     * Index of the unit item in the caller's list, passed back through the listener. A negative
     * value makes initView dismiss.
     */
    int position = 0;

    ISelectProductListener mListener;

    public static BookDialogSelectProductFragment newInstance(UnitBase roomInfo, BookUnitItemInfo unitItemInfo, int position){
        final BookDialogSelectProductFragment fragment = new BookDialogSelectProductFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("roomInfo", roomInfo);
        bundle.putSerializable("unitItemInfo", unitItemInfo);
        bundle.putInt("pos", position);
        fragment.setArguments(bundle);
        // Gravity is held in a field, not in the arguments bundle, so only instances built here
        // get CENTER.
        fragment.setGravity(Gravity.CENTER);

        return fragment;
    }

    public void setListener(ISelectProductListener listener) {
        this.mListener = listener;
    }

    @Override
    int getLayoutIds() {
        return R.layout.dialog_book_select_product;
    }

    @Override
    void initView(View view) {

        mProductSpinner = view.findViewById(R.id.products);
        mProductAmountV = view.findViewById(R.id.amount);
        mConfirmBtn = view.findViewById(R.id.confirm);

        mConfirmBtn.setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);


        if (getArguments() != null) {
            mRoomInfo = (UnitBase) getArguments().getSerializable("roomInfo");
            mUnitItemInfo = (BookUnitItemInfo) getArguments().getSerializable("unitItemInfo");
            position = getArguments().getInt("pos");
        }

        // Dismisses before the query and the spinner listener are set up, so nothing else runs
        // when the arguments are incomplete.
        if (mUnitItemInfo == null || mRoomInfo == null || position < 0) {
            dismiss();
            return;
        }

        // The spinner has no adapter until this query's callback supplies one.
        queryUnitProductList();

        mProductSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // pos indexes mProductList correctly because the adapter is built from that same
                // list.
                String category = mProductList.get(pos).getCommodityCategory();
                // The match ignores case, so "accommodationservice" also locks the amount.
                if (category.equalsIgnoreCase("AccommodationService")) {
                    // accommodation products are fixed to an amount of one
                    mProductAmountV.setText("1");
                    mProductAmountV.setEnabled(false);
                } else {
                    // Re-enabling keeps the current text, so a "1" left by an accommodation
                    // product stays until the user edits it.
                    mProductAmountV.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                mProductAmountV.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            dismiss();
        } else if (view.getId() == R.id.confirm) {
            selectProduct();
        }
    }

    private void selectProduct() {
        String amountS = mProductAmountV.getText().toString();
        // An empty amount is rejected before the product list is checked.
        if (TextUtils.isEmpty(amountS)) {
            ToastUtil.normal("Please type in product amount");
            return;
        }

        // Stays null until a query returns products that all have names, so this check also covers
        // failed or still-loading queries.
        if (mProductList == null || mProductList.isEmpty()) {
            ToastUtil.normal(getString(R.string.commodity_select));
            return;
        }


        UnitProduct item = mProductList.get(mProductSpinner.getSelectedItemPosition());
        // Integer.parseInt throws on text that is not a whole number, such as "1.5". The amount is
        // stored together with the unit item's date.
        item.setAmount(Integer.parseInt(amountS), mUnitItemInfo.date);

        // Updates the unit item read from the arguments in place before the listener is told.
        mUnitItemInfo.addOrReplaceProduct(item);

        if (mListener != null) {
            mListener.onProductSelected(position, item);
        }

        dismiss();
    }


    private void queryUnitProductList() {
        // Without a unit type id, no request is made and the loading dialog is never shown.
        if (TextUtils.isEmpty(mRoomInfo.getUnitTypeId())) {
            ToastUtil.normal("unit typeId is null!");
            return;
        }
        // The callback's onFinish hides this through closeLoading.
        showLoading();

        // zip waits for both requests and emits one merged list, with additional services first
        // and then accommodation. An error in either request fails the whole zip.
        Observable<List<UnitProduct>> zip = Observable.zip(
                ApiWrapper.getInstance().getUnitProductList(mRoomInfo.getPlaceId(), "AdditionalService", null),
                ApiWrapper.getInstance().getUnitProductList(mRoomInfo.getPlaceId(), "AccommodationService", null),
                new BiFunction<HttpResult<List<UnitProduct>>, HttpResult<List<UnitProduct>>, List<UnitProduct>>() {
                    @Override
                    public List<UnitProduct> apply(HttpResult<List<UnitProduct>> additionalServiceList, HttpResult<List<UnitProduct>> accommodationServiceList) {
                        List<UnitProduct> list = new ArrayList<>();
                        try {
                            // A result adds items only when its code is "0" and its data is
                            // non-null, so one rejected side still leaves the other side's
                            // products.
                            if ("0".equals(additionalServiceList.getCode())) {
                                List<UnitProduct> data = additionalServiceList.getData();
                                if (data != null) {
                                    L.e("additionalServiceList size:" + data.size());
                                    list.addAll(data);
                                }
                            }
                            if ("0".equals(accommodationServiceList.getCode())) {
                                List<UnitProduct> data = accommodationServiceList.getData();
                                if (data != null) {
                                    L.e("transferRecordResult size:" + data.size());
                                    list.addAll(data);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, such as a null result, is caught, and the items
                            // collected so far are still returned.
                            e.printStackTrace();
                        }
                        return list;
                    }
                });

        mAction.addSubscription(zip, new BaseApiCallback<List<UnitProduct>>() {

            @Override
            protected void safeOnNext(List<UnitProduct> itemList) {
                // An empty result returns here and leaves the spinner without an adapter, so
                // confirm then shows the select-commodity toast.
                if (itemList == null || itemList.isEmpty()) return;
                if (getContext() == null) return;

                // Assigned before the names are checked and reset to null if any name is empty, so
                // a list with one unnamed product is rejected whole.
                mProductList = itemList;
                int size = itemList.size();
                String[] strings = new String[size];

                for (int i=0;i <size; i++) {
                    strings[i] = itemList.get(i).getCommodityName();
                    if (TextUtils.isEmpty(strings[i])) {
                        ToastUtil.normal("Unit product name is null!");
                        mProductList = null;
                        return;
                    }
                }

                // ArrayAdapter displays each UnitProduct through toString, and the strings array
                // only serves the name check above.
                ArrayAdapter<UnitProduct> adapter= new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, itemList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mProductSpinner.setAdapter(adapter);
            }

            @Override
            public void onFailure(String code, String msg) {
                // Shows the server's message as given.
                ToastUtil.normal(msg);
            }

            @Override
            public void onFinish() {
                // Hides the progress dialog opened by showLoading in queryUnitProductList.
                closeLoading();
            }
        });

    }


}
