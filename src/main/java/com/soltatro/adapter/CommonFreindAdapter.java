/*
 * Binds rows from a database cursor of subscriber contacts who share contacts with the user,
 * showing a coloured initial or placeholder, the shared-contact count and a hidden marker. Each
 * row is a swipe layout whose right-edge panel holds a Hide/Unhide action; tapping it closes the
 * swipe, and 500 ms later flips the hidden flag in the contacts table, marks it pending, starts
 * hideAsyncTask when online and broadcasts "com.soltatro.hide". Tapping the row opens
 * CommonContactsListFragment for that contact in tab 3. getService turns the current cursor row
 * into the ContactInfo that binding and both listeners use.
 */
package com.soltatro.adapter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.soltatro.R;
import com.soltatro.TabMainActivity;
import com.soltatro.asynctask.hideAsyncTask;
import com.soltatro.dao.ContactInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.db.HideCursorRecyclerAdapter;
import com.soltatro.fragment.CommonContactsListFragment;
import com.soltatro.utils.AppUtils;

import java.io.ByteArrayInputStream;

public class CommonFreindAdapter extends HideCursorRecyclerAdapter<CommonFreindAdapter.ViewHolder> {

    private Context ctx;
    /**
     * Loaded from a resource array and indexed by position % 10, so it needs at least ten entries
     * that Color.parseColor accepts.
     */
    String colors[];

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView contactname, txtCount, contactchar, txtHide;
        ImageView imgUser, imgSubscriber, imgHidden;
        RelativeLayout relImg, relContact;
        SwipeLayout swipeLayout;

