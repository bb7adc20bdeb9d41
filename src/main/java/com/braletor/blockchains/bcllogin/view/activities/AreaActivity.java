/*
 * Builds the list of areas from two string-array resources, sorts it and shows it in a
 * RecyclerView; a tap returns that entry to the caller and closes the screen.
 */
package com.braletor.blockchains.bcllogin.view.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.model.AreaModel;
import com.braletor.blockchains.bcllogin.view.adapters.AreaAdapter;
import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.core.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks a country's calling code from the list of areas (sorted by country name). Opened for a
 * result; the pick comes back as the extra "areaModel" with RESULT_OK.
 */
@Route(path = BCLLoginConstants.ROUTER.AREA_ACTIVITY)
public class AreaActivity extends BaseActivity {

    @Override
    public int bindLayoutID() {
        return R.layout.activity_area;
    }

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.login_select_area));
        setBackIcon(null);
        String[] countries = getResources().getStringArray(R.array.login_area_countries);
        String[] codes = getResources().getStringArray(R.array.login_area_codes);
        final List<AreaModel> areas = new ArrayList<>();
        // Countries and codes are paired by index, so both arrays must list the same areas in the
        // same order; a shorter codes array throws here.
        for (int i = 0; i < countries.length; i++) {
            areas.add(new AreaModel(countries[i], codes[i]));
        }
        // Sorted before the adapter is made, and the click handler reads the same list, so a
        // position maps to the entry shown there.
        Collections.sort(areas);
        AreaAdapter adapter = new AreaAdapter(areas, this);
        adapter.setOnItemClickListener(new BasicRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                // The AreaModel is put as an extra; the calling screens read it back with
                // getSerializableExtra under this same key.
                setResult(Activity.RESULT_OK, new Intent().putExtra("areaModel", areas.get(position)));
                finish();
            }
        });
        RecyclerView list = findView(R.id.area_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }
}
