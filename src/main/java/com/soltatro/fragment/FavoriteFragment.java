/*
 * Shows the services marked as favorite in the local database as a RecyclerView list, with a
 * search box that narrows them by name and a bar of recently searched services above it. Favorite
 * toggles run in FavAsyncTask; on success asyncListener writes the new flag to the services table
 * and reloads the list. The shared cursor curs is replaced by setCursor, the broadcast receiver,
 * asyncListener and onActivityResult. While the search box is expanded, isResult is true and those
 * reloads repeat lastSearch instead of listing all favorites. onAttach stores ctx before onCreate
 * uses it, onCreateView registers the receiver that onDestroyView unregisters, and the database
 * opened in onCreate is closed in onDestroy.
 */
package com.soltatro.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soltatro.MySingleton;
import com.soltatro.ProfessionalServiceActivity;
import com.soltatro.R;
import com.soltatro.adapter.FavoriteCursorAdapter;
import com.soltatro.asynctask.FavAsyncTask;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.CustomSearchView;
import com.soltatro.utils.AppUtils;

/**
 * Implements the header callbacks so that the header's right button can open
 * ProfessionalServiceActivity for a result.
 */
public class FavoriteFragment extends Fragment  implements CustomHeaderView.OnHeaderClick {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter<FavoriteCursorAdapter.ViewHolder> mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private CustomSearchView searchView;
    private TextView txtMsg;
    /**
     * Cursor currently handed to the adapter; every reload path assigns a new query result here
     * before passing it to changeCursor.
     */
    private Cursor curs;
    private Context ctx;
    /**
     * Last text handled by textChangeListener; starts empty so the first non-empty text always
     * filters, and is reused, with quotes doubled, whenever a reload happens during a search.
     */
    private String lastSearch="";
    /**
     * isSearch carries the search view's open state from onDestroyView to the next
     * onActivityCreated; isResult is true between onExpand and onCollapse; isToast is false only
     * for adds started from the recent bar, which stay silent.
     */
    private Boolean isSearch=false,isResult=false,isToast=true;
    private LinearLayout linRecent;
    private RelativeLayout relRecent;
    private Tracker mTracker;
    private CustomHeaderView headerView;
    /**
     * Screen width in pixels, set in onCreate; setRecent uses it as the space budget for recent
     * chips.
     */
    private int width;
    /**
     * Request code that onActivityResult matches for the ProfessionalServiceActivity launched by
     * onRightClick.
     */
    private static int GET_FAV_RESULTS=100;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // ctx must be the Activity, because onCreate casts it to read the window's display
        // metrics.
        ctx=activity;

    }



    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Paired with closeDatabase in onDestroy, so the database stays open for the fragment's
        // whole life, across view recreations.
        DbManager.getInstance().openDatabase();
        MySingleton application = (MySingleton) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width= displaymetrics.widthPixels;
    }

    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        super.onCreateView(inflater,container,savedInstanceState);
        View view=inflater.inflate(R.layout.contactsfragment,container,false);
        setupView(view);
        // Must follow setupView, since setRecent writes into linRecent and relRecent, which
        // setupView looks up.
        setRecent();

        // Registered on each view creation and unregistered in onDestroyView, so at most one
        // registration is active per view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(rec,new IntentFilter("com.soltatro.favchange"));
        return view;

    }

    /**
     * Rebuilds the recent bar from the five newest recent-search rows joined to their services,
     * adding chips left to right until the estimated width runs past the screen.
     */
    private void setRecent(){


        linRecent.removeAllViews();
        Cursor curs=null;
        try {
            String query="SELECT s."+DBHelper.SERVICE_ID+",s."+DBHelper.SERVICE_NAME+",s.isFavorite  FROM "+DBHelper.TBL_RECSEARCH+" rs INNER JOIN "+DBHelper.TBL_SERVICE+" s on rs.id=s.id order by rs."+DBHelper.SERVICE_UTIME+" DESC LIMIT 5";
            curs= DbManager.getInstance().getDetails(query);
            // Running width estimate: starts at 10, and each chip adds a fixed 60 plus its
            // measured text width. With width 720 and names measuring 200, 250 and 150, the totals
            // are 270 and 580 (both added), then 790, so the third chip is dropped and the loop
            // stops.
            int occupied=10;
            if(curs !=null && curs.getCount()>0) {
                while (true) {
                    // The loop ends either when the rows run out or when a chip would overflow;
                    // both cases show relRecent, because the cursor had at least one row.
                    if(curs !=null && curs.moveToNext()) {
                        TextView txt = new TextView(ctx);
                        ServiceInfo in=new ServiceInfo();
                        in.setID(curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_ID)));
                        in.setName(curs.getString(curs.getColumnIndex(DBHelper.SERVICE_NAME)));
                        if(curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_FAV))==0 ) {
                            in.setIsFav(false);
                        }else{
                            in.setIsFav(true);
                        }
                        txt.setText(in.getName());
                        txt.setTag(in);
                        txt.setTextColor(Color.parseColor("#ffffff"));
                        txt.setBackgroundResource(R.drawable.cancel_button);
                        txt.setPadding(15, 10, 15, 10);
                        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        parm.setMargins(5, 0, 5, 0);
                        txt.setLayoutParams(parm);
                        txt.setSingleLine();
                        Rect bounds = new Rect();
                        Paint textPaint = txt.getPaint();
                        // Measures the text with the TextView's own paint before layout, since the
                        // chip has no measured width yet.
                        textPaint.getTextBounds(txt.getText().toString(), 0, txt.getText().length(), bounds);

                        occupied=occupied+60+ bounds.width();

                        if(occupied<width) {
                            linRecent.addView(txt);
                            txt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ServiceInfo info = (ServiceInfo) v.getTag();

                                    // When online and not yet a favorite, the tapped service is
                                    // added in the background with isToast cleared; the
                                    // recent-search row below is written even when offline.
                                    if(AppUtils.checkInternetConnection(ctx) && !info.getIsFav()){
                                        isToast=false;
                                        new FavAsyncTask(ctx,info,"add",asyncListener,0,0,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }

                                    ContentValues cv=new ContentValues();
                                    cv.put(DBHelper.SERVICE_ID,info.getID());
                                    // The time is stored in seconds; setRecent orders by this
                                    // column, so the tapped service moves to the front of the bar.
                                    cv.put(DBHelper.SERVICE_UTIME,System.currentTimeMillis()/1000);
                                    DbManager.getInstance().openDatabase();
                                    DbManager.getInstance().insert(DBHelper.TBL_RECSEARCH, cv);
                                    DbManager.getInstance().closeDatabase();
                                    Bundle b = new Bundle();
                                    b.putSerializable("DAO", info);
                                    ContactSearchFragment search = new ContactSearchFragment();
                                    search.setArguments(b);
                                    // Replaces the content of tab_4 with the search details and
                                    // adds the change to the back stack under this fragment's tag,
                                    // so Back returns here.
                                    getFragmentManager().beginTransaction().replace(R.id.tab_4, search, "Search_Details").addToBackStack(getTag()).commit();

                                }

                            });
                        }else {
                            relRecent.setVisibility(View.VISIBLE);
                            break;
                        }
                    }else {
                        relRecent.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }else{

                // With no recent rows the bar is hidden entirely.
                relRecent.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // A failure part-way through leaves whatever chips were already added; finally still
            // closes the cursor.
            e.printStackTrace();
        }finally {
            if (curs != null) {
                curs.close();
            }
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When search was open before the view was recreated, the search box is reopened and the
        // full favorites list is not loaded here.
        if(isSearch ){
            searchView.showSearch();
            searchView.setOnQueryTextListener(textChangeListener);

        }else {
            setCursor();

        }
    }

    // this method sets up all the views
    private void setupView(View view) {
        // A screen-view hit is sent on each view creation, not only on the first.
        mTracker.setScreenName("Screen- Favorites");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mRecyclerView= (RecyclerView) view.findViewById(R.id.my_recycler_view);
        txtMsg= (TextView) view.findViewById(R.id.txtMsg);
        linRecent= (LinearLayout) view.findViewById(R.id.linRecent);
        relRecent= (RelativeLayout) view.findViewById(R.id.relRecent);
        searchView= (CustomSearchView) view.findViewById(R.id.searchView);
        headerView= (CustomHeaderView) view.findViewById(R.id.headerView);
        txtMsg.setText("Hey!\nYou haven't picked any of the role as favorite.");
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(ctx);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter survives view recreation as a field; on first creation curs is still null,
        // and setCursor supplies rows later.
        if(mAdapter==null) {
            mAdapter = new FavoriteCursorAdapter(ctx, curs, listener);
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(mAdapter);
            }
        }else {
            // A new RecyclerView from a recreated view has no adapter yet, so the existing one is
            // attached again.
            if(mRecyclerView.getAdapter()==null) {

                mRecyclerView.setAdapter(mAdapter);
            }
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (mAdapter != null) {
            ((FavoriteCursorAdapter) mAdapter).setFilterQueryProvider(new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence charSequence) {
                    Cursor c = null;
                    try {
                        // quotes are doubled so the typed text stays inside the SQL literal
                        String term = String.valueOf(charSequence).replace("'", "''");
                        String query = "Select id,serviceName,isFavorite from services where status='1' AND isSearch='1' AND isFavorite='1' AND (servicename like '"+term+"%' or servicename like '% "+term+"%') order by serviceName collate nocase";
                        c = DbManager.getInstance().getDetails(query);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returns null when the query throws.
                    return c;
                }
            });
        }
        searchView.setHint("Type here to search...");
        searchView.setOnExpandListener(expandListenr);
        headerView.setTitle("Favorites");
        headerView.setListener(this);
        headerView.setAdd();



    }

    private void setCursor() {
        try {
            // Only rows with status, isSearch and isFavorite all '1' are listed, sorted by name
            // without regard to case.
            String query = "Select id,serviceName,isFavorite from services where status='1' AND isSearch='1' AND isFavorite='1' order by serviceName collate nocase";
            curs = DbManager.getInstance().getDetails(query);
        } catch (Exception e) {

        }
        if (mAdapter != null) {
            ((FavoriteCursorAdapter) mAdapter).changeCursor(curs);

        }
        // The empty message is shown whenever the adapter reports no rows.
        if (mAdapter.getItemCount() > 0) {
            txtMsg.setVisibility(View.GONE);
        } else {
            txtMsg.setVisibility(View.VISIBLE);
        }

    }

    public void onDestroy(){
        super.onDestroy();
        // Closes the database opened in onCreate.
        DbManager.getInstance().closeDatabase();
    }

    public void onDestroyView(){
        super.onDestroyView();
        if(searchView!=null) {
            // Saved so that onActivityCreated can restore the search box when the view is rebuilt.
            isSearch= searchView.isSearch();
        }
        if(rec!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(rec);
        }


    }

    /**
     * Row callback: online, it sends "delete" for a favorite and "add" otherwise, with toasts on;
     * offline, it shows the no-internet dialog and changes nothing.
     */
    FavoriteCursorAdapter.onclick listener =new FavoriteCursorAdapter.onclick() {
        @Override
        public void onClick(View v, int Pos) {

            if(AppUtils.checkInternetConnection(ctx)) {
                ServiceInfo in = (ServiceInfo) v.getTag();
                isToast=true;
                new FavAsyncTask(ctx, in, in.getIsFav() ? "delete" : "add",asyncListener,Pos,0).execute();
            }else {
                AppUtils.noInternetDialog(ctx);
            }
        }
    };



    /**
     * Reacts to favorite changes broadcast elsewhere by rebuilding the recent bar and reloading
     * the list.
     */
    BroadcastReceiver rec =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "com.soltatro.favchange" is registered for this receiver, so the check normally
            // passes.
            boolean isOpen=intent.getAction().equals("com.soltatro.favchange");
            try {
                if (isOpen) {
                    setRecent();
                    // isResult is true while the search box is expanded, so the refresh repeats
                    // the last search instead of replacing it with the full list, and the recent
                    // bar stays hidden.
                    if(isResult) {
                        // Hides the bar again, because setRecent above can make it visible while
                        // searching.
                        relRecent.setVisibility(View.GONE);
                        try {
                            String term=lastSearch.replace("'", "''");
                            String query="Select id,serviceName,isFavorite from services where status='1' AND isSearch='1' AND isFavorite='1' AND (servicename like '"+term+"%' or servicename like '% "+term+"%') order by serviceName collate nocase";
                            curs=DbManager.getInstance().getDetails(query);
                        } catch (Exception e) {

                        }
                        if(mAdapter!=null) {
                            ((FavoriteCursorAdapter) mAdapter).changeCursor(curs);
                        }
                    }else {
                        setCursor();
                        if (mAdapter != null) {
                            if (mAdapter.getItemCount() > 0) {
                                txtMsg.setVisibility(View.GONE);
                            } else {
                                txtMsg.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    /**
     * Runs when a favorite toggle finishes. Only when val is true does it flip the ServiceInfo's
     * flag and store it locally; on failure the database and the list stay as they were.
     */
    FavAsyncTask.onTask asyncListener =new FavAsyncTask.onTask() {
        @Override
        public void onComplete(Boolean val, ServiceInfo in, int pos,int rowPos, String msg) {

            if(val){
                ContentValues cv=new ContentValues();
                // The flag held before the call decides the new value: a favorite becomes 0 and
                // disappears from this list on reload, and anything else becomes 1.
                if(in.getIsFav()) {
                    if(isToast) {
                        Toast.makeText(ctx, "" + msg, Toast.LENGTH_SHORT).show();
                    }
                    cv.put(DBHelper.SERVICE_FAV, 0);
                    in.setIsFav(false);
                }else {
                    if(isToast) {
                        Toast.makeText(ctx, "" + msg, Toast.LENGTH_SHORT).show();
                    }
                    cv.put(DBHelper.SERVICE_FAV,1);
                    in.setIsFav(true);
                }
                // The local row is updated before the reload below, so the new query already sees
                // the change.
                DbManager.getInstance().updateFav(cv,Integer.toString(in.getID()));

                // During a search the last term is run again, so the list keeps its filter.
                if(isResult) {
                    try {
                        String term=lastSearch.replace("'", "''");
                        String query="Select id,serviceName,isFavorite from services where status='1' AND isSearch='1' AND isFavorite='1' AND (servicename like '"+term+"%' or servicename like '% "+term+"%') order by serviceName collate nocase";
                        curs=DbManager.getInstance().getDetails(query);
                    } catch (Exception e) {

                    }
                    if(mAdapter!=null) {
                        ((FavoriteCursorAdapter) mAdapter).changeCursor(curs);
                    }
                }else {
                    setCursor();
                    if (mAdapter != null) {
                        if (mAdapter.getItemCount() > 0) {
                            txtMsg.setVisibility(View.GONE);
                        } else {
                            txtMsg.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        }
    };


    CustomSearchView.onExpandListener expandListenr=new CustomSearchView.onExpandListener() {
        @Override
        public void onExpand() {
            // Expanding hides the recent bar and starts listening to typed text.
            isResult=true;
            relRecent.setVisibility(View.GONE);
            searchView.setOnQueryTextListener(textChangeListener);
        }

        @Override
        public void onCollapse() {
            // Collapsing returns to the full list and recent bar and stops listening, so later
            // typing no longer filters.
            isResult=false;
            setCursor();
            setRecent();
            searchView.setOnQueryTextListener(null);
        }
    };

    CustomSearchView.OnQueryTextListener textChangeListener=new CustomSearchView.OnQueryTextListener() {
        @Override
        public void OnQueryTextChange(String newText) {
            // Repeated text is ignored; an empty box reloads all favorites instead of running the
            // filter.
            if(!lastSearch.equals(newText)){
                lastSearch=newText;
                if(newText.length()>0){
                    if(mAdapter!=null) {
                        ((FavoriteCursorAdapter) mAdapter).getFilter().filter(newText);
                    }
                }else {
                    setCursor();
                }
            }
        }
    };

    @Override
    public void onLeftClick(View v) {

    }

    @Override
    public void onRightClick(View v) {

        // The result comes back through onActivityResult under GET_FAV_RESULTS.
        startActivityForResult(new Intent(getActivity(),ProfessionalServiceActivity.class).putExtra("POS",-3).putExtra("SID",""),GET_FAV_RESULTS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code causes a reload, whether or not the activity reported a change.
        if(requestCode==GET_FAV_RESULTS){
            if(isResult) {
                try {
                    String term=lastSearch.replace("'", "''");
                    String query="Select id,serviceName,isFavorite from services where status='1' AND isSearch='1' AND isFavorite='1' AND (servicename like '"+term+"%' or servicename like '% "+term+"%') order by serviceName collate nocase";
                    curs=DbManager.getInstance().getDetails(query);
                } catch (Exception e) {

                }
                if(mAdapter!=null) {
                    ((FavoriteCursorAdapter) mAdapter).changeCursor(curs);
                }
            }else {
                setCursor();
                if (mAdapter != null) {
                    if (mAdapter.getItemCount() > 0) {
                        txtMsg.setVisibility(View.GONE);
                    } else {
                        txtMsg.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Sends "com.soltatro.favremoved", an action this fragment does not register for, so
            // it never receives its own broadcast.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.soltatro.favremoved"));

        }
    }
}
