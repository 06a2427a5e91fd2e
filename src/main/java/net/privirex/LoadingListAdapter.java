/*
 * Reuses the single-message adapter with a loading text, so a list shows one disabled loading row
 * until another adapter replaces it.
 */
package net.privirex;

import android.content.Context;

/**
 * 列表读取数据时显示的单行适配器. 与EmptyListAdapter一样, 这一行不可点击.
 */
public class LoadingListAdapter extends EmptyListAdapter {

    public LoadingListAdapter(Context context) {
        this(context, "读取数据...");
    }

    public LoadingListAdapter(Context context, String text) {
        super(context, text);
    }
}
