/*
 * Binds a ranked list of user entries to item_index_user rows and adds one extra row after the
 * data. refresh swaps in a new list and notifies the attached view; getCount and getView both read
 * that same field, so the extra row stays last. Rows are recycled through a holder kept in the
 * view's tag. Each bind resets the no-data image before deciding which part of the row to show.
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
import com.cyvenix.tweets.info.Sort;
import com.cyvenix.tweets.util.ImageUntil;

import java.util.ArrayList;

public class IndexUserDataAdapter extends BaseAdapter {
    ArrayList<Sort> list;
    Context mContext;

    public IndexUserDataAdapter(Context context,ArrayList<Sort> list) {
        this.mContext = context;
        this.list = list;

    }

    public void refresh(ArrayList<Sort> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Counts one row more than the list holds, and a null list still yields one row. For
        // example, three users give four rows and null gives one.
        return list == null ? 1 : list.size() + 1;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_index_user, null);
            holder = new ViewHolder();
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tvSend = (TextView) convertView.findViewById(R.id.tv_send);
            holder.tvSend = (TextView) convertView.findViewById(R.id.tv_send);
            holder.llUser = (LinearLayout) convertView.findViewById(R.id.ll_user);
            holder.imgNodata = (ImageView) convertView.findViewById(R.id.img_no_data);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still show the no-data image from an earlier bind, so it is hidden
        // first. It is shown again only for the trailing row of an empty or null list.
        holder.imgNodata.setVisibility(View.GONE);
        if (list != null && position != list.size()) {
            holder.llUser.setVisibility(View.VISIBLE);
            // The displayed rank is one-based, so position 0 shows 1.
            holder.tvNumber.setText(position + 1 + "");
            holder.tvName.setText(list.get(position).nickname);
            // Shows look_num and send_num joined by a slash, for example 12/3.
            holder.tvNum.setText(list.get(position).look_num + "/" + list.get(position).send_num);
            holder.tvSend.setText("发布" + list.get(position).release_num + "篇");
            ImageUntil.loadAvatarImage(mContext, list.get(position).thumb, holder.imgThumb);
        } else {
            holder.llUser.setVisibility(View.GONE);
            // With a non-empty list the trailing row stays blank, because both the user block and
            // the no-data image are hidden.
            if (list == null || list.size() == 0) {
                holder.imgNodata.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvNumber, tvName, tvNum, tvSend;
        ImageView imgThumb, imgNodata;
        LinearLayout llUser;
    }

}
