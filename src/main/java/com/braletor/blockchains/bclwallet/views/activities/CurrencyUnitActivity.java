/*
 * Lets the user pick a display currency. The value stored under "currency_unit" in the
 * "sp-bclwallet" preferences decides which radio button starts checked. Choosing another one
 * writes the new value and closes the screen.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.text.TextUtils;
import android.widget.RadioGroup;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.SharePreUtil;

public class CurrencyUnitActivity extends BaseActivity {

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);

        String lastUnit = SharePreUtil.getString("sp-bclwallet",this,"currency_unit");
        RadioGroup unitGroup = findView(R.id.unit_group);

        // A missing value, or any value other than the CNY and USD keys, falls back to JPY.
        if(!TextUtils.isEmpty(lastUnit)){
            if( "currency_unit_cny".equals(lastUnit)){
                unitGroup.check(R.id.unit_cny);
            }else if( "currency_unit_usd".equals(lastUnit)){
                unitGroup.check(R.id.unit_usd);
            }else{
                unitGroup.check(R.id.unit_jpy);
            }
        }else{
            unitGroup.check(R.id.unit_jpy);
        }
        // The listener is attached after the initial check() calls, so restoring the saved choice
        // does not write it back or close the screen.
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                String currUnit = "";
                if(i == R.id.unit_cny){
                    currUnit = "currency_unit_cny";
                }else if(i == R.id.unit_usd){
                    currUnit = "currency_unit_usd";
                }else if(i == R.id.unit_jpy){
                    currUnit = "currency_unit_jpy";
                }

               // A checked id outside the three buttons stores an empty string.
               SharePreUtil.putString("sp-bclwallet",CurrencyUnitActivity.this,"currency_unit",currUnit);
               CurrencyUnitActivity.this.finish();
            }
        });
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_currency_unit;
    }
}
