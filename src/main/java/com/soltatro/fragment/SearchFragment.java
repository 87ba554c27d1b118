/*
 * Shows the searchable services (roles) as rows of name chips, each row packed to fit the screen
 * width, and lets the user filter, open, favorite or request them. getdata and getFilterData query
 * the local table into info, getList packs info into rows in searchInfo, and the ThreadOfData
 * runnable feeds those rows to the adapter one by one on a handler. Typing is debounced for 800
 * ms; a remote live search then runs next to the local query, and its results are deduplicated
 * against info and appended by getLists. Double taps toggle favorites through FavAsyncTask, whose
 * callback updates the database, the adapter and the hint header.
 */
package com.soltatro.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soltatro.MySingleton;
import com.soltatro.R;
import com.soltatro.TabMainActivity;
import com.soltatro.adapter.RecycleViewAdapter;
import com.soltatro.adapter.SearchRecycleViewAdapter;
import com.soltatro.asynctask.FavAsyncTask;
import com.soltatro.asynctask.LiveSearchAsyncTask;
import com.soltatro.asynctask.RequestServiceAsyncTask;
import com.soltatro.asynctask.SyncContactAsyncTask;
import com.soltatro.asynctask.getFavAsyncTask;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.CustomSearchView;
import com.soltatro.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Instance fields outlive the view when the fragment sits on the back stack, so the adapter, its
 * rows and the search state are reused when the view is rebuilt.
 */
public class SearchFragment extends Fragment {
    /**
     * Set in onAttach; onCreate depends on it already being set to read the display size.
     */
    private Context ctx;
    private CustomHeaderView headerView;
    private LinearLayout linNoMatch, linRecent;
    /**
     * Results of the latest local query, either all services or the filtered ones; remote results
     * are checked against it for duplicate IDs.
     */
    private ArrayList<ServiceInfo> info = new ArrayList<>();
    /**
     * Passed to the adapter constructor when the adapter is first built.
     */
    private ArrayList<ArrayList<ServiceInfo>> dataList = new ArrayList<>();
    /**
     * Rows of services, each a list whose measured chip widths fit within width; ThreadOfData and
     * getLists copy rows from here into the adapter by index.
     */
    private ArrayList<ArrayList<ServiceInfo>> searchInfo = new ArrayList<>();
    private SearchRecycleViewAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout relTag, relRecent;
    private TextView txtTag, txtNoMatch, txtDesc;
    private Button btnSubmit;
    /**
     * Guards the full load so it happens only on the first onActivityCreated, not each time the
     * view is recreated.
     */
    private Boolean mAlreadyLoaded = false;
    private CustomSearchView searchView;
    /**
     * The running remote search; it is cancelled when a new query starts, when search collapses or
     * clears, and when the view is destroyed.
     */
    private LiveSearchAsyncTask liveSearch;
    /**
     * Text of the last debounced query, used for the no-match labels and as the role name sent by
     * the submit button.
     */
    private String searchText;
    /**
     * handler paces ThreadOfData; searchHandler holds the single pending debounced search.
     */
    private Handler handler, searchHandler;
    private Runnable searchRunnable;
    private LinearLayoutManager mLayoutManager;
    private ThreadOfData threadOfData;
    /**
     * Last text seen by the query listener, so repeated callbacks with unchanged text are ignored.
     */
    private String lastSearch = "";
    /**
     * Screen width in pixels, the space budget for one row in getList and getLists.
     */
    private int width;
    /**
     * Copied from the search view in onDestroyView so onActivityCreated can reopen search mode on
     * the rebuilt view.
     */
    private Boolean isSearch = false;
    private Tracker mTracker;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.ctx = activity;
        if (adapter != null) {
            adapter.addListener(listener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DbManager.getInstance().openDatabase();
        // Reads the display width through ctx, which onAttach has set before onCreate runs.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        handler = new Handler();
        searchHandler = new Handler();
        // Started only when online, with null as its listener argument, so nothing in this
        // fragment waits for its result.
        if (AppUtils.checkInternetConnection(ctx)) {
            new getFavAsyncTask(ctx, null).execute();
        }

        // Obtain the shared Tracker instance.
        MySingleton application = (MySingleton) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroyView, so it only listens
        // while a view exists.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.recent_search, container, false);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(rec,
                new IntentFilter("com.soltatro.favremoved"));
        DbManager.getInstance().openDatabase();
        // When the activity flags a notification, opens the details of the service whose ID the
        // activity holds; the flag is cleared first so this happens once per flag.
        if (TabMainActivity.isNoti) {
            TabMainActivity.isNoti = false;
            ServiceInfo inf = getName();
            if (inf != null) {
                Bundle b = new Bundle();
                b.putSerializable("DAO", inf);
                ContactSearchFragment search = new ContactSearchFragment();
                search.setArguments(b);
                getFragmentManager().beginTransaction()
                        .replace(R.id.tab_1, search, "Search_Details")
                        .addToBackStack(getTag()).commit();
            }
        }
        setupView(view);
        return view;
    }

