/*
 * Lets the user pick a service from a local database table. It loads active, searchable names,
 * packs them into rows that fit the screen width, and feeds those rows to a RecyclerView adapter
 * one at a time. Search text is debounced and re-queried with a name or word prefix match, and
 * clearing or collapsing the search reloads the full list. A single tap returns the chosen service
 * to the caller, or opens a dialog for a new name when the "Other" entry is tapped. A double tap
 * toggles the favorite flag through FavAsyncTask and mirrors the result in the local table. Data
 * always flows info → getList → searchRoles → ThreadOfData → adapter, so clearData must reset the
 * rows, the feed counter and the adapter before each new load.
 */
package com.soltatro;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soltatro.adapter.RecycleViewAdapter;
import com.soltatro.asynctask.FavAsyncTask;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.CustomSearchView;
import com.soltatro.utils.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the header callbacks so the header's left button acts as Back.
 */
public class ProfessionalServiceActivity extends AppCompatActivity implements CustomHeaderView.OnHeaderClick {

    private CustomHeaderView headerView;
    private CustomSearchView searchView;
    private RecyclerView recyclerView;
    private RecycleViewAdapter adapter;

    /**
     * Flat result of the latest query, rebuilt by getdata and getFilterData before getList splits
     * it into rows.
     */
    private ArrayList<ServiceInfo> info = new ArrayList<>();
    /**
     * Backing list handed to the adapter; rows reach it only through adapter.addItem and
     * adapter.clearData.
     */
    private ArrayList<ArrayList<ServiceInfo>> dataList = new ArrayList<>();
    /**
     * Rows of services whose summed measured widths fit the screen, filled by getList and consumed
     * in order by ThreadOfData.
     */
    private ArrayList<ArrayList<ServiceInfo>> searchRoles = new ArrayList<>();

