/*
 * Adapts an ArrayList of Article to item_article rows, inflating each row once and caching its
 * views in a ViewHolder tag. refresh swaps the list reference and calls notifyDataSetChanged, and
 * getCount treats a null list as empty. It has no date headers and no delete action, and it always
 * shows create_time.
 */
package com.cyvenix.tweets.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.StringUtil;

import java.util.ArrayList;

/**
 * Read-history list: the same article rows as the home lists (picture, type icon, title, source,
 * time, counts). An empty thumb hides the picture.
 */
public class HistoryAdapter extends BaseAdapter {
    Context mContext;

    ArrayList<Article> ArticleList;

    public HistoryAdapter(Context context, ArrayList<Article> ArticleList) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup run only for a new row; recycled rows come back with their
        // holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_article, null);
            holder = new ViewHolder();
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.img_item_article);
            holder.imgType = (ImageView) convertView.findViewById(R.id.img_type);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvLookNum = (TextView) convertView.findViewById(R.id.tv_look_num);
            holder.tvSendNum = (TextView) convertView.findViewById(R.id.tv_send_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Article article = ArticleList.get(position);
        // Visibility is set in both branches because a recycled row may have hidden the picture
        // for an earlier item.
        if (TextUtils.isEmpty(article.thumb)) {
            holder.imgThumb.setVisibility(View.GONE);
        } else {
            holder.imgThumb.setVisibility(View.VISIBLE);
            ImageUntil.loadImage(mContext, article.thumb, holder.imgThumb);
        }
        // The type icon is loaded without a check; IMAGE_OPTIONS shows gray when its address is
        // empty.
        ImageUntil.loadImage(mContext, article.icon, holder.imgType);
        holder.tvTitle.setText(article.title);
        holder.tvSource.setText(article.source);
        holder.tvTime.setText(StringUtil.friendly_time(article.create_time));
        holder.tvLookNum.setText(article.read_num);
        // Only send_num falls back to "0"; a null read_num is handed to setText unchanged.
        holder.tvSendNum.setText(article.send_num == null ? "0" : article.send_num);
        return convertView;
    }

    static class ViewHolder {
        ImageView imgThumb, imgType;
        TextView tvTitle, tvSource, tvTime, tvLookNum, tvSendNum;
    }
}
