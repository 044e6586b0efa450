/*
 * Hosts every screen in one navigation graph and keeps the shared chrome in step with it. onCreate
 * applies the saved night mode before the layout exists. It wires the toolbar, drawer and bottom
 * sheet to the NavController, observes the current audiobook and loads the user's premium record.
 * Fragments then call the public hooks (afterNavigation, onFragmentResumed, the account detail
 * pair) to hide or restore the bottom sheet and search view. Dialogs requested while paused wait
 * in pendingDialogs until onResume. The share item appears only on the monthly summary detail
 * screen, where it exports the shown page as an image.
 */
package cz.teldario.ltaudiobookplayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.audiobook.AudiobookViewModel;
import app.audiobook.model.Audiobook;
import app.audiobook.model.PremiumStatus;
import app.audiobook.util.FirestoreUserRepository;
import app.bookmarks.SingleButtonDialog;
import app.listeners.AlwaysFalseCondition;
import app.listeners.CurrentBookObserver;
import app.listeners.DismissStartupNewsAction;
import app.listeners.SearchListener;
import app.listeners.TrialEndedDialogAction;
import app.listeners.UpdateStateAction;
import cz.teldario.ltaudiobookplayer.ui.monthlylist.MonthlyListDetailFragment;

/**
 * The launcher activity: toolbar with search, navigation drawer, the navigation host of every screen and the
 * "playing now" bottom sheet. It also holds the signed-in user's premium record.
 */
public class MainActivity extends AppCompatActivity {
    public static final int $stable = 0;

    public DrawerLayout drawerLayout;
    public Menu menu;
    /**
     * Set true in onResume after the superclass call and false in onPause before it.
     */
    public boolean isResumed;
    /** The book shown in the "playing now" bottom sheet. */
    public Audiobook currentAudiobook;
    /** The signed-in user's premium record; null when signed out or not loaded yet. */
    public PremiumStatus userData;
    /** Dialogs asked for while the activity was not resumed, keyed by their tag; shown by onResume. */
    public final Map<String, DialogFragment> pendingDialogs = new LinkedHashMap<>();

