package com.cyrovo.contacts.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.cyrovo.contacts.R;

import java.io.IOException;
import java.io.InputStream;

public class DrawableManager {

    /**
     * Shows the photo of the contact at contactUri in imageView. When the contact has no photo,
     * the app icon is shown if defaultImage is true, and otherwise the view is left unchanged.
     */
    public void fetchDrawablefromURI(Context context, String contactUri, ImageView imageView, boolean defaultImage) throws IOException {
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), Uri.parse(contactUri));
        if (input != null) {
            try {
                imageView.setImageBitmap(BitmapFactory.decodeStream(input));
            } finally {
                input.close();
            }
        } else if (defaultImage) {
            imageView.setImageResource(R.drawable.icon);
        }
    }
}
