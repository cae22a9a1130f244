/*
 * Supplies the twelve keys of an iOS-style numeric passcode pad to PasscodeBaseAdapter in a fixed
 * order: 1 to 9, a blank key, 0, a blank key. getView inflates the iOS button layout, reusing a
 * recycled view only when it carries the PasscodeItemIOS class tag. It then fills the digit and
 * letter texts from the item at that position and hides keys whose type is -1.
 */
package com.cyrovo.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyrovo.contacts.data.PasscodeItem;
import com.cyrovo.contacts.data.PasscodeItemEmpty;
import com.cyrovo.contacts.data.PasscodeItemIOS;

import java.util.Arrays;

public class IOSPasscodeAdapter extends PasscodeBaseAdapter {

    private LayoutInflater inflater;

    public IOSPasscodeAdapter(Context context){
        // Order fixes each key's position, so getItem(10) is the "0" key and positions 9 and 11
        // are the blank items.
        super(Arrays.<PasscodeItem>asList(
                new PasscodeItemIOS("1",0,""),
                new PasscodeItemIOS("2",0,""),
                new PasscodeItemIOS("3",0,""),
                new PasscodeItemIOS("4",0,""),
                new PasscodeItemIOS("5",0,""),
                new PasscodeItemIOS("6",0,""),
                new PasscodeItemIOS("7",0,""),
                new PasscodeItemIOS("8",0,""),
                new PasscodeItemIOS("9",0,""),
                new PasscodeItemEmpty(),
                new PasscodeItemIOS("0",0,""),
                new PasscodeItemEmpty()
        ));
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The tag is compared by reference against the class object, so a view inflated with any
        // other tag is replaced instead of reused.
        if (view == null || view.getTag() != PasscodeItemIOS.class){
            view = inflater.inflate(R.layout.button_passcode_ios, parent, false);
            view.setTag(PasscodeItemIOS.class);
        }
        PasscodeItem item = getItem(position);
        AppCompatTextView number = view.findViewById(R.id.number);
        number.setText(item.getValue());
        AppCompatTextView characters = view.findViewById(R.id.characters);
        // Only iOS items carry letters; other items clear the text so a recycled view shows no
        // stale letters.
        if (item instanceof PasscodeItemIOS){
            characters.setText(((PasscodeItemIOS) item).getCharacters());
        } else {
            characters.setText("");
        }
        // Type -1 marks an empty key, which stays hidden
        view.setVisibility(item.getType() == -1 ? View.INVISIBLE:View.VISIBLE);
        return view;
    }
}
