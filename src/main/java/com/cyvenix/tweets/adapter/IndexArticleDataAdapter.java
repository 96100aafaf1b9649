/*
 * Shows ranked Article rows from item_index_acticle plus one extra trailing row used as the
 * empty-state slot. getCount always reports one more than the list size, or 1 when the list is
 * null. getView treats the position equal to the size as that extra row: it hides the article
 * block there and shows the no-data image only when there are no articles. Holders are cached in
 * row tags, and refresh swaps the list reference and redraws.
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
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.util.ImageUntil;

import java.util.ArrayList;

public class IndexArticleDataAdapter extends BaseAdapter {
    Context mContext;

    /**
     * May be null; getCount still reports a single row for the empty-state slot.
     */
    ArrayList<Article> articles;

    public IndexArticleDataAdapter(Context context, ArrayList<Article> articles) {
        mContext = context;
        this.articles = articles;
    }

    public void refresh(ArrayList<Article> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 3 articles give 4 rows, with positions 0 to 2 for articles and position 3 for
        // the trailing slot. An empty or null list gives 1 row.
        return articles == null ? 1 : articles.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up only for freshly inflated rows; recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_index_acticle, null);
            holder = new ViewHolder();
            holder.imgItemArticle = (ImageView) convertView.findViewById(R.id.img_item_article);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvLookNum = (TextView) convertView.findViewById(R.id.tv_look_num);
            holder.tvSendNum = (TextView) convertView.findViewById(R.id.tv_send_num);
            holder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tvArticleNumber = (TextView) convertView.findViewById(R.id.tv_article_number);
            holder.llArticle = (LinearLayout) convertView.findViewById(R.id.ll_article);
            holder.imgNodata = (ImageView) convertView.findViewById(R.id.img_no_data);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset first so a recycled row that showed the empty image does not keep it on an article
        // row.
        holder.imgNodata.setVisibility(View.GONE);

        // the extra last row shows the empty-state image when there are no articles
        if (articles != null && position != articles.size()) {
            holder.llArticle.setVisibility(View.VISIBLE);


            // An empty thumb hides the image instead of loading it. Otherwise the image is made
            // visible again, because the row may be recycled from one where it was hidden.
            if (articles.get(position).thumb.equals("")) {
                holder.imgItemArticle.setVisibility(View.GONE);
            } else {
                holder.imgItemArticle.setVisibility(View.VISIBLE);
                ImageUntil.loadImage(mContext, articles.get(position).thumb, holder.imgItemArticle);
            }
            holder.tvTitle.setText(articles.get(position).title);
            holder.tvSource.setText(articles.get(position).source);
            holder.tvLookNum.setText(articles.get(position).visits);
            holder.tvSendNum.setText(articles.get(position).forward);
            // One-based rank: position 2 shows "TOP3".
            holder.tvArticleNumber.setText("TOP"+(position+1));
        } else {
            // When articles exist, the trailing row stays blank; only a null or empty list makes
            // it show the no-data image.
            holder.llArticle.setVisibility(View.GONE);
            if (articles == null || articles.size() == 0)
                holder.imgNodata.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Cached child views, including the article block and the empty-state image.
     */
    static class ViewHolder {
        ImageView imgItemArticle;

        TextView tvTitle;
        TextView tvLookNum;
        TextView tvSendNum;
        TextView tvSource;
        TextView tvArticleNumber;

        ImageView imgNodata;

        LinearLayout llArticle;
    }
}
