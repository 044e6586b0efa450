/*
 * Shows one month as a six-week grid, with labels for the month before and after it, and a list of
 * the "started" and "finished" reading events that fall in that month. onCreateView reads the
 * folder-title preference and gets a fragment-scoped AudiobookViewModel. It then sets up a
 * 7-column grid and a vertical event list, attaches the previous and next tap targets, starts
 * observing the audiobooks through CalendarObserver, and draws once. currentDate is the shared
 * state: onClick moves it by one month, and updateCalendar rebuilds both adapters from it and from
 * the events list. updateCalendar shifts currentDate for a short time to format the neighbouring
 * labels, and it must put it back before filtering events.
 */
package cz.teldario.ltaudiobookplayer.ui.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audiobook.list.CalendarAdapter;
import app.audiobook.list.EventAdapter;
import app.audiobook.model.Audiobook;
import app.calendar.callbacks.CalendarObserver;
import app.audiobook.AudiobookViewModel;

import cz.teldario.ltaudiobookplayer.R;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Calendar fragment. Displays calendar for the specified month.
 */
public final class CalendarFragment extends Fragment implements View.OnClickListener {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Read once in onCreateView and passed to getDisplayTitle, which picks the title form used in
     * the event text.
     */
    public boolean showAudiobooksByFolder;

