/*
 * Gives access to a dialog's root View and its showing state.
 */
package it.obvedor.wycash.interfaces;

import android.view.View;

public interface IDialog {
    View getRootView();
    boolean isShowing();
}
