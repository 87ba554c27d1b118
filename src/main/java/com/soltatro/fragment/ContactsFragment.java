/*
 * Lists non-deleted contacts from a local SQLite database in a swipeable RecyclerView, narrowed by
 * preference-driven conditions and an optional name search. onCreate opens the database, registers
 * a refresh receiver, starts a background contact-details task when online and takes the analytics
 * tracker. onCreateView wires the list, adapter and filter provider, and onActivityCreated loads
 * the first cursor only once per fragment instance. setCursor rebuilds the full query and swaps
 * the adapter's cursor; it runs again on broadcasts, on an OK return from the group screen, on
 * search collapse and when search text is cleared, while non-empty search text goes through the
 * adapter's filter instead.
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
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soltatro.GroupActivity;
import com.soltatro.InviteActivity;
import com.soltatro.MySingleton;
import com.soltatro.R;
import com.soltatro.adapter.ContactCursorAdapter;
import com.soltatro.asynctask.contactDetailsAsyncTask;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.CustomSearchView;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

import java.util.HashMap;

public class ContactsFragment extends Fragment implements CustomHeaderView.OnHeaderClick {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter<ContactCursorAdapter.ViewHolder> mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Context ctx;
    private Cursor curs = null;
    /**
     * Static, so it is shared by every instance; each onCreate replaces it with an empty map, and
     * getServiceList fills it with service id to name for services whose status and search flags
     * are both '1'.
     */
    public static HashMap<Integer, String> serviceMap;
    private CustomSearchView searchView;
    private CustomHeaderView headerView;
    private TextView txtMsg;
    private Tracker mTracker;
    private Boolean isAll = true;
    /**
     * Kept on the fragment rather than the view, so it survives view destruction and stops a
     * recreated view from re-running the initial query.
     */
    private Boolean mAlreadyLoaded = false;
    private String lastSearch = "";
    /**
     * Captured in onDestroyView so that a recreated view can reopen the search bar in the state it
     * was left.
     */
    private Boolean isSearch = false;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.ctx = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceMap = new HashMap<Integer, String>();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.soltatro.refresh_data");
        // Registered here and unregistered in onDestroy, so this receiver lives as long as the
        // fragment, unlike the view-scoped one registered in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                rec, filter);

        // Paired with closeDatabase in onDestroy; every query in this class assumes the database
        // is open between the two.
        DbManager.getInstance().openDatabase();
        if (AppUtils.checkInternetConnection(ctx)) {
            new contactDetailsAsyncTask(ctx, null).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        // Obtain the shared Tracker instance.
        MySingleton application = (MySingleton) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.contactsfragment, container, false);
        // Registered per view and unregistered in onDestroyView; any "com.soltatro.hide" broadcast
        // reloads the cursor even while a search is shown.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(reciever, new IntentFilter("com.soltatro.hide"));
        setupView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a later view the adapter created earlier already holds the cursor and is reattached
        // in setupView, so only the search bar and its text listener are restored.
        if (mAlreadyLoaded == false) {
            mAlreadyLoaded = true;
            setCursor();
        } else {
            if (isSearch) {
                searchView.showSearch();
                searchView.setOnQueryTextListener(textChangeListener);
            }
        }
        // These settings run on every view creation because the header and search views are new
        // objects each time.
        searchView.setHint("Enter name");
        searchView.setOnExpandListener(expandListenr);
        headerView.setListener(ContactsFragment.this);
        headerView.setTitle("Contacts");
        headerView.setLeft("Groups");
        headerView.setRight("Invite");
    }

    private void setupView(View view) {
        mTracker.setScreenName("Screen- Contacts");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The map is empty only after onCreate has reset it, so the service list is read once per
        // fragment instance rather than once per view.
        if (serviceMap.size() <= 0) {
            getServiceList();
        }

        searchView = (CustomSearchView) view.findViewById(R.id.searchView);
        headerView = (CustomHeaderView) view.findViewById(R.id.headerView);

        txtMsg = (TextView) view.findViewById(R.id.txtMsg);
        txtMsg.setText("No Contacts");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(ctx);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter is created once per fragment from curs, which is still null on the first
        // view; later views reuse it and only attach it to the new RecyclerView.
        if (mAdapter == null) {
            mAdapter = new ContactCursorAdapter(ctx, curs);
            ((ContactCursorAdapter) mAdapter).setMode(Attributes.Mode.Single);
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(mAdapter);
            }
        } else if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(mAdapter);
        }

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (mAdapter != null) {
            ((ContactCursorAdapter) mAdapter).setFilterQueryProvider(new FilterQueryProvider() {

                @Override
                public Cursor runQuery(CharSequence constraint) {
                    // Serves the adapter's filter for non-empty search text. It matches a prefix
                    // of the full name or of any word after a space: "an" matches both "Anna Lee"
                    // and "Mary Ann". An exception leaves ccurs null.
                    Cursor ccurs = null;
                    String sql = "";
                    String querry = "";
                    querry = getSubQuery();
                    // quotes are doubled so the text stays inside the SQL literal
                    String text = String.valueOf(constraint).replace("'", "''");
                    // The left join with the isDeleted='0' test drops numbers that have no contact
                    // row. Grouping by contact id collapses several numbers of one contact into a
                    // single row.
                    sql = "SELECT contacts.contactId,jobdescription,companyname,contactNumber, trim( trim(firstName)  ||' ' || trim(lastName)) as name  FROM contactsNumber" +
                            " left join contacts" +
                            " on contacts.contactid=contactsnumber.contactid" +
                            " where contacts.isDeleted='0'" +
                            " and " + querry + " and (name like '" + text + "%' or name like '% " + text + "%') " +
                            " group by contactsnumber.contactid order by name collate nocase";
                    try {
                        ccurs = DbManager.getInstance().getDetails(
                                sql);
                    } catch (Exception ex) {
                    }
                    return ccurs;
                }
            });
        }
    }

    private void getServiceList() {
        // The Handler binds to the calling thread's looper, so the map is filled on that same
        // thread after setupView returns, not in the background.
        final Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                Cursor curs = null;
                try {
                    String sql = "SELECT * FROM " + DBHelper.TBL_SERVICE + " where " +
                            DBHelper.SERVICE_STATUS + "='1' AND " +
                            DBHelper.SERVICE_SEARCH + "='1'";
                    curs = DbManager.getInstance().getDetails(sql);
                    // Cleared before refilling so a second run drops stale entries; the finally
                    // block closes the cursor even when the query throws.
                    serviceMap.clear();
                    while (curs != null && curs.moveToNext()) {
                        serviceMap.put(
                                curs.getInt(curs
                                        .getColumnIndex(DBHelper.SERVICE_ID)),
                                curs.getString(curs
                                        .getColumnIndex(DBHelper.SERVICE_NAME)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (curs != null) {
                        curs.close();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Read before the view goes away; onActivityCreated uses it to decide whether to reopen
        // the search bar.
        if (searchView != null)
            isSearch = searchView.isSearch();
        if (reciever != null)
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(reciever);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DbManager.getInstance().closeDatabase();
        if (rec != null)
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(rec);
    }

    /**
     * Chooses the search query only when the bar is in search mode with non-empty text, otherwise
     * the unfiltered list. It then hands the cursor to the adapter and shows "No Contacts" when
     * the adapter reports zero items.
     */
    private void setCursor() {
        String querry = "";
        String sql = "";
        querry = getSubQuery();
        if (searchView != null && searchView.isSearch() && searchView.getText().length() > 0) {
            // quotes are doubled so the text stays inside the SQL literal
            String text = searchView.getText().replace("'", "''");
            sql = "SELECT contacts.contactId,jobdescription,companyname,contactNumber, trim( trim(firstName)  ||' ' || trim(lastName)) as name  FROM contactsNumber" +
                    " left join contacts" +
                    " on contacts.contactid=contactsnumber.contactid" +
                    " where contacts.isDeleted='0'" +
                    " and " + querry + " and (name like '" + text + "%' or name like '% " + text + "%') " +
                    " group by contactsnumber.contactid order by name collate nocase";
        } else {
            sql = "SELECT contacts.contactId,jobdescription,companyname,contactNumber,trim ( trim(firstName)  || ' ' || trim(lastName)) as name  FROM contactsNumber" +
                    " left join contacts" +
                    " on contacts.contactid=contactsnumber.contactid" +
                    " where contacts.isDeleted='0'" +
                    " and " + querry +
                    " group by contactsnumber.contactid order by name collate nocase";
        }

        try {
            // If the query throws, curs keeps its previous value, and that earlier cursor is what
            // gets passed to changeCursor.
            curs = DbManager.getInstance().getDetails(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mAdapter != null) {
            ((ContactCursorAdapter) mAdapter).changeCursor(curs);
        }

        if (mAdapter.getItemCount() > 0) {
            txtMsg.setVisibility(View.GONE);
        } else {
            txtMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the preference condition that both queries splice in after "and". Starting from
     * "1!=1" lets each enabled preference be appended as " or (...)", and with no preference
     * enabled, or no activity, the string stays "1!=1". Example: link and rated only give "1!=1 or
     * (isSubscribers = 1) or (avgRate > 0) ". With all five enabled, "1=1" is returned instead of
     * the five clauses.
     */
    private String getSubQuery() {
        StringBuilder querry = new StringBuilder();
        querry.append("1!=1");
        if (getActivity() != null) {
            if (AppPreferences.isLink(getActivity()) && AppPreferences.isCloud(getActivity()) && AppPreferences.isRated(getActivity()) && AppPreferences.isHide(getActivity()) && AppPreferences.isCommonGroup(getActivity())) {
                return "1=1";
            } else {
                if (AppPreferences.isLink(getActivity())) {
                    querry.append(" or (isSubscribers = 1) ");
                }
                if (AppPreferences.isCloud(getActivity())) {
                    querry.append(" or (linkbookServiceId > 0) ");
                }
                if (AppPreferences.isRated(getActivity())) {
                    querry.append(" or (avgRate > 0) ");
                }
                if (AppPreferences.isHide(getActivity())) {
                    querry.append(" or (isContactHidden = 1) ");
                }
                if (AppPreferences.isCommonGroup(getActivity())) {
                    querry.append(" or (contactNumber in (select distinct contactNumber from contactCommonFriends)) ");
                }
            }
        }
        return querry.toString();
    }

    @Override
    public void onLeftClick(View v) {
        Intent intent = new Intent(getActivity(), GroupActivity.class);
        // Request code 101 is matched in onActivityResult, which reloads the list only when the
        // group screen returns RESULT_OK.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onRightClick(View v) {
        startActivity(new Intent(getActivity(), InviteActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            setCursor();
        }
    }

    BroadcastReceiver reciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setCursor();
        }
    };

    BroadcastReceiver rec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes are skipped while the search bar is in search mode, so incoming data does
            // not replace results the user is filtering.
            if (intent.getAction().equals("com.soltatro.refresh_data")) {
                if (searchView != null && !searchView.isSearch()) {
                    setCursor();
                }
            }
        }

    };

    CustomSearchView.onExpandListener expandListenr = new CustomSearchView.onExpandListener() {

        @Override
        public void onExpand() {
            // The text listener is attached only while the bar is expanded, so text changes filter
            // the list only during a search.
            searchView.setOnQueryTextListener(textChangeListener);
        }

        @Override
        public void onCollapse() {
            // Reloads the list before the listener is removed, then detaches the text listener so
            // later text events do nothing.
            setCursor();
            searchView.setOnQueryTextListener(null);
        }
    };

    CustomSearchView.OnQueryTextListener textChangeListener = new CustomSearchView.OnQueryTextListener() {

        @Override
        public void OnQueryTextChange(String newText) {
            // Repeated events with unchanged text are ignored. Non-empty text is filtered through
            // runQuery, while clearing the text calls setCursor, which takes its unfiltered
            // branch: typing "jo" and then deleting it back to "" brings back the whole list.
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
}
