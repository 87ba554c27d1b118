/*
 * Lists the friend contacts shared with one chosen contact, whose ContactInfo arrives under the
 * "DAO" argument key, and lets the user search them by name. onCreate reads that argument and
 * picks the header title. setupView wires a ContactCursorAdapter whose FilterQueryProvider runs
 * the name-filtered query. setCursor loads the unfiltered or filtered list into the same adapter.
 * The local "com.soltatro.hide" broadcast, collapsing the search bar and clearing the search text
 * all reload through setCursor, and the database is opened in onCreate and closed in onDestroy.
 */
package com.soltatro.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;

import com.daimajia.swipe.util.Attributes;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soltatro.MySingleton;
import com.soltatro.R;
import com.soltatro.adapter.ContactCursorAdapter;
import com.soltatro.dao.ContactInfo;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.CustomSearchView;

public class CommonContactsListFragment extends Fragment implements CustomHeaderView.OnHeaderClick {
    private Context ctx;
    private CustomHeaderView headerView;
    private ContactInfo cInfo;
    private Tracker mTracker;

    private RecyclerView.Adapter<ContactCursorAdapter.ViewHolder> mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CustomSearchView searchView;
    private String lastSearch = "";
    /**
     * Copied from the search bar in onDestroyView and read in onActivityCreated to reopen the
     * search on a rebuilt view.
     */
    private Boolean isSearch = false;
    /**
     * Set on the first onActivityCreated so the list is queried only once. On later view rebuilds
     * the adapter keeps its cursor, and only the search state is restored.
     */
    private Boolean mAlreadyLoaded = false;
    private String name;
    private Cursor curs = null;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ctx = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a serializable ContactInfo under "DAO". Its ID goes into every
        // query, and its name or number becomes the header title.
        cInfo = (ContactInfo) getArguments().getSerializable("DAO");
        DbManager.getInstance().openDatabase();
        // A name that is null, empty or only spaces falls back to the number; for example, "  "
        // trims to "" and the number is used.
        name = cInfo.getName() == null ? null : cInfo.getName().trim();
        if (name == null || name.isEmpty()) {
            name = cInfo.getNumber();
        }

