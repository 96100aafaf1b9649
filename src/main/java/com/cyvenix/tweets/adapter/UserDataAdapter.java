/*
 * Backs a list that switches between two article lists with one adapter. When isLeft is set it
 * binds lArticles into the swipeable llUser block; otherwise it binds rArticles into the llArticle
 * block. refresh replaces both lists and the flag together and notifies the view, so getCount,
 * getItem and getView all read the same mode. Each mode adds one trailing row past its list, and
 * that row shows the no-data image only when the list is null or empty. A delete tap in left mode
 * is passed as a Message to the static handler on DataFragment instead of being applied here.
 */
package com.cyvenix.tweets.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.fragment.DataFragment;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.StringUtil;
import com.cyvenix.tweets.view.SwipeLayout;

import java.util.ArrayList;

public class UserDataAdapter extends BaseAdapter {

    /**
     * These are the left-mode rows; their date_time values group consecutive rows under one date
     * header.
     */
    ArrayList<Article> lArticles;
    ArrayList<Article> rArticles;
    Context mContext;
    /**
     * Chooses which list and which layout block are used, and is read on every count and every
     * bind.
     */
    boolean isLeft;

    public UserDataAdapter(Context context, ArrayList<Article> lArticles, ArrayList<Article> rArticles, boolean isLeft) {
        this.mContext = context;
        this.lArticles = lArticles;
        this.rArticles = rArticles;
        this.isLeft = isLeft;

    }

