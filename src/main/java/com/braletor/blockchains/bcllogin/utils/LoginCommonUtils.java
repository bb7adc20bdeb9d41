/*
 * Helpers for login screens. They pick a default dialing area from saved preferences or from the
 * SIM country, add regex-based input filters to an EditText, check for a letter plus a digit, read
 * the status bar height, and test for empty strings while treating "null" as empty. getDefaultArea
 * and saveAreaCode write the same five preference keys across two preference files, so either one
 * keeps both stores in step.
 */
package com.braletor.blockchains.bcllogin.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.model.AreaModel;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.SystemUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginCommonUtils {


    public static AreaModel getDefaultArea(Context context) {
        // A saved area is returned as is; the SIM lookup and the writes below run only when
        // nothing is stored.
        AreaModel areaModel = SharePreUtil.getObject("pref_area", context, "area", AreaModel.class);
        if(areaModel == null) {
            // Japan with code 81 stays the result when the SIM country is empty or matches none of
            // the checks, for example DE.
            areaModel = new AreaModel(context.getString(R.string.japan), "81");
            String simCountryIo = SystemUtil.getSimCountryIo(context);
            L.e("simCountryIo:"+simCountryIo);

            if (!TextUtils.isEmpty(simCountryIo)) {
                // The checks use contains and run in order, so the first listed code found in the
                // string decides; matching is case-sensitive.
                if(simCountryIo.contains("CN")){
                    areaModel.setCountry(context.getString(R.string.china));
                    areaModel.setCode("86");
                }else if(simCountryIo.contains("HK")){
                    areaModel.setCountry(context.getString(R.string.hongkong));
                    areaModel.setCode("852");
                }else if(simCountryIo.contains("US")){
                    areaModel.setCountry(context.getString(R.string.usa));
                    areaModel.setCode("1");
                }else if(simCountryIo.contains("JA")||simCountryIo.contains("JP")){
                    areaModel.setCountry(context.getString(R.string.japan));
                    areaModel.setCode("81");
                }
            }
            SharePreUtil.putObject("pref_area", context, "area", AreaModel.class, areaModel);
            // The flutter.-prefixed keys follow the key naming that Flutter's shared_preferences
            // plugin reads from FlutterSharedPreferences; the unprefixed pair repeats the same
            // values.
            SharePreUtil.putString("FlutterSharedPreferences", context, "flutter.areacode", areaModel.getCode());
            SharePreUtil.putString("FlutterSharedPreferences", context, "flutter.country", areaModel.getCountry());

            SharePreUtil.putString("FlutterSharedPreferences", context, "areacode", areaModel.getCode());
            SharePreUtil.putString("FlutterSharedPreferences", context, "country", areaModel.getCountry());

        }
        return areaModel;
    }

    /**
     * 判断字符串是否是数字和字母的组合
     *
     * @param str
     * @return
     */
    public static boolean isLetterDigit(String str) {
        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
        boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {   //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true;

            }
            if (Character.isLetter(str.charAt(i))) {   //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true;
            }
        }
        // True only if the string has at least one digit and at least one letter anywhere. Other
        // characters are allowed, so ab1! passes, while abc and an empty string fail, and null
        // throws. Unicode letters and digits count too.
        return isDigit && isLetter;
    }
    /**
     * 禁止输入空白字符
     * @param et
     */
    public static void addPasswordLimit(EditText et){
        // Any inserted chunk that contains whitespace is rejected whole, so pasting "ab c" inserts
        // nothing.
        setEditTextInhibitInputSpeChat(et,"\\s");
    }

    /**
     * A null or empty regex falls back to the built-in set of ASCII and full-width punctuation
     * plus newline.
     */
    public static  void  setEditTextInhibitInputSpeChat( EditText editText,String specialChatsRegex) {
        //子集InputFilter
        InputFilter inputFilter=new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {

                String spcLimit=specialChatsRegex;
                if(TextUtils.isEmpty(spcLimit)){
                    spcLimit="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\n]";
                }
                // The pattern is compiled on every keystroke or paste, and find() blocks the whole
                // chunk if any part of it matches.
                Pattern emoji = Pattern.compile(spcLimit);
                Matcher emojiMatcher = emoji.matcher(charSequence.toString());
                if (emojiMatcher.find()) {
                    //正则表达式匹配到字符串，返回为空，输入失败
                    return "";
                } else {
                    //返回null，则不做过滤操作
                    return null;
                }
            }
        };
        //获取 EditText 的所有子集InputFilter
        InputFilter[] oldFilters=editText.getFilters();
        //给EditText添加自己的特殊filter
        if(oldFilters==null){
            editText.setFilters(new InputFilter[]{inputFilter});
        }else {
            // Copying the old filters and appending keeps every filter already set in force, with
            // the new one applied last.
            InputFilter[] newFilters=new InputFilter[oldFilters.length+1];
            for (int i = 0; i < oldFilters.length; i++) {
                newFilters[i]=oldFilters[i];
            }
            newFilters[newFilters.length-1]=inputFilter;
            editText.setFilters(newFilters);
        }
    }

    /**
     * 获取通知栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension; if the identifier is missing, 0 is
        // returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * 判断字符串是空
     * @param s
     * @return
     */
    public static boolean isEmpty(String s) {
        // The literal text null in any letter case also counts as empty, so "NULL" gives true.
        return s == null || s.length() == 0 || "null".equalsIgnoreCase(s);
    }

    public static void saveAreaCode(Context context, AreaModel areaModel) {
        // areaModel must not be null, since its getters are called for the Flutter keys.
        SharePreUtil.putObject("pref_area", context, "area", AreaModel.class, areaModel);
        SharePreUtil.putString("FlutterSharedPreferences", context, "flutter.areacode", areaModel.getCode());
        SharePreUtil.putString("FlutterSharedPreferences", context, "flutter.country", areaModel.getCountry());

        SharePreUtil.putString("FlutterSharedPreferences", context, "areacode", areaModel.getCode());
        SharePreUtil.putString("FlutterSharedPreferences", context, "country", areaModel.getCountry());

    }

}
