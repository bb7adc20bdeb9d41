/*
 * Marked deprecated; it only binds the check-in list layout and does no setup.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;

@Deprecated
public class CheckInListActivity extends BaseActivity {



    @Override
    public int bindLayoutID() {
        return R.layout.activity_check_in_list;
    }

    @Override
    public void prepareActivity() {

    }
}