        MySingleton application = (MySingleton) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    BroadcastReceiver reciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCursor();
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.contactsfragment, container, false);
        // Registered for each new view and unregistered in onDestroyView, so the reload only runs
        // while a view exists.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(reciever, new IntentFilter("com.soltatro.hide"));
        setupView(view);

        return view;
    }

    private void setupView(View view) {
        mTracker.setScreenName("Screen- Common Contacts List");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        searchView = (CustomSearchView) view.findViewById(R.id.searchView);
        headerView = (CustomHeaderView) view.findViewById(R.id.headerView);
        headerView.setTitle(name);
        headerView.setSubTitle("(Common Contacts)");
        headerView.setBack(true);
        headerView.setListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(ctx);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is kept in a field across view rebuilds. It is created with curs, which is
        // null until setCursor runs, and later views reattach the same adapter.
        if (mAdapter == null) {
            mAdapter = new ContactCursorAdapter(ctx, curs);
            ((ContactCursorAdapter) mAdapter).setMode(Attributes.Mode.Single);
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(mAdapter);
            }
        } else {
            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(mAdapter);
            }
        }

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        if (mAdapter != null) {
            ((ContactCursorAdapter) mAdapter).setFilterQueryProvider(new FilterQueryProvider() {

                @Override
                public Cursor runQuery(CharSequence charSequence) {
                    Cursor c = null;
                    try {
                        // escape single quotes for the SQL string literal
                        String search = String.valueOf(charSequence).replace("'", "''");
                        // For each contactCommonFriends row whose contactnumber belongs to the
                        // chosen contact, the friend's number is joined to its contact. The inner
                        // joins drop friends with no matching contact, and grouping by
                        // cn1.ContactID lists each friend once even when several numbers lead to
                        // them. The name filter matches the start of the full name or of any later
                        // word.
                        String query = "Select  cn1.contactid,c.jobdescription,c.companyname,cn1.contactnumber,trim( trim(c.firstName) || ' '  || trim(c.lastName)) as name " +
                                "from contactCommonFriends cm inner join contactsnumber cn on cn.contactnumber=cm.contactnumber " +
                                "inner join ContactsNumber cn1 on cm.FriendContactNumber = cn1.contactnumber " +
                                "inner join contacts c on c.contactid=cn1.contactid " +
                                "where  (name like '" + search + "%' or name like '% " + search + "%') and  cn.contactid IN (" + cInfo.getID() + ") " +
                                "group by cn1.ContactID order by name collate nocase";
                        c = DbManager.getInstance().getDetails(query);
                    } catch (Exception e) {
                    }
                    return c;
                }
            });
        }


        searchView.setHint("Enter name");
        searchView.setOnExpandListener(expandListenr);
    }

    /**
     * The query listener is attached only while the search bar is expanded. Collapsing reloads the
     * list through setCursor and then detaches the listener.
     */
    CustomSearchView.onExpandListener expandListenr = new CustomSearchView.onExpandListener() {

        @Override
        public void onExpand() {
            searchView.setOnQueryTextListener(textChangeListener);
        }

        @Override
        public void onCollapse() {
            setCursor();
            searchView.setOnQueryTextListener(null);
        }
    };

    CustomSearchView.OnQueryTextListener textChangeListener = new CustomSearchView.OnQueryTextListener() {

        @Override
        public void OnQueryTextChange(String newText) {

            // Repeated text is skipped. Non-empty text goes through the adapter's asynchronous
            // filter, and empty text reloads the list through setCursor.
            if (!lastSearch.equals(newText)) {
                lastSearch = newText;
                if (newText.length() > 0) {
                    if (mAdapter != null) {
                        ((ContactCursorAdapter) mAdapter).getFilter().filter(newText);
                    }
                } else {
                    setCursor();
                }
            }
        }
    };

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first call loads the list. Later calls only reopen the search when the bar was open
        // as the old view was destroyed.
        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;
            setCursor();
        } else {
            if (isSearch) {
                searchView.showSearch();
                searchView.setOnQueryTextListener(textChangeListener);
            }
        }
    }

    /**
     * Picks the filtered query when the search bar is open with text, and the full list otherwise.
     * If running the query throws, the stack trace is printed and curs keeps its earlier cursor,
     * which is then passed to the adapter again.
     */
    private void setCursor() {
        String query;
        if (searchView != null && searchView.isSearch() && searchView.getText().length() > 0) {
            // escape single quotes for the SQL string literal
            String charSequence = searchView.getText().replace("'", "''");
            query = "Select  cn1.contactid,c.jobdescription,c.companyname,cn1.contactnumber,trim( trim(c.firstName) || ' '  || trim(c.lastName)) as name " +
                    "from contactCommonFriends cm inner join contactsnumber cn on cn.contactnumber=cm.contactnumber " +
                    "inner join ContactsNumber cn1 on cm.FriendContactNumber = cn1.contactnumber " +
                    "inner join contacts c on c.contactid=cn1.contactid " +
                    "where  (name like '" + charSequence + "%' or name like '% " + charSequence + "%') and  cn.contactid IN (" + cInfo.getID() + ") " +
                    "group by cn1.ContactID order by name collate nocase";
        } else {
            query = "Select  cn1.contactid,c.jobdescription,c.companyname,cn1.contactnumber," +
                    "trim( trim(c.firstName) || ' '  || trim(c.lastName)) as name from contactCommonFriends cm " +
                    "inner join contactsnumber cn on cn.contactnumber=cm.contactnumber inner join ContactsNumber cn1 on cm.FriendContactNumber = cn1.contactnumber " +
                    "inner join contacts c on c.contactid=cn1.contactid where cn.contactid IN (" + cInfo.getID() + ") " +
                    "group by cn1.ContactID order by name collate nocase";
        }
        try {
            curs = DbManager.getInstance().getDetails(query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mAdapter != null) {
            ((ContactCursorAdapter) mAdapter).changeCursor(curs);
        }
    }


    public void onDestroy() {
        super.onDestroy();
        // The adapter drops its cursor before the database is closed.
        if (mAdapter != null)
            ((ContactCursorAdapter) mAdapter).changeCursor(null);
        DbManager.getInstance().closeDatabase();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Saves the search bar state for onActivityCreated and removes the receiver registered in
        // onCreateView.
        if (searchView != null) isSearch = searchView.isSearch();
        if (reciever != null)
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(reciever);
    }

    @Override
    public void onLeftClick(View v) {
        // Runs pending transactions before popping so that the pop acts on the current back stack,
        // and runs them again afterwards so that the asynchronous popBackStack takes effect at
        // once.
        getFragmentManager().executePendingTransactions();
        getFragmentManager().popBackStack();
        getFragmentManager().executePendingTransactions();
    }

    @Override
    public void onRightClick(View v) {

    }
}
