/*
 * Chapter switcher made of a spinner with prev and next links. The spinner's selection callback is
 * the one place that sets pageIndex from user choice and notifies the listener. The prev and next
 * links only move the spinner selection, and changePage sets both the selection and the field
 * directly. setPages must supply the array before next is tapped, because next reads pages.length.
 */
package net.privirex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import net.privirex.res.AppResources;

/**
 * 文章章节切换.
 */
public class ResArticlePager extends LinearLayout {
    private Spinner pageSpinner;
    private OnPageListener pageListener;
    /**
     * Zero-based index of the selected page. The spinner's selection callback keeps it in step
     * with the spinner.
     */
    private int pageIndex;
    private String[] pages;

    public ResArticlePager(Context context) {
        this(context, null);
    }

    public ResArticlePager(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(AppResources.Layout.view_res_articlepager, this, true);

        View prevText = view.findViewById(AppResources.Id.prevText);
        prevText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prev does nothing on the first page or when no listener is set. The listener
                // gets the new index once, from the spinner's selection callback.
                if (pageIndex > 0 && pageListener != null) {
                    pageIndex--;
                    pageSpinner.setSelection(pageIndex);
                }
            }
        });

        View nextText = view.findViewById(AppResources.Id.nextText);
        nextText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with 3 pages next moves 0 to 1 to 2 and then stops at 2. Like prev,
                // it does nothing when no listener is set.
                if (pageIndex < pages.length - 1 && pageListener != null) {
                    pageIndex++;
                    pageSpinner.setSelection(pageIndex);
                }
            }
        });

        pageSpinner = (Spinner) view.findViewById(AppResources.Id.spinnerPages);
        pageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pageIndex = position;
                if (pageListener != null) {
                    pageListener.onPageChange(pageIndex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The field is written here as well, so it holds the new index even before the spinner's
     * selection callback runs.
     */
    public void changePage(int pageIndex) {
        pageSpinner.setSelection(pageIndex);
        this.pageIndex = pageIndex;
    }

    public void setOnPageListener(OnPageListener listener) {
        this.pageListener = listener;
    }

    /**
     * Each call builds a new adapter using the stock Android spinner item and dropdown layouts,
     * and shows the strings in the order given.
     */
    public void setPages(String[] pages) {
        this.pages = pages;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_item, pages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pageSpinner.setAdapter(adapter);
    }

    /**
     * Receives the zero-based index of the newly selected page.
     */
    public interface OnPageListener {
        public void onPageChange(int index);
    }
}
