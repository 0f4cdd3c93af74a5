/*
 * FAQ screen that pairs the faq_question and faq_answer string arrays by index into FaqItem
 * objects and shows them in an expandable list, one group per question with exactly one child
 * holding its answer. initViews sets up the toolbar, whose navigation icon finishes the screen,
 * fills the list and then attaches the adapter, which reads faqList directly on each call.
 */
package com.valtavo.base.faq;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valtavo.base.BaseActivity;
import com.valtavo.base.R;

import java.util.ArrayList;
import java.util.List;

public class FaqActivity extends BaseActivity {

    private ExpandableListView expandableListView;

    private FaqAdapter mAdapter;

    private List<FaqItem> faqList = new ArrayList<FaqItem>();

    public FaqActivity() {
        super(R.layout.activity_faq);
    }

    /**
     * Called from initViews before mAdapter is created, so the notify is skipped there; the new
     * adapter reads the already filled list. Any exception while loading is printed and leaves
     * whatever items were added.
     */
    private void initData() {
        try {
            initFaqList();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry i takes question i and answer i. The loop runs over the questions, so an answers array
     * shorter than the questions throws once it runs out, and initData catches it; for example 5
     * questions and 4 answers yield 4 items. Extra answers are ignored. Items are appended, so a
     * second call would repeat them.
     */
    private void initFaqList() {
        String[] arrQuestions = getResources().getStringArray(R.array.faq_question);
        String[] arrAnswers = getResources().getStringArray(R.array.faq_answer);
        for (int i = 0; i < arrQuestions.length; i++) {
            FaqItem entity = new FaqItem();
            entity.setQuestion(arrQuestions[i]);
            entity.setAnswer(arrAnswers[i]);
            faqList.add(entity);
        }
    }

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, FaqActivity.class));
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        expandableListView = findViewById(R.id.faq_list_view);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();

        mAdapter = new FaqAdapter();
        expandableListView.setAdapter(mAdapter);
    }

    private class FaqAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return faqList.size();
        }

        /**
         * Each question expands into a single answer row.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return faqList.get(groupPosition);
        }

        /**
         * Returns the answer String, whereas getGroup returns the whole FaqItem.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return faqList.get(groupPosition).getAnswer();
        }

        /**
         * Every group and child id is 0, and hasStableIds reports false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // convertView is reused when the list passes one in, so the text must be set on every
            // call, not only after inflating.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_faq_question_item, parent, false);
            }

            TextView questionTextView = convertView.findViewById(R.id.faq_question_textview);
            questionTextView.setText(faqList.get(groupPosition).getQuestion());

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_faq_answer_item, parent, false);
            }

            TextView answerTextView = convertView.findViewById(R.id.faq_answer_textview);
            answerTextView.setText(faqList.get(groupPosition).getAnswer());

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
