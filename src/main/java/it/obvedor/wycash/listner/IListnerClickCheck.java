/*
 * Callbacks for an item click, with its view, and for a check change, both keyed by item index.
 */
package it.obvedor.wycash.listner;

import android.view.View;

public interface IListnerClickCheck {

    void onClickItem(View view, int selectedItem);

    void onSetChecked(int selectedItem);
}
