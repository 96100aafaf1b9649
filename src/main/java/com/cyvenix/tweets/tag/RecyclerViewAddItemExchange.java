package com.cyvenix.tweets.tag;

import java.util.List;

/**
 * Moves the tapped chip to the other group: a user chip (tag 1) goes to the start of the other
 * categories (tag 3), and another category goes to the end of the user's group. The group header
 * (tag 2) between them marks where.
 */
public class RecyclerViewAddItemExchange {

    public RecyclerViewAddItemExchange(int position, RecyclerView_Add_Adapter adapter, List<AddPinDao> addPinDaos) {
        AddPinDao addPinDao = addPinDaos.get(position);
        if (addPinDao.getTag() != 1 && addPinDao.getTag() != 3) {
            return;
        }
        int header = -1;
        for (int i = 0; i < addPinDaos.size() && header < 0; i++) {
            if (addPinDaos.get(i).getTag() == 2) {
                header = i;
            }
        }
        if (header < 0) {
            return;
        }
        // After the removal the header's index shifts for a user chip, so both land at header.
        addPinDaos.remove(position);
        addPinDao.setTag(addPinDao.getTag() == 1 ? 3 : 1);
        addPinDaos.add(header, addPinDao);
        adapter.notifyItemMoved(position, header);
        // Rebinds the moved chip with its new view type and the header whose title depends on tag 3.
        adapter.notifyItemRangeChanged(Math.min(position, header), Math.abs(position - header) + 1);
    }
}
