/*
 * Lists Article records in swipeable rows from item_forward, grouped under date headers. Each bind
 * fills the thumbnail, title, relative time, date and counts. It shows the header only when the
 * row's date_time differs from the previous row's, so grouping relies on equal dates being
 * adjacent. The delete action posts the article to ForwardListActivity's static handler as a
 * message with what = 1, then closes the swipe. refresh swaps the list reference and redraws.
 */
package com.cyvenix.tweets.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.activity.ForwardListActivity;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.StringUtil;
import com.cyvenix.tweets.view.SwipeLayout;

import java.util.ArrayList;

public class ForwardAdapter extends BaseAdapter {
    Context mContext;

    /**
     * Backing data; null yields zero rows.
     */
    ArrayList<Article> ArticleList;

    public ForwardAdapter(Context context, ArrayList<Article> ArticleList) {
        mContext = context;
        this.ArticleList = ArticleList;
    }

    public void refresh(ArrayList<Article> ArticleList) {
        this.ArticleList = ArticleList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ArticleList == null ? 0 : ArticleList.size();
    }

    @Override
    public Object getItem(int position) {
        return ArticleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forward, null);
            holder = new ViewHolder();
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
            holder.tvTagTime = (TextView) convertView.findViewById(R.id.tv_tag_time);
            holder.viewXian = convertView.findViewById(R.id.view_xian);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvLookNum = (TextView) convertView.findViewById(R.id.tv_look_num);
            holder.tvSendNum = (TextView) convertView.findViewById(R.id.tv_send_num);
            holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageUntil.loadImage(mContext, ArticleList.get(position).thumb, holder.imgThumb);
        holder.tvTitle.setText(ArticleList.get(position).title);
        // article_time is passed through StringUtil.friendly_time, while date_time is shown
        // unchanged in the header.
        holder.tvTime.setText(StringUtil.friendly_time(ArticleList.get(position).article_time));
        holder.tvTagTime.setText(ArticleList.get(position).date_time);
        holder.tvLookNum.setText(ArticleList.get(position).read_num);
        // A null send_num shows "0" rather than passing null to setText.
        if (ArticleList.get(position).send_num == null){
            holder.tvSendNum.setText("0");
        }else{
            holder.tvSendNum.setText(ArticleList.get(position).send_num);
        }

        // The anonymous listener needs an effectively final copy of the holder to close this row's
        // swipe layout.
        final ViewHolder finalHolder = holder;
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row does not remove anything itself: the message carries the Article object,
                // and handling of what = 1 is left to the activity's handler.
                Message message = new Message();
                message.what = 1;
                message.obj = ArticleList.get(position);
                ForwardListActivity.handler.sendMessage(message);


                // Closes the swipe after posting so the row is not left open.
                finalHolder.swipeLayout.close();
            }
        });
        // The first row always shows the header and line. Later rows hide them when date_time
        // equals the previous row's; for example, dates A, A, B show headers on rows 0 and 2 only.
        if (position == 0) {
            holder.tvTagTime.setVisibility(View.VISIBLE);
            holder.viewXian.setVisibility(View.VISIBLE);
        } else {
            if (ArticleList.get(position - 1).date_time.equals(ArticleList.get(position).date_time)) {
                holder.tvTagTime.setVisibility(View.GONE);
                holder.viewXian.setVisibility(View.GONE);
            } else {
                holder.tvTagTime.setVisibility(View.VISIBLE);
                holder.viewXian.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Cached child views, including the SwipeLayout that is closed after a delete.
     */
    static class ViewHolder {
        ImageView imgThumb;

        SwipeLayout swipeLayout;

        TextView tvTagTime;

        View viewXian;

        TextView tvTitle;
        TextView tvTime;
        TextView tvLookNum;
        TextView tvSendNum;
        TextView tvDelete;
    }
}
