/*
 * Drives StandardComponentActivity under Robolectric. The activity is expected to draw list rows
 * from the page named in its intentURL extra and to add the next page's rows when the list reaches
 * its end, until a last page ends in a toast. Helpers open a page, wait for a row count and lay
 * the list out at a fixed size so its row views exist, and fake reaching the end. The tests cover
 * drawing and paging, the error panel and retry, where each kind of row click leads, taps on
 * horizontal strips and the banner, and the separate TestComponentsActivity sample screen.
 */
package com.galvirix.qmzsmarket.ui.activity;

import static com.galvirix.qmzsmarket.TestSupport.text;
import static com.galvirix.qmzsmarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.weight.HorizontalListView;
import com.galvirix.qmzsmarket.weight.ProgressWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StandardComponentActivityTest {
    static final String PAGES = "http://app.market.example/app/page/";
    private Application app;

    @Before
    public void setUp() {
        TestSupport.startDevice();
        app = RuntimeEnvironment.getApplication();
    }

    private StandardComponentActivity open(String page) {
        Intent intent = new Intent(app, StandardComponentActivity.class)
                .putExtra("intentURL", PAGES + page).putExtra("intentTitle", "推荐");
        return Robolectric.buildActivity(StandardComponentActivity.class, intent).setup().get();
    }

    /**
     * Waits for at least rows rows in the adapter, then measures and lays the list out at exactly
     * 480 by 4000 pixels. ListView creates child views only during layout, so without this, text
     * lookups and getChildAt would find no rows; the tall height lets many rows exist at once.
     */
    private static ListView awaitRows(Activity activity, final int rows) {
        final ListView list = (ListView) activity.findViewById(R.id.lv_applist);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static void scrollToEnd(ListView list) throws Exception {
        // Selecting the last row and laying out again moves the list to its end.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.layout(0, 0, 480, 4000);
        // No real scroll happens, so the listener set on the list is read from AbsListView's
        // private mOnScrollListener and told the scroll went idle. A list with no listener gives
        // null here and the call throws.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((AbsListView.OnScrollListener) field.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void drawsThePageAndItsNextPages() throws Exception {
        List<Runnable> held = new ArrayList<Runnable>();
        // Until the executor is restored, each AsyncTask started while the activity opens is
        // queued in held instead of run, so the loading view can still be checked.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        StandardComponentActivity activity = open("page1_detail.appdata");
        assertEquals("推荐", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        View parent = activity.findViewById(R.id.list_parent);
        assertNotNull(parent.findViewById(R.id.loading_textView));
        // Restores the real pool and runs the held tasks on it.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        for (Runnable request : held) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(request);
        }
        ListView list = awaitRows(activity, 8);
        waitUntil(() -> parent.findViewById(R.id.loading_textView) == null);

        assertNotNull(text(list, "极速赛车"));
        assertNotNull(text(list, "56000人下载    88.2M"));
        assertNotNull(text(list, "热门推荐"));
        final ListView shown = list;
        waitUntil(() -> ((ImageView) shown.findViewById(R.id.category_icon)).getDrawable() != null);

        // Reaching the end is expected to add the next page, taking the count from 8 to at least
        // 9.
        scrollToEnd(list);
        list = awaitRows(activity, 9);
        int rows = list.getAdapter().getCount();
        assertNotNull(text(list, "武侠传奇 3.1 版本上线"));
        assertNotNull(text(list, "更多游戏正在上架中"));
        // A second end on the last page must add no rows; idling the main looper runs posted work
        // so the toast can be read.
        scrollToEnd(list);
        ShadowLooper.idleMainLooper();
        assertEquals(rows, list.getAdapter().getCount());
        assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());

        // Turned, the screen still holds one list.
        Intent intent = new Intent(app, StandardComponentActivity.class).putExtra("intentURL", PAGES + "page1_detail.appdata");
        // recreate() destroys and rebuilds the activity as on a configuration change; the rebuilt
        // layout_content must hold exactly one lv_applist.
        StandardComponentActivity turned = Robolectric.buildActivity(StandardComponentActivity.class, intent).setup().recreate().get();
        int lists = 0;
        for (ListView view : TestSupport.findAll(turned.findViewById(R.id.layout_content), ListView.class, new ArrayList<ListView>())) {
            lists += view.getId() == R.id.lv_applist ? 1 : 0;
        }
        assertEquals(1, lists);
    }

    @Test
    public void failedFetchShowsTheErrorPanelAndRetryDrawsThePage() {
        // Points http.proxyPort at port 1 while the page opens, expecting the fetch to fail and
        // the retry button to appear, then restores the old value before the retry.
        // System.setProperty rejects null, so the property must already be set.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        StandardComponentActivity activity = open("page3_detail.appdata");
        waitUntil(() -> activity.findViewById(R.id.error_retry_btn) != null);
        System.setProperty("http.proxyPort", port);
        activity.findViewById(R.id.error_retry_btn).performClick();
        ListView list = awaitRows(activity, 3);
        assertNull(activity.findViewById(R.id.error_retry_btn));
        assertNotNull(text(list, "下载排行"));
    }

    private Intent clickAndGetStarted(View view) {
        // Runs pending main-looper work so posted navigation happens, then returns the next
        // started intent, or null if none was started.
        view.performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rowClicksRunTheirActions() throws Exception {
        StandardComponentActivity activity = open("page1_detail.appdata");
        ListView list = awaitRows(activity, 8);

        // The title text sits two levels below the clickable row, hence the two getParent calls;
        // an app row is expected to open the detail screen with its id.
        Intent detail = clickAndGetStarted((View) text(list, "星际塔防").getParent().getParent());
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("appId"));

        // The more button is a sibling of the section title, so it is found through the title's
        // parent.
        Intent more = clickAndGetStarted(((View) text(list, "热门推荐").getParent()).findViewById(R.id.btn_action));
        assertEquals(StandardComponentActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(PAGES + "page2_detail.appdata", more.getStringExtra("intentURL"));

        Intent browser = clickAndGetStarted((View) text(list, "官网").getParent());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/wuxia", browser.getDataString());

        scrollToEnd(list);
        list = awaitRows(activity, 9);
        // The news row is on the second page, so the list is scrolled first. The started intent
        // then builds HtmlActivity, and shadowOf applies to its view because ProgressWebView is a
        // WebView.
        Intent html = clickAndGetStarted((View) text(list, "武侠传奇 3.1 版本上线").getParent().getParent());
        assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, html).setup().get();
        assertEquals("武侠传奇 3.1 版本上线", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://app.market.example/app/news/104.html",
                shadowOf((ProgressWebView) page.findViewById(R.id.wb)).getLastLoadedUrl());
    }

    private static void tap(View view, float x, float y) {
        // Sends a down and an up at the same point 50 ms apart through dispatchTouchEvent, so the
        // view sees a real tap rather than a performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void horizontalListsAndBannerRespondToTaps() throws Exception {
        StandardComponentActivity activity = open("page2_detail.appdata");
        ListView list = awaitRows(activity, 3);
        HorizontalListView strip = TestSupport.findAll(list, HorizontalListView.class, new ArrayList<HorizontalListView>()).get(0);
        // The strip's first child is a row container whose child 1 is the second item; the tap
        // lands 5 pixels inside its left edge and is expected to open app 102.
        View second = ((ViewGroup) strip.getChildAt(0)).getChildAt(1);
        tap(strip, second.getLeft() + 5, 5);
        ShadowLooper.idleMainLooper();
        assertEquals("102", shadowOf(app).getNextStartedActivity().getStringExtra("appId"));

        scrollToEnd(list);
        list = awaitRows(activity, 6);
        List<HorizontalListView> strips = TestSupport.findAll(list, HorizontalListView.class, new ArrayList<HorizontalListView>());
        // The picture strip is the last strip in the list; a tap at (5, 5) hits its first item.
        HorizontalListView pictures = strips.get(strips.size() - 1);
        tap(pictures, 5, 5);
        ShadowLooper.idleMainLooper();
        assertEquals("101", shadowOf(app).getNextStartedActivity().getStringExtra("appId"));

        StandardComponentActivity home = open("page1_detail.appdata");
        ListView homeList = awaitRows(home, 8);
        ViewGroup pager = (ViewGroup) homeList.getChildAt(0).findViewById(R.id.view_pager);
        Intent banner = clickAndGetStarted(pager.getChildAt(0).findViewById(R.id.image));
        // Any of ids 101 to 103 is accepted for the pager's first child.
        assertTrue(banner.getStringExtra("appId").matches("10[123]"));
    }

    @Test
    public void testComponentsScreenShowsItsSamples() {
        TestComponentsActivity activity = Robolectric.buildActivity(TestComponentsActivity.class).setup().get();
        // The first child of sliding_tabs holds one view per tab; clicking index 2 must move the
        // pager to page 2.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        // Called directly with a null view; it is expected to add exactly one row, which is then
        // built from the adapter and measured at width 480 with free height.
        activity.onAddCp(null);
        ListView list = (ListView) activity.findViewById(R.id.tsetlistview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertNotNull(text(row, "趣玩市场"));
    }
}
