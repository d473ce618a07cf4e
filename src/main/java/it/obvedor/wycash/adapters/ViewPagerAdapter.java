package it.obvedor.wycash.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The tabs of a ViewPager: fragments with their titles, in order. Tabs can be inserted and removed
 * after the pager is shown; each fragment keeps its own id, so the pager drops the removed ones.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<Long> ids = new ArrayList<>();
    private long nextId;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void addFragment(Fragment fragment, String title) {
        addFragment(fragments.size(), fragment, title);
    }

    public void addFragment(int position, Fragment fragment, String title) {
        fragments.add(position, fragment);
        titles.add(position, title);
        ids.add(position, nextId++);
    }

    public void removeItemAt(int position) {
        fragments.remove(position);
        titles.remove(position);
        ids.remove(position);
    }

    public void clear() {
        fragments.clear();
        titles.clear();
        ids.clear();
        notifyDataSetChanged();
    }

    /**
     * Position of the fragment, or -1 when it is not a tab.
     */
    public int getPosItem(Fragment fragment) {
        return fragments.indexOf(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ids.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int pos = fragments.indexOf(object);
        return pos >= 0 ? pos : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
