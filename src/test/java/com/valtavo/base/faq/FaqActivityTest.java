/*
 * Checks that FaqActivity pairs each FAQ question with its answer as the group's only child. A
 * subclass whose answer array holds two items shows that the pairing stops at the shorter array,
 * keeping the pairs made so far.
 */
package com.valtavo.base.faq;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valtavo.base.R;

import java.util.Arrays;

import net.mitezo.free.proxy.vpngerman.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FaqActivityTest extends AppTestCase {

    @Test
    public void questionsAreGroupsWithTheirAnswerAsOnlyChild() {
        String[] questions = app().getResources().getStringArray(R.array.faq_question);
        String[] answers = app().getResources().getStringArray(R.array.faq_answer);
        ExpandableListView list = Robolectric.buildActivity(FaqActivity.class).setup().get().findViewById(R.id.faq_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        assertEquals(questions.length, adapter.getGroupCount());
        for (int i = 0; i < questions.length; i++) {
            // Builds each group and child view without a recycled view and reads its text view.
            assertEquals(questions[i], text(adapter.getGroupView(i, false, null, list), R.id.faq_question_textview));
            assertEquals(1, adapter.getChildrenCount(i));
            assertEquals(answers[i], text(adapter.getChildView(i, 0, true, null, list), R.id.faq_answer_textview));
        }
    }

    @Test
    public void aShorterAnswerArrayKeepsThePairsMadeSoFar() {
        ActivityController<TwoAnswers> controller = Robolectric.buildActivity(TwoAnswers.class);
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        ExpandableListAdapter adapter = ((ExpandableListView) controller.setup().get()
                .findViewById(R.id.faq_list_view)).getExpandableListAdapter();

        assertEquals(2, adapter.getGroupCount());
        // The group count of 2 follows the answers, and the second group's child is the second
        // answer.
        assertEquals(app().getResources().getStringArray(R.array.faq_answer)[1], adapter.getChild(1, 0));
    }

    /** Reads its FAQ from resources whose answer array has two items. */
    public static class TwoAnswers extends FaqActivity {
        /**
         * Created on the first call and reused afterwards, so every caller sees the same truncated
         * resources.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        String[] items = super.getStringArray(id);
                        // Only the answer array is cut to its first two items; the question array
                        // keeps its full length.
                        return id == R.array.faq_answer ? Arrays.copyOf(items, 2) : items;
                    }
                };
            }
            return resources;
        }
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
