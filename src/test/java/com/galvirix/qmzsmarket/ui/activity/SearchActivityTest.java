/*
 * Drives SearchActivity under Robolectric through its three ways into a search: a recommendation
 * chip, a typed keyword and a history row. The chips come from a real fetch of the home page data,
 * parsed into Root and passed in through the srInfos extra. Each check reads either the app names
 * in the result list or the rows of the history list, and waits through waitUntil for the expected
 * text. Later activities in a test are expected to see what earlier ones searched, so history must
 * outlive an activity.
 */
package com.galvirix.qmzsmarket.ui.activity;

import static com.galvirix.qmzsmarket.TestSupport.text;
import static com.galvirix.qmzsmarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.encrypt.info_static.Root;
import com.galvirix.qmzsmarket.encrypt.info_static.SearchRecommendInfo;
import com.galvirix.qmzsmarket.network.HttpRequestCallback;
import com.galvirix.qmzsmarket.network.RequestManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        TestSupport.startDevice();
    }

    /** The home page's recommendations, as the search bar hands them on. */
    private static List<SearchRecommendInfo> recommendations() {
        final Root root = new Root();
        // The anonymous callback can only change captured state through an object, so the flag
        // lives in a one-element array and root is final.
        final boolean[] done = new boolean[1];
        RequestManager.getRequest("http://app.market.example/app/page/page1_init.appdata", new HttpRequestCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                root.fromJson(object);
                done[0] = true;
            }

            @Override
            public void onFailure(Exception exception) {
            }
        });
        // Returns only once onSuccess has parsed the page and set the flag; the result is the
        // page's search recommendations.
        waitUntil(() -> done[0]);
        return root.getSearch().getSearchrecommends();
    }

    private static ActivityController<SearchActivity> open(List<SearchRecommendInfo> chips) {
        // List is not Serializable as a type, so the cast selects the Serializable overload of
        // putExtra; open(null) passes a null extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("srInfos", (Serializable) chips);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    /** The names of the apps in the result list. */
    private static String results(SearchActivity activity) {
        View result = activity.findViewById(R.id.layout_search_result);
        ListView list = result.findViewById(R.id.lv_applist);
        // A missing list gives null, which no expected string equals, so a wait on the result
        // keeps going until the result view holds a list.
        if (list == null) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        // Only the name TextViews count; they are joined by single spaces and trimmed, so rows A
        // and B give "A B" and a list with no rows gives "".
        for (TextView name : TestSupport.findAll(list, TextView.class, new ArrayList<TextView>())) {
            if (name.getId() == R.id.tv_one_gameintro_name) {
                names.append(name.getText()).append(' ');
            }
        }
        return names.toString().trim();
    }

    private static void search(SearchActivity activity, String keyword) {
        ((TextView) activity.findViewById(R.id.edt_search_content)).setText(keyword);
        activity.findViewById(R.id.img_search_commit).performClick();
    }

    private static List<String> history(SearchActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_search_history);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row afresh from the adapter, so no
            // layout pass is needed; every row must be a TextView or the cast fails, and a list
            // without an adapter yields an empty list.
            texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return texts;
    }

    @Test
    public void recommendationChipSearchesForItsText() {
        SearchActivity activity = open(recommendations()).get();
        // The chip is found by its visible text inside the suggestion area, whose chips were
        // handed in through srInfos.
        View chip = text(activity.findViewById(R.id.layout_suggest), "赛车");
        chip.performClick();
        waitUntil(() -> "极速赛车".equals(results(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_content).getVisibility());
    }

    @Test
    public void keywordsShowTheirMatchesAndRepeatsSendNothing() {
        SearchActivity activity = open(null).get();
        search(activity, "赛车");
        waitUntil(() -> "极速赛车".equals(results(activity)));
        search(activity, "galvirix.apps");
        waitUntil(() -> "天气助手 随手记账".equals(results(activity)));
        // A repeated keyword and an empty one are searched; neither is checked directly, but both
        // bear on the history count at the end.
        search(activity, "galvirix.apps");
        search(activity, "");
        search(activity, "没有这个游戏");
        // The empty expected text still needs the result list to exist, since results returns null
        // without one.
        waitUntil(() -> "".equals(results(activity)));
        // A search while the last one is still pending shows its own matches.
        search(activity, "赛车");
        search(activity, "农场");
        waitUntil(() -> "方块农场".equals(results(activity)));
        SearchActivity reopened = open(null).get();
        // History is expected to hold each distinct non-empty keyword once: "赛车" and
        // "galvirix.apps", each searched twice, plus "没有这个游戏" and "农场" give 4; the empty search
        // adds nothing.
        waitUntil(() -> history(reopened).size() == 4);
    }

    @Test
    public void historyRowsSearchAgainAndClearEmptiesIt() {
        SearchActivity first = open(null).get();
        search(first, "农场");
        waitUntil(() -> "方块农场".equals(results(first)));

        SearchActivity activity = open(null).get();
        waitUntil(() -> history(activity).contains("农场"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clear_hack).getVisibility());
        ListView rows = (ListView) activity.findViewById(R.id.lv_search_history);
        // Clicks position 0 with a null view and id 0; that row is expected to hold "农场", the
        // keyword searched above.
        rows.performItemClick(null, 0, 0);
        waitUntil(() -> "方块农场".equals(results(activity)));

        SearchActivity again = open(null).get();
        waitUntil(() -> !history(again).isEmpty());
        // Clearing is expected to empty the list and to hide both the clear control and the
        // history label.
        again.findViewById(R.id.clear_hack).performClick();
        waitUntil(() -> history(again).isEmpty());
        assertEquals(View.GONE, again.findViewById(R.id.clear_hack).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.tv_serach_history_label).getVisibility());

        again.findViewById(R.id.img_back).performClick();
        assertTrue(again.isFinishing());
    }
}
