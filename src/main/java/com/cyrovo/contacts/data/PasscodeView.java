package com.cyrovo.contacts.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Keypad laid out as a grid of three columns, filled with the keys of its adapter.
 */
public class PasscodeView extends GridView {

    public interface OnItemClickListener {
        void onItemClick(PasscodeView parent, int position, View view, Object item);
    }

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
    }

    /**
     * Taps on empty keys (type -1) are not passed on.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PasscodeItem item = (PasscodeItem) getAdapter().getItem(position);
                if (item.getType() != -1) {
                    listener.onItemClick(PasscodeView.this, position, view, item);
                }
            }
        });
    }
}
