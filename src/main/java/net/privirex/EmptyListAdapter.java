/*
 * Fills a list with one fixed message row while there is nothing else to show. getCount is always
 * 1, and that row's item is the message text itself.
 */
package net.privirex;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 列表没有数据时显示的单行适配器. 这一行不可点击.
 */
public class EmptyListAdapter extends BaseAdapter {
    private Context context;
    private String text;

    public EmptyListAdapter(Context context) {
        this(context, "暂无数据.");
    }

    public EmptyListAdapter(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return text;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false, this keeps the single row from being clicked or
        // selected.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Makes a fresh TextView on each call and ignores convertView, which costs little with a
        // single row.
        TextView textView = new TextView(context);
        // 16 dp in pixels: on a density-2.0 screen the padding is 32 px, on a density-1.5 screen
        // it is 24 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }
}
