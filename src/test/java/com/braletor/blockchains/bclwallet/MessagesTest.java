package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.StayStand.add;
import static com.braletor.blockchains.bclwallet.StayStand.await;
import static com.braletor.blockchains.bclwallet.StayStand.logIn;
import static com.braletor.blockchains.bclwallet.StayStand.sent;
import static com.braletor.blockchains.bclwallet.StayStand.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.model.NewsInfo;
import com.braletor.blockchains.bclwallet.views.activities.ArticleActivity;
import com.braletor.blockchains.bclwallet.views.activities.MessageCenterActivity;
import com.braletor.blockchains.bclwallet.views.adapters.MessageCenterAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.backend.BackendServer;

/** The message center and a news article against the stand-in backend (jane's seed messages M1-M3, articles N1, N2). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets the backend started here and stopped in tearDown.
        server = StayStand.start();
    }

    @After
    public void tearDown() {
        StayStand.stop(server);
    }

    /** The message center as the Profile tab's "message center" entry starts it. */
    private MessageCenterActivity messages() throws Exception {
        MessageCenterActivity screen = StayStand.show(Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class)));
        // The test waits for at least one getMsgList request, so callers can expect rows to
        // follow.
        await(() -> !sent(server, "walletapi/msg/getMsgList").isEmpty());
        return screen;
    }

    /** 10 ms pass on the phone: the refresh layout's header and footer slide on. */
    private static boolean frame() {
        // Runs whatever falls due in the next 10 ms of the looper's clock, then returns true so it
        // can lead an && chain and run once per poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return true;
    }

    private static MessageCenterAdapter rows(Activity screen) {
        return (MessageCenterAdapter) ((RecyclerView) screen.findViewById(R.id.message_list)).getAdapter();
    }

    @Test
    public void janeReadsHerMessagesNewestFirst() throws Exception {
        logIn("9012345678", "abc123");
        MessageCenterActivity screen = messages();
        // The three rows are jane's seed messages.
        await(() -> rows(screen).getItemCount() == 3);
        assertEquals("Breakfast hours", rows(screen).getItem(0).getTitle());
        assertEquals("Booking confirmed", rows(screen).getItem(1).getTitle()); // hers, not another guest's
        assertEquals("Welcome to Yologo", rows(screen).getItem(2).getTitle()); // to everyone
        assertEquals(View.GONE, screen.findViewById(R.id.rl_empty).getVisibility());
        String asked = sent(server, "walletapi/msg/getMsgList").get(0);
        // The message argument prints the whole request on failure. The first request asks for
        // page 1 with 10 per page.
        assertEquals(asked, true, asked.contains("\"page\":1") && asked.contains("\"count\":10"));
    }

    @Test
    public void aNextPageIsAddedAndAnEmptyListShowsItsNotice() throws Exception {
        // Nine more messages plus jane's three seeds make 12. A higher i means an earlier
        // sendTime, so Notice 9 is the oldest.
        for (int i = 1; i <= 9; i++) {
            add(server, "messages", "{\"uid\":\"10001\",\"type\":\"2\",\"title\":\"Notice " + i + "\",\"content\":\"\",\"sendTime\":"
                    + (1767000000000L - i) + "}");
        }
        logIn("9012345678", "abc123");
        MessageCenterActivity screen = messages();
        await(() -> rows(screen).getItemCount() == 10);
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Page one holds 10 rows, and loading more adds the last 2. Notice 9, the oldest, ends up
        // at index 11.
        await(() -> frame() && rows(screen).getItemCount() == 12);
        assertEquals("Notice 9", rows(screen).getItem(11).getTitle());
        assertEquals("Notice 8", rows(screen).getItem(10).getTitle());

        server.table("messages").remove(0); // the oldest page is gone on the server; a refresh starts again
        await(() -> frame() && ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoRefresh()); // once the footer has slid away
        // 11 messages remain, but a refresh fetches page 1 again, so 10 rows show. It is the third
        // request: the first load, the load-more, and the refresh.
        await(() -> frame() && rows(screen).getItemCount() == 10 && sent(server, "walletapi/msg/getMsgList").size() == 3);

        while (server.table("messages").size() > 0) {
            server.table("messages").remove(0);
        }
        MessageCenterActivity empty = messages();
        // The new screen's first request is the test's fourth.
        await(() -> sent(server, "walletapi/msg/getMsgList").size() == 4);
        await(() -> empty.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRefreshAfterAllMessagesAreGoneLeavesOnlyTheEmptyNotice() throws Exception {
        logIn("9012345678", "abc123");
        MessageCenterActivity screen = messages();
        await(() -> rows(screen).getItemCount() == 3);

        while (server.table("messages").size() > 0) {
            server.table("messages").remove(0);
        }
        // autoRefresh returns a boolean, so await keeps polling until the layout accepts the
        // refresh.
        await(() -> frame() && ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoRefresh());
        await(() -> frame() && sent(server, "walletapi/msg/getMsgList").size() == 2
                && screen.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        // The refresh empties the adapter instead of keeping the three old rows.
        assertEquals(0, rows(screen).getItemCount());
    }

    private ArticleActivity article(String id) {
        // Only the id decides which article body is asked for; the title and subtitle are shown
        // before any answer.
        NewsInfo news = new NewsInfo("Keyless stays", "Yologo", 1767225600000L);
        news.id = id;
        news.subTitle = "Open your room with your phone";
        return StayStand.show(Robolectric.buildActivity(ArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra(BCLWalletConstants.KEY_NEWS, news)));
    }

    @Test
    public void anArticleShowsItsTitleThenItsBodyOrKeepsItsSubtitle() throws Exception {
        ArticleActivity screen = article("N1");
        assertEquals("Keyless stays", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        TextView body = screen.findViewById(R.id.article_content);
        // The body arrives after the screen opens, so it is awaited.
        await(() -> body.getText().toString().startsWith("Check in"));
        assertEquals("Check in from the app and your phone opens the door of your room.", body.getText().toString().trim());

        ArticleActivity missing = article("N9");
        toast("error:no such article");
        // When the article is unknown, the subtitle stays as the body.
        assertEquals("Open your room with your phone", ((TextView) missing.findViewById(R.id.article_content)).getText().toString());
    }
}
