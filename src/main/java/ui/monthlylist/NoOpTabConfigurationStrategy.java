package ui.monthlylist;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Shared stateless tab configurator that leaves the tabs without text.
 */
public final class NoOpMonthlyListener implements TabLayoutMediator.TabConfigurationStrategy {
    public static final NoOpMonthlyListener INSTANCE = new NoOpMonthlyListener();

    public NoOpMonthlyListener() {
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
    }
}
