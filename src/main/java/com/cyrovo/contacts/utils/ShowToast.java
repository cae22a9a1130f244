/*
 * Shows a message briefly as an Android toast in the given context.
 */
package com.cyrovo.contacts.utils;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {

    public static void show(String message, Context context) {

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();

    }
}
