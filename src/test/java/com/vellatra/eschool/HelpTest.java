/*
 * Opens the help list, checks its six questions and taps "3 采纳率", which must start
 * HelpDetailActivity.
 */
package com.vellatra.eschool;

import android.support.v7.widget.RecyclerView;

import com.vellatra.eschool.ui.help.HelpActivity;
import com.vellatra.eschool.ui.help.HelpDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelpTest extends AppTest {

    @Test
    public void helpListOpensTheDetailOfTheTappedQuestion() {
        HelpActivity help = launch(HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.rvHelp);
        assertEquals(6, list.getAdapter().getItemCount());
        tapRow(list, "3 采纳率");
        HelpDetailActivity detail = follow(help, HelpDetailActivity.class);
        // The tapped row's zero-based index, 2 for the third question, is passed as the int extra
        // "position".
        assertEquals(2, detail.getIntent().getIntExtra("position", -1));
    }
}
