/*
 * Shows one notification message through a local HTML page in a WebView. onCreate sets the layout,
 * then initView sets up the toolbar and a WebView with JavaScript on, and initData runs last.
 * initData builds a MessageInfo from the title, time and content extras, saves it as JSON with
 * SharedPreferenceUtil, loads the asset page and registers a JavasriptUtil bridge under the name
 * "android".
 */
package com.braletor.blockchains.bclwallet.tempfolder;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.MessageInfo;
import com.braletor.blockchains.bclwallet.util.JavasriptUtil;
import com.braletor.blockchains.bclwallet.util.SharedPreferenceUtil;

@Deprecated
public class MessageInfoActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView tvHeader;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;
    private WebView wvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        initView();
        // initData must follow initView because it uses wvInfo, which initView assigns.
        initData();
    }

    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        tvHeader = findViewById(R.id.toolbar_title);
        mToolbar.setTitleTextColor(Color.WHITE);
        // The toolbar's own title is blanked; the heading goes in the toolbar_title TextView
        // instead.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon closes this screen.
                finish();
            }
        });
        tvHeader.setText(getResources().getText(R.string.notificationInfo));
        wvInfo = findViewById(R.id.wv_notification);
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = wvInfo.getSettings();
        // JavaScript must be on for page scripts to run and to call the object registered as
        // "android".
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    private void initData() {
        // getExtras returns null when the intent has no extras, and the getString calls below
        // would then throw, so the launching intent must carry them.
        Bundle bundle = this.getIntent().getExtras();
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setTitle(bundle.getString("title"));
        messageInfo.setTime(bundle.getString("time"));
        messageInfo.setContent(bundle.getString("content"));
        Gson gson = new Gson();
        // The message JSON is stored before the page is loaded.
        SharedPreferenceUtil.setNotificationinfo(this, gson.toJson(messageInfo));
        wvInfo.loadUrl("file:///android_asset/notificationInfo/index.html");
        // The bridge is built with this activity and is reachable from page scripts as "android".
        wvInfo.addJavascriptInterface(new JavasriptUtil(this), "android");
    }

}
