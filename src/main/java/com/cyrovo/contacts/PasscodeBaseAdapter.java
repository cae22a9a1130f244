package com.cyrovo.contacts;

import android.widget.BaseAdapter;

import com.cyrovo.contacts.data.PasscodeItem;

import java.util.List;

/**
 * Adapter over a fixed list of keypad keys; subclasses only supply the key views.
 */
public abstract class PasscodeBaseAdapter extends BaseAdapter {

    private List<PasscodeItem> items;

    public PasscodeBaseAdapter(List<PasscodeItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PasscodeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
