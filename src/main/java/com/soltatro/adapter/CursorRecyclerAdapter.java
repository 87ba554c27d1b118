package com.soltatro.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

/**
 * A RecyclerView adapter over a database cursor: one row per cursor row, bound through
 * onBindViewHolderCursor. Filtering runs the FilterQueryProvider's query off the main thread and
 * swaps in the cursor it returns.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements Filterable {

    private Cursor mCursor;
    private FilterQueryProvider mFilterQueryProvider;
    private Filter mFilter;

    public CursorRecyclerAdapter(Cursor cursor) {
        mCursor = cursor;
    }

    public abstract void onBindViewHolderCursor(VH holder, int position, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            throw new IllegalStateException("no cursor row at position " + position);
        }
        onBindViewHolderCursor(holder, position, mCursor);
    }

    @Override
    public int getItemCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /** Shows the new cursor and closes the old one. */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null && old != cursor) {
            old.close();
        }
    }

    public Cursor swapCursor(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        return old;
    }

    public void setFilterQueryProvider(FilterQueryProvider provider) {
        mFilterQueryProvider = provider;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    Cursor c = mFilterQueryProvider != null ? mFilterQueryProvider.runQuery(constraint) : mCursor;
                    if (c != null) {
                        results.count = c.getCount();
                        results.values = c;
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results.values != null && results.values != mCursor) {
                        changeCursor((Cursor) results.values);
                    }
                }
            };
        }
        return mFilter;
    }
}
