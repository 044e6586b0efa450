/*
 * Shows audiobooks grouped by month as a vertical list and opens a detail screen for a tapped
 * month. onCreateView inflates the layout, attaches a MonthAdapter whose clicks come back to this
 * fragment, and observes the view model's audiobooks through a MonthlyBooksObserver that is handed
 * this fragment. The monthlyBooks map is the shared state: onResume gives it to the adapter, and
 * onItemClick finds a month by its position among the map's keys. updateEmptyView shows or hides a
 * placeholder text based on the adapter's item count.
 */
package cz.teldario.ltaudiobookplayer.ui.monthlylist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audiobook.list.MonthAdapter;
import app.audiobook.model.Audiobook;
import app.listener.AdapterItemListener;
import ui.monthlylist.MonthlyBooksObserver;
import app.audiobook.AudiobookViewModel;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;

import kotlin.NotImplementedError;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class MonthlyListFragment extends Fragment implements AdapterItemListener {
    public static final int INITIAL_VALUE = 0;
    public List<Audiobook> audiobooks = new ArrayList<>();
    /**
     * LinkedHashMap keeps keys in insertion order, so position n in onItemClick always means the
     * n-th month put into the map; a plain HashMap would give an arbitrary order.
     */
    public Map<Date, List<Audiobook>> monthlyBooks = new LinkedHashMap<>();
    public final Calendar calendar = Calendar.getInstance(Locale.getDefault());
    /**
     * Emptied in onDestroyView so entries do not outlive the view they were created for.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public RecyclerView recyclerView;
    public MonthAdapter monthlyListAdapter;
    public AudiobookViewModel audiobookViewModel;
    public TextView emptyMonthlyList;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Passing this as owner scopes the view model to this fragment: it survives configuration
        // changes and is not shared with other fragments.
        ViewModel viewModel = new ViewModelProvider(this).get(AudiobookViewModel.class);
        audiobookViewModel = (AudiobookViewModel) viewModel;
        View root = inflater.inflate(R.layout.fragment_monthly_list, container, false);
        View listView = root.findViewById(R.id.monthlyList);
        // Throws at once if the inflated layout has no view with this id, instead of failing later
        // at the cast or first use.
        Intrinsics.checkNotNullExpressionValue(listView, "root.findViewById(R.id.monthlyList)");
        recyclerView = (RecyclerView) listView;
        View emptyView = root.findViewById(R.id.emptyMonthlyList);
        Intrinsics.checkNotNullExpressionValue(emptyView, "root.findViewById(R.id.emptyMonthlyList)");
        emptyMonthlyList = (TextView) emptyView;
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        MonthAdapter monthAdapter = new MonthAdapter(context);
        monthlyListAdapter = monthAdapter;
        // Row taps on the adapter are reported to this fragment's AdapterItemListener methods,
        // which makes onItemClick the entry point for navigation.
        monthAdapter.clickListener = this;
        RecyclerView recyclerView = this.recyclerView;
        MonthAdapter adapter = monthlyListAdapter;
        // The adapter and view model fields were assigned just above. The throw branches run only
        // if a field were unset.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
            AudiobookViewModel audiobookViewModel = this.audiobookViewModel;
            if (audiobookViewModel != null) {
                // Using the view lifecycle owner stops the observer when the view is destroyed, so
                // recreating the view registers one fresh observer rather than piling up old ones.
                audiobookViewModel.audiobooks.observe(getViewLifecycleOwner(), new MonthlyBooksObserver(this));
                return root;
            }
            Intrinsics.throwUninitializedPropertyAccessException("audiobookViewModel");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("monthlyListAdapter");
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCache.clear();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intrinsics.checkNotNullParameter(view, "view");
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            if (fragmentActivity instanceof MainActivity) {
                Map<Date, List<Audiobook>> map = monthlyBooks;
                // elementAt walks the key set up to the given index. For example, with keys
                // inserted as Jan, Feb, Mar, position 2 selects Mar. An index at or past the map
                // size makes elementAt throw.
                List<Audiobook> audiobookList = map.get(kotlin.collections.CollectionsKt.elementAt(map.keySet(), position));
                if (audiobookList != null) {
                    MainActivity mainActivity = (MainActivity) fragmentActivity;
                    // The same key is walked to again so the date sent matches the list fetched
                    // above.
                    Date date = kotlin.collections.CollectionsKt.elementAt(this.monthlyBooks.keySet(), position);
                    Intrinsics.checkNotNullParameter(date, "date");
                    Intrinsics.checkNotNullParameter(audiobookList, "audiobookList");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MONTHLY_LIST_DATE", date);
                    // The cast throws ClassCastException if the list's runtime class does not
                    // implement Serializable.
                    bundle.putSerializable("MONTHLY_LIST_AUDIOBOOKS", (Serializable) audiobookList);
                    NavDestination destination = Navigation.findNavController(mainActivity, R.id.nav_host_fragment).getCurrentDestination();
                    boolean onMonthlyList = false;
                    // Navigation happens only while the current destination is the monthly list.
                    // The action is defined from that destination, so firing it elsewhere, for
                    // example on a second tap after the first already navigated, would make
                    // NavController throw.
                    if (destination != null && destination.getId() == R.id.nav_monthly_list) {
                        onMonthlyList = true;
                    }
                    if (onMonthlyList) {
                        Navigation.findNavController(mainActivity, R.id.nav_host_fragment).navigate(R.id.action_MonthlyListFragment_to_MonthlyListDetailFragment, bundle, null);
                    }

                    // Runs whether or not navigation happened, so the activity's post-navigation
                    // and drawer handling is applied on every resolved tap.
                    mainActivity.afterNavigation();
                    DrawerLayout drawerLayout = mainActivity.drawerLayout;
                    if (drawerLayout != null) {
                        // The drawer is closed before afterDrawerClosed is called, so that
                        // callback runs with the drawer already closing.
                        drawerLayout.closeDrawers();
                        mainActivity.afterDrawerClosed();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("drawerLayout");
                    throw null;
                }
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        Intrinsics.checkNotNullParameter(view, "view");
        String message = Intrinsics.stringPlus("An operation is not implemented: ", "Not yet implemented");
        throw new NotImplementedError(message);
    }

    @Override
    public void onItemValueChanged(View view, Object item, int position) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(item, "item");
        String message = Intrinsics.stringPlus("An operation is not implemented: ", "Not yet implemented");
        throw new NotImplementedError(message);
    }

    @Override
    public void onItemMenuClick(View view, int position) {
        Intrinsics.checkNotNullParameter(view, "view");
        String message = Intrinsics.stringPlus("An operation is not implemented: ", "Not yet implemented");
        throw new NotImplementedError(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        MenuItem menuItem = null;
        // The map is handed over only while the adapter has no rows. Returning to an already
        // filled list therefore does not reset it. The assignment shares the same map object, so
        // later changes to monthlyBooks are seen by the adapter once it is notified.
        if (monthlyListAdapter.getItemCount() <= 0) {
            MonthAdapter monthAdapter = monthlyListAdapter;
            Objects.requireNonNull(monthAdapter);
            Intrinsics.checkNotNullParameter(monthlyBooks, "monthlyBooks");
            monthAdapter.monthlyBooks = monthlyBooks;
            // Redraws every row, because the whole data set was replaced.
            monthAdapter.notifyDataSetChanged();
        }
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) fragmentActivity;
            mainActivity.onFragmentResumed();
            // menu can be null before the activity has created its options menu. In that case
            // nothing is hidden.
            Menu menu = mainActivity.menu;
            if (menu != null) {
                menuItem = menu.findItem(R.id.share);
            }
            if (menuItem != null) {
                // The share action is hidden while this screen is showing.
                menuItem.setVisible(false);
            }
        }
    }

    /**
     * Hides the placeholder first and then shows it only when the adapter has no rows. For
     * example, a count of 0 leaves it VISIBLE and a count of 3 leaves it GONE.
     */
    public final void updateEmptyView() {
        TextView textView = emptyMonthlyList;
        if (textView != null) {
            textView.setVisibility(View.GONE);
            MonthAdapter monthAdapter = monthlyListAdapter;
            if (monthAdapter != null) {
                if (monthAdapter.getItemCount() <= 0) {
                    TextView textView2 = emptyMonthlyList;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("emptyMonthlyList");
                        throw null;
                    }
                    textView2.setVisibility(View.VISIBLE);
                }
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("monthlyListAdapter");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("emptyMonthlyList");
        throw null;
    }
}
