/*
 * Feeds a ViewPager2 from a list of fragments already built. The page count is the list size, and
 * page n returns the list's nth fragment instance as it is, without creating a new one.
 */
package app.audiobook.list;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pages of a ViewPager2: the fragments built by the owner, in their list order.
 */
public final class FragmentTabAdapter extends FragmentStateAdapter {

    public final List<Fragment> pages;

    public FragmentTabAdapter(Fragment fragment, List<Fragment> pages) {
        super(fragment);
        this.pages = pages;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public Fragment createFragment(int position) {
        return pages.get(position);
    }
}
