/*
 * Shows a ranked list of Article records in rows inflated from item_articledata, reusing child
 * views through a holder kept in each row's tag. Each row gets the thumbnail, title, source, read
 * and send counts, and a rank label built from its position. refresh replaces the list and
 * redraws.
 */
package com.cyvenix.tweets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.util.ImageUntil;

import java.util.ArrayList;

public class ArticleDataAdapter extends BaseAdapter {
    Context mContext;

    /**
     * Backing data; a null list means zero rows.
     */
    ArrayList<Article> list;

    public ArticleDataAdapter(Context context, ArrayList<Article> list) {
        mContext = context;
        this.list = list;
    }

    /**
     * Keeps the passed reference, so the caller's list is what later binds read.
     */
    public void refresh(ArrayList<Article> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and view lookup happen only for new rows; recycled rows read their holder from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_articledata, null);
            holder = new ViewHolder();
            holder.imgItemArticle = (ImageView) convertView.findViewById(R.id.img_item_article);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvLookNum = (TextView) convertView.findViewById(R.id.tv_look_num);
            holder.tvSendNum = (TextView) convertView.findViewById(R.id.tv_send_num);
            holder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tvArticleNumber = (TextView) convertView.findViewById(R.id.tv_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bound field is overwritten on each bind, so a recycled row never shows the
        // previous article's data.
        ImageUntil.loadImage(mContext, list.get(position).thumb, holder.imgItemArticle);
        holder.tvTitle.setText(list.get(position).title);
        holder.tvSource.setText(list.get(position).source);
        holder.tvLookNum.setText(list.get(position).read_num);
        holder.tvSendNum.setText(list.get(position).send_num);
        // The rank label is one-based: position 0 shows "TOP1" and position 4 shows "TOP5".
        holder.tvArticleNumber.setText("TOP" + (position+1));
        return convertView;
    }

    /**
     * Child views looked up once per inflated row.
     */
    static class ViewHolder {
        ImageView imgItemArticle;

        TextView tvTitle;
        TextView tvLookNum;
        TextView tvSendNum;
        TextView tvSource;
        TextView tvArticleNumber;
    }
}
