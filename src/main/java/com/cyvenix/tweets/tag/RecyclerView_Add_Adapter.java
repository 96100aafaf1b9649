/*
 * Shows a list of AddPinDao items in a RecyclerView and picks one of four row layouts from each
 * item's tag. getItemViewType maps tags 1, 2 and 3 to view types of the same number and any other
 * tag to 0. onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills it
 * from the item at the same position. onMove reorders the shared list only when both ends are tag
 * 1 items or both are tag 3 items, and then tells the view about the move.
 */
package com.cyvenix.tweets.tag;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenix.tweets.R;

import java.util.List;

/**
 * Keeps the caller's list itself, so moves in onMove reorder that list too.
 */
public class RecyclerView_Add_Adapter extends RecyclerView.Adapter implements RecyclerViewAddItemCallBackListener {
    private Context context;
    private List<AddPinDao> addPinDaos;
    private int tag = 0;

    public RecyclerView_Add_Adapter(List<AddPinDao> addPinDaoList, Context context) {
        this.addPinDaos = addPinDaoList;
        this.context = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType only yields 0 to 3, so one of these cases always matches and the holder
        // returned is not null.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.recyclerview_add_item_one, viewGroup, false);
                viewHolder = new ViewHolderOne(view);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.recyclerview_add_item_my, viewGroup, false);
                viewHolder = new ViewHolderMy(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.recyclerview_add_item_tow, viewGroup, false);
                viewHolder = new ViewHolderTwo(view);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.recyclerview_add_item_pindao, viewGroup, false);
                viewHolder = new ViewHolderPinDao(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final AddPinDao addPinDao = addPinDaos.get(position);
        // Type 0 rows get no binding here; their holder's two text views keep whatever the layout
        // set when it was inflated.
        switch (getItemViewType(position)) {
            case 1:
                ViewHolderMy viewHolderMy = (ViewHolderMy) viewHolder;
                viewHolderMy.textView_my.setText(addPinDao.getMessage());
                // Only the item whose message is exactly this literal gets the alternate
                // background and gray text; every other tag 1 item gets black text. getMessage
                // must not return null here, or equals would throw.
                if (addPinDao.getMessage().equals("热门")) {
                    viewHolderMy.textView_my.setBackgroundResource(R.drawable.shape_login_white_huixian3);
                    viewHolderMy.textView_my.setTextColor(context.getResources().getColor(R.color.gray));
                } else {
                    viewHolderMy.textView_my.setBackgroundResource(R.drawable.shape_login_white_grayxian3);
                    viewHolderMy.textView_my.setTextColor(context.getResources().getColor(R.color.black));
                }
                // INVISIBLE rather than GONE keeps the icon's space, so the row's size stays the
                // same whether or not getMyTag is 1.
                if (addPinDao.getMyTag() == 1) {
                    viewHolderMy.imageView_my.setVisibility(View.VISIBLE);
                } else {
                    viewHolderMy.imageView_my.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                ViewHolderTwo viewHolderTwo = (ViewHolderTwo) viewHolder;
                // the title is shown only when more than one channel item is listed
                int number = 0;
                // Counts tag 3 items across the whole list on every bind of this row. For example,
                // tags 1, 2, 3 give a count of 1 and hide the title, while tags 2, 3, 3 give 2 and
                // show it.
                for (int i = 0; i < addPinDaos.size(); i++) {
                    if (addPinDaos.get(i).getTag() == 3) {
                        number = number + 1;
                    }
                }
                if (number > 1) {
                    viewHolderTwo.ll_title.setVisibility(View.VISIBLE);
                } else {
                    viewHolderTwo.ll_title.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                ViewHolderPinDao viewHolderPinDao = (ViewHolderPinDao) viewHolder;
                // A message equal to this literal hides the label with GONE; any other message is
                // shown with a leading plus, so a message A appears as +A.
                if (!addPinDao.getMessage().equals("无")) {
                    viewHolderPinDao.textView_pin.setText("+" + addPinDao.getMessage());
                    viewHolderPinDao.textView_pin.setVisibility(View.VISIBLE);
                } else {
                    viewHolderPinDao.textView_pin.setVisibility(View.GONE);
                }
                break;

        }
    }

    @Override
    public int getItemCount() {
        return addPinDaos.size();
    }

    @Override
    public int getItemViewType(int position) {
        AddPinDao addPinDao = addPinDaos.get(position);
        // Any tag other than 1, 2 or 3 leaves type at 0, and onBindViewHolder binds nothing for
        // that type.
        int type = 0;
        switch (addPinDao.getTag()) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
        }
        return type;
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Both positions are read before the check, so each must be a valid index or get throws.
        AddPinDao fromAddPinDao = addPinDaos.get(fromPosition);
        AddPinDao toAddPinDao = addPinDaos.get(toPosition);
        // Position 1 is excluded at either end, and both items must be tag 1 or both tag 3. So tag
        // 2 items and other tags never move, and items never cross between the two groups. For
        // example, with tags 0, 1, 1, 1, a move from 2 to 3 goes ahead, but a move from 1 to 3
        // does nothing.
        if (fromPosition != 1 && toPosition != 1 && ((fromAddPinDao.getTag() == 1 && toAddPinDao.getTag() == 1)
                || (fromAddPinDao.getTag() == 3 && toAddPinDao.getTag() == 3))) {
            // Moves the item and shifts the ones between, as notifyItemMoved shows it. For example,
            // 2 to 4 gives 3, 4, 2.
            addPinDaos.add(toPosition, addPinDaos.remove(fromPosition));
            // The list is changed first and the view notified afterwards, so later binds read
            // positions that match what the view shows.
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Holder for type 0 rows; it looks up two text views that onBindViewHolder never sets.
     */
    class ViewHolderOne extends RecyclerView.ViewHolder {
        private TextView textView_one;
        private TextView textView_tuodong;

        public ViewHolderOne(View itemView) {
            super(itemView);
            textView_one = (TextView) itemView.findViewById(R.id.textview_recyclerview_add_item_one);
            textView_tuodong = (TextView) itemView.findViewById(R.id.textview_recyclerview_add_item_one_tuodong);
        }
    }

    /**
     * Holder for tag 1 rows: a label, plus an icon whose visibility follows getMyTag.
     */
    class ViewHolderMy extends RecyclerView.ViewHolder {
        private TextView textView_my;
        private ImageView imageView_my;

        public ViewHolderMy(View itemView) {
            super(itemView);
            imageView_my = (ImageView) itemView.findViewById(R.id.imageView_recyclerview_add_itme_my);
            textView_my = (TextView) itemView.findViewById(R.id.textview_recyelerview_add_item_my);
        }
    }

    /**
     * Holder for the tag 2 row, holding only the title container whose visibility depends on the
     * count of tag 3 items.
     */
    class ViewHolderTwo extends RecyclerView.ViewHolder {
        private LinearLayout ll_title;

        public ViewHolderTwo(View itemView) {
            super(itemView);
            ll_title = (LinearLayout) itemView.findViewById(R.id.ll_title);
        }
    }

    /**
     * Holder for tag 3 rows, whose single label shows the message with a leading plus.
     */
    class ViewHolderPinDao extends RecyclerView.ViewHolder {
        private TextView textView_pin;

        public ViewHolderPinDao(View itemView) {
            super(itemView);
            textView_pin = (TextView) itemView.findViewById(R.id.textview_recyelerview_add_item_pindao);
        }
    }
}
