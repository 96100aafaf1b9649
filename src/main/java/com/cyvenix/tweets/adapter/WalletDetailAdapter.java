/*
 * Shows each MoneyInfo as one row, with its create_time formatted as date and time and its amount
 * beside it. Rows are inflated once and reused through a ViewHolder tag. refresh replaces the list
 * and redraws, and a null list counts as empty.
 */
package com.cyvenix.tweets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.info.MoneyInfo;
import com.cyvenix.tweets.util.DateUtils;

import java.util.ArrayList;

/**
 * Reward details (time and amount) in the detail rows of item_wallet_detail_recommend; the
 * recommend part and the row's own no-data image stay hidden (DetailFragment has its own).
 */
public class WalletDetailAdapter extends BaseAdapter {

    ArrayList<MoneyInfo> moneyInfos;
    Context mContext;

    public WalletDetailAdapter(Context context, ArrayList<MoneyInfo> moneyInfos) {
        this.mContext = context;
        this.moneyInfos = moneyInfos;
    }

    public void refresh(ArrayList<MoneyInfo> moneyInfos) {
        this.moneyInfos = moneyInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return moneyInfos == null ? 0 : moneyInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return moneyInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_detail_recommend, null);
            holder = new ViewHolder();
            holder.tv_wallet_create_time = (TextView) convertView.findViewById(R.id.tv_wallet_create_time);
            holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            // These visibilities are set only at inflation because no bind changes them, so
            // recycled rows keep them.
            convertView.findViewById(R.id.ll_user).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.ll_article).setVisibility(View.GONE);
            convertView.findViewById(R.id.img_no_data).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // create_time is read as seconds and multiplied by 1000 in DateUtils; text that does not
        // parse, such as "abc", is shown unchanged.
        holder.tv_wallet_create_time.setText(DateUtils.timeDateSeconds(moneyInfos.get(position).create_time));
        // amount is displayed exactly as the server string gives it, with no number formatting.
        holder.tv_amount.setText(moneyInfos.get(position).amount);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_wallet_create_time, tv_amount;
    }
}
