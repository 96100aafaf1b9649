/*
 * Binds a list of Advertisement records to rows inflated from item_ad_bottom, for a list widget
 * that calls getCount and getView. Each row reuses a ViewHolder stored in the row's tag. It then
 * picks one of three layouts from adver_type and one of two styles from type. The delete icon
 * passes the row's id with the fixed kind "2" to the DeleteListener given at construction. The
 * owner swaps data through refresh.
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

public class AdBottomAdapter extends BaseAdapter {
    /**
     * Context used to inflate rows, load images and read colour and drawable resources.
     */
    Context mContext;

    /**
     * Backing data; it may be null, and then getCount reports zero rows.
     */
    ArrayList<Advertisement> list;
    DeleteListener deleteListener;

    public AdBottomAdapter(Context context, ArrayList<Advertisement> list, DeleteListener deleteListener) {
        mContext = context;
        this.list = list;
        this.deleteListener = deleteListener;
    }

    /**
     * Stores the passed reference rather than copying the items, then asks the widget to rebind
     * the visible rows.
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
        // The row id is just the position, so ids shift when refresh changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated and searched only when the widget offers no recycled view; otherwise
        // the holder cached in the tag avoids repeated findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ad_bottom, null);
            holder = new ViewHolder();
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
            holder.imgThumbSmall = (ImageView) convertView.findViewById(R.id.img_thumb_small);
            holder.imgYuan = (ImageView) convertView.findViewById(R.id.img_yuan);
            holder.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvBody = (TextView) convertView.findViewById(R.id.tv_body);
            holder.llAdvertisement = (LinearLayout) convertView.findViewById(R.id.ll_advertisement);
            holder.llTypeBg = (LinearLayout) convertView.findViewById(R.id.ll_type_bg);
            holder.llType = (LinearLayout) convertView.findViewById(R.id.ll_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A user_id of "0" hides the delete icon and any other value shows it. Both branches set
        // visibility because a recycled row may still carry the previous row's state.
        if (list.get(position).user_id.equals("0")) {
            holder.imgDelete.setVisibility(View.GONE);
        } else {
            holder.imgDelete.setVisibility(View.VISIBLE);
        }
        // A new listener is attached on every bind, so a recycled row reports the id at its
        // current position, not the one it was first inflated for.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.delete(list.get(position).id, "2");
            }
        });
        // adver_type "1" shows only the full-width image. "2" and any other value show the small
        // image with title and remark in llType, and differ only in the label set on tvType.
        if (list.get(position).adver_type.equals("1")) {
            holder.llType.setVisibility(View.GONE);
            holder.imgThumb.setVisibility(View.VISIBLE);
            ImageUntil.loadImage(mContext, list.get(position).thumb, holder.imgThumb);
            holder.tvType.setText("图片广告");
        } else if (list.get(position).adver_type.equals("2")) {
            holder.llType.setVisibility(View.VISIBLE);
            holder.imgThumb.setVisibility(View.GONE);
            ImageUntil.loadImage(mContext, list.get(position).thumb, holder.imgThumbSmall);
            holder.tvTitle.setText(list.get(position).title);
            holder.tvBody.setText(list.get(position).remark);
            holder.tvType.setText("图文广告");
        } else {
            holder.llType.setVisibility(View.VISIBLE);
            holder.imgThumb.setVisibility(View.GONE);
            ImageUntil.loadImage(mContext, list.get(position).thumb, holder.imgThumbSmall);
            holder.tvTitle.setText(list.get(position).title);
            holder.tvBody.setText(list.get(position).remark);
            holder.tvType.setText("二维码广告");
        }
        // type "0" gives the default look: black texts, icon_yuan_hui and a white background. Any
        // other value gives the in-use look: white name, pink type text, icon_yuan_red and a pink
        // background.
        if (list.get(position).type.equals("0")) {
            holder.tvName.setText("设置默认");
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tvType.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.imgYuan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_yuan_hui));
            holder.llTypeBg.setBackgroundResource(R.color.white);
        } else {
            holder.tvName.setText("使用中");
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tvType.setTextColor(mContext.getResources().getColor(R.color.pink));
            holder.imgYuan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_yuan_red));
            holder.llTypeBg.setBackgroundResource(R.color.pink);
        }

        return convertView;
    }

    /**
     * Caches the row's child views; kept as the row tag so recycled rows skip the lookups.
     */
    static class ViewHolder {
        ImageView imgThumb;
        ImageView imgThumbSmall;
        ImageView imgDelete;
        ImageView imgYuan;
        TextView tvName;
        TextView tvType;
        TextView tvTitle;
        TextView tvBody;
        LinearLayout llAdvertisement;
        LinearLayout llType;
        LinearLayout llTypeBg;
    }
}
