package com.oblavik.cskqr.util;

import android.graphics.Color;
import android.widget.ListView;

public class ListUtil {

    /** A plain list: no dividers and no row highlight. */
    public static void setupStyle(ListView listView) {
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(android.R.color.transparent);
        listView.setCacheColorHint(Color.TRANSPARENT);
    }
}
