/*
 * Binds a plain list of articles to item_user_detail rows with no extra trailing row. Consecutive
 * rows that share date_time are grouped under a single date header and divider. refresh replaces
 * the list and notifies the view. getCount reports zero for a null list, so the list view asks
 * getView only for positions inside the list. Rows are recycled through a holder kept in the
 * view's tag.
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
import com.cyvenix.tweets.util.StringUtil;

import java.util.ArrayList;

public class UserDetailAdapter extends BaseAdapter {

    ArrayList<Article> ArticleList;
    Context mContext;


    public UserDetailAdapter(Context context, ArrayList<Article> ArticleList) {
        this.mContext = context;
        this.ArticleList = ArticleList;
    }

    public void refresh(ArrayList<Article> ArticleList) {
        this.ArticleList = ArticleList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, unlike the adapters here that add a trailing
        // placeholder row.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_detail, null);
            holder = new ViewHolder();
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
            holder.tvTagTime = (TextView) convertView.findViewById(R.id.tv_tag_time);
            holder.viewXian = convertView.findViewById(R.id.view_xian);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvLookNum = (TextView) convertView.findViewById(R.id.tv_look_num);
            holder.tvSendNum = (TextView) convertView.findViewById(R.id.tv_send_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // An empty thumb string hides the image. A non-empty one makes the image visible again
        // before loading, because a recycled row may have hidden it.
        if (ArticleList.get(position).thumb.equals("")) {
            holder.imgThumb.setVisibility(View.GONE);
        } else {
            holder.imgThumb.setVisibility(View.VISIBLE);
            ImageUntil.loadImage(mContext, ArticleList.get(position).thumb, holder.imgThumb);
        }
        holder.tvTitle.setText(ArticleList.get(position).title);
        holder.tvTime.setText(StringUtil.friendly_time(ArticleList.get(position).article_time));
        holder.tvTagTime.setText(ArticleList.get(position).date_time);
        holder.tvLookNum.setText(ArticleList.get(position).read_num);
        // A null send_num is shown as 0.
        if (ArticleList.get(position).send_num == null) {
            holder.tvSendNum.setText("0");
        } else {
            holder.tvSendNum.setText(ArticleList.get(position).send_num);
        }

        // The first row always shows its date. Later rows show it only when date_time differs from
        // the row above; for example, dates D1, D1, D2, D2 show headers at positions 0 and 2.
        if (position == 0) {
            holder.tvTagTime.setVisibility(View.VISIBLE);
            holder.viewXian.setVisibility(View.VISIBLE);
        } else {

            // Both visibility states are set explicitly so a recycled row does not keep a header
            // from its previous position.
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

    static class ViewHolder {

        View viewXian;//收藏预览的灰线
        TextView tvTagTime;//收藏预览的日期
        ImageView imgThumb;//收藏预览的图片
        TextView tvTitle, tvTime, tvLookNum, tvSendNum;

    }
}
