/*
 * Pairs an Android View with the layout params it is meant to be added with.
 */
package it.obvedor.wycash.models;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ItemView {

    private View view;
    private ViewGroup.LayoutParams params;

    public ItemView(View view, ViewGroup.LayoutParams params) {
        this.view = view;
        this.params = params;
    }

    public ItemView(View view) {
        // Defaults to LinearLayout params that fill the parent's width, wrap the content height
        // and carry weight 1.
        this(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public View getView() {
        return view;
    }

    public ViewGroup.LayoutParams getParams() {
        return params;
    }
}
