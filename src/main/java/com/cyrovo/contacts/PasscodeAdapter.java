/*
 * Supplies a twelve-button keypad: digits 1 to 9, then an empty slot, 0, and another empty slot,
 * passed in that order to PasscodeBaseAdapter. getView reuses a recycled Button when one is given,
 * otherwise inflates a new one, then sets its text and hides empty slots while they keep their
 * space.
 */
package com.cyrovo.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyrovo.contacts.data.PasscodeItem;
import com.cyrovo.contacts.data.PasscodeItemEmpty;

import java.util.Arrays;

public class PasscodeAdapter extends PasscodeBaseAdapter {

    private LayoutInflater inflater;

    public PasscodeAdapter(Context context) {
        super(Arrays.asList(new PasscodeItem[]{
                new PasscodeItem("1", 0), new PasscodeItem("2", 0), new PasscodeItem("3", 0),
                new PasscodeItem("4", 0), new PasscodeItem("5", 0), new PasscodeItem("6", 0),
                new PasscodeItem("7", 0), new PasscodeItem("8", 0), new PasscodeItem("9", 0),
                new PasscodeItemEmpty(), new PasscodeItem("0", 0), new PasscodeItemEmpty()}));
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PasscodeItem item = getItem(position);

        // convertView is cast directly, so it must be a Button that this adapter inflated earlier.
        Button itemView = (Button) convertView;
        if (itemView == null) {
            itemView = (Button) inflater.inflate(R.layout.button_passcode_o, parent, false);
        }
        
        // Text and visibility are set on every call because a recycled button may still show
        // another key's state.
        itemView.setText(item.getValue());
        // type -1 marks an empty placeholder cell
        itemView.setVisibility(item.getType() == -1 ? View.INVISIBLE : View.VISIBLE);
        
        return itemView;
    }

}
