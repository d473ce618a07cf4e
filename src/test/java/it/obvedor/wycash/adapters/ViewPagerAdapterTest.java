/*
 * Checks that ViewPagerAdapter inserts a page in the middle and removes it again without moving
 * the other pages' identity. Three pages are added, and a fourth is inserted at position 2 and
 * then removed. Positions, titles and item ids are checked before and after.
 */
package it.obvedor.wycash.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * application = Application.class runs the test on a plain Application, not the app's own
 * application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewPagerAdapterTest {

    /** The customer dialog inserts its administrative tab at position 2 and removes it again. */
    @Test
    public void aTabInsertedAndRemovedLeavesTheOthersInPlace() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPagerAdapter adapter = new ViewPagerAdapter(activity.getSupportFragmentManager());
        Fragment a = new Fragment(), b = new Fragment(), c = new Fragment(), rif = new Fragment();
        adapter.addFragment(a, "A");
        adapter.addFragment(b, "B");
        adapter.addFragment(c, "C");
        // The id of C is taken before the insert, to show the insert keeps it with C rather than
        // with position 2.
        long idC = adapter.getItemId(2);

        adapter.addFragment(2, rif, "Riferimenti");
        assertEquals(2, adapter.getPosItem(rif));
        assertEquals(3, adapter.getPosItem(c));
        assertEquals("C", adapter.getPageTitle(3));
        // C moves from position 2 to 3 with its item id, and the inserted page at 2 gets an id of
        // its own.
        assertEquals(idC, adapter.getItemId(3));
        assertNotEquals(idC, adapter.getItemId(2));

        adapter.removeItemAt(adapter.getPosItem(rif));
        assertEquals(-1, adapter.getPosItem(rif));
        // POSITION_NONE for the removed fragment tells the ViewPager to drop its page instead of
        // keeping it at an old position.
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(rif));
        assertEquals(3, adapter.getCount());
        assertSame(c, adapter.getItem(2));
    }
}