    public void refresh(ArrayList<Article> lArticles, ArrayList<Article> rArticles, boolean isLeft) {
        this.lArticles = lArticles;
        this.isLeft = isLeft;
        this.rArticles = rArticles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Starts at one so a null list in the active mode still yields the single trailing row.
        // For example, five left articles with isLeft set give six rows.
        int count = 1;
        if (isLeft) {
            if (lArticles != null) {
                count = lArticles.size() + 1;
            }
        } else {
            if (rArticles != null) {
                count = rArticles.size() + 1;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return isLeft ? lArticles.get(position) : rArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_data, null);
            holder = new ViewHolder();
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            holder.imgMyThumb = (ImageView) convertView.findViewById(R.id.img_my_thumb);
            holder.tvMyTagTime = (TextView) convertView.findViewById(R.id.tv_tag_time);
            holder.viewMyXian = convertView.findViewById(R.id.view_xian);
            holder.tvMyTitle = (TextView) convertView.findViewById(R.id.tv_my_title);
            holder.tvMyTime = (TextView) convertView.findViewById(R.id.tv_my_time);
            holder.tvMyLookNum = (TextView) convertView.findViewById(R.id.tv_look_num);
            holder.tvMySendNum = (TextView) convertView.findViewById(R.id.tv_send_num);
            holder.tvMyDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.llUser = (LinearLayout) convertView.findViewById(R.id.ll_user);
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
            holder.imgType = (ImageView) convertView.findViewById(R.id.img_type);
            holder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.llArticle = (LinearLayout) convertView.findViewById(R.id.ll_article);
            holder.imgNodata = (ImageView) convertView.findViewById(R.id.img_no_data);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Reset on every bind because a recycled row may still be showing the no-data image.
        holder.imgNodata.setVisibility(View.GONE);
        if (isLeft) {
            if (lArticles != null && position != lArticles.size()) {
                holder.llUser.setVisibility(View.VISIBLE);
                // Only one of the two blocks is visible per row. The other is hidden explicitly so
                // a view recycled from the other mode does not keep its content.
                holder.llArticle.setVisibility(View.GONE);
                // An empty thumb string hides the image view. Otherwise the view is made visible
                // again before loading, since a recycled row may have hidden it.
                if (lArticles.get(position).thumb.equals("")) {
                    holder.imgMyThumb.setVisibility(View.GONE);
                } else {
                    holder.imgMyThumb.setVisibility(View.VISIBLE);
                    ImageUntil.loadImage(mContext, lArticles.get(position).thumb, holder.imgMyThumb);
                }
                holder.tvMyTitle.setText(lArticles.get(position).title);
                holder.tvMyTime.setText(StringUtil.friendly_time(lArticles.get(position).article_time));
                holder.tvMyTagTime.setText(lArticles.get(position).date_time);
                holder.tvMyLookNum.setText(lArticles.get(position).read_num);
                // A null send_num is displayed as 0, while read_num is set as given.
                if (lArticles.get(position).send_num == null) {
                    holder.tvMySendNum.setText("0");
                } else {
                    holder.tvMySendNum.setText(lArticles.get(position).send_num);
                }
                // Copied to a final local so the anonymous listener can close this row's swipe
                // layout.
                final ViewHolder finalHolder = holder;
                // Setting a new listener on each bind replaces the earlier one, so the click uses
                // the position bound in this call.
                holder.tvMyDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends what=1 with the tapped article as obj to DataFragment.handler,
                        // then closes the swipe; the handler decides what happens to the article.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = lArticles.get(position);
                        DataFragment.handler.sendMessage(message);
                        finalHolder.swipeLayout.close();
                    }
                });

                // The date header and divider appear on the first row and wherever date_time
                // differs from the previous row. For example, dates A, A, B show headers on rows 0
                // and 2 only.
                if (position == 0) {
                    holder.tvMyTagTime.setVisibility(View.VISIBLE);
                    holder.viewMyXian.setVisibility(View.VISIBLE);
                } else {

                    if (lArticles.get(position - 1).date_time.equals(lArticles.get(position).date_time)) {
                        holder.tvMyTagTime.setVisibility(View.GONE);
                        holder.viewMyXian.setVisibility(View.GONE);
                    } else {
                        holder.tvMyTagTime.setVisibility(View.VISIBLE);
                        holder.viewMyXian.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                holder.llUser.setVisibility(View.GONE);
                holder.llArticle.setVisibility(View.GONE);
                // On the trailing row, only an empty or null list shows the no-data image;
                // otherwise the row stays blank.
                if (lArticles == null || lArticles.size() == 0) {
                    holder.imgNodata.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (rArticles != null && position != rArticles.size()) {
                holder.llUser.setVisibility(View.GONE);
                holder.llArticle.setVisibility(View.VISIBLE);
                // Right mode hides the article image for an empty thumb string, but always loads
                // the type icon.
                if (rArticles.get(position).thumb.equals("")) {
                    holder.imgThumb.setVisibility(View.GONE);
                } else {
                    holder.imgThumb.setVisibility(View.VISIBLE);
                    ImageUntil.loadImage(mContext, rArticles.get(position).thumb, holder.imgThumb);
                }
                ImageUntil.loadImage(mContext, rArticles.get(position).icon, holder.imgType);
                holder.tvTitle.setText(rArticles.get(position).title);
                holder.tvSource.setText(rArticles.get(position).source);
                // Right mode formats create_time, whereas left mode formats article_time, both
                // through StringUtil.friendly_time.
                holder.tvTime.setText(StringUtil.friendly_time(rArticles.get(position).create_time));
            } else {
                holder.llUser.setVisibility(View.GONE);
                holder.llArticle.setVisibility(View.GONE);
                if (rArticles == null || rArticles.size() == 0) {
                    holder.imgNodata.setVisibility(View.VISIBLE);
                }
            }
        }


        return convertView;
    }

    static class ViewHolder {
        SwipeLayout swipeLayout;//左滑布局
        LinearLayout llUser, llArticle;
        View viewMyXian;//收藏预览的灰线
        TextView tvMyTagTime;//收藏预览的日期
        ImageView imgMyThumb;//收藏预览的图片
        TextView tvMyTitle, tvMyTime, tvMyLookNum, tvMySendNum, tvMyDelete;//收藏预览的标题、时间、热度数、热度数、删除按钮
        TextView tvTitle, tvSource, tvTime;//资讯详情的标题、来源、时间
        ImageView imgType, imgNodata, imgThumb;//资讯详情的图标类型,无数据图片,文章图片
    }
}
