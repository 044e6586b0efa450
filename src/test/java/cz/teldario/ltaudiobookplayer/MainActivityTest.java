/*
 * Robolectric tests of MainActivity's start: the drawer and navigation host exist, the books list
 * is the first destination, a drawer entry navigates, and the first-start message dialog lays out
 * its title and message without splitting words.
 */
package cz.teldario.ltaudiobookplayer;

import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithDrawerAndNavHostAndDrawerEntryNavigates() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.drawerLayout);
        assertEquals(R.id.nav_books_list,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Runs the menu item as if tapped; idling the main looper lets the navigation complete.
        drawer.getMenu().performIdentifierAction(R.id.nav_my_tags, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_my_tags,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        // On the tags destination the bottom sheet is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomSheet).getVisibility());
    }

    /** The first-start message dialog is wide enough that its title and message break only between words. */
    @Test
    public void messageDialogLaysOutItsTextsWhole() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No first-start flag is preset here, so the startup news dialog is shown; idling commits
        // it before the lookup by tag.
        ShadowLooper.idleMainLooper();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showStartupNewsDialog"))
                .requireView();
        for (int id : new int[]{R.id.title, R.id.subTitle}) {
            TextView text = dialog.findViewById(id);
            Layout layout = text.getLayout();
            String shown = text.getText().toString();
            // Each laid-out line must end at the text's end or just after whitespace, so no word
            // is split, and no line may be wider than the view.
            for (int line = 0; line < layout.getLineCount(); line++) {
                int end = layout.getLineEnd(line);
                assertTrue(shown, end == shown.length() || Character.isWhitespace(shown.charAt(end - 1)));
                assertTrue(shown, layout.getLineWidth(line) <= text.getWidth());
            }
        }
    }
}
