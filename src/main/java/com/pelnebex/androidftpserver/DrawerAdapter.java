/*
 * Shows the drawer_items string array as plain one-line rows; a row's position is what item clicks
 * act on.
 */
package com.pelnebex.androidftpserver;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The drawer's options, in handleNavigationItem's order. */
public class DrawerAdapter extends ArrayAdapter<String> {
    public DrawerAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, context.getResources().getStringArray(R.array.drawer_items));
    }
}
