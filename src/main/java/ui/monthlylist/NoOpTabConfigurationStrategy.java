/*
 * A TabLayoutMediator strategy whose callback does nothing, so tabs keep the appearance they are
 * created with. INSTANCE lets every caller share one object.
 */
package ui.monthlylist;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Shared stateless tab configurator that leaves the tabs without text.
 */
public final class NoOpTabConfigurationStrategy implements TabLayoutMediator.TabConfigurationStrategy {
    public static final NoOpTabConfigurationStrategy INSTANCE = new NoOpTabConfigurationStrategy();

    public NoOpTabConfigurationStrategy() {
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
    }
}
