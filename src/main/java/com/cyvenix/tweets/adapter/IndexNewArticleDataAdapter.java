/*
 * Shows Article rows from item_index_new_acticle with an author avatar and a relative creation
 * time, plus one trailing row used as the empty-state slot. getCount reports one more than the
 * list size, or 1 for a null list. getView treats the position equal to the size as that extra
 * row: it hides the article block there and shows the no-data image only when the list is null or
 * empty. Holders are cached in row tags, and refresh replaces the list reference and redraws.
 */
package com.cyvenix.tweets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.StringUtil;
import com.cyvenix.tweets.view.CircleImageView;

import java.util.ArrayList;

public class IndexNewArticleDataAdapter extends BaseAdapter {
    Context mContext;

    /**
     * May be null; the adapter still reports one row so the empty-state image can appear.
     */
    ArrayList<Article> articles;

    public IndexNewArticleDataAdapter(Context context, ArrayList<Article> articles) {
        mContext = context;
        this.articles = articles;
    }

    public void refresh(ArrayList<Article> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 2 articles give 3 rows, with position 2 as the trailing slot; a null list gives
        // 1.
        return articles == null ? 1 : articles.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and lookups run only for new rows; recycled rows get their holder back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_index_new_acticle, null);
            holder = new ViewHolder();
            holder.imgItemArticle = (ImageView) convertView.findViewById(R.id.img_item_article);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvLookNum = (TextView) convertView.findViewById(R.id.tv_look_num);
            holder.tvSendNum = (TextView) convertView.findViewById(R.id.tv_send_num);
            holder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tvArticleNumber = (TextView) convertView.findViewById(R.id.tv_article_number);
            holder.llArticle = (LinearLayout) convertView.findViewById(R.id.ll_article);
            holder.imgNodata = (ImageView) convertView.findViewById(R.id.img_no_data);
            holder.imgAvatar = (CircleImageView) convertView.findViewById(R.id.img_avatar);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Cleared on every bind so a recycled empty-state row does not show the image over an
        // article.
        holder.imgNodata.setVisibility(View.GONE);

        // the extra last row shows the empty-state image when there are no articles
        if (articles != null && position != articles.size()) {
            holder.llArticle.setVisibility(View.VISIBLE);


            // An empty thumb hides the image. A non-empty one makes it visible again before
            // loading, since the row may have been hidden while bound to another article.
            if (articles.get(position).thumb.equals("")) {
                holder.imgItemArticle.setVisibility(View.GONE);
            } else {
                holder.imgItemArticle.setVisibility(View.VISIBLE);
                ImageUntil.loadImage(mContext, articles.get(position).thumb, holder.imgItemArticle);
            }
            // The avatar is loaded from user_thumb through loadAvatarImage into the circular view,
            // separately from the article thumbnail.
            ImageUntil.loadAvatarImage(mContext,articles.get(position).user_thumb,holder.imgAvatar);
            holder.tvTitle.setText(articles.get(position).title);
            holder.tvSource.setText(articles.get(position).source);
            holder.tvLookNum.setText(articles.get(position).visits);
            holder.tvSendNum.setText(articles.get(position).forward);
            // tvArticleNumber holds create_time run through StringUtil.friendly_time here, not a
            // rank.
            holder.tvArticleNumber.setText(StringUtil.friendly_time(articles.get(position).create_time));
        } else {
            // With articles present the trailing row stays blank; with none it shows only the
            // no-data image.
            holder.llArticle.setVisibility(View.GONE);
            if (articles == null || articles.size() == 0)
                holder.imgNodata.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Cached child views for one row, including the avatar and the empty-state image.
     */
    static class ViewHolder {
        ImageView imgItemArticle;

        TextView tvTitle;
        TextView tvLookNum;
        TextView tvSendNum;
        TextView tvSource;
        TextView tvArticleNumber;

        ImageView imgNodata;

        CircleImageView imgAvatar;

        LinearLayout llArticle;
    }
}