    /**
     * Mode from the "POS" extra: -1 and -2 show the picker title, -3 shows "Add To Favorites" and
     * ignores single taps, and any other value titles the screen with the "NAME" extra; only -1
     * appends the "Other" entry.
     */
    private int position=-1;
    private String name="";
    private Handler handler, searchHandler;
    private ThreadOfData threadOfData;
    /**
     * Screen width in pixels, the limit getList packs each row against.
     */
    private int width;
    /**
     * The "Other" row loaded by getdata when position is -1; getFilterData appends it to every
     * search result once it is set.
     */
    private ServiceInfo otherInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.bg);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.searchlist);

        // Paired with closeDatabase in onDestroy, so the database stays open for the whole life of
        // the screen.
        DbManager.getInstance().openDatabase();

        position=getIntent().getIntExtra("POS",-1);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;


        headerView=(CustomHeaderView)findViewById(R.id.headerView);
        headerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        headerView.setBack(true);
        headerView.setListener(this);

        searchHandler = new Handler();
        handler=new Handler();

        searchView=(CustomSearchView)findViewById(R.id.searchView);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        threadOfData=new ThreadOfData();

        // The adapter gets the mode too, and starts empty because rows are added later by
        // ThreadOfData.
        adapter=new RecycleViewAdapter(this,dataList,listener,position);
        recyclerView.setAdapter(adapter);

        dataList.clear();
        if(position==-1||position==-2) {
            headerView.setTitle("Select what you do?");
            searchView.setHint("Type here to search...");
        } else if(position==-3){
            searchView.setHint("Type here to search...");
            headerView.setTitle("Add To Favorites");
        }else{
            searchView.setHint("Type here to search...");
            name=getIntent().getStringExtra("NAME");
            headerView.setTitle(name);
        }
        searchView.setBackground();
        searchView.setOnExpandListener(expandListenr);


        // The first load runs synchronously on the UI thread; only the rows are handed to the
        // adapter later, by the delayed feed.
        getdata();

        // Fades the edges of the list on every scroll. For example, with rows 3 to 9 visible, row
        // 4 the first fully visible row and 20 items: row 3 gets 0.05, row 4 gets 0.3, row 9 gets
        // 0.05, row 8 gets 0.3 and rows 5 to 7 get 1. The bottom fade is skipped once the last
        // adapter item is visible, and row 0 is dimmed to 0.03 only when row 1 is the first fully
        // visible row.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int start = mLayoutManager.findFirstVisibleItemPosition();
                int end = mLayoutManager.findLastVisibleItemPosition();

                for (int i=start; i<=end; i++){
                    // A position that is not laid out yet has no holder and is skipped.
                    if (recyclerView.findViewHolderForAdapterPosition(i) == null)
                        continue;
                    if(i > 0 && i == mLayoutManager.findFirstVisibleItemPosition()){
                        recyclerView.findViewHolderForAdapterPosition(i).itemView.setAlpha((float) 0.05);
                    } else if(i > 0 && i == mLayoutManager.findFirstCompletelyVisibleItemPosition()) {
                        if(i == 1 && recyclerView.findViewHolderForAdapterPosition(0) != null)
                            recyclerView.findViewHolderForAdapterPosition(0).itemView.setAlpha((float) 0.03);
                        recyclerView.findViewHolderForAdapterPosition(i).itemView.setAlpha((float) 0.3);
                    } else if(end != adapter.getItemCount() - 1 && i == mLayoutManager.findLastVisibleItemPosition()){
                        recyclerView.findViewHolderForAdapterPosition(i).itemView.setAlpha((float)0.05);
                    } else if(end != adapter.getItemCount() - 1 && i == mLayoutManager.findLastVisibleItemPosition() - 1) {
                        recyclerView.findViewHolderForAdapterPosition(i).itemView.setAlpha((float) 0.3);
                    } else if(adapter.getItemCount() > 0){
                        recyclerView.findViewHolderForAdapterPosition(i).itemView.setAlpha((float) 1);
                    }
                }
            }
        });
    }

    CustomSearchView.onExpandListener expandListenr=new CustomSearchView.onExpandListener() {
        @Override
        public void onExpand() {
            // The text listener is attached only while the search view is expanded, so typing is
            // ignored while it is collapsed.
            searchView.setOnQueryTextListener(textChangeListener);
        }

        @Override
        public void onCollapse() {
            // Cancels a pending debounced search so its results cannot replace the full list that
            // is reloaded below.
            if(searchRunnable!=null){
                searchHandler.removeCallbacks(searchRunnable);
            }

            searchView.setOnQueryTextListener(null);
            clearData();
            getdata();
        }
    };

    CustomSearchView.OnQueryTextListener textChangeListener = new CustomSearchView.OnQueryTextListener() {
        @Override
        public void OnQueryTextChange(String newText) {
            // An empty query restores the unfiltered list immediately instead of waiting for the
            // debounce delay.
            if (newText.length() > 0) {
                searchStart(newText);
            } else {
                if(searchRunnable!=null){
                    searchHandler.removeCallbacks(searchRunnable);
                }
                clearData();
                getdata();
            }
        }
    };

    private Runnable searchRunnable;
    /**
     * Debounces the search: each call cancels the previous runnable, so only text left unchanged
     * for 800 ms is queried. For example, typing "pl" and then "plu" within 800 ms runs one query,
     * for "plu".
     */
    private void searchStart(final String text){
        if(searchRunnable!=null){
            searchHandler.removeCallbacks(searchRunnable);
        }
        searchRunnable=new Runnable() {
            @Override
            public void run() {
                clearData();
                getFilterData(text);
            }
        };
        searchHandler.postDelayed(searchRunnable,800);
    }


    /**
     * Handles both tap kinds; the tapped view's tag carries the ServiceInfo of that cell.
     */
    RecycleViewAdapter.onclick listener=new RecycleViewAdapter.onclick(){

        @Override
        public void onClick(View v, int pos) {
            hideKeyboard(v);
            ServiceInfo in=(ServiceInfo)v.getTag();
            // In "Add To Favorites" mode a single tap does nothing; only double taps change state
            // there.
            if (position != -3) {
                if (in.getName().equalsIgnoreCase("Other")) {
                    Bundle b = new Bundle();
                    b.putSerializable("DAO", in);
                    OtherServiceDialogFragment frag = new OtherServiceDialogFragment();
                    frag.setArguments(b);
                    frag.show(getFragmentManager(), "Other");
                } else {
                    Intent data = new Intent();
                    data.putExtra("DAO", in);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }

        @Override
        public void onDoubleClick(View v,int pos,int rowPos) {
            hideKeyboard(v);
            ServiceInfo in=(ServiceInfo)v.getTag();

            if(AppUtils.checkInternetConnection(ProfessionalServiceActivity.this)){
                // The operation is chosen from the current flag: "delete" when the service is a
                // favorite, "add" otherwise. pos and rowPos are passed along so the completion
                // callback can update the same cell.
                new FavAsyncTask(ProfessionalServiceActivity.this,in,in.getIsFav()?"delete":"add",asyncListener,pos,rowPos).execute();
            }else{
                AppUtils.noInternetDialog(ProfessionalServiceActivity.this);
            }
        }
    };

    FavAsyncTask.onTask asyncListener = new FavAsyncTask.onTask() {
        @Override
        public void onComplete(Boolean val, ServiceInfo in,int pos,int rowPos,String msg) {
            if(val) {
                ContentValues cv=new ContentValues();

                // The flag is still the pre-request value here, so a service that was a favorite
                // becomes 0/false and any other becomes 1/true. Nothing changes locally when val
                // is false.
                if (in.getIsFav()) {
                    Toast.makeText(ProfessionalServiceActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                    cv.put(DBHelper.SERVICE_FAV,0);
                    in.setIsFav(false);
                }else{
                    Toast.makeText(ProfessionalServiceActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                    cv.put(DBHelper.SERVICE_FAV,1);
                    in.setIsFav(true);
                }
                DbManager.getInstance().updateFav(cv, Integer.toString(in.getID()));
                // The adapter is told which cell to refresh using the same row and position
                // indexes the double tap reported.
                if (adapter != null)
                    adapter.addFav(pos, rowPos);
            }
        }
    };

    /**
     * Rebuilds info with every active, searchable service except "Other", "Industry" and
     * "Department", sorted by name ignoring case, then hands the list to getList.
     */
    private void getdata(){
        info.clear();
        Cursor curs = null,cur=null;
        try {
            String query = "SELECT " + DBHelper.SERVICE_ID +
                    "," + DBHelper.SERVICE_NAME +
                    "," + DBHelper.SERVICE_FAV +
                    " FROM " + DBHelper.TBL_SERVICE +
                    " where " + DBHelper.SERVICE_STATUS + "='1' AND " +
                    DBHelper.SERVICE_NAME + "!='Other' AND " +
                    DBHelper.SERVICE_NAME + "!='Industry' AND " +
                    DBHelper.SERVICE_NAME + "!='Department' AND " +
                    DBHelper.SERVICE_SEARCH + "='1' order by "
                    + DBHelper.SERVICE_NAME + " COLLATE NOCASE";

            curs = DbManager.getInstance().getDetails(query);
            while (curs != null && curs.moveToNext()) {
                ServiceInfo in = new ServiceInfo();
                in.setID(curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_ID)));
                in.setName(curs.getString(curs.getColumnIndex(DBHelper.SERVICE_NAME)));

                in.setIsSearch(true);
                in.setState(0);
                if (curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_FAV)) == 0) {
                    in.setIsFav(false);
                }else{
                    in.setIsFav(true);
                }
                info.add(in);
            }
            // The "Other" entry is appended after the sorted names and only in mode -1, so it
            // always appears last.
            if(position==-1) {

                String querys = "SELECT " + DBHelper.SERVICE_ID +
                        "," + DBHelper.SERVICE_NAME +
                        " FROM " + DBHelper.TBL_SERVICE +
                        " where " + DBHelper.SERVICE_NAME + "=='Other'";

                cur=DbManager.getInstance().getDetails(querys);

                if (cur!=null && cur.moveToFirst()){
                    otherInfo=new ServiceInfo();
                    otherInfo.setID(cur.getInt(cur.getColumnIndex(DBHelper.SERVICE_ID)));
                    otherInfo.setName(cur.getString(cur.getColumnIndex(DBHelper.SERVICE_NAME)));

                    otherInfo.setIsSearch(true);
                    otherInfo.setState(0);
                    otherInfo.setIsFav(false);
                    info.add(otherInfo);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            if(curs!=null){
                curs.close();
            }

            if(cur!=null){
                cur.close();
            }
            // getList runs from finally, so even after a query error the rows read before the
            // failure are still shown.
            getList(info);
        }
    }

    /**
     * Matches names that start with the text, or that contain a word starting with it after a
     * space, with the same exclusions as getdata.
     */
    private void getFilterData(String text){
        // Escape quotes so the text can be embedded in the SQL literals
        String key=text.replace("'","''");
        info.clear();
        Cursor curs = null;
        try {
            // Ranks results as exact match (1), then prefix match (2), then word match (3), and by
            // name within each rank. For example, typing "Art" orders "Art", then "Artist", then
            // "Digital Art". SQLite equality is case-sensitive while LIKE ignores ASCII case, so
            // rank 1 needs the exact case.
            String query = "SELECT " + DBHelper.SERVICE_ID +
                    "," + DBHelper.SERVICE_NAME +
                    "," + DBHelper.SERVICE_FAV +
                    "  FROM " + DBHelper.TBL_SERVICE +
                    " where " + DBHelper.SERVICE_STATUS + "='1' AND " +
                    DBHelper.SERVICE_SEARCH + "='1' AND " +
                    DBHelper.SERVICE_NAME + "!='Industry' AND " +
                    DBHelper.SERVICE_NAME + "!='Other' AND " +
                    DBHelper.SERVICE_NAME + "!='Department' AND (" +
                    DBHelper.SERVICE_NAME + " LIKE '" + key + "%' OR "
                    + DBHelper.SERVICE_NAME + " LIKE '% " + key + "%') order by (CASE WHEN servicename ='" + key + "' THEN 1 WHEN servicename LIKE '" + key + "%' THEN 2 ELSE 3 END ) , "+DBHelper.SERVICE_NAME + " COLLATE NOCASE";


            curs = DbManager.getInstance().getDetails(query);
            while (curs != null && curs.moveToNext()) {
                ServiceInfo in = new ServiceInfo();
                in.setID(curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_ID)));
                in.setName(curs.getString(curs.getColumnIndex(DBHelper.SERVICE_NAME)));

                in.setIsSearch(true);

                if (curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_FAV)) == 0) {
                    in.setIsFav(false);
                }else{
                    in.setIsFav(true);
                }
                info.add(in);
            }
            // "Other" is kept at the end of search results as well, whether or not it matches the
            // text.
            if(otherInfo!=null){
                info.add(otherInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            if(curs!=null){
                curs.close();
            }

            getList(info);

        }
    }

    /**
     * Packs names greedily into rows. Each name costs 65 plus its measured text width in pixels at
     * size 16. For example, with width 1080 and text widths 300, 400 and 250: 365 fits, 830 fits,
     * and 1145 does not, so row [A, B] is closed and C starts a new row at 315.
     */
    private void getList(ArrayList<ServiceInfo> info){
        searchRoles.clear();
        int occupied=0;

        ArrayList<ServiceInfo> data=new ArrayList<>();

        for(int j=0;j<info.size();j++){

            TextView txt=new TextView(this);
            txt.setText(info.get(j).getName());
            txt.setTextSize(16);
            txt.setPadding(20,10,20,10);

            Rect bounds = new Rect();
            Paint textPaint = txt.getPaint();
            textPaint.getTextBounds(info.get(j).getName().toUpperCase(Locale.getDefault()), 0, info.get(j).getName().length(), bounds);

            occupied=occupied+65+bounds.width();

            // A single name wider than the screen still gets a row of its own, because the new row
            // is started before its width is checked again.
            if(occupied<width){
                data.add(info.get(j));
            }else{
                searchRoles.add(data);
                occupied=65+bounds.width();
                data=new ArrayList<>();
                data.add(info.get(j));
            }

            // The last row is closed after the final name; with an empty info list no row is
            // added, and the feed then adds nothing.
            if(j==info.size()-1){
                searchRoles.add(data);
            }
        }

        // Starts feeding the rows to the adapter after 200 ms instead of adding them all at once.
        handler.postDelayed(threadOfData,200);
    }

    private void hideKeyboard(View v){
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Resets the feed counter together with the rows, so the next feed starts at row 0 of the new
     * list.
     */
    private void clearData(){
        searchRoles.clear();
        threadOfData.count=0;
        adapter.clearData();
    }

    @Override
    protected void onDestroy() {
        // Pending search and row feeding stop with the screen.
        searchHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        // Closes the database opened in onCreate, after the pending callbacks that could still
        // query it have been removed.
        DbManager.getInstance().closeDatabase();
        super.onDestroy();
    }

    @Override
    public void onLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onRightClick(View v) {

    }

    @Override
    public void onBackPressed() {
        hideKeyboard(searchView);
        // In favorites mode Back still reports RESULT_OK, with an empty "DAO" string, so the
        // caller can tell that nothing was selected.
        if(position==-3){
            Intent data=new Intent();
            data.putExtra("DAO","");
            setResult(RESULT_OK,data);
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // getCurrentFocus() returns null when no view has focus; the exception this causes is
        // caught so the pause still completes.
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    // Adds the prepared rows to the adapter one by one with a shrinking delay
    class ThreadOfData implements Runnable
    {
        /**
         * time_lap starts at 100 ms and drops by 5 per row until it reaches 10 ms. It is never
         * reset, so later loads keep the shorter delay.
         */
        int count=0,time_lap=100;

        @Override
        public void run()
        {
            if(searchRoles.size()>0 && count < searchRoles.size()) {
                adapter.addItem(count, searchRoles.get(count));
                count++;

                if (count < searchRoles.size()) {

                    // Once more than 50 rows have been added, all remaining rows are added in this
                    // single run with no further delay.
                    if (count > 50) {
                        for (int i = 51; i < searchRoles.size(); i++) {
                            adapter.addItem(count, searchRoles.get(count));
                            count++;
                        }
                    } else {
                        if (time_lap > 10) {
                            time_lap = time_lap - 5;
                        }
                        handler.postDelayed(this, time_lap);
                    }
                }
            }else{
                // Reached when there are no rows or all of them were added; it resets count for
                // the next feed.
                count=0;
            }
        }
    }

    /**
     * Shared by onCreate and the scroll listener, which uses it to find the visible range.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * Dialog shown for the "Other" entry. It lets the user type a new service name and returns
     * that name, together with the "Other" row, to the caller.
     */
    public static class OtherServiceDialogFragment extends DialogFragment{

        ServiceInfo in;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.custom_dialog,container, false);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so only the Cancel and Submit buttons can close it.
            setCancelable(false);

            setUpView(rootView);
            return rootView;
        }
        private void setUpView(View view){
            in=(ServiceInfo) getArguments().getSerializable("DAO");

            final EditText edtService=(EditText)view.findViewById(R.id.edtService);

            Button cancel=(Button)view.findViewById(R.id.dialog_Cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
            Button submit=(Button) view.findViewById(R.id.dialog_submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or whitespace-only input is rejected with a prompt; all checks use the
                    // trimmed text.
                    if(edtService.getText().toString().trim().length()>0){

                        Cursor curs=null;
                        try {
                            // Opens the database again for this check and closes it in finally, so
                            // each submit leaves the open/close calls balanced.
                            DbManager.getInstance().openDatabase();
                            // LIKE with no wildcard matches the whole name while ignoring ASCII
                            // case, so "plumber" is rejected if "Plumber" exists. Quotes are
                            // doubled so the text can sit inside the SQL literal.
                            String query = "SELECT " + DBHelper.SERVICE_ID + " FROM " +
                                    DBHelper.TBL_SERVICE + " where " + DBHelper.SERVICE_NAME + " LIKE '" + edtService.getText().toString().trim().replace("'","''") + "'";

                            curs = DbManager.getInstance().getDetails(query);

                            if(curs!=null&&curs.getCount()>0){
                                Toast.makeText(getActivity(),edtService.getText().toString().trim()+" already exists.",Toast.LENGTH_LONG).show();
                            }else {

                                // Returns the "Other" ServiceInfo as "DAO" and the typed text as
                                // "NAME", then finishes the hosting activity.
                                Intent data = new Intent();
                                data.putExtra("DAO", in);
                                data.putExtra("NAME", edtService.getText().toString().trim());
                                getActivity().setResult(RESULT_OK, data);
                                getActivity().finish();
                                getDialog().dismiss();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally{
                            if(curs!=null){
                                curs.close();
                            }
                            DbManager.getInstance().closeDatabase();
                        }
                    }else{
                        Toast.makeText(getActivity(),"Please enter role",Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }
}
