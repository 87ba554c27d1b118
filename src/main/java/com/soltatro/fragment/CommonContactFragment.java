/*
 * Shows contacts whose numbers appear in the contactCommonFriends table, each with a count of
 * distinct friend contacts, and lets the user narrow the list by name. On the first view creation
 * that finds a network connection it starts getFrndsAsyncTask. That task's callback stops the
 * refresh spinner and then either reloads the cursor through setCursor or picks an empty-list
 * message. The local broadcast receiver, collapsing the search bar and clearing the search text
 * all go through setCursor, which swaps a fresh cursor into the shared CommonFreindAdapter.
 * Non-empty search text goes instead through the adapter's filter and its FilterQueryProvider. The
 * database is opened in onCreate and closed in onDestroy, so every query here runs between those
 * two calls.
 */
package com.soltatro.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soltatro.MySingleton;
import com.soltatro.R;
import com.soltatro.adapter.CommonFreindAdapter;
import com.soltatro.asynctask.FavAsyncTask;
import com.soltatro.asynctask.getFrndsAsyncTask;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.CustomSearchView;
import com.soltatro.utils.AppUtils;

/**
 * Lists contacts that share friends with the user, with a per-contact count of shared friends and
 * a name search. The list is rebuilt from the local database whenever the "com.soltatro.hide"
 * broadcast arrives, a refresh finishes or the search text changes.
 */
public class CommonContactFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CustomHeaderView.OnHeaderClick {
    private Context ctx;
    private TextView txtMsg;
    private CustomHeaderView headerView;
    private Cursor curs;

    private Tracker mTracker;

