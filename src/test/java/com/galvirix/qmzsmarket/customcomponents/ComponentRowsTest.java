/*
 * Builds Component objects from JSON and checks which rows QmCommonAdapter makes for them. It also
 * checks how DataFromat.format flattens a page Root into a list of rows. component wraps the given
 * fields and a number of copies of one item into JSON. row asks a single-component adapter for its
 * view. rowWrapper reads the class of the holder's iv from the view's tag, which identifies the
 * row kind.
 */
package com.galvirix.qmzsmarket.customcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.Utils.DataFromat;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.Root;
import com.galvirix.qmzsmarket.ui.adapter.QmCommonAdapter;
import com.galvirix.qmzsmarket.weight.HorizontalListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentRowsTest {
    /**
     * Every item uses this same JSON, so only the component fields vary between cases.
     */
    private static final String ITEM = "{\"id\":\"101\",\"appid\":\"101\",\"name\":\"Game\",\"txt\":\"t\","
            + "\"package_name\":\"com.example.game\",\"pic_size\":[200,100],\"margin\":[1,1,1,1]}";

    private static Component component(String fields, int items) throws Exception {
        StringBuilder array = new StringBuilder();
        for (int i = 0; i < items; i++) {
            // A comma goes before every item but the first, so 3 gives ITEM,ITEM,ITEM.
            array.append(i == 0 ? "" : ",").append(ITEM);
        }
        Component component = new Component();
        component.fromJson(new JSONObject("{" + fields + ",\"items\":[" + array + "]}"));
        return component;
    }

    private static View row(Component component) {
        // The adapter holds a mutable list of just this component, and the row is made at position
        // 0 with no recycled view.
        QmCommonAdapter adapter = new QmCommonAdapter(new ArrayList<>(Collections.singletonList(component)));
        return adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static Class<?> rowWrapper(Component component) {
        return ((QmCommonAdapter.ViewHodler) row(component).getTag(R.id.common_view_hodler_tag)).iv.getClass();
    }

    @Test
    public void rowsWithFewerItemsThanSlots() throws Exception {
        TestSupport.startDevice();
        // The component has two slots but one item, so the second slot is hidden, not left blank.
        View two = row(component("\"type\":2,\"visible_item_num\":2", 1));
        assertEquals(View.VISIBLE, two.findViewById(R.id.first_item).getVisibility());
        assertEquals(View.GONE, two.findViewById(R.id.second_item).getVisibility());

        // A banner of two: each of the three pages the pager holds has its own view.
        View banner = row(component("\"type\":1,\"scrool_type\":2", 2));
        // The banner is attached to an activity and the looper idled, so the pager creates its
        // pages before they are counted.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(banner);
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((ViewGroup) banner.findViewById(R.id.view_pager)).getChildCount());

        // A strip cell recycled for another item is not handed back for its first item as well.
        ListAdapter strip = ((HorizontalListView) row(component("\"type\":2,\"visible_item_num\":5", 5))
                .findViewById(R.id.h_listview)).getAdapter();
        View first = strip.getView(0, null, null);
        // The view made for position 0 is passed back as the convert view for position 1.
        View second = strip.getView(1, first, null);
        // Asking for position 0 again with no convert view must give a view other than the one now
        // showing position 1.
        assertNotSame(second, strip.getView(0, null, null));
    }

    @Test
    public void eachComponentVariantGetsItsRow() throws Exception {
        TestSupport.startDevice();
        // Each case gives the component fields, the item count and the expected row kind.
        Object[][] cases = {
                {"\"type\":1,\"scrool_type\":0,\"visible_item_num\":1", 1, VM_Game_Landscape_NoScroll_Single.class},
                {"\"type\":1,\"scrool_type\":0,\"visible_item_num\":2", 2, VM_Game_Landscape_NoScroll_Two.class},
                {"\"type\":1,\"scrool_type\":0,\"visible_item_num\":3", 3, VM_Game_Landscape_NoScroll_Three.class},
                {"\"type\":1,\"scrool_type\":1,\"percent\":2.5", 3, VM_Game_Landscape_Scroll_More.class},
                {"\"type\":1,\"scrool_type\":2", 2, VM_Game_Landspace_AutoScroll_More.class},
                {"\"type\":2,\"visible_item_num\":1", 1, VW_GameIntro_Single.class},
                {"\"type\":2,\"visible_item_num\":2", 2, VW_GameIntro_Two.class},
                {"\"type\":2,\"visible_item_num\":4", 4, VW_GameIntro_Threefour.class},
                {"\"type\":2,\"visible_item_num\":5", 5, VM_GameIntro_More.class},
                {"\"type\":3,\"rank_mode\":0", 3, VM_Game_Rank.class},
                {"\"type\":3,\"rank_mode\":2", 3, VM_Game_Rank_Magazine.class},
                {"\"type\":4", 4, VM_Game_Navigatebar.class},
                {"\"type\":5", 1, VW_News.class},
                {"\"type\":6", 1, VW_Text.class},
                {"\"type\":9", 1, VW_UnKnow.class},
        };
        for (Object[] c : cases) {
            // The fields string is the message, so a failing case names itself.
            assertEquals((String) c[0], c[2], rowWrapper(component((String) c[0], (Integer) c[1])));
        }
    }

    @Test
    public void groupsAreFlattenedIntoRows() throws Exception {
        Root root = new Root();
        root.fromJson(new JSONObject("{\"content\":{\"groups\":["
                + "{\"title\":{\"txt\":\"Hot\"},\"components\":[{\"type\":2,\"visible_item_num\":1,\"items\":[" + ITEM + "," + ITEM + "]},"
                + "{\"type\":5,\"items\":[" + ITEM + "," + ITEM + "]},{\"type\":3,\"items\":[" + ITEM + "]}]},"
                + "{\"title\":{\"txt\":\"\"},\"components\":[{\"type\":6,\"items\":[" + ITEM + "]}]}]}}"));
        // Worked trace: group Hot gives a type 7 row with its title, and its two-item type 2
        // component gives two type 2 rows. Then come two type 5 rows, one type 3 row, and a type 8
        // row ending the group. The second group's empty title gives no type 7 row, so only 6 and
        // 8 follow.
        List<Component> rows = DataFromat.format(root);
        int[] types = new int[rows.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = rows.get(i).getType();
            // Each row carries exactly one item, except type 8 rows, which carry none.
            assertEquals(types[i] == 8 ? 0 : 1, rows.get(i).getItems().size());
        }
        assertEquals("[7, 2, 2, 5, 5, 3, 8, 6, 8]", Arrays.toString(types));
        assertEquals("Hot", rows.get(0).getTitle_info().getTxt());
    }
}
