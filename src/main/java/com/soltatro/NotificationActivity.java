/*
 * Shows the notifications stored in the local database as a list, where the user can tap one to
 * open it, swipe one away, or pull down to fetch new ones from the server. onCreate opens the
 * database, marks notifications read or badged, and then calls setupView, which builds the list
 * and fills it through getData. Each change to a notification's flags sends a local "refresh_noti"
 * broadcast, and most changes call getData again so the list shows the new state. The cursor in
 * curs is shared by getData, the adapter and the swipe handler, and the database opened in
 * onCreate is closed in onDestroy.
 */
package com.soltatro;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soltatro.adapter.NotificationAdapter;
import com.soltatro.asynctask.FavAsyncTask;
import com.soltatro.asynctask.getNotiAsyncTask;
import com.soltatro.dao.NotificationInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.MyCustomProgressDialog;
import com.soltatro.utils.AppUtils;

import java.util.Calendar;

public class NotificationActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, CustomHeaderView.OnHeaderClick {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Tracker mTracker;
    private CustomHeaderView headerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView.Adapter<NotificationAdapter.ViewHolder> mAdapter;
    private TextView txtMsg;
    private MyCustomProgressDialog pd;
    private Cursor curs;


    /**
     * Marks as read the row whose NOTIID column equals the id from the launching intent, then
     * broadcasts the refresh action. It does not reload the list, because onCreate calls it before
     * the adapter exists.
     */
    private void updateReads(String id) {
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.NOTI_STATUS, 1);
        DbManager.getInstance().update(DBHelper.TBL_NOTI, cv, DBHelper.NOTIID, id);
        LocalBroadcastManager.getInstance(NotificationActivity.this).sendBroadcast(new Intent("com.linkbook.refresh_noti"));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);
        // The database must be open before the updates below, and it stays open until onDestroy
        // closes it.
        DbManager.getInstance().openDatabase();
        if (getIntent().hasExtra("id")) {
            updateReads(getIntent().getStringExtra("id"));
        }
        // Runs on every launch, whether or not an id was passed.
        updateReadAll();
        MySingleton application = (MySingleton) getApplication();
        mTracker = application.getDefaultTracker();
        setupView();
        // Shown only for seasonal notification clicks and dismissed in onDestroy; because it is
        // not cancelable, back and outside taps do not close it.
        pd = new MyCustomProgressDialog(this);
        pd.setCancelable(false);
    }


    private void setupView() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app posted to the status bar as soon as the board opens.
        notificationManager.cancelAll();
        mTracker.setScreenName("Screen- Notifications");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        headerView = (CustomHeaderView) findViewById(R.id.headerView);
        headerView.setTitle("Notification Board");
        headerView.setBack(true);
        headerView.setListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        txtMsg = (TextView) findViewById(R.id.txtMsg);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        txtMsg.setText("No new notification");
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // On first setup mAdapter is null and curs has not been queried yet, so the adapter starts
        // with a null cursor. The getData call at the end of this method supplies the real cursor
        // through changeCursor.
        if (mAdapter == null) {
            mAdapter = new NotificationAdapter(this, curs, clickListener);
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
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.header,
                R.color.blue,
                R.color.line
        );
        // getData repeats this check once the cursor has been loaded.
        if (mAdapter != null) {
            if (mAdapter.getItemCount() > 0) {
                txtMsg.setVisibility(View.GONE);
            } else {
                txtMsg.setVisibility(View.VISIBLE);
            }
        }
        ItemTouchHelper swipeToDismissTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    // A swiped notification is marked read and deleted
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        int pos = viewHolder.getAdapterPosition();
                        // The row leaves the view first, but the cursor still holds the old result
                        // set. So pos still points at the swiped notification when its id is read
                        // below.
                        mAdapter.notifyItemRemoved(pos);
                        Cursor c = ((NotificationAdapter) mAdapter).getCursor();
                        if (c != null) {
                            c.moveToPosition(pos);
                            int id = c.getInt(c.getColumnIndex(DBHelper.NOTI_ID));
                            DbManager.getInstance().openDatabase();
                            ContentValues cv = new ContentValues();
                            cv.put(DBHelper.NOTI_STATUS, 1);
                            // The row is not deleted: it stays in the table, flagged as read and
                            // deleted. The query in getData skips any row whose delete flag is not
                            // '0', so the row disappears from the list.
                            cv.put(DBHelper.NOTI_STATUS_DEL, 1);
                            DbManager.getInstance().update(DBHelper.TBL_NOTI, cv, DBHelper.NOTI_ID, "" + id);
                            DbManager.getInstance().closeDatabase();
                            LocalBroadcastManager.getInstance(NotificationActivity.this).sendBroadcast(new Intent("com.linkbook.refresh_noti"));
                            // Re-querying replaces the stale cursor, so positions match the
                            // remaining rows again.
                            getData();

                        }
                    }
                });
        swipeToDismissTouchHelper.attachToRecyclerView(mRecyclerView);
        getData();

    }

    // Loads the non-deleted notifications of the last month, newest first
    private void getData() {
        try {
            Calendar calendar = Calendar.getInstance();
            // The window reaches back one calendar month from now, not a fixed number of days.
            calendar.add(Calendar.MONTH, -1);
            // Converts milliseconds to seconds, so NOTI_UTIME is compared in seconds. For example,
            // 1,700,000,000,123 ms becomes 1700000000, and only rows with a larger time are kept.
            long time = calendar.getTimeInMillis() / 1000;
            String quer = "SELECT * FROM " + DBHelper.TBL_NOTI+" where "+DBHelper.NOTI_UTIME+" > "+time+" and "+DBHelper.NOTI_STATUS_DEL+" ='0' order by " +DBHelper.NOTI_UTIME + " DESC";
            curs = DbManager.getInstance().getDetails(quer);
        } catch (Exception e) {
            // If the query throws, curs keeps its previous cursor and the list goes on showing the
            // last loaded data.
            e.printStackTrace();
        }
        if (mAdapter != null) {
            ((NotificationAdapter) mAdapter).changeCursor(curs);
        }

        if (mAdapter != null) {


            // Shows the "No new notification" text when the query returned no rows.
            if (mAdapter.getItemCount() > 0) {
                txtMsg.setVisibility(View.GONE);
            } else {
                txtMsg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks the row whose NOTI_ID matches as read, broadcasts the change, and reloads the list so
     * the read state shows at once.
     */
    private void updateRead(int id) {
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.NOTI_STATUS, 1);
        DbManager.getInstance().update(DBHelper.TBL_NOTI, cv, DBHelper.NOTI_ID, "" + id);
        LocalBroadcastManager.getInstance(NotificationActivity.this).sendBroadcast(new Intent("com.linkbook.refresh_noti"));
        getData();
    }

    /**
     * Sets the badge flag to 1 on every row where it is still 0 and leaves the read status alone.
     * So opening the board clears badges without marking notifications read.
     */
    private void updateReadAll() {
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.NOTI_BADGE, 1);
        DbManager.getInstance().update(DBHelper.TBL_NOTI, cv, DBHelper.NOTI_BADGE, "0");
        LocalBroadcastManager.getInstance(NotificationActivity.this).sendBroadcast(new Intent("com.linkbook.refresh_noti"));
    }

    /**
     * Callback for the pull-to-refresh fetch. A true result reloads the list from the database,
     * and the spinner is stopped in either case.
     */
    FavAsyncTask.onAsyncComplete listener = new FavAsyncTask.onAsyncComplete() {

        @Override
        public void onComplete(Boolean val, int pos, String msg) {
            if (val) {
                getData();
            }
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Reads the NotificationInfo stored as the row view's tag and dispatches on its type. Every
     * type is marked read; "share", "commoncontact" and "seasonalnotification" also open another
     * screen, passing the notification's data under "MSG".
     */
    NotificationAdapter.ClickListener clickListener = new NotificationAdapter.ClickListener() {

        @Override
        public void OnClick(View view) {
            NotificationInfo info = (NotificationInfo) view.getTag();
            if (info.getType().equals("share")) {
                updateRead(info.getID());
                startActivity(new Intent(NotificationActivity.this, AddContactActivity.class).putExtra("MSG", info.getData()));
            } else if (info.getType().equals("commoncontact")) {
                updateRead(info.getID());
                startActivity(new Intent(NotificationActivity.this, CommonContactsListActivity.class).putExtra("MSG", info.getData()).putExtra("type", "noti"));
            } else if (info.getType().equals("seasonalnotification")) {
                // The dialog stays up while the new task starts. The flags clear the current task,
                // which finishes this activity, and its onDestroy then dismisses the dialog.
                pd.show();
                updateRead(info.getID());
                startActivity(new Intent(NotificationActivity.this, TabMainActivity.class)
                        .putExtra("MSG", info.getData()).putExtra("type", "noti")
                        .addFlags

                                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                updateRead(info.getID());
            }
        }
    };

    @Override
    public void onRefresh() {
        // Without a connection the spinner stops at once and a dialog is shown instead of starting
        // the fetch.
        if (AppUtils.checkInternetConnection(NotificationActivity.this)) {
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            new getNotiAsyncTask(NotificationActivity.this, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            AppUtils.noInternetDialog(NotificationActivity.this);
        }
    }

    @Override
    public void onLeftClick(View v) {
        onBackPressed();
    }

    /**
     * The header's right button has no action on this screen.
     */
    @Override
    public void onRightClick(View v) {

    }

    @Override
    protected void onPause() {

        // getCurrentFocus returns null when no view has focus. The exception that follows is
        // caught, so pausing still completes.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null detaches the cursor from the adapter before the database is closed.
        if (mAdapter != null)
            ((NotificationAdapter) mAdapter).changeCursor(null);
        DbManager.getInstance().closeDatabase();
        // Dismissing the dialog here keeps it from staying attached to the destroyed activity's
        // window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

    }
}
