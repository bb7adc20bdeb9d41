package com.braletor.eagle.base.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.braletor.eagle.base.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A web page as ActivityStack opens one (with needBack), and its script's calls into the app. */
public class WebPages {

    /** Opens https://example.org/ with the given extras ("key", "value", ...). */
    public static EagleWebViewActivity open(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EagleWebViewActivity.class)
                .putExtra("url", "https://example.org/").putExtra("needBack", 1);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(EagleWebViewActivity.class, intent).setup().get();
    }

    /** The page's script calls the JS bridge: prompt(message). */
    public static void js(EagleWebViewActivity page, String message) {
        WebView web = page.findViewById(R.id.iEagleWebView);
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", new JsPromptResult(r -> { }));
    }

    /** The latest script the app sent to the page. */
    public static String sentToPage(EagleWebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.iEagleWebView)).getLastEvaluatedJavascript();
    }
}
