/*
 * Binds Advertisement records to rows inflated from item_ad_open, each with a single thumbnail
 * image. Child views are cached in a holder stored in the row tag, and refresh replaces the list
 * reference and redraws. The delete icon passes the row's id with the kind "1" to the
 * DeleteListener. Row styling depends only on user_id, which shows or hides the delete icon, and
 * on type, which picks the default or in-use look.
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
import com.cyvenix.tweets.info.Advertisement;
import com.cyvenix.tweets.listener.DeleteListener;
import com.cyvenix.tweets.util.ImageUntil;

import java.util.ArrayList;

public class AdOpenAdapter extends BaseAdapter {
    Context mContext;

    /**
     * Backing data; a null list yields zero rows instead of an exception.
     */
    ArrayList<Advertisement> list;
    DeleteListener deleteListener;

    public AdOpenAdapter(Context context, ArrayList<Advertisement> list, DeleteListener deleteListener) {
        mContext = context;
        this.list = list;
        this.deleteListener = deleteListener;
    }

    /**
     * Swaps in the new list reference and asks the widget to rebind every visible row.
     */
    public void refresh(ArrayList<Advertisement> list) {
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
        // Child views are inflated and looked up only when no recycled row is offered; otherwise
        // the holder comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ad_open, null);
            holder = new ViewHolder();
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
            holder.imgYuan = (ImageView) convertView.findViewById(R.id.img_yuan);
            holder.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.llAdvertisement = (LinearLayout) convertView.findViewById(R.id.ll_advertisement);
            holder.llTypeBg = (LinearLayout) convertView.findViewById(R.id.ll_type_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set visibility so a recycled row never keeps the previous row's
        // delete-icon state; user_id "0" hides the icon.
        if (list.get(position).user_id.equals("0")) {
            holder.imgDelete.setVisibility(View.GONE);
        } else {
            holder.imgDelete.setVisibility(View.VISIBLE);
        }
        // Re-registered on every bind so the click reports the id at this position; the "1" tells
        // the listener which ad kind the id belongs to.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.delete(list.get(position).id, "1");
            }
        });
        ImageUntil.loadImage(mContext, list.get(position).thumb, holder.imgThumb);
        // type "0" shows the default look with a black name, grey icon and white background. Any
        // other value shows the in-use look in white and pink.
        if (list.get(position).type.equals("0")) {
            holder.tvName.setText("设置默认");
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.imgYuan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_yuan_hui));
            holder.llTypeBg.setBackgroundResource(R.color.white);
        } else {
            holder.tvName.setText("使用中");
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.imgYuan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_yuan_red));
            holder.llTypeBg.setBackgroundResource(R.color.pink);
        }

        return convertView;
    }

    /**
     * Holder for the row's child views, kept in the row tag.
     */
    static class ViewHolder {
        ImageView imgThumb;
        ImageView imgDelete;
        ImageView imgYuan;
        TextView tvName;
        LinearLayout llAdvertisement;
        LinearLayout llTypeBg;
    }
}