    /**
     * Audiobooks whose startReading and stopReading times become events. When the list is empty,
     * updateCalendar gives both adapters an empty event list.
     */
    public final List<Audiobook> events = new ArrayList<>();
    /**
     * The month on show. Only its month and year decide what is drawn, and its locale sets the
     * first weekday of the grid.
     */
    public final Calendar currentDate = Calendar.getInstance(Locale.getDefault());
    /**
     * "MMM" gives the short month name in the default locale, such as "Jan" in English.
     */
    public final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());

    public AudiobookViewModel audiobookViewModel;

    public CalendarAdapter calendarGridAdapter;
    public EventAdapter eventListAdapter;

    public TextView dateDisplayYear;
    public TextView dateDisplayDate;
    public TextView previousDateDisplayYear;
    public TextView previousDateDisplayDate;
    public TextView nextDateDisplayYear;
    public TextView nextDateDisplayDate;
    public RecyclerView calendarView;
    public RecyclerView eventView;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // A missing preference means titles are not shown by folder.
        showAudiobooksByFolder = preferences.getBoolean("show_audiobooks_by_folder", false);

        // The ViewModel is scoped to this fragment, so it lasts only as long as this fragment
        // does.
        ViewModel viewModel = new ViewModelProvider(this).get(AudiobookViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this).…ookViewModel::class.java)");
        audiobookViewModel = (AudiobookViewModel) viewModel;

        View root = inflater.inflate(R.layout.fragment_calendar, container, false);
        dateDisplayYear = root.findViewById(R.id.dateDisplayYear);
        dateDisplayDate = root.findViewById(R.id.dateDisplayDate);
        previousDateDisplayYear = root.findViewById(R.id.previousDateDisplayYear);
        previousDateDisplayDate = root.findViewById(R.id.previousDateDisplayDate);
        nextDateDisplayYear = root.findViewById(R.id.nextDateDisplayYear);
        nextDateDisplayDate = root.findViewById(R.id.nextDateDisplayDate);
        calendarView = root.findViewById(R.id.calendarView);
        eventView = root.findViewById(R.id.eventList);

        Context gridContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(gridContext, "requireContext()");
        calendarGridAdapter = new CalendarAdapter(gridContext);
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        eventListAdapter = new EventAdapter(context);
        // Each guard in this method throws UninitializedPropertyAccessException naming the field
        // if it is null, for example when the layout lacks that view id.
        RecyclerView recyclerView = calendarView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mCalendarView");
            throw null;
        }
        context = requireContext();
        // Seven columns make each grid row one week, so the 42 cells from updateCalendar fill six
        // rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
        recyclerView = calendarView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mCalendarView");
            throw null;
        }
        CalendarAdapter calendarGridAdapter = this.calendarGridAdapter;
        if (calendarGridAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mCalendarGridAdapter");
            throw null;
        }
        recyclerView.setAdapter(calendarGridAdapter);
        recyclerView = eventView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mEventView");
            throw null;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView = eventView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mEventView");
            throw null;
        }
        EventAdapter eventListAdapter = this.eventListAdapter;
        if (eventListAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mEventListAdapter");
            throw null;
        }
        recyclerView.setAdapter(eventListAdapter);

        ((LinearLayout) root.findViewById(R.id.nextDateDisplay)).setOnClickListener(this);
        ((LinearLayout) root.findViewById(R.id.previousDateDisplay)).setOnClickListener(this);

        if (audiobookViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("audiobookViewModel");
            throw null;
        }
        // Bound to the view lifecycle, so updates stop after onDestroyView. The observer gets this
        // fragment so it can reach its state.
        audiobookViewModel.audiobooks.observe(getViewLifecycleOwner(), new CalendarObserver(this));
        // The first draw happens before the observer has delivered any data, so it can run with an
        // empty events list.
        updateCalendar();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCache.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        Integer id = (v == null) ? null : v.getId();
        // Any other id returns without redrawing.
        if (id == null || id != R.id.nextDateDisplay) {
            if (id == null || id != R.id.previousDateDisplay) {
                return;
            }
            // Adding -1 month also moves the year, e.g. January 2024 becomes December 2023.
            currentDate.add(Calendar.MONTH, -1);
        } else {
            currentDate.add(Calendar.MONTH, 1);
        }
        // Redraws the grid, the labels and the events for the new month.
        updateCalendar();
    }

    /**
     * Adds and displays current month dates, previous and next month dates.
     */
    public final void updateCalendar() {
        List<Date> cells = new ArrayList();
        // Works on a clone so that stepping back to the start of the week leaves currentDate
        // alone.
        Calendar calendar = (Calendar) currentDate.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // Walks back to the first weekday. For example, if a month starts on a Wednesday and weeks
        // start on Sunday, it moves back 3 days, so the grid opens with 3 days of the previous
        // month.
        while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Six rows of seven is always enough: at most 6 leading days plus 31 month days makes 37
        // cells, and the rest are filled with days of the following month.
        while (cells.size() < 42) {
            Date date = calendar.getTime();
            Intrinsics.checkNotNullExpressionValue(date, "calendar.time");
            cells.add(date);
            calendar.add(Calendar.DATE, 1);
        }

        dateDisplayDate.setText(monthFormat.format(currentDate.getTime()));
        dateDisplayYear.setText(String.valueOf((currentDate.get(Calendar.YEAR))));
        // The steps of -1, +2 and -1 add up to zero, so currentDate gets back its month and year.
        // The filter and adapters below depend on that. The day may be clamped on the way: 31
        // March goes to 28 February, then 28 April, then 28 March. That is harmless, because only
        // month and year are compared later.
        currentDate.add(Calendar.MONTH, -1);
        previousDateDisplayDate.setText(monthFormat.format(currentDate.getTime()));
        previousDateDisplayYear.setText(String.valueOf((currentDate.get(Calendar.YEAR))));
        currentDate.add(Calendar.MONTH, 2);
        nextDateDisplayDate.setText(monthFormat.format(currentDate.getTime()));
        nextDateDisplayYear.setText(String.valueOf((currentDate.get(Calendar.YEAR))));
        currentDate.add(Calendar.MONTH, -1);
        if (!events.isEmpty()) {
            List eventList = new ArrayList();
            List<Date> eventDateList = new ArrayList();
            for (Audiobook audiobook : events) {
                // The clones only supply a Calendar with the same time zone and locale. Their time
                // is then replaced with the audiobook's timestamps.
                Calendar startCalendar = (Calendar) currentDate.clone();
                Calendar endCalendar = (Calendar) currentDate.clone();
                // startReading marks a "started" event and stopReading a "finished" event. One
                // audiobook can add both to the same month.
                startCalendar.setTimeInMillis(audiobook.startReading);
                endCalendar.setTimeInMillis(audiobook.stopReading);
                // Month and year must both match, otherwise the same month of another year would
                // count.
                if (startCalendar.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) && startCalendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
                    final Long startTime = audiobook.startReading;
                    String startText = getResources().getString(R.string.event_started_read, audiobook.getDisplayTitle(showAudiobooksByFolder));
                    // Each event is a single-entry map from its millisecond timestamp to its text.
                    // The matching date goes to eventDateList so the grid can mark that day.
                    // Events are added in list order, start before finish for each audiobook, and
                    // are not sorted here.
                    eventList.add(MapsKt.mapOf(new Pair<>(startTime, startText)));
                    Date startDate = startCalendar.getTime();
                    Intrinsics.checkNotNullExpressionValue(startDate, "startCalendar.time");
                    eventDateList.add(startDate);
                }
                if (endCalendar.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) && endCalendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
                    final Long endTime = audiobook.stopReading;
                    String endText = getResources().getString(R.string.event_finished_read, audiobook.getDisplayTitle(showAudiobooksByFolder));
                    eventList.add(MapsKt.mapOf(new Pair<>(endTime, endText)));
                    Date endDate = endCalendar.getTime();
                    Intrinsics.checkNotNullExpressionValue(endDate, "endCalendar.time");
                    eventDateList.add(endDate);
                }
            }
            CalendarAdapter calendarGridAdapter = this.calendarGridAdapter;
            if (calendarGridAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mCalendarGridAdapter");
                throw null;
            }
            Calendar currentDate = this.currentDate;
            Intrinsics.checkNotNullExpressionValue(currentDate, "currentDate");
            // The grid gets all 42 cells, the event dates and the shown month, presumably so it
            // can set apart days outside the month.
            calendarGridAdapter.setDates(cells, eventDateList, currentDate);
            EventAdapter eventListAdapter = this.eventListAdapter;
            if (eventListAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mEventListAdapter");
                throw null;
            }
            Calendar shownMonth = this.currentDate;
            Intrinsics.checkNotNullExpressionValue(shownMonth, "currentDate");
            Intrinsics.checkNotNullParameter(eventList, "eventList");
            Intrinsics.checkNotNullParameter(shownMonth, "currentDate");
            // The adapter holds the same Calendar object as currentDate, not a copy, so a later
            // onClick change is visible to it even before the next redraw.
            eventListAdapter.events = eventList;
            eventListAdapter.calendar = shownMonth;
            // The fields are set directly, so a full rebind is needed to show the new data.
            eventListAdapter.notifyDataSetChanged();
        } else {
            CalendarAdapter calendarGridAdapter = this.calendarGridAdapter;
            if (calendarGridAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mCalendarGridAdapter");
                throw null;
            }
            // The shared empty list cannot be changed, so the adapters must not add to the list
            // they get in this branch.
            List emptyEvents = Collections.emptyList();
            Calendar currentDate = this.currentDate;
            Intrinsics.checkNotNullExpressionValue(currentDate, "currentDate");
            calendarGridAdapter.setDates(cells, emptyEvents, currentDate);
            EventAdapter eventListAdapter = this.eventListAdapter;
            if (eventListAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mEventListAdapter");
                throw null;
            }
            Calendar shownMonth = this.currentDate;
            Intrinsics.checkNotNullExpressionValue(shownMonth, "currentDate");
            Intrinsics.checkNotNullParameter(emptyEvents, "eventList");
            Intrinsics.checkNotNullParameter(shownMonth, "currentDate");
            eventListAdapter.events = emptyEvents;
            eventListAdapter.calendar = shownMonth;
            eventListAdapter.notifyDataSetChanged();
        }
    }
}
