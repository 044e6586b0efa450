package cz.teldario.ltaudiobookplayer;

import android.view.View;

import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithDrawerAndNavHostAndDrawerEntryNavigates() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.drawerLayout);
        assertEquals(R.id.nav_books_list,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_my_tags, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_my_tags,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomSheet).getVisibility());
    }
}