        public ViewHolder(View convertView) {

            super(convertView);
            swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            txtHide = (TextView) convertView.findViewById(R.id.txtHide);
            contactname = (TextView) convertView.findViewById(R.id.contactname);
            txtCount = (TextView) convertView.findViewById(R.id.txtCount);
            imgHidden=(ImageView) convertView.findViewById(R.id.imgHidden);
            imgUser = (ImageView) convertView
                    .findViewById(R.id.contactimage);
            imgSubscriber = (ImageView) convertView
                    .findViewById(R.id.imgSubscriber);
            contactchar = (TextView) convertView.findViewById(R.id.contactchar);
            relImg = (RelativeLayout) convertView.findViewById(R.id.relCircle);
            relContact = (RelativeLayout) convertView.findViewById(R.id.relContact);

        }
    }

    /**
     * ctx must be a TabMainActivity, because the row click listener casts it to open the fragment.
     */
    public CommonFreindAdapter(Context ctx, Cursor curs) {
        super(curs);
        this.ctx = ctx;
        colors = ctx.getResources().getStringArray(R.array.color_list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.hidecommonfrnd, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolderCursor(final ViewHolder holder, final int position,
                                       Cursor cursor) {
        final ContactInfo rowItem = getService(cursor);
        // Colours repeat every ten rows; for example position 23 uses colors[3], the same as
        // position 3.
        int val = position % 10;
        // mutate() gives this row its own drawable state, so the stroke colour set here does not
        // spread to other rows sharing the background.
        GradientDrawable gd = (GradientDrawable) holder.relImg.getBackground().mutate();
        // One dp converted to pixels for the ring width; at a density of 3 the stroke is 3 px.
        int width_px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources()
                        .getDisplayMetrics());
        gd.setStroke(width_px, Color.parseColor(colors[val]));

        holder.contactchar.setTextColor(Color.parseColor(colors[val]));

        //mark: common contacts count here
        holder.txtCount.setText(rowItem.getCommonFrnd() + " common contacts");

        // A null or blank name shows the placeholder image and the number through trimZero;
        // otherwise the initial comes from the trimmed name while the label shows the untrimmed
        // name.
        String name = rowItem.getName() == null ? null : rowItem.getName().trim();
        if (name == null || name.isEmpty()) {
            holder.imgUser.setVisibility(View.VISIBLE);
            holder.contactchar.setVisibility(View.INVISIBLE);
            holder.contactname.setText(AppUtils.trimZero(rowItem.getNumber()));
        } else {
            holder.contactchar.setText(name.charAt(0) + "");
            holder.imgUser.setVisibility(View.INVISIBLE);
            holder.contactchar.setVisibility(View.VISIBLE);
            holder.contactchar.setTextColor(Color.parseColor(colors[val]));
            holder.contactname.setText(rowItem.getName());
        }

        holder.imgUser.setImageResource(R.drawable.profile_placeholder);

        //mark: cursor hide show
        if (rowItem.getIsHidden() == 0) {
            holder.txtHide.setText("Hide");
            holder.imgHidden.setVisibility(View.INVISIBLE);
        } else {
            holder.txtHide.setText("Unhide");
            holder.imgHidden.setVisibility(View.VISIBLE);
        }

        //mark: always a subscriber here
        holder.imgSubscriber.setVisibility(View.VISIBLE);

        // The tag carries the bound contact, so the click listener reads the current item from the
        // view instead of from a captured position.
        holder.relContact.setTag(rowItem);
        holder.relContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                hideKeyboard(view);
                ContactInfo in = (ContactInfo) view.getTag();
                Bundle bundle = new Bundle();
                // The fragment replaces the content of tab_3 and is added to the back stack under
                // "CommonContactList", so back returns to this list.
                CommonContactsListFragment fragment = new CommonContactsListFragment();
                bundle.putSerializable("DAO", in);
                fragment.setArguments(bundle);
                ((TabMainActivity) ctx).getSupportFragmentManager()
                        .beginTransaction().replace(R.id.tab_3, fragment, "CommonContactList").addToBackStack("CommonContactList").commit();
            }
        });

        holder.txtHide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The swipe is closed before the update so the row is not left open when the list
                // refreshes.
                holder.swipeLayout.close(true);
                // Passes the current flag; updateHide computes its inverse.
                updateHide(rowItem.getID(), rowItem.getIsHidden());
            }
        });

        holder.swipeLayout
                .setShowMode(SwipeLayout.ShowMode.PullOut);
        // Dragging from the right edge reveals bottom_wrapper, which holds txtHide.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewById(R.id.bottom_wrapper));

        // Hands the row and its position to the inherited mItemManger after the swipe layout is
        // configured.
        mItemManger.bindView(holder.itemView, position);
    }

    // Toggles the hidden flag after a short delay, marks it pending sync and notifies listeners
    private void updateHide(final int id, final int isHidden) {

        // The Handler is created on the calling thread, here the UI thread of the click, and runs
        // the update 500 ms later.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                int hide;
                // 1 becomes 0, and any other value becomes 1.
                if (isHidden == 1)
                    hide = 0;
                else
                    hide = 1;

                ContentValues cv = new ContentValues();
                cv.put(DBHelper.CN_HIDDEN, hide);
                // The pending flag is set whether or not hideAsyncTask is started below.
                cv.put(DBHelper.CN_HIDE_PENDING, 1);
                // Matches CN_CID against the id that getService read from the CONTACT_ID column.
                DbManager.getInstance().update(DBHelper.TBL_CN, cv, DBHelper.CN_CID, "" + id);

                if (AppUtils.checkInternetConnection(ctx))
                    new hideAsyncTask(ctx).execute();

                // Sent whether or not a network connection exists, so listeners hear about the
                // local change either way.
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(
                        new Intent("com.soltatro.hide"));
            }
        }, 500L);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Reads the photo blob of the given contact from the contacts provider; it returns null when
     * the query gives no cursor, no row or a null blob. The finally block closes the cursor even
     * when the decode result is returned from inside the try.
     */
    public Bitmap openPhoto(long contactId) {
        Bitmap bitmap = null;
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = ctx.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } finally {
            cursor.close();
        }
        // Still null here, since the only non-null result is returned inside the try.
        return bitmap;
    }

    /**
     * Returns a new bitmap of the same size with pixels kept only inside a centred circle of
     * radius min(width, height) / 2; for 100x60 the circle has radius 30 around (50, 30), and
     * everything outside it is transparent. A null input returns null.
     */
    public Bitmap getClipped(Bitmap paramBitmap) {
        Bitmap localBitmap = null;
        if (paramBitmap == null) {
            return null;
        } else {
            localBitmap = Bitmap.createBitmap(paramBitmap.getWidth(),
                    paramBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas localCanvas = new Canvas(localBitmap);
            Paint localPaint = new Paint();
            Rect localRect = new Rect(0, 0, paramBitmap.getWidth(),
                    paramBitmap.getHeight());
            localPaint.setAntiAlias(true);
            // Clears the canvas to transparent, so every pixel outside the circle stays fully
            // transparent.
            localCanvas.drawARGB(0, 0, 0, 0);
            localCanvas.drawCircle(paramBitmap.getWidth() / 2,
                    paramBitmap.getHeight() / 2,
                    Math.min(paramBitmap.getWidth(), paramBitmap.getHeight()) / 2,
                    localPaint);
            // SRC_IN draws the source only where the circle was painted, which masks the bitmap to
            // the circle.
            localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            localCanvas.drawBitmap(paramBitmap, localRect, localRect, localPaint);
            return localBitmap;

        }
    }

    /**
     * getColumnIndex returns -1 for an absent column, so the cursor must contain CONTACT_ID,
     * "name", CN_HIDDEN, CN_NUMBER and "totalContact"; the subscriber flag is always set to true.
     */
    private ContactInfo getService(Cursor curs) {
        ContactInfo in = new ContactInfo();
        in.setID(curs.getInt(curs.getColumnIndex(DBHelper.CONTACT_ID)));
        in.setName(curs.getString(curs.getColumnIndex("name")));
        in.setIsHidden(curs.getInt(curs.getColumnIndex(DBHelper.CN_HIDDEN)));
        in.setIsSubscriber(true);
        in.setNumber(curs.getString(curs.getColumnIndex(DBHelper.CN_NUMBER)));
        in.setCommonFrnd(curs.getInt(curs.getColumnIndex("totalContact")));
        return in;
    }

}
