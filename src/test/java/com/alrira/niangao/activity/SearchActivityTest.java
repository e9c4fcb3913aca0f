/*
 * Tests the record search screen. It covers the hot-category grid built from the user's records,
 * keyword search over descriptions, tapping a hot word to search for it, and opening a result in
 * the editor. It also covers the no-result message and the search button, which on empty input
 * first clears the results and then closes the screen.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.DateUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class SearchActivityTest extends AppTestCase {

    @Test
    public void hotWordsKeywordAndOpenResult() throws Exception {
        newUser();
        String today = DateUtil.getNowDateDF();
        addRecord("expend", "12", today, "美食饮品", "午饭");
        addRecord("expend", "8", today, "美食饮品", "早饭");
        addRecord("expend", "30", today, "交通", "打车吃午饭");
        MainActivity main = launch();
        click(main, R.id.main_search);
        SearchActivity search = start(SearchActivity.class, started(main));
        GridView hot = search.findViewById(R.id.seach_gv);
        // Each category appears once, even though two records share the first one.
        assertEquals(Arrays.asList("美食饮品", "交通"), rows(hot));

        ((EditText) search.findViewById(R.id.search_input)).setText("午饭");
        // The keyword matches inside descriptions, so the taxi entry whose text contains it is
        // found while the other meal entry is not. Each row reads category, description, date and
        // signed amount.
        click(search, R.id.search_button);
        ListView list = search.findViewById(R.id.search_lv);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("交通 打车吃午饭 " + today + " -30.0", "美食饮品 午饭 " + today + " -12.0"),
                rows(list));

        // Tapping grid position 1 copies its word into the input and reruns the search, which now
        // finds only the entry of that category.
        hot.performItemClick(null, 1, 1);
        settle();
        assertEquals("交通", text(search, R.id.search_input));
        assertEquals(Collections.singletonList("交通 打车吃午饭 " + today + " -30.0"), rows(list));

        // Tapping the first result opens the editor for that record, prefilled with its amount and
        // description.
        list.performItemClick(null, 0, 0);
        EditRecordActivity edit = start(EditRecordActivity.class,
                shadowOf(search).getNextStartedActivityForResult().intent);
        assertEquals("30.0", text(edit, R.id.money_input));
        assertEquals("打车吃午饭", text(edit, R.id.desc_input));
    }

    @Test
    public void noResultAndEmptyInputCancelInTwoSteps() throws Exception {
        newUser();
        addRecord("income", "100", DateUtil.getNowDateDF(), "工资", "");
        SearchActivity search = start(SearchActivity.class);
        EditText input = search.findViewById(R.id.search_input);
        ListView list = search.findViewById(R.id.search_lv);
        // A keyword with no match shows a message and hides the list.
        input.setText("房租");
        click(search, R.id.search_button);
        assertEquals("没有搜索结果", toast());
        assertEquals(View.GONE, list.getVisibility());

        input.setText("工资");
        click(search, R.id.search_button);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Clearing the input relabels the button as cancel. The first press with empty input only
        // hides the list, and the second press closes the screen.
        click(search, R.id.search_delete);
        assertEquals("", input.getText().toString());
        assertEquals("取消", text(search, R.id.search_text));
        click(search, R.id.search_button);
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(search.isFinishing());
        click(search, R.id.search_button);
        assertTrue(search.isFinishing());
    }
}
