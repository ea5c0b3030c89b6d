/*
 * Draws each tag as a text cell: blue with white text when its position is marked true in
 * checkedStates, gray otherwise. The map belongs to the owner and is held by reference. To change
 * the display, the owner edits the flags and calls notifyDataSetChanged instead of passing in new
 * state.
 */
package com.calrezo.module.newuser.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.busimanagehttpmodel.MAllTagVO;

import java.util.List;
import java.util.Map;

public class TagAdapter extends BaseAdapter {

    Context context;
    private List<MAllTagVO> tags;
    /**
     * Needs a Boolean for every position from 0 to getCount minus 1. A missing key gives null, and
     * unboxing it throws.
     */
    Map<Integer, Boolean> checkedStates;

    public TagAdapter(Context mContext, List<MAllTagVO> tags, Map<Integer, Boolean> checkedStates) {

        this.context = mContext;
        this.tags =  tags;
        this.checkedStates = checkedStates;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {

        View view = oldView;
        // Inflates only when no recycled view is offered. There is no holder, so the text view is
        // looked up again on every call.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_all_tag_userfeature, null);
        }

        TextView tagContent = (TextView) view.findViewById(R.id.tv_tagContent);
        tagContent.setText(tags.get(position).getTagName());

        // Both branches set the background and the text color, so a recycled cell never keeps the
        // previous tag's style.
        if (checkedStates.get(position)) {
            tagContent.setBackgroundResource(R.drawable.bt_blue_userfeature);
            tagContent.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            tagContent.setBackgroundResource(R.drawable.bt_gray_userfeature);
            tagContent.setTextColor(ContextCompat.getColor(context, R.color.textColor_three));
        }

        return view;
    }
}