    private FirebaseAuth firebaseAuth;
    private FirestoreUserRepository firestoreUtils;
    private NavController navController;
    private NavigationView navigationView;
    private View bottomSheet;
    /**
     * Set by hideBottomSheet and cleared by showBottomSheet. While it is set,
     * updatePlayingNowBottomSheet keeps the sheet gone even if a book is current.
     */
    private boolean bottomSheetHidden;
    /**
     * Null until onCreateOptionsMenu runs, which is why collapseSearchView checks it.
     */
    private MenuItem searchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Night mode is set before super.onCreate, so the activity is created with the right theme
        // instead of being recreated afterwards.
        AppCompatDelegate.setDefaultNightMode(preferences.getBoolean(getString(R.string.dark_mode_key), false)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        bottomSheet = findViewById(R.id.bottomSheet);
        // Tapping the sheet opens the player. navigateToPlayer does nothing when the player is
        // already the current screen.
        bottomSheet.setOnClickListener(v -> navigateToPlayer());
        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHostFragment.getNavController();
        // These destinations count as top level, so the toolbar shows the drawer toggle on them
        // instead of an Up arrow.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_books_list,
                R.id.nav_favourites, R.id.nav_my_tags, R.id.nav_calendar, R.id.nav_monthly_list, R.id.nav_account,
                R.id.nav_account_detail)
                .setOpenableLayout(drawerLayout)
                .setFallbackOnNavigateUpListener(new AlwaysFalseCondition(null))
                .build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        navigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);
        // Called on every navigation and possibly before the options menu exists, hence the null
        // check on menu.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            updateDrawerIcons();
            // The share item and the month subtitle belong to the monthly summary alone.
            if (destination.getId() != R.id.nav_monthly_list_detail) {
                getSupportActionBar().setSubtitle(null);
                if (menu != null) {
                    menu.findItem(R.id.share).setVisible(false);
                }
            }
        });

        firebaseAuth = FirebaseAuth.getInstance();
        firestoreUtils = new FirestoreUserRepository(FirebaseFirestore.getInstance());
        // The view model is scoped to this activity, so any fragment that asks the activity for
        // the same class gets this same instance and its current book.
        new ViewModelProvider(this).get(AudiobookViewModel.class).currentAudiobook
                .observe(this, new CurrentBookObserver(this));
        // The first call runs with whatever currentAudiobook holds; while it is null the sheet
        // stays hidden.
        updatePlayingNowBottomSheet();
        refreshUserInfo();

        // Only on a fresh start. The flag is saved before the dialog is ever shown, so the news
        // appears at most once even if it is never confirmed. The dialog is queued, not shown,
        // because the activity is not resumed yet; onResume shows it.
        if (savedInstanceState == null && !preferences.getBoolean(getString(R.string.startup_news_key), false)) {
            preferences.edit().putBoolean(getString(R.string.startup_news_key), true).apply();
            SingleButtonDialog news = SingleButtonDialog.newInstance(getString(R.string.startup_news_title),
                    getString(R.string.startup_news_message), getString(R.string.ok_button));
            news.setPositiveCallback(new DismissStartupNewsAction(this));
            pendingDialogs.put("showStartupNewsDialog", news);
        }
        // A news dialog restored after a re-creation gets its OK action again.
        Fragment restoredNews = getSupportFragmentManager().findFragmentByTag("showStartupNewsDialog");
        if (restoredNews instanceof SingleButtonDialog) {
            ((SingleButtonDialog) restoredNews).setPositiveCallback(new DismissStartupNewsAction(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Each pending dialog is shown once, under its key as the tag.
        for (Map.Entry<String, DialogFragment> entry : new ArrayList<>(pendingDialogs.entrySet())) {
            entry.getValue().show(getSupportFragmentManager(), entry.getKey());
            pendingDialogs.remove(entry.getKey());
        }
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchListener(this));
        // Visibility is set here as well as in the destination listener, because the menu can be
        // created after the monthly detail screen is already showing.
        NavDestination destination = navController.getCurrentDestination();
        menu.findItem(R.id.share).setVisible(destination != null && destination.getId() == R.id.nav_monthly_list_detail);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            shareMonthlySummary();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The NavController handles Up first; the default behaviour runs only when it has nothing
        // to pop.
        return navController.navigateUp() || super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The books list scans the device's audio when its view is created: with the storage permission
        // granted, a new activity scans again.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    private boolean onDrawerItemSelected(MenuItem item) {
        int id = item.getItemId();
        drawerLayout.closeDrawers();
        // Settings opens as a separate activity. Returning false leaves the settings item
        // unchecked in the drawer.
        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return false;
        }
        // When someone is signed in, the account entry leads to the account detail screen instead.
        if (id == R.id.nav_account && firebaseAuth.getCurrentUser() != null) {
            id = R.id.nav_account_detail;
        }
        NavDestination destination = navController.getCurrentDestination();
        // Choosing the current screen again does nothing. Otherwise the stack is popped back to
        // the books list before navigating, and the books list itself is popped inclusively so it
        // is never stacked twice. Example: from favourites, choosing tags leaves books list then
        // tags, so Back returns to the books list.
        if (destination == null || destination.getId() != id) {
            navController.navigate(id, null,
                    new NavOptions.Builder().setPopUpTo(R.id.nav_books_list, id == R.id.nav_books_list).build());
        }
        collapseSearchView();
        return true;
    }

    public FirebaseAuth getFirebaseAuth() {
        return firebaseAuth;
    }

    public FirestoreUserRepository getFirestoreUtils() {
        return firestoreUtils;
    }

    /**
     * Shows the signed-in user in the drawer and loads (or creates) the user's premium record. A trial that
     * has run out is ended here and written back.
     */
    public void refreshUserInfo() {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        View header = navigationView.getHeaderView(0);
        TextView name = header.findViewById(R.id.navHeaderName);
        TextView email = header.findViewById(R.id.navHeaderEmail);
        // Signed out: userData is cleared, so nothing reads a record from the previous user, and
        // the premium entries are hidden.
        if (user == null) {
            userData = null;
            name.setText(R.string.app_name);
            email.setText("");
            updateDrawerMenuItems(false);
            return;
        }
        name.setText(user.getDisplayName());
        email.setText(user.getEmail());
        firestoreUtils.fetchUser(user.getUid(), status -> {
            if (status == null) {
                // A signed-in user with no stored record gets a new one built from the uid, with
                // every flag false and every number zero, which is then written to the store.
                userData = new PremiumStatus(user.getUid(), false, 0, false, false, 0L, 0L);
                firestoreUtils.createUser(userData, new UpdateStateAction(this));
            } else {
                userData = status;
                // An expired trial is ended now. The flag and end time are set on the fetched
                // object itself, which userData also points to, and that object is then written
                // back.
                if (status.isTrialExpired()) {
                    status.isTrialEnded = true;
                    status.trialEnd = System.currentTimeMillis();
                    firestoreUtils.updateExistingUser(status, new TrialEndedDialogAction(this));
                }
                updateDrawerMenuItems(status.isPremium());
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    /** The reading statistics are premium-only drawer entries. */
    public void updateDrawerMenuItems(boolean isPremium) {
        Menu drawerMenu = navigationView.getMenu();
        drawerMenu.findItem(R.id.nav_calendar).setVisible(isPremium);
        drawerMenu.findItem(R.id.nav_monthly_list).setVisible(isPremium);
    }

    /** Checks the drawer entry of the screen on display. */
    public void updateDrawerIcons() {
        NavDestination destination = navController.getCurrentDestination();
        if (destination == null) {
            return;
        }
        // The account detail screen has no drawer item of its own, so the account item is checked
        // for it.
        int id = destination.getId() == R.id.nav_account_detail ? R.id.nav_account : destination.getId();
        MenuItem item = navigationView.getMenu().findItem(id);
        // A destination without a drawer item leaves the previous check in place.
        if (item != null) {
            item.setChecked(true);
        }
    }

    public void collapseSearchView() {
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
    }

    /**
     * Called after navigating. The search view closes and the sheet stays hidden until a screen
     * calls onFragmentResumed or showBottomSheet.
     */
    public void afterNavigation() {
        collapseSearchView();
        hideBottomSheet();
    }

    public void afterDrawerClosed() {
        updateDrawerIcons();
    }

    /** A top-level screen resumed: no subtitle, the bottom sheet back. */
    public void onFragmentResumed() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(null);
        }
        showBottomSheet();
    }

    public void onAccountDetailResumed() {
        hideBottomSheet();
    }

    /**
     * refreshUserInfo runs again on leaving the account detail screen, so a sign-in or sign-out
     * there shows up in the drawer header and premium items.
     */
    public void onAccountDetailPaused() {
        showBottomSheet();
        refreshUserInfo();
    }

    public void hideBottomSheet() {
        bottomSheetHidden = true;
        bottomSheet.setVisibility(View.GONE);
    }

    public void showBottomSheet() {
        bottomSheetHidden = false;
        // Clearing the flag alone does not show the sheet; updatePlayingNowBottomSheet still hides
        // it while no book is current.
        updatePlayingNowBottomSheet();
    }

    /** Shows the current book in the bottom sheet; with no book the sheet stays hidden. */
    public void updatePlayingNowBottomSheet() {
        Audiobook book = currentAudiobook;
        if (book == null || bottomSheetHidden) {
            bottomSheet.setVisibility(View.GONE);
            return;
        }
        bottomSheet.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.bottomSheetBookName)).setText(book.bookName);
        ((TextView) findViewById(R.id.bottomSheetBookAuthor)).setText(book.bookAuthor);
        // The cover loads from the book's path. Glide shows the placeholder while loading and also
        // when loading fails.
        Glide.with(this).load(Uri.parse(book.path)).placeholder(R.drawable.book_placeholder)
                .error(R.drawable.book_placeholder).into((ImageView) findViewById(R.id.bottomSheetImage));
    }

    /** A book was just made the playing one: show it and continue to the player. */
    public void updateNowPlaying() {
        updatePlayingNowBottomSheet();
        navigateToPlayer();
    }

    public void navigateToPlayer() {
        NavDestination destination = navController.getCurrentDestination();
        // Skipping the navigation when the player is already current keeps a second player off the
        // back stack.
        if (destination == null || destination.getId() != R.id.nav_player) {
            navController.navigate(R.id.nav_player);
        }
    }

    public void navigateToBooksList() {
        // If a books list is on the back stack, the screens above it are dropped and it is shown
        // again. Only when none is on the stack is a new one pushed.
        if (!navController.popBackStack(R.id.nav_books_list, false)) {
            navController.navigate(R.id.nav_books_list);
        }
    }

    public void openAudiobookDetail(Audiobook audiobook, boolean reviewMode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("AUDIOBOOK_DETAIL_KEY", audiobook);
        bundle.putBoolean("AUDIOBOOK_REVIEW_KEY", reviewMode);
        navController.navigate(R.id.nav_detail, bundle);
    }

    /** Shares the monthly summary page on screen, drawn to a PNG, through the app's FileProvider. */
    private void shareMonthlySummary() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        View page = fragment instanceof MonthlyListDetailFragment
                ? ((MonthlyListDetailFragment) fragment).getCurrentPageView() : null;
        // Nothing is shared when the current screen is not the monthly detail or its page has not
        // been laid out, since a zero width cannot make a bitmap.
        if (page == null || page.getWidth() == 0) {
            return;
        }
        // ARGB_8888 keeps transparency. PNG is lossless, so the quality value 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        // The same file name is reused, so each share overwrites the previous image in app-private
        // storage.
        File file = new File(getFilesDir(), "monthly_summary.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write ends the share with no message.
            return;
        }
        Uri uri = FileProvider.getUriForFile(this, "com.example.ltaudiobookplayer.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_it_button)));
    }
}
