/*
 * Checks the search history kept by DbHelper. Entries come back from getSearchHistoryList newest
 * first, and no more than the requested count is returned. Adding a text that is already present
 * moves it to the front instead of storing a second copy.
 */
package com.galvirix.qmzsmarket.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galvirix.qmzsmarket.model.SearchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

    private void add(String text) {
        SearchHistory history = new SearchHistory();
        history.mText = text;
        db.addToSearchHistory(history);
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<String>();
        // Asks for ten entries, so at most ten texts come back.
        for (SearchHistory history : db.getSearchHistoryList(10)) {
            texts.add(history.mText);
        }
        return texts;
    }

    /** Dates are kept to the second, so a later search waits for the next one. */
    private static void nextSecond() throws InterruptedException {
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
    }

    @Test
    public void historyKeepsTheTenNewestWithoutDuplicates() throws Exception {
        for (int i = 0; i < 11; i++) {
            add("k" + i);
        }
        // After eleven distinct texts, the first one, k0, is the one not returned.
        assertEquals(10, texts().size());
        assertFalse(texts().contains("k0"));

        nextSecond();
        // k5 is already present, so it moves to the front and the count stays at ten.
        add("k5");
        assertEquals("k5", texts().get(0));
        assertEquals(10, texts().size());

        nextSecond();
        add("new");
        assertEquals("new", texts().get(0));
        // Adding new pushes out k1, the oldest entry left once k5 has moved.
        assertEquals("k5", texts().get(1));
        assertFalse(texts().contains("k1"));
    }
}