    private RecyclerView.Adapter<CommonFreindAdapter.ViewHolder> mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Guards the initial network fetch so that it runs only on the first onCreateView that finds a
     * connection, and later view recreations reuse the stored data. If that first call has no
     * connection, the flag stays true and the next view creation tries again.
     */
    private Boolean isFirst = true;
    private CustomSearchView searchView;
    /**
     * Set to true by expandListenr when the search bar opens and to false when it closes.
     */
    private Boolean isSearch = false;
    /**
     * Copied from the search bar in onDestroyView so that onActivityCreated can reopen the search
     * on a rebuilt view instead of loading the full list.
     */
    private Boolean isSearchView = false;
    /**
     * Last text handled by textChangeListener. It starts empty, so an initial empty query does not
     * trigger a reload.
     */
    private String lastSearch = "";

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ctx = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with closeDatabase in onDestroy; the cursors built by setCursor and by the filter
        // provider are queried between the two calls.
        DbManager.getInstance().openDatabase();
        MySingleton application = (MySingleton) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Reloads the list whenever the "com.soltatro.hide" local broadcast arrives. It is registered
     * in onCreateView and unregistered in onDestroyView, so it only fires while a view exists.
     */
    BroadcastReceiver reciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCursor();
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.commoncontactsfragment, container, false);
        LocalBroadcastManager.getInstance(ctx).registerReceiver(reciever, new IntentFilter("com.soltatro.hide"));
        setHasOptionsMenu(true);
        setupView(view);

        // The fetch runs only once, and only with a connection. Its result arrives in
        // listener.onComplete, which turns the spinner off again.
        if (isFirst && AppUtils.checkInternetConnection(ctx)) {
            isFirst = false;

            new getFrndsAsyncTask(ctx, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The spinner's end offset is 24dp converted to pixels, so it shows below the top
            // edge; for example, at a display density of 2.0 that is 48px.
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            mSwipeRefreshLayout.setRefreshing(true);
            // The empty message stays hidden while loading, and listener.onComplete later reloads
            // the list or sets a message.
            txtMsg.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the view was destroyed with the search bar open, the search is reopened and its
        // listener is reattached, and setCursor is not called from here. Otherwise the full list
        // is loaded.
        if (isSearchView) {
            searchView.showSearch();
            searchView.setOnQueryTextListener(textChangeListener);
        } else {
            setCursor();
        }
    }

    private void setupView(View view) {
        mTracker.setScreenName("Screen- Common Contacts");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        txtMsg = (TextView) view.findViewById(R.id.txtMsg);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);

        searchView = (CustomSearchView) view.findViewById(R.id.searchView);
        headerView = (CustomHeaderView) view.findViewById(R.id.headerView);

        txtMsg.setText("We cannot wave our magic wand without your friends being on the app.\nShare SoltaTro with your contacts to get best experience.");

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(ctx);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter is kept in a field and survives view recreation. The first one wraps curs,
        // which is still null before the first setCursor, and later views reattach the existing
        // adapter or refresh it.
        if (mAdapter == null) {
            mAdapter = new CommonFreindAdapter(ctx, curs);
            ((CommonFreindAdapter) mAdapter).setMode(Attributes.Mode.Single);
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(mAdapter);
            }
        } else {
            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(mAdapter);

            } else {
                mAdapter.notifyDataSetChanged();
            }
        }

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.header, R.color.blue, R.color.line);

        // The empty message shows only when no refresh is running and the adapter has no rows. The
        // same rule is repeated at the end of setCursor.
        if (mAdapter != null) {
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                txtMsg.setVisibility(View.GONE);
            } else if (mAdapter.getItemCount() > 0) {
                txtMsg.setVisibility(View.GONE);
            } else {
                txtMsg.setVisibility(View.VISIBLE);
            }
            ((CommonFreindAdapter) mAdapter).setFilterQueryProvider(new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence charSequence) {
                    Cursor c = null;
                    try {
                        // escape single quotes for the SQL string literal
                        String search = String.valueOf(charSequence).replace("'", "''");
                        // The innermost subquery keeps non-deleted contacts that have a number in
                        // contactCommonFriends. Grouping by both contact IDs leaves one row per
                        // pair of contact and friend contact, so the outer count is the number of
                        // distinct friend contacts. Grouping by contacts.contactid collapses a
                        // contact with several numbers into one row. The name filter matches the
                        // start of the full name or the start of any later word: typing "an"
                        // matches "Anna Smith" and "Joe Anders".
                        String query = "select contactsNumber.ContactID, totalcontact,isContactHidden,contactNumber, " +
                                "trim (trim(firstName)|| ' '|| trim(lastName)) as name  " +
                                " from (Select CommonContact.ContactID, Count(CommonContact.ContactID) totalContact from (Select cn.contactid as contactid from " +
                                "contactCommonFriends cm left join contactsnumber cn on cn.contactnumber=cm.contactnumber left join ContactsNumber cn1 on cm.FriendContactNumber = cn1.contactnumber " +
                                "where  cn.contactid IN (Select c.contactid from contactsNumber cn left join contacts c on c.contactid=cn.contactid " +
                                "where cn.contactnumber in (select contactnumber from contactCommonFriends) and cn.isdeleted=0 group by c.contactid) " +
                                "group by cn1.ContactID,cn.ContactID) as CommonContact group by CommonContact.contactID) as CommonContactCount left join contacts on " +
                                "CommonContactCount.ContactID = contacts.contactid left join contactsnumber on contacts.contactid = contactsnumber.contactid where name like '" + search + "%' or name like '% " + search + "%'  group by contacts.contactid order by name collate nocase";
                        c = DbManager.getInstance().getDetails(query);
                    } catch (Exception e) {
                    }
                    return c;
                }
            });
        }


        searchView.setHint("Enter name");
        searchView.setOnExpandListener(expandListenr);

        headerView.setTitle("Common Contacts");
        headerView.setListener(this);
    }

    /**
     * The query listener is attached only while the search bar is expanded. On collapse the list
     * is reloaded through setCursor before the listener is detached.
     */
    CustomSearchView.onExpandListener expandListenr = new CustomSearchView.onExpandListener() {

        @Override
        public void onExpand() {
            isSearch = true;
            searchView.setOnQueryTextListener(textChangeListener);
        }

        @Override
        public void onCollapse() {
            isSearch = false;
            setCursor();
            searchView.setOnQueryTextListener(null);
        }
    };

    CustomSearchView.OnQueryTextListener textChangeListener = new CustomSearchView.OnQueryTextListener() {

        @Override
        public void OnQueryTextChange(String newText) {
            // Repeated text is ignored. Non-empty text runs the adapter's filter, which calls the
            // provider above asynchronously. Clearing the text reloads through setCursor, which
            // takes the unfiltered branch because getText is empty.
            if (!lastSearch.equals(newText)) {
                lastSearch = newText;
                if (newText.length() > 0) {
                    if (mAdapter != null) {
                        ((CommonFreindAdapter) mAdapter).getFilter().filter(newText);
                    }
                } else {
                    setCursor();
                }
            }
        }
    };

    /**
     * Runs the query on the calling thread and hands the result to the adapter with changeCursor.
     * With the search bar open and holding text, it uses the same name-filtered query as the
     * filter provider; otherwise it uses the full list query. It then updates the empty message.
     */
    private void setCursor() {
        if (searchView != null && searchView.isSearch() && searchView.getText().length() > 0) {
            // escape single quotes for the SQL string literal
            String search = searchView.getText().replace("'", "''");
            String query = "select contactsNumber.ContactID, totalcontact,isContactHidden,contactNumber, " +
                    "trim (trim(firstName)|| ' '|| trim(lastName)) as name  " +
                    " from (Select CommonContact.ContactID, Count(CommonContact.ContactID) totalContact from (Select cn.contactid as contactid from " +
                    "contactCommonFriends cm left join contactsnumber cn on cn.contactnumber=cm.contactnumber left join ContactsNumber cn1 on cm.FriendContactNumber = cn1.contactnumber " +
                    "where   cn.contactid IN (Select c.contactid from contactsNumber cn left join contacts c on c.contactid=cn.contactid " +
                    "where cn.contactnumber in (select contactnumber from contactCommonFriends) and cn.isdeleted=0 group by c.contactid) " +
                    "group by cn1.ContactID,cn.ContactID) as CommonContact group by CommonContact.contactID) as CommonContactCount left join contacts on " +
                    "CommonContactCount.ContactID = contacts.contactid left join contactsnumber on contacts.contactid = contactsnumber.contactid where name like '" + search + "%' or name like '% " + search + "%'  group by contacts.contactid order by name collate nocase";
            curs = DbManager.getInstance().getDetails(query);
        } else {
            try {
                // This is the same query as the search branch without the name condition, so every
                // contact sharing friends is listed.
                String query = "select contactsNumber.ContactID, totalcontact,isContactHidden,contactNumber,trim (trim(firstName)|| ' ' || trim(lastName)) as name from (Select CommonContact.ContactID, " +
                        "Count(CommonContact.ContactID) totalContact from (Select cn.contactid as contactid from " +
                        "contactCommonFriends cm left join contactsnumber cn on cn.contactnumber=cm.contactnumber left join ContactsNumber cn1 on cm.FriendContactNumber = cn1.contactnumber where  cn.contactid IN (Select c.contactid from contactsNumber cn left " +
                        "join contacts c on c.contactid=cn.contactid where cn.contactnumber in (select contactnumber from contactCommonFriends) and cn.isdeleted=0 group by c.contactid) group by " +
                        "cn1.ContactID,cn.ContactID) as CommonContact group by CommonContact.contactID) as CommonContactCount left join contacts on CommonContactCount.ContactID = " +
                        "contacts.contactid left join contactsnumber on contacts.contactid = contactsnumber.contactid group by contacts.contactid order by name collate nocase";
                curs = DbManager.getInstance().getDetails(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mAdapter != null) {
            ((CommonFreindAdapter) mAdapter).changeCursor(curs);
        }

        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            txtMsg.setVisibility(View.GONE);
        } else if (mAdapter.getItemCount() > 0) {
            txtMsg.setVisibility(View.GONE);
        } else {
            txtMsg.setVisibility(View.VISIBLE);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // The adapter's cursor is dropped before closeDatabase, so the adapter no longer holds a
        // cursor on the database when it closes.
        if (mAdapter != null)
            ((CommonFreindAdapter) mAdapter).changeCursor(null);
        DbManager.getInstance().closeDatabase();

    }

    public void onDestroyView() {
        super.onDestroyView();
        // The search state is saved here because the view, and with it the search bar, is rebuilt
        // when the fragment returns.
        if (searchView != null) isSearchView = searchView.isSearch();
        if (reciever != null)
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(reciever);
    }


    /**
     * Receives the result of getFrndsAsyncTask. A true val means data is ready, and the list is
     * reloaded. Otherwise pos picks the message shown when the list is empty: 1 says the data is
     * still being prepared, 0 asks the user to share the app with contacts, and any other value
     * leaves the message unchanged.
     */
    FavAsyncTask.onAsyncComplete listener = new FavAsyncTask.onAsyncComplete() {
        @Override
        public void onComplete(Boolean val, int pos, String msg) {

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            if (val) {
                setCursor();

            } else {
                if (pos == 1) {
                    if (mAdapter.getItemCount() <= 0) {
                        txtMsg.setVisibility(View.VISIBLE);
                        txtMsg.setText("Connecting the dots with your contacts may sound like magic but it’s our engineering. . . Give us a bit more and we will send you a notification when we are ready to lift the curtains !");
                    }
                } else if (pos == 0) {
                    if (mAdapter.getItemCount() <= 0) {
                        txtMsg.setVisibility(View.VISIBLE);
                        txtMsg.setText("We cannot wave our magic wand without your friends being on the app.\nShare SoltaTro with your contacts to get best experience.");
                    }
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        if (AppUtils.checkInternetConnection(ctx)) {
            new getFrndsAsyncTask(ctx, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            AppUtils.noInternetDialog(ctx);
        }
    }

    @Override
    public void onRightClick(View v) {

    }

    @Override
    public void onLeftClick(View v) {

    }
}
