/*
 * Binds each Article to a reused item_forward row through a ViewHolder stored in the view's tag.
 * refresh swaps in a new list and redraws. A row's header is decided by comparing its date_time
 * with the previous row's, so each date gets exactly one header only when the list is ordered by
 * date. The delete tap posts to the static CollectionListActivity.handler, which must be set while
 * this list is on screen.
 */
package com.cyvenix.tweets.adapter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.activity.CollectionListActivity;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.StringUtil;
import com.cyvenix.tweets.view.SwipeLayout;

import java.util.ArrayList;

/**
 * Favourites list in the forwarded-article rows. Each row swipes open to a delete button, which
 * sends what = 1 with the Article to CollectionListActivity.handler (it asks, then deletes).
 * A date header shows where date_time changes; rows without date_time get none.
 */
public class CollectionAdapter extends BaseAdapter {
    Context mContext;

    ArrayList<Article> ArticleList;

    public CollectionAdapter(Context context, ArrayList<Article> ArticleList) {
        mContext = context;
        this.ArticleList = ArticleList;
    }

    /**
     * Stores the given list reference as it is; getCount then reports 0 if that list is null.
     */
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
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // that setTag stored.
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
        final Article article = ArticleList.get(position);
        ImageUntil.loadImage(mContext, article.thumb, holder.imgThumb);
        holder.tvTitle.setText(article.title);
        // article_time is shown when present, and create_time is used only when article_time is
        // null.
        holder.tvTime.setText(StringUtil.friendly_time(article.article_time != null ? article.article_time : article.create_time));
        holder.tvTagTime.setText(article.date_time);
        holder.tvLookNum.setText(article.read_num);
        // Only send_num is defaulted to "0"; read_num is passed to setText unchanged.
        holder.tvSendNum.setText(article.send_num == null ? "0" : article.send_num);

        // holder is not final, so the anonymous listener needs a final copy, and article is final
        // for the same reason. The listener is set again on every bind, so a recycled row always
        // deletes the article it currently shows.
        final ViewHolder finalHolder = holder;
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 1;
                message.obj = article;
                CollectionListActivity.handler.sendMessage(message);
                // The swipe closes straight after the message is posted; the actual deletion
                // happens in the handler.
                finalHolder.swipeLayout.close();
            }
        });
        // For date_time values A, A, B at positions 0–2, headers show at 0 and 2. Position 0 gets
        // a header whenever its date_time is non-empty, and an empty date_time never gets one,
        // even when the previous row's date differed.
        boolean header = !TextUtils.isEmpty(article.date_time)
                && (position == 0 || !article.date_time.equals(ArticleList.get(position - 1).date_time));
        // Both views are set on every bind because a recycled row may still show a header from an
        // earlier item.
        holder.tvTagTime.setVisibility(header ? View.VISIBLE : View.GONE);
        holder.viewXian.setVisibility(header ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Caches a row's looked-up views so that reuse skips findViewById.
     */
    static class ViewHolder {
        SwipeLayout swipeLayout;
        ImageView imgThumb;
        TextView tvTagTime;
        View viewXian;
        TextView tvTitle, tvTime, tvLookNum, tvSendNum, tvDelete;
    }
}
