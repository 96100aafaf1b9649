/*
 * Drives one list in two modes. With isLeft set it binds wallet money entries into the llUser
 * block; otherwise it binds recommendation entries into the llArticle block with an avatar and an
 * optional parent name. refresh swaps both lists and the flag at once and notifies the view, so
 * counting and binding stay in the same mode. Each mode appends one trailing row, which shows the
 * no-data image only when its list is null or empty.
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
import com.cyvenix.tweets.info.MoneyInfo;
import com.cyvenix.tweets.info.RecommendInfo;
import com.cyvenix.tweets.util.DateUtils;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.view.CircleImageView;

import java.util.ArrayList;

public class WalletDetailAndRecommendAdapter extends BaseAdapter {

    /**
     * These are the left-mode rows; each one supplies create_time and amount.
     */
    ArrayList<MoneyInfo> moneyInfos;
    ArrayList<RecommendInfo> recommendList;
    Context mContext;
    /**
     * Selects which list getCount, getItem and getView read.
     */
    boolean isLeft;

    public WalletDetailAndRecommendAdapter(Context context, ArrayList<MoneyInfo> moneyInfos, ArrayList<RecommendInfo> recommendList, boolean isLeft) {
        this.mContext = context;
        this.moneyInfos = moneyInfos;
        this.recommendList = recommendList;
        this.isLeft = isLeft;

    }

    public void refresh(ArrayList<MoneyInfo> moneyInfos, ArrayList<RecommendInfo> recommendList, boolean isLeft) {
        this.moneyInfos = moneyInfos;
        this.recommendList = recommendList;
        this.isLeft = isLeft;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Defaults to one row for a null list; otherwise the count is the list size plus one. For
        // example, four recommendations in right mode give five rows.
        int count = 1;
        if (isLeft) {
            if (moneyInfos != null) {
                count = moneyInfos.size() + 1;
            }
        } else {
            if (recommendList != null) {
                count = recommendList.size() + 1;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return isLeft ? moneyInfos.get(position) : recommendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_detail_recommend, null);
            holder = new ViewHolder();
            holder.tv_wallet_create_time = (TextView) convertView.findViewById(R.id.tv_wallet_create_time);
            holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.llUser = (LinearLayout) convertView.findViewById(R.id.ll_user);
            holder.img_avatar = (CircleImageView) convertView.findViewById(R.id.img_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.tv_father_name = (TextView) convertView.findViewById(R.id.tv_father_name);
            holder.ll_father = (LinearLayout) convertView.findViewById(R.id.ll_father);

            holder.llArticle = (LinearLayout) convertView.findViewById(R.id.ll_article);
            holder.imgNodata = (ImageView) convertView.findViewById(R.id.img_no_data);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Cleared on every bind because the holder may come from a row that showed it.
        holder.imgNodata.setVisibility(View.GONE);
        if (isLeft) {
            if (moneyInfos != null && position != moneyInfos.size()) {
                holder.llUser.setVisibility(View.VISIBLE);
                // Each branch sets the visibility of both blocks, so a row recycled from the other
                // mode shows only its own block.
                holder.llArticle.setVisibility(View.GONE);
                // create_time is formatted by DateUtils.timeDateSeconds, and amount is shown as
                // given.
                holder.tv_wallet_create_time.setText(DateUtils.timeDateSeconds(moneyInfos.get(position).create_time));
                holder.tv_amount.setText(moneyInfos.get(position).amount);
            } else {
                holder.llUser.setVisibility(View.GONE);
                holder.llArticle.setVisibility(View.GONE);
                // On the trailing row, the no-data image appears only when there are no money
                // entries at all; otherwise the row is blank.
                if (moneyInfos == null || moneyInfos.size() == 0) {
                    holder.imgNodata.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (recommendList != null && position != recommendList.size()) {
                holder.llUser.setVisibility(View.GONE);
                holder.llArticle.setVisibility(View.VISIBLE);

                holder.tv_name.setText(recommendList.get(position).nickname);
                holder.tv_create_time.setText(DateUtils.timeDateSeconds(recommendList.get(position).create_time));
                // The avatar goes through loadAvatarImage rather than the loadImage used for
                // article thumbnails.
                ImageUntil.loadAvatarImage(mContext, recommendList.get(position).thumb, holder.img_avatar);

                // The parent line is hidden when father is null or has no nickname, and shown with
                // that nickname otherwise. Every outcome sets visibility, so a recycled row does
                // not keep an old parent name.
                if (recommendList.get(position).father == null) {
                    holder.ll_father.setVisibility(View.GONE);
                } else {
                    if (recommendList.get(position).father.nickname == null) {
                        holder.ll_father.setVisibility(View.GONE);
                    } else {
                        holder.ll_father.setVisibility(View.VISIBLE);
                        holder.tv_father_name.setText(recommendList.get(position).father.nickname);
                    }
                }


            } else {
                holder.llUser.setVisibility(View.GONE);
                holder.llArticle.setVisibility(View.GONE);
                // Recommendations follow the same rule: the no-data image appears only for a null
                // or empty list.
                if (recommendList == null || recommendList.size() == 0) {
                    holder.imgNodata.setVisibility(View.VISIBLE);
                }
            }
        }


        return convertView;
    }

    static class ViewHolder {

        TextView tv_wallet_create_time, tv_amount, tv_name, tv_create_time, tv_father_name;

        CircleImageView img_avatar;
        LinearLayout llUser, llArticle, ll_father;
        ImageView imgNodata;
    }
}
