/*
 * Shows FunnyAnswer items as list rows with question, answer, source, author name, avatar and a
 * share button. getView reuses rows through a holder kept in the view tag and binds the item at
 * that position. It also wires the share button, whose click builds a map of share fields and
 * hands it to ShareDialog.
 */
package com.calrezo.module.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.module.news.view.ShareDialog;
import com.calrezo.service.networkservice.httpmodel.FunnyAnswer;
import com.calrezo.view.HJCircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 神回复的适配器
 */
public class ReplyAdapter extends BaseAdapter {

    private Context context;
    private List<FunnyAnswer> answers;
    private BitmapUtils bitmapUtils;
    private Activity activity;

    public ReplyAdapter(Activity activity, Context context, List<FunnyAnswer> answers, BitmapUtils bitmapUtils) {
        this.context = context;
        this.activity = activity;
        this.answers = answers;
        this.bitmapUtils = bitmapUtils;

        // Logging the list here requires a non-null list at construction.
        Log.i("-calrezo-", this.answers.toString());
    }

    public void setAnswers(List<FunnyAnswer> answers) {
        this.answers = answers;
    }

    public void clearAnswers() {
        // Clears the caller's list in place; the view is not notified here.
        if (answers != null)
            this.answers.clear();
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        bitmapUtils.configDefaultLoadingImage(R.mipmap.img_83);

        final ReplyHolder replyHolder;
        // There is only one row layout, so the holder sits under the plain view tag and any
        // recycled view can be reused as it is.
        if (convertView == null) {
            replyHolder = new ReplyHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_reply, null);
            replyHolder.questionText = (TextView) convertView.findViewById(R.id.tx_list_replay_content);
            replyHolder.answerText = (TextView) convertView.findViewById(R.id.tx_list_replay_reply);
            replyHolder.sourceText = (TextView) convertView.findViewById(R.id.tx_list_replay_from);
            replyHolder.avatar = (HJCircleImageView) convertView.findViewById(R.id.img_list_replay_photo);
            replyHolder.authorText = (TextView) convertView.findViewById(R.id.tx_list_replay_name);
            replyHolder.shareButton = (ImageView) convertView.findViewById(R.id.img_list_replay_share);

            convertView.setTag(replyHolder);
        } else
            replyHolder = (ReplyHolder) convertView.getTag();

        replyHolder.questionText.setText(answers.get(position).getQuestion());
        replyHolder.answerText.setText(answers.get(position).getAnswer());
        replyHolder.sourceText.setText(answers.get(position).getSource());

        // The avatar URL loads asynchronously, and the default image set above shows until it
        // arrives.
        bitmapUtils.display(replyHolder.avatar, answers.get(position).getAuthorImg());
        replyHolder.authorText.setText(answers.get(position).getAuthor());
        // A new listener replaces the old one on every bind, so a recycled row always shares the
        // item it currently shows. The position is captured as final for this purpose.
        replyHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("-calrezo-", "神回复分享:" + position);
                // The item is read from the list when the click happens, so if the list has
                // changed since binding, the click uses whatever now sits at that index.
                FunnyAnswer answer = answers.get(position);

                // The map carries title, imageUrl, theme, content and url. Content joins the
                // question, the theme text and the answer, and url ends with the item id.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", answer.getQuestion());
                map.put("imageUrl", answer.getAuthorImg());
                map.put("theme", "神回复");
                map.put("content", answers.get(position).getQuestion() + "神回复" + answers.get(position).getAnswer());
                map.put("url", "http://appapi.example/hj.server/services/news/getNewsShareContent?contentUrl=" + answers.get(position).getId());
                Log.i("url", answers.get(position).getId() + "");
                new ShareDialog(activity, context, 0, 0, false, "神回复").share(map);
            }
        });
        return convertView;
    }

    class ReplyHolder {
        public TextView questionText;
        public TextView answerText;
        public TextView sourceText;

        public HJCircleImageView avatar;
        public TextView authorText;
        public ImageView shareButton;
    }
}