    /**
     * Returns the active, searchable service whose ID equals the activity's ID, or null when no
     * row matches or the query throws.
     */
    private ServiceInfo getName() {
        Cursor curs = null;
        ServiceInfo in = null;
        try {
            String query = "SELECT " + DBHelper.SERVICE_ID + ","
                    + DBHelper.SERVICE_NAME + "," + DBHelper.SERVICE_FAV
                    + " FROM " + DBHelper.TBL_SERVICE + " where "
                    + DBHelper.SERVICE_STATUS + "='1' AND "
                    + DBHelper.SERVICE_SEARCH + "='1' AND " + DBHelper.SERVICE_ID
                    + "='" + TabMainActivity.id + "'";
            curs = DbManager.getInstance().getDetails(query);
            if (curs != null && curs.moveToFirst()) {
                in = new ServiceInfo();
                in.setID(curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_ID)));
                in.setName(curs.getString(curs
                        .getColumnIndex(DBHelper.SERVICE_NAME)));
                in.setIsSearch(true);
                if (curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_FAV)) == 0) {
                    in.setIsFav(false);
                } else {
                    in.setIsFav(true);
                }
            }

        } catch (Exception e) {
            in = null;
            e.printStackTrace();
        } finally {
            if (curs != null) {
                curs.close();
            }
        }
        return in;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the header views that setupView, called from onCreateView, has already looked up.
        showSubheader();
        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;
            searchInfo.clear();
            getdata();
        } else {
            if (isSearch) {
                searchView.showSearch();
                searchView.setOnQueryTextListener(textChangeListener);
                hideSubheader();
            }
        }
    }

    private void hideSubheader() {
        relRecent.setVisibility(View.GONE);
        relTag.setVisibility(View.GONE);
    }

    /**
     * Shows the double-tap hint only when no service is marked favorite; the recent-searches
     * header stays hidden in both cases.
     */
    private void showSubheader() {
        String quer = "SELECT  id from services where isFavorite='1'";
        Cursor cur = DbManager.getInstance().getDetails(quer);
        if (cur != null && cur.getCount() > 0) {
            relTag.setVisibility(View.GONE);
            relRecent.setVisibility(View.GONE);
        } else {
            relTag.setVisibility(View.VISIBLE);
            relRecent.setVisibility(View.GONE);
            txtTag.setText("Double tap to mark role as Favorite.");
        }
        if (cur != null) {
            cur.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (liveSearch != null
                && liveSearch.getStatus().equals(AsyncTask.Status.RUNNING)) {
            liveSearch.cancel(true);
        }
        DbManager.getInstance().closeDatabase();
        if (searchView != null) {
            // Saves whether search mode was open, for onActivityCreated to restore.
            isSearch = searchView.isSearch();
        }
        if (rec != null) {
            LocalBroadcastManager
                    .getInstance(getActivity()).unregisterReceiver(rec);
        }
    }

    /**
     * Looks up the views, wires the listeners and logs a screen view to Analytics; the adapter is
     * built once, and later views reattach the existing adapter with the rows it already holds.
     */
    private void setupView(View view) {
        mTracker.setScreenName("Screen- Search");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        searchView = (CustomSearchView) view.findViewById(R.id.searchView);
        headerView = (CustomHeaderView) view.findViewById(R.id.headerView);
        mLayoutManager = new LinearLayoutManager(ctx);
        mLayoutManager
                .setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        if (adapter == null) {
            // Created together with the adapter because its run method reads and fills that
            // adapter.
            threadOfData = new ThreadOfData();
            adapter = new SearchRecycleViewAdapter(getActivity(), dataList,
                    listener);
            recyclerView.setAdapter(adapter);
            dataList.clear();
        } else {

            recyclerView.setAdapter(adapter);
        }

        relTag = (RelativeLayout) view.findViewById(R.id.relSubHeader);
        linRecent = (LinearLayout) view.findViewById(R.id.linRecent);
        linNoMatch = (LinearLayout) view.findViewById(R.id.linNoMatch);
        relRecent = (RelativeLayout) view.findViewById(R.id.relRecent);
        txtTag = (TextView) view.findViewById(R.id.txtTag);
        txtNoMatch = (TextView) view.findViewById(R.id.txtNoMatch);
        txtDesc = (TextView) view.findViewById(R.id.txtDesc);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        // Requests the last searched text as a new role when online, otherwise shows the
        // no-internet dialog.
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.checkInternetConnection(getActivity())) {
                    new RequestServiceAsyncTask(getActivity(), searchText,
                            listenerReq).execute();
                } else {
                    AppUtils.noInternetDialog(getActivity());
                }
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(SearchFragment.this.recyclerView, dx, dy);

                // Fade the rows at the top and bottom edges of the visible range
                int start = mLayoutManager.findFirstVisibleItemPosition();
                int end = mLayoutManager.findLastVisibleItemPosition();
                // Walks the visible positions in order. Example with positions 3 to 9 visible, 4
                // first fully visible and 9 not the last item: row 3 gets alpha 0.05, row 4 gets
                // 0.3, row 9 gets 0.05, row 8 gets 0.3 and rows 5 to 7 get 1.
                for (int i = start; i <= end; i++) {
                    if (i > 0
                            && i == mLayoutManager
                            .findFirstVisibleItemPosition()

                            ) {
                        SearchFragment.this.recyclerView
                                .findViewHolderForAdapterPosition(i).itemView
                                .setAlpha(0.05f);


                    } else if (i > 0
                            && i == mLayoutManager.findFirstCompletelyVisibleItemPosition()
                            ) {
                        // Row 0 has already been set to 1 earlier in this ascending loop, so when
                        // row 1 is the first fully visible, this dims the partly hidden row 0 to
                        // 0.03 afterwards.
                        if (i == 1) {
                            SearchFragment.this.recyclerView
                                    .findViewHolderForAdapterPosition(0).itemView
                                    .setAlpha(0.03f);
                        }

                        SearchFragment.this.recyclerView
                                .findViewHolderForAdapterPosition(i).itemView
                                .setAlpha(0.3f);

                    } else if (end != adapter.getItemCount() - 1
                            && i == mLayoutManager.findLastVisibleItemPosition()
                            ) {
                        SearchFragment.this.recyclerView
                                .findViewHolderForAdapterPosition(i).itemView
                                .setAlpha(0.05f);
                    } else if (end != adapter.getItemCount() - 1
                            && i == mLayoutManager.findLastVisibleItemPosition() - 1
                            ) {
                        SearchFragment.this.recyclerView
                                .findViewHolderForAdapterPosition(i).itemView
                                .setAlpha(0.3f);

                    } else if (adapter.getItemCount() > 0) {
                        SearchFragment.this.recyclerView
                                .findViewHolderForAdapterPosition(i).itemView
                                .setAlpha(1f);
                    }
                }

            }
        });
        searchView.setHint("Type here to search...");
        searchView.setProgress(true);
        searchView.setOnExpandListener(expandListenr);
        // The header's right button opens the request-a-role dialog through headerListener.
        headerView.setListener(headerListener);
        headerView.setTitle("Search");
        headerView.setAdd();
    }

    /**
     * Loads all searchable services from the database and lays them out in
     * rows.
     */
    private void getdata() {
        // Clearing info means it ends up holding the unfiltered list, which is then used to drop
        // duplicate remote results.
        info.clear();
        Cursor curs = null;
        try {
            // Selects active, searchable services except the one named Other, sorted by name
            // ignoring case.
            String query = "SELECT " + DBHelper.SERVICE_ID + ","
                    + DBHelper.SERVICE_NAME + "," + DBHelper.SERVICE_FAV
                    + " FROM " + DBHelper.TBL_SERVICE + " where "
                    + DBHelper.SERVICE_STATUS + "='1' AND "
                    + DBHelper.SERVICE_NAME + "!='Other' AND "
                    + DBHelper.SERVICE_SEARCH + "='1' order by "
                    + DBHelper.SERVICE_NAME + " COLLATE NOCASE";
            curs = DbManager.getInstance().getDetails(query);
            // A null cursor skips the loop and leaves info empty.
            while (curs != null && curs.moveToNext()) {
                ServiceInfo in = new ServiceInfo();
                in.setID(curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_ID)));
                in.setName(curs.getString(curs
                        .getColumnIndex(DBHelper.SERVICE_NAME)));
                in.setIsSearch(true);
                if (curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_FAV)) == 0) {
                    in.setIsFav(false);
                } else {
                    in.setIsFav(true);
                }
                info.add(in);
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (curs != null) {
                curs.close();
            }
            // Runs in finally, so rows are rebuilt from whatever was read even when the query
            // throws.
            getList(info);
        }
    }

    /**
     * Packs names greedily into rows, charging each the measured text width of its upper-cased
     * name plus 65 pixels. Example with width 1080 and text widths 300, 400, 350: totals 365 and
     * 830 fit, 1245 does not, so the first row holds two names and the next row starts at 415. The
     * last name always closes the current row. Rows go to the adapter only when ThreadOfData runs
     * after 200 ms.
     */
    private void getList(ArrayList<ServiceInfo> info) {
        int occupied = 0;
        searchInfo.clear();
        // The no-match panel is only hidden here; only the live-search callback shows it.
        if (info.size() > 0) {
            linNoMatch.setVisibility(View.GONE);
        }
        ArrayList<ServiceInfo> data = new ArrayList<>();
        for (int j = 0; j < info.size(); j++) {
            // The TextView is never added to a layout; it only provides a Paint set to size 16 for
            // measuring.
            TextView txt = new TextView(ctx);
            txt.setText(info.get(j).getName());
            txt.setTextSize(16);
            txt.setPadding(20, 10, 20, 10);
            txt.setGravity(Gravity.CENTER);

            Rect bounds = new Rect();
            Paint textPaint = txt.getPaint();
            textPaint.getTextBounds(info.get(j).getName().toUpperCase(Locale.getDefault()), 0, info
                    .get(j).getName().length(), bounds);
            occupied = occupied + 65 + bounds.width();
            if (occupied < width) {
                data.add(info.get(j));
            } else {
                searchInfo.add(data);
                occupied = bounds.width() + 65;
                data = new ArrayList<>();
                data.add(info.get(j));
            }
            if (j == info.size() - 1) {
                searchInfo.add(data);
            }
        }

        handler.postDelayed(threadOfData, 200);
    }

    /**
     * Packs remote results with the same rules as getList but appends rows to searchInfo without
     * clearing it. It then pushes every row from the adapter's current count onward straight into
     * the adapter, including any local rows ThreadOfData had not yet added.
     */
    private void getLists(ArrayList<ServiceInfo> info) {
        int count = adapter.getItemCount();

        ArrayList<ServiceInfo> data = new ArrayList<>();
        int occupied = 0;
        for (int j = 0; j < info.size(); j++) {
            TextView txt = new TextView(ctx);
            txt.setText(info.get(j).getName());
            txt.setTextSize(16);
            txt.setPadding(20, 10, 20, 10);
            txt.setGravity(Gravity.CENTER);

            Rect bounds = new Rect();
            Paint textPaint = txt.getPaint();
            textPaint.getTextBounds(info.get(j).getName().toUpperCase(Locale.getDefault()), 0, info
                    .get(j).getName().length(), bounds);
            occupied = occupied + 65 + bounds.width();
            if (occupied < width) {
                data.add(info.get(j));
            } else {
                searchInfo.add(data);
                occupied = bounds.width() + 65;
                data = new ArrayList<>();
                data.add(info.get(j));
            }
            if (j == info.size() - 1) {
                searchInfo.add(data);
            }
        }

        for (int i = count; i < searchInfo.size(); i++) {
            adapter.addItem(count, searchInfo.get(count));
            count++;
        }
    }

    /**
     * Debounces typing: each call drops the pending search and schedules a new one 800 ms later,
     * so typing a then b inside that window runs only the search for ab.
     */
    private void searchStart(final String text) {
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
        searchRunnable = new Runnable() {

            @Override
            public void run() {
                clearData();
                getFilterData(text);
            }
        };

        searchHandler.postDelayed(searchRunnable, 800);
    }

    /**
     * Empties the rows and the adapter and resets the feeder's count, so the next getList starts
     * from row 0.
     */
    private void clearData() {
        searchInfo.clear();
        threadOfData.count = 0;
        adapter.clearData();
    }

    /**
     * Adds the prepared rows to the adapter one at a time with a shrinking
     * delay, adding the rest at once after 50 rows.
     */
    class ThreadOfData implements Runnable {
        /**
         * Recomputed from the adapter's item count on every run, so rows already added by getLists
         * are skipped.
         */
        int count = 0;
        /**
         * Delay before the next row; it drops by 5 per row from 100 down to a floor of 10 and is
         * not reset between loads.
         */
        int time_lap = 100;

        @Override
        public void run() {
            // Adds one row per run and reposts itself until all rows are in the adapter.
            count = adapter.getItemCount();
            if (searchInfo.size() > 0 && count < searchInfo.size()) {
                adapter.addItem(count, searchInfo.get(count));
                count++;
                if (count < searchInfo.size()) {
                    // Once 51 rows have been added one at a time, the remaining rows are added in
                    // one pass; with 80 rows, 51 arrive one by one and the other 29 at once.
                    if (count > 50) {
                        for (int i = 51; i < searchInfo.size(); i++) {
                            adapter.addItem(count, searchInfo.get(count));
                            count++;
                        }
                    } else {
                        if (time_lap > 10) {
                            time_lap = time_lap - 5;
                        }
                        handler.postDelayed(this, time_lap);
                    }
                }
            } else {
                // Nothing left to add, so the runnable stops reposting itself.
                count = 0;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null) {
            adapter.removeListener();
        }
    }

    /**
     * Reloads the full list when a favorite is removed elsewhere, but not while search mode is
     * open, so typed results are not replaced.
     */
    BroadcastReceiver rec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.soltatro.favremoved")) {
                if (!searchView.isSearch()) {
                    clearData();
                    getdata();
                }
            }
        }
    };
    /**
     * The right header button opens RequestNewFragment; the left button does nothing.
     */
    CustomHeaderView.OnHeaderClick headerListener = new CustomHeaderView.OnHeaderClick() {

        @Override
        public void onRightClick(View v) {
            RequestNewFragment frag = new RequestNewFragment();
            frag.show(getFragmentManager(), "AddNew");
        }

        @Override
        public void onLeftClick(View v) {

        }
    };
    /**
     * The query listener is attached only while the search view is expanded. Collapsing cancels
     * the remote search and any pending debounced search, detaches the listener and reloads the
     * full list.
     */
    CustomSearchView.onExpandListener expandListenr = new CustomSearchView.onExpandListener() {

        @Override
        public void onExpand() {
            hideSubheader();
            searchView.setOnQueryTextListener(textChangeListener);
        }

        @Override
        public void onCollapse() {
            showSubheader();
            if (liveSearch != null
                    && liveSearch.getStatus().equals(AsyncTask.Status.RUNNING)) {
                liveSearch.cancel(true);
                liveSearch = null;
            }
            if (searchRunnable != null) {
                searchHandler.removeCallbacks(searchRunnable);
            }
            searchView.hideProgress();
            searchView.setOnQueryTextListener(null);
            clearData();
            getdata();
        }
    };
    CustomSearchView.OnQueryTextListener textChangeListener = new CustomSearchView.OnQueryTextListener() {

        // Non-empty text schedules a debounced search and shows progress. Empty text cancels the
        // pending and running searches, hides the no-match panel and restores the full list.
        @Override
        public void OnQueryTextChange(String newText) {
            if (!lastSearch.equals(newText)) {
                lastSearch = newText;
                if (newText.length() > 0) {
                    searchStart(newText);
                    searchView.showProgress();

                } else {
                    if (searchRunnable != null) {
                        searchHandler.removeCallbacks(searchRunnable);
                    }
                    if (liveSearch != null
                            && liveSearch.getStatus().equals(
                            AsyncTask.Status.RUNNING)) {
                        liveSearch.cancel(true);
                        liveSearch = null;
                    }
                    linNoMatch.setVisibility(View.GONE);
                    clearData();
                    getdata();
                }
            }
        }
    };
    RecycleViewAdapter.onclick listener = new RecycleViewAdapter.onclick() {

        // Expects the tapped view's tag to be its ServiceInfo. Records the tap in the
        // recent-searches table, logs an Analytics event with the service name, then opens its
        // details in the tab container on the back stack.
        @Override
        public void onClick(View v, int pos) {
            hideKeyboard(v);
            ServiceInfo in = (ServiceInfo) v.getTag();
            ContentValues cv = new ContentValues();
            cv.put(DBHelper.SERVICE_ID, in.getID());
            // The timestamp is stored in whole seconds since the epoch.
            cv.put(DBHelper.SERVICE_UTIME, System.currentTimeMillis() / 1000);
            DbManager.getInstance().openDatabase();
            DbManager.getInstance()
                    .insert(DBHelper.TBL_RECSEARCH, cv);
            DbManager.getInstance().closeDatabase();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Recent Search").setAction("Click").setLabel(in.getName()).build());
            Bundle b = new Bundle();
            b.putSerializable("DAO", in);
            ContactSearchFragment search = new ContactSearchFragment();
            search.setArguments(b);
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.tab_1, search, "Search_Details")
                    .addToBackStack(getTag()).commit();

        }

        @Override
        public void onDoubleClick(View v, int pos, int rowPos) {
            if (AppUtils.checkInternetConnection(ctx)) {
                ServiceInfo in = (ServiceInfo) v.getTag();
                new FavAsyncTask(ctx, in, in.getIsFav() ? "delete" : "add", asyncListener, pos, rowPos)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AppUtils.noInternetDialog(ctx);
            }

        }
    };
    LiveSearchAsyncTask.onSearchComplete task = new LiveSearchAsyncTask.onSearchComplete() {

        @Override
        public void onComplete(Boolean val, ArrayList<ServiceInfo> infos) {
            if (val) {
                if (infos.size() > 0) {
                    // Drop remote results that are already listed locally
                    for (ServiceInfo in : info) {
                        for (Iterator<ServiceInfo> i = infos.listIterator(); i.hasNext(); ) {
                            ServiceInfo ins = i.next();
                            if (ins.getID() == in.getID()) {
                                i.remove();
                            }
                        }
                    }

                    // Appends the remaining remote results as new rows after the local ones.
                    getLists(infos);
                }

                if (infos.size() <= 0 && searchInfo.size() <= 0) {
                    txtNoMatch.setText("'" + searchText + "'");
                    txtDesc.setText("Request '" + searchText + "' as a role.");
                    linNoMatch.setVisibility(View.VISIBLE);
                    relTag.setVisibility(View.GONE);
                } else {
                    linNoMatch.setVisibility(View.GONE);
                }
            }
            searchView.hideProgress();

        }
    };
    FavAsyncTask.onTask asyncListener = new FavAsyncTask.onTask() {

        @Override
        public void onComplete(Boolean val, ServiceInfo inf, int pos,
                               int rowPos, String msg) {
            if (val) {
                ContentValues cv = new ContentValues();
                if (inf.getIsFav()) {
                    Toast.makeText(ctx, "" + msg, Toast.LENGTH_SHORT).show();
                    cv.put(DBHelper.SERVICE_FAV, 0);
                    inf.setIsFav(false);
                } else {
                    Toast.makeText(ctx, "" + msg, Toast.LENGTH_SHORT).show();
                    cv.put(DBHelper.SERVICE_FAV, 1);
                    inf.setIsFav(true);
                }
                LocalBroadcastManager
                        .getInstance(getActivity()).sendBroadcast(new Intent("com.soltatro.favchange"));
                DbManager.getInstance().updateFav(cv,
                        Integer.toString(inf.getID()));
                if (adapter != null) {
                    adapter.addFav(pos, rowPos);

                }
                showSubheader();
            }

        }
    };

    /**
     * Hides the soft keyboard before navigating, using the window of the tapped view.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Starts the remote search when online, then runs the local filter at once; local rows appear
     * first and remote ones are appended by the task callback. When offline, only the local filter
     * runs, after a dialog.
     */
    private void getFilterData(String text) {
        searchText = text;
        if (liveSearch != null
                && liveSearch.getStatus().equals(AsyncTask.Status.RUNNING)) {
            liveSearch.cancel(true);
            liveSearch = null;
        }

        if (AppUtils.checkInternetConnection(ctx)) {
            liveSearch = new LiveSearchAsyncTask(getActivity(), task, text);
            liveSearch
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            searchView.showProgress();
        } else {
            searchView.hideProgress();
            AppUtils
                    .noInternetDialog(
                            ctx,
                            "Enable your internet connection to get better result.");
        }
        // Doubling single quotes keeps the typed text inside the SQL string literals built below.
        String key = text.replace("'", "''");
        info.clear();
        Cursor curs = null;
        try {
            // Matches names that start with the key or contain a word starting with it. Exact
            // matches rank first, then prefix matches, then word matches, each group sorted by
            // name ignoring case. Example key car: car ranks 1, Carpenter ranks 2 because LIKE
            // ignores ASCII case, and Race car driver ranks 3.
            String query = "SELECT " + DBHelper.SERVICE_ID + ","
                    + DBHelper.SERVICE_NAME + "," + DBHelper.SERVICE_FAV
                    + "  FROM " + DBHelper.TBL_SERVICE + " where "
                    + DBHelper.SERVICE_STATUS + "='1' AND "
                    + DBHelper.SERVICE_SEARCH + "='1' AND "
                    + DBHelper.SERVICE_NAME + "!='Other' AND ("
                    + DBHelper.SERVICE_NAME + " LIKE '" + key + "%' OR "
                    + DBHelper.SERVICE_NAME + " LIKE '% " + key + "%')"
                    + " order by (CASE WHEN servicename ='" + key
                    + "' THEN 1 WHEN servicename LIKE '" + key
                    + "%' THEN 2 ELSE 3 END ) , " + DBHelper.SERVICE_NAME
                    + " COLLATE NOCASE";
            curs = DbManager.getInstance().getDetails(query);

            while (curs != null && curs.moveToNext()) {
                ServiceInfo in = new ServiceInfo();
                in.setID(curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_ID)));
                in.setName(curs.getString(curs
                        .getColumnIndex(DBHelper.SERVICE_NAME)));
                in.setIsSearch(true);
                if (curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_FAV)) == 0) {
                    in.setIsFav(false);
                } else {
                    in.setIsFav(true);
                }
                info.add(in);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (curs != null) {
                curs.close();
            }
            // In finally, so the filtered rows are packed and fed even when the query throws.
            getList(info);
        }
    }

    /**
     * Non-cancelable, untitled dialog for requesting a new role. The trimmed input must be
     * non-empty. Its name is checked with LIKE against active, searchable services, and the
     * request is sent only when no such service exists and the device is online.
     */
    public static class RequestNewFragment extends DialogFragment {
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.custom_dialog, container,
                    false);
            // The title feature is removed while the view is still being built, before the dialog
            // shows its content.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setCancelable(false);
            setUpView(rootView);
            return rootView;
        }

        private void setUpView(View view) {
            final EditText edtService = (EditText) view
                    .findViewById(R.id.edtService);
            Button cancel = (Button) view.findViewById(R.id.dialog_Cancel);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
            Button submit = (Button) view.findViewById(R.id.dialog_submit);
            submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (edtService.getText().toString().trim().length() > 0) {
                        Cursor curs = null;
                        try {
                            // The database is opened for this check only and closed in finally
                            // whether the check succeeds or throws.
                            DbManager.getInstance().openDatabase();
                            String query = "SELECT " + DBHelper.SERVICE_ID
                                    + " FROM " + DBHelper.TBL_SERVICE
                                    + " where " + DBHelper.SERVICE_STATUS
                                    + "='1' AND " + DBHelper.SERVICE_SEARCH
                                    + "='1' AND " + DBHelper.SERVICE_NAME
                                    + " LIKE '"
                                    + edtService.getText().toString().trim().replace("'", "''")
                                    + "'";
                            curs = DbManager.getInstance().getDetails(query);
                            if (curs != null && curs.getCount() > 0) {
                                Toast.makeText(
                                        getActivity(),
                                        edtService.getText().toString().trim()
                                                + " already exists.",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                if (AppUtils
                                        .checkInternetConnection(getActivity())) {
                                    new RequestServiceAsyncTask(getActivity(),
                                            edtService.getText().toString().trim(),
                                            listener).execute();
                                } else {
                                    AppUtils.noInternetDialog(getActivity());
                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        } finally {
                            if (curs != null) {
                                curs.close();
                            }
                            DbManager.getInstance().closeDatabase();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please enter role",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * On success the dialog is dismissed and the server message shown; on failure it stays
         * open for another try.
         */
        SyncContactAsyncTask.OnTaskComplete listener = new SyncContactAsyncTask.OnTaskComplete() {

            @Override
            public void onTaskComplete(int cPage, Boolean result, String msg) {
                if (result) {
                    getDialog().dismiss();
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DbManager.getInstance() != null) {
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Shows the server message only when the request for the searched text succeeds; failures show
     * nothing here.
     */
    SyncContactAsyncTask.OnTaskComplete listenerReq = new SyncContactAsyncTask.OnTaskComplete() {

        @Override
        public void onTaskComplete(int cPage, Boolean result, String msg) {
            if (result) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

}
