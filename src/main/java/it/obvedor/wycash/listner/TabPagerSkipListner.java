/*
 * Keeps a ViewPager from resting on disabled pages. When a page is selected, onPageSelected looks
 * up its fragment in the adapter and, if the page is disabled, stores the nearest enabled page in
 * mSkipToPosition. onPageScrollStateChanged then moves there once scrolling settles to idle. A
 * page counts as disabled only when its fragment has an arguments bundle whose "ACTIVE" flag is
 * false or missing. Fragments without arguments are treated as enabled.
 */
package it.obvedor.wycash.listner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.obvedor.wycash.adapters.ViewPagerAdapter;
import it.obvedor.wycash.utils.DebugLogger;

public class TabPagerSkipListner implements ViewPager.OnPageChangeListener {

    private static final String TAG = "TAB_SKIPPER_LISTNER";

    private final ViewPagerAdapter mAdapter;
    private final TabLayout tabLayout;
    private final ViewPager mViewPager;
    private int mSelectedPosition;
    private int mSkipToPosition;

    public TabPagerSkipListner(ViewPagerAdapter adapter, TabLayout tab, ViewPager viewPager) {
        tabLayout = tab;
        mViewPager = viewPager;
        this.mAdapter = adapter;
    }

    @Override
    public void onPageSelected(int position) {
        Fragment fragment = this.mAdapter.getItem(position);
        // Reset on each selection so a target left from an earlier page never carries over.
        this.mSkipToPosition = -1;

        if (fragment.getArguments() != null && !fragment.getArguments().getBoolean("ACTIVE")) {
            DebugLogger.getInstance().write(TAG, "Pagina " + position + " è disabilitata, ne seleziono una diversa.");

            // Moving past the tab layout's selected tab searches forward first. For example, with
            // pages 0-3 and page 2 disabled, reaching 2 from 1 targets 3.
            if (position > tabLayout.getSelectedTabPosition()) {
                DebugLogger.getInstance().write(TAG, "Vado avanti");

                for (int j = position + 1; j < this.mAdapter.getCount(); j++) {
                    Fragment newFragment = this.mAdapter.getItem(j);

                    if (newFragment.getArguments() == null || newFragment.getArguments().getBoolean("ACTIVE")) {
                        this.mSkipToPosition = j;
                        break;
                    }
                }
            }
            // Runs when moving backward or when the forward search found nothing. If page 3 were
            // also disabled in the example above, the search would go down from 1 and land on 1.
            if (mSkipToPosition == -1) {
                DebugLogger.getInstance().write(TAG, "Vado indietro");

                for (int j = position - 1; j > -1; j--) {
                    Fragment newFragment = this.mAdapter.getItem(j);

                    if (newFragment.getArguments() == null || newFragment.getArguments().getBoolean("ACTIVE")) {
                        mSkipToPosition = j;
                        break;
                    }
                }
            }
        }
        this.mSelectedPosition = position;
        // If no enabled page exists, the target stays equal to the selected page, so no jump
        // happens.
        if (mSkipToPosition == -1) {
            mSkipToPosition = position;
        }
        DebugLogger.getInstance().write(TAG, "Pagina selezionata " + (mSelectedPosition != mSkipToPosition ? " sarà cambiata da " + mSelectedPosition + " a " + mSkipToPosition : "non è stata cambiata."));
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageScrollStateChanged(int state) {
        DebugLogger.getInstance().write(TAG, "Nuovo scroll stato per la pagina " + mSelectedPosition + ": " + state);
        // The jump waits for the idle state and is skipped when the target equals the selected
        // page.
        if (state == ViewPager.SCROLL_STATE_IDLE && mSkipToPosition > -1 && mSkipToPosition != mSelectedPosition) {
            DebugLogger.getInstance().write(TAG, "Questa è disabilitata, questa pagina  " + mSelectedPosition + " cambierà con questa " + mSkipToPosition + ".");
            this.mViewPager.setCurrentItem(mSkipToPosition, true);
        }
    }
}
