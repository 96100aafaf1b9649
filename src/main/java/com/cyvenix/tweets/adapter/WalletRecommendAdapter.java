/*
 * Binds recommendation entries to item_wallet_recommend rows, one row per entry with no trailing
 * placeholder. Each row shows the nickname, a create_time formatted by DateUtils.timeDateSeconds,
 * an avatar, and a parent-name line when one exists. refresh replaces the list and notifies the
 * view. A null list counts as zero rows, so nothing is bound until data arrives.
 */
package com.cyvenix.tweets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.info.RecommendInfo;
import com.cyvenix.tweets.util.DateUtils;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.view.CircleImageView;

import java.util.ArrayList;

public class WalletRecommendAdapter extends BaseAdapter {

    ArrayList<RecommendInfo> recommendInfos;
    Context mContext;


    public WalletRecommendAdapter(Context context, ArrayList<RecommendInfo> recommendInfos) {
        this.mContext = context;
        this.recommendInfos = recommendInfos;
    }

    public void refresh(ArrayList<RecommendInfo> recommendInfos) {
        this.recommendInfos = recommendInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, and this adapter has no empty-state image.
        return recommendInfos == null ? 0 : recommendInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Holder fields are looked up once per inflated row and reused through the tag when the
        // row is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_recommend, null);
            holder = new ViewHolder();

            holder.img_avatar = (CircleImageView) convertView.findViewById(R.id.img_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.tv_father_name = (TextView) convertView.findViewById(R.id.tv_father_name);
            holder.ll_father = (LinearLayout) convertView.findViewById(R.id.ll_father);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(recommendInfos.get(position).nickname);
        holder.tv_create_time.setText(DateUtils.timeDateSeconds(recommendInfos.get(position).create_time));
        ImageUntil.loadAvatarImage(mContext, recommendInfos.get(position).thumb, holder.img_avatar);

        // The parent line shows only when both father and its nickname are non-null; for example,
        // a father with a null nickname hides it. Visibility is set in every case so a recycled
        // row does not keep a previous entry's parent name.
        if (recommendInfos.get(position).father == null) {
            holder.ll_father.setVisibility(View.GONE);
        } else {
            if (recommendInfos.get(position).father.nickname == null) {
                holder.ll_father.setVisibility(View.GONE);
            } else {
                holder.ll_father.setVisibility(View.VISIBLE);
                holder.tv_father_name.setText(recommendInfos.get(position).father.nickname);
            }
        }

        return convertView;
    }

    static class ViewHolder {

        TextView tv_name, tv_create_time, tv_father_name;

        CircleImageView img_avatar;
        LinearLayout ll_father;
    }
}
