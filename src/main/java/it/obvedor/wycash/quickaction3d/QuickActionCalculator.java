/*
 * Builds a calculator keypad as a quick-action popup. The constructor adds twelve action items,
 * each with a numeric id and a drawable. They go in three groups of four: 7 8 9 0, then 4 5 6 C,
 * then 1 2 3 R.
 */
package it.obvedor.wycash.quickaction3d;

import android.content.Context;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.obvedor.wycash.R;

public class QuickActionCalculator extends QuickAction {


    public QuickActionCalculator(Context context) {
        // mContext is used below, so it must already be set when this super call returns.
        super(context, 2, false);
        // The digit keys use their own digit value as the action id, so 7 here has id 7.
        this.addActionItem(new ActionItem(7, mContext.getResources().getDrawable(R.drawable.ic_number_7, mContext.getTheme())));
        this.addActionItem(new ActionItem(8, mContext.getResources().getDrawable(R.drawable.ic_number_8, mContext.getTheme())));
        this.addActionItem(new ActionItem(9, mContext.getResources().getDrawable(R.drawable.ic_number_9, mContext.getTheme())));
        this.addActionItem(new ActionItem(0, mContext.getResources().getDrawable(R.drawable.ic_number_0, mContext.getTheme())));

        this.addActionItem(new ActionItem(4, mContext.getResources().getDrawable(R.drawable.ic_number_4, mContext.getTheme())));
        this.addActionItem(new ActionItem(5, mContext.getResources().getDrawable(R.drawable.ic_number_5, mContext.getTheme())));
        this.addActionItem(new ActionItem(6, mContext.getResources().getDrawable(R.drawable.ic_number_6, mContext.getTheme())));
        // The C icon is given id 13. It sits outside the 0 to 9 range used by the digits, so it
        // cannot be confused with a digit.
        this.addActionItem(new ActionItem(13, mContext.getResources().getDrawable(R.drawable.ic_number_c, mContext.getTheme())));

        this.addActionItem(new ActionItem(1, mContext.getResources().getDrawable(R.drawable.ic_number_1, mContext.getTheme())));
        this.addActionItem(new ActionItem(2, mContext.getResources().getDrawable(R.drawable.ic_number_2, mContext.getTheme())));
        this.addActionItem(new ActionItem(3, mContext.getResources().getDrawable(R.drawable.ic_number_3, mContext.getTheme())));
        // The R icon is given id 12. This also keeps it apart from both the digits and C.
        this.addActionItem(new ActionItem(12, mContext.getResources().getDrawable(R.drawable.ic_number_r, mContext.getTheme())));
    }
}
