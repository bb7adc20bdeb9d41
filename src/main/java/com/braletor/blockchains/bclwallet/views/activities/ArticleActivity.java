/*
 * Shows one news article. The NewsInfo passed under "key_news" supplies the title and the
 * subtitle, which appear at once. A detail request by its id then replaces the subtitle with the
 * HTML-rendered article body, and a failure only shows a toast.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.text.Html;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.NewsInfo;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;

public class ArticleActivity extends BaseActivity {


    TextView mArticleContentV;

    NewsInfo newsInfo;

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        // The caller must put a NewsInfo under "key_news", because the next lines read its fields
        // directly.
        newsInfo = (NewsInfo) getIntent().getSerializableExtra("key_news");
        setTitle(newsInfo.title);
        mArticleContentV = findViewById(R.id.article_content);
        mArticleContentV.setText(newsInfo.subTitle);
        mAction.addSubscription(ApiWrapper.getInstance().getNewsDetail(newsInfo.id),
                new NetCallbackBase<NewsInfo>() {
                    @Override
                    public void onSuccess(NewsInfo newsInfo) {
                        // This parameter shadows the field, so the field keeps the intent's copy
                        // and only the text view gets the fetched body.
                        mArticleContentV.setText(Html.fromHtml(newsInfo.articleContext));
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        ToastUtil.normal("error:"+message);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_article;
    }

}
