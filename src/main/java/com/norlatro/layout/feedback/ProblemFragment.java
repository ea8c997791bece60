/*
 * A plain support Fragment, not BaseFragment, that builds its whole view in onCreateView. It picks
 * one category's problems out of the serialized config, and the inner adapter renders them. The
 * problems and expandedPosition fields are shared between the item-click listener and the adapter.
 * A click changes expandedPosition and rebinds every row, so at most one answer is open at a time.
 */
package com.norlatro.layout.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心的一类常见问题（参数 problem_list 为客服配置，problem_position 为问题分类的序号）：
 * 列出该分类的问题，点一个问题展开或收起它的解答
 */
public class ProblemFragment extends Fragment {

    /**
     * Never null after onCreateView, because a missing category or list falls back to an empty
     * list.
     */
    private List<ServiceCenterBean.ProblemInfo> problems;
    /**
     * -1 means no answer is expanded.
     */
    private int expandedPosition = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_problem");
        ListView listView = (ListView) ReflectResource.getInstance(getContext()).getWidgetView(contentView, "mixsdk_lv_problem");
        ServiceCenterBean bean = (ServiceCenterBean) getArguments().getSerializable("problem_list");
        // getInt returns 0 when the key is missing, so the first category is used.
        int position = getArguments().getInt("problem_position");
        problems = null;
        // A position at or past the end of the category list leaves problems null, which the next
        // step turns into an empty list.
        if (bean != null && bean.getFaqInfoList() != null && position < bean.getFaqInfoList().size()) {
            problems = bean.getFaqInfoList().get(position).getProblemList();
        }
        if (problems == null) {
            problems = new ArrayList<>();
        }
        final ProblemAdapter adapter = new ProblemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping row 2 opens it. Tapping row 2 again sets -1 and closes it.
                // Tapping row 4 while row 2 is open opens row 4 and closes row 2.
                expandedPosition = expandedPosition == position ? -1 : position;
                adapter.notifyDataSetChanged();
            }
        });
        return contentView;
    }

    private class ProblemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return problems.size();
        }

        @Override
        public Object getItem(int position) {
            return problems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. That is why every field, including the answer's
            // visibility, is set again below, so a recycled row cannot carry over another row's
            // expanded state.
            if (convertView == null) {
                convertView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_item_problem");
            }
            TextView questionText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(convertView, "mixsdk_tv_problem_question");
            TextView answerText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(convertView, "mixsdk_tv_problem_answer");
            ServiceCenterBean.ProblemInfo problem = problems.get(position);
            // Numbering starts at 1: position 0 shows as "1. " followed by the question.
            questionText.setText(String.format("%d. %s", position + 1, problem.getQuestion()));
            answerText.setText(problem.getAnswer());
            answerText.setVisibility(position == expandedPosition ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
