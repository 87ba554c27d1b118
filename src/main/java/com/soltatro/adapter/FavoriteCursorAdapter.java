/*
 * Shows a list of services from a database cursor, each row with a name and a favourite check
 * mark. Binding reads the current cursor row into a ServiceInfo and sets it as the tag of both the
 * row and the check mark, so the click handlers read the item from the tag. A row tap hides the
 * keyboard, records the service with a timestamp in the recent-search table, and opens a
 * ContactSearchFragment for it. A check-mark tap goes to the caller's listener along with the row
 * position.
 */
package com.soltatro.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatro.R;
import com.soltatro.TabMainActivity;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.fragment.ContactSearchFragment;

public class FavoriteCursorAdapter extends  CursorRecyclerAdapter<FavoriteCursorAdapter.ViewHolder> {

    private Context ctx;

    /**
     * Callback for taps on the favourite check mark; the adapter does not change the check state
     * itself, so the implementer handles the toggle.
     */
    public interface onclick{
        void onClick(View v,int pos);
    }
    private onclick listener;

    public class ViewHolder extends    RecyclerView.ViewHolder  {
        TextView txtName;
        CheckedTextView chkFav;
        RelativeLayout relRow;

        public ViewHolder(View convertView) {
            super(convertView);



            txtName = (TextView) convertView.findViewById(R.id.txtName);
            chkFav = (CheckedTextView) convertView.findViewById(R.id.chkFav);
            relRow = (RelativeLayout) convertView.findViewById(R.id.relRow);
        }



    }

    /**
     * ctx must be a TabMainActivity, because row taps cast it to reach its fragment manager; if
     * listener is null, check-mark taps do nothing.
     */
    public FavoriteCursorAdapter(Context ctx, Cursor curs,onclick listener) {
        super(curs);
        this.ctx = ctx;
        this.listener = listener;
    }

    @Override
    public FavoriteCursorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_service_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;

    }



    @Override
    public void onBindViewHolderCursor(final ViewHolder holder, final int position, Cursor cursor) {
        ServiceInfo rowItem = getService(cursor);

        holder.txtName.setText(rowItem.getName());
        holder.chkFav.setChecked(rowItem.getIsFav());

        holder.relRow.setTag(rowItem);
        holder.chkFav.setTag(rowItem);

        holder.relRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                ServiceInfo in = (ServiceInfo) v.getTag();

                ContentValues cv = new ContentValues();
                cv.put(DBHelper.SERVICE_ID, in.getID());
                // Stored in seconds, not milliseconds: dividing by 1000 turns 5123 ms into 5.
                cv.put(DBHelper.SERVICE_UTIME, System.currentTimeMillis()/1000);


                // The database is opened just for this one insert and closed right after, so each
                // tap pairs one open with one close.
                DbManager.getInstance().openDatabase();
                DbManager.getInstance().insert(DBHelper.TBL_RECSEARCH, cv);
                DbManager.getInstance().closeDatabase();

                // The tapped service reaches the search fragment as a serialized argument under
                // the key "DAO". The transaction then swaps the fragment into the tab_4 container
                // and adds it to the back stack, so Back returns to this list.
                Bundle b = new Bundle();
                b.putSerializable("DAO",in);
                ContactSearchFragment search = new ContactSearchFragment();
                search.setArguments(b);

                (((TabMainActivity) ctx)).getSupportFragmentManager().beginTransaction().
                        replace(R.id.tab_4, search, "Fav_Search_Detail").
                        addToBackStack("Search_Details").commit();
            }
        });
        holder.chkFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v,position);
                }
            }
        });

    }


    /**
     * Only tells the RecyclerView that an item is gone; the cursor is not touched here, so the
     * caller is responsible for the data matching before the next rebind.
     */
    public void remove(int position){
        notifyItemRemoved(position);
    }

    /**
     * Reads id, name and favourite flag from the cursor's current row by column name; any non-zero
     * favourite value counts as true, so 0 maps to false and 1 or 2 both map to true.
     */
    private ServiceInfo getService(Cursor curs){
        ServiceInfo in = new ServiceInfo();

        in.setID(curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_ID)));
        in.setName(curs.getString(curs.getColumnIndex(DBHelper.SERVICE_NAME)));
        if(curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_FAV))==0){
            in.setIsFav(false);
        }else{
            in.setIsFav(true);
        }

        return in;
    }

    /**
     * Uses the tapped view's window token, so the keyboard of that window closes before the
     * fragment swap.
     */
    private void hideKeyboard(View v){
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
