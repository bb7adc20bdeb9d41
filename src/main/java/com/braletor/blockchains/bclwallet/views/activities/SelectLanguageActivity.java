/*
 * Lets the user pick the app language: automatic, English, Chinese or Japanese. The stored
 * language code checks a radio button before the listener is attached, so that first check does
 * not count as a change. Every selection is stored through LanguageUtils. When the new code
 * differs from the stored one, the app is relaunched from its launcher intent in a fresh task; the
 * screen finishes in every case.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.LanguageUtils;

import java.util.Locale;

public class SelectLanguageActivity extends BaseActivity {
    RadioGroup mLanguageGroup;
    String mCurrentLanguage;

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        mLanguageGroup = findView(R.id.language_group);
        mCurrentLanguage = LanguageUtils.getStoredLanguage(this);
        // An empty stored code means automatic; a stored code that matches none of the three
        // languages leaves every button unchecked.
        if (TextUtils.isEmpty(mCurrentLanguage)) {
            mLanguageGroup.check(R.id.auto);
        } else {
            if (mCurrentLanguage.equals(Locale.ENGLISH.getLanguage())) {
                mLanguageGroup.check(R.id.english);
            } else if (mCurrentLanguage.equals(Locale.CHINESE.getLanguage())) {
                mLanguageGroup.check(R.id.chinese);
            } else if (mCurrentLanguage.equals(Locale.JAPANESE.getLanguage())) {
                mLanguageGroup.check(R.id.japanese);
            }
        }
        L.e("test", "lgType:" + LanguageUtils.getLanguageSymbol(this));
        mLanguageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any other id, including auto, maps to a null locale and so to a null language
                // code.
                Locale currentLocale = null;
                if (i == R.id.chinese) {
                    currentLocale = Locale.CHINESE;
                } else if (i == R.id.japanese) {
                    currentLocale = Locale.JAPANESE;
                } else if (i == R.id.english) {
                    currentLocale = Locale.ENGLISH;
                }
                String localLang = currentLocale == null ? null : currentLocale.getLanguage();

                LanguageUtils.setAppLanguage(SelectLanguageActivity.this, localLang);
                // Restarts when the stored code is empty and the new one is not, or when the
                // stored code is set and differs, a null new code included. For example, stored
                // "en" with Japanese picked gives "ja" and a restart, while picking auto again
                // when already on auto only finishes.
                if ((TextUtils.isEmpty(mCurrentLanguage) && !TextUtils.isEmpty(localLang)) || (!TextUtils.isEmpty(mCurrentLanguage) && !mCurrentLanguage.equals(localLang))) {
                    Intent intent2 = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    // NEW_TASK together with CLEAR_TASK drops the current back stack, so the
                    // relaunched app starts from its launcher screen.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent2);
                }
                finish();
            }
        });
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_select_language;
    }
}
