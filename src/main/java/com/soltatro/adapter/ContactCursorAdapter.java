/*
 * Binds contact rows from a database cursor into swipeable RecyclerView items. Each row shows a
 * colored initial or a placeholder avatar, suggested and self-tagged service badges, a subscriber
 * mark and a hide/unhide action. On every bind, getService turns the cursor's current row into a
 * ContactInfo by running extra queries against the contact and services tables, and
 * onBindViewHolderCursor styles the row from that object. The row color comes from position modulo
 * 10, an index shared by the colors, resId and cloudId arrays. Tapping the swipe action calls
 * updateHide, which flips the hidden flag in the database, marks it pending, starts an upload task
 * when online and broadcasts a local "com.soltatro.hide" intent.
 */
package com.soltatro.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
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

import com.android.volley.toolbox.ImageLoader;
import com.daimajia.swipe.SwipeLayout;
import com.soltatro.ContactDetailActivity;
import com.soltatro.MySingleton;
import com.soltatro.R;
import com.soltatro.asynctask.hideAsyncTask;
import com.soltatro.dao.ContactInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.db.HideCursorRecyclerAdapter;
import com.soltatro.utils.AppUtils;

public class ContactCursorAdapter extends HideCursorRecyclerAdapter<ContactCursorAdapter.ViewHolder> {

    private Context ctx = null;

    /**
     * Ten entries indexed by position % 10; the five drawables repeat, so positions 0 and 5 both
     * get user_skyblue.
     */
    int[] resId = new int[] {R.drawable.user_skyblue, R.drawable.user_pink, R.drawable.user_orange, R.drawable.user_green, R.drawable.user_blue,
            R.drawable.user_skyblue, R.drawable.user_pink, R.drawable.user_orange, R.drawable.user_green, R.drawable.user_blue};

    /**
     * Avatars used instead of the user image when a contact has a suggested service, indexed by
     * position % 10 like resId.
     */
    int[] cloudId = new int[] {R.drawable.cloud_sky_blue, R.drawable.cloud_purple, R.drawable.cloud_orange, R.drawable.cloud_green, R.drawable.cloud_blue,
            R.drawable.cloud_sky_blue, R.drawable.cloud_purple, R.drawable.cloud_orange, R.drawable.cloud_green, R.drawable.cloud_blue};

    /**
     * Color strings from R.array.color_list, parsed with Color.parseColor and indexed by position
     * % 10, so the array needs at least ten entries.
     */
    String[] colors;
    private ImageLoader loader;

    public ContactCursorAdapter(Context context, Cursor c) {
        super(c);
        this.ctx = context;
        colors = context.getResources().getStringArray(R.array.color_list);
        loader = MySingleton.getInstance(context).getImageLoader();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same swipe layout id.
        return R.id.swipe;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hidecontactlayout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolderCursor(final ViewHolder holder, final int position, final Cursor cursor) {
        final ContactInfo rowItem = getService(cursor);
        // Palette index shared by colors, resId and cloudId; for example, position 23 gives 3, the
        // fourth color.
        int val = position%10;

        // Coloring circle item
        GradientDrawable gd = (GradientDrawable) holder.relImg.getBackground().mutate();
        // One density-independent pixel converted to pixels for the stroke width; on a screen with
        // density 2.0 this gives 2.
        int width_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics());
        gd.setStroke(width_px, Color.parseColor(colors[val]));
        holder.contactchar.setTextColor(Color.parseColor(colors[val]));
        // mutate() gives this row its own copy of the background drawable, so the stroke and fill
        // set here don't change other rows built from the same resource.
        GradientDrawable gdSug = (GradientDrawable) holder.relSuggest.getBackground().mutate();
        gdSug.setColor(Color.parseColor(colors[val]));

        // Coloring tagged service
        GradientDrawable gdTagged = (GradientDrawable) holder.relTagged.getBackground().mutate();
        gdTagged.setStroke(width_px, Color.parseColor(colors[val]));
        holder.txtTagged.setTextColor(Color.parseColor(colors[val]));
        holder.imgTag.setImageResource(resId[val]);
        // The avatar is reset to the placeholder with no padding; the suggestion block further
        // down may replace both.
        holder.imgUser.setImageResource(R.drawable.profile_placeholder);
        holder.imgUser.setPadding(0, 0, 0, 0);
        if(rowItem.getSuggestedServiceId() > 0) {
            holder.relSuggest.setVisibility(View.VISIBLE);
            holder.txtSuggest.setText(rowItem.getSuggestedServiceName());
        } else {
            holder.relSuggest.setVisibility(View.GONE);
        }
        if(rowItem.getSelfServiceId() > 0) {
            holder.relTagged.setVisibility(View.VISIBLE);
            holder.txtTagged.setText(rowItem.getSelfServiceName());
        } else {
            holder.relTagged.setVisibility(View.GONE);
        }

        // The null check lets a contact with no subscription value count as not subscribed.
        if(rowItem.getIsSubscriber() != null && rowItem.getIsSubscriber()) {
            holder.imgSubscriber.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so the row layout doesn't shift.
            holder.imgSubscriber.setVisibility(View.INVISIBLE);
        }

        // A name that is null or only whitespace counts as missing; the placeholder image is then
        // shown, and the number, passed through AppUtils.trimZero, takes the name's place.
        String name = rowItem.getName() == null ? null : rowItem.getName().trim();
        if ((name == null) || name.isEmpty()) {
            holder.imgUser.setVisibility(View.VISIBLE);
            holder.contactchar.setVisibility(View.INVISIBLE);
            holder.contactname.setText(AppUtils.trimZero(rowItem.getNumber()));
        } else {
            // The initial comes from the trimmed name, while the label shows the name as stored.
            holder.contactchar.setText("" + name.charAt(0));
            holder.imgUser.setVisibility(View.INVISIBLE);
            holder.contactchar.setVisibility(View.VISIBLE);
            holder.contactchar.setTextColor(Color.parseColor(colors[val]));
            holder.contactname.setText(rowItem.getName());
        }

        // Runs after the name branch, so a suggested service overrides it: the avatar becomes the
        // cloud image for this palette index with 20 px padding, and the initial is hidden
        // whatever the name.
        if (rowItem.getSuggestedServiceId() > 0) {
            holder.relSuggest.setVisibility(View.VISIBLE);
            holder.txtSuggest.setText(rowItem.getSuggestedServiceName());
            holder.imgUser.setVisibility(View.VISIBLE);
            holder.imgUser.setImageResource(cloudId[val]);
            holder.contactchar.setVisibility(View.INVISIBLE);
            holder.imgUser.setPadding(20, 20, 20, 20);
        } else {
            holder.relSuggest.setVisibility(View.GONE);
        }

        // Hide or Unhide contacts
        if(rowItem.getIsHidden() == 0) {
            holder.txtHide.setText("Hide");
            holder.imgHidden.setVisibility(View.INVISIBLE);
        } else {
            holder.txtHide.setText("Unhide");
            holder.imgHidden.setVisibility(View.VISIBLE);
        }

        // The tag carries the bound ContactInfo, so the click handler reads the item from this
        // row's latest bind.
        holder.relContact.setTag(rowItem);
        holder.relContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                ContactInfo in = (ContactInfo) view.getTag();
                // Opens ContactDetailActivity with the contact under the "DAO" extra.
                ctx.startActivity(new Intent(ctx, ContactDetailActivity.class).putExtra("DAO", in));
            }
        });

        holder.txtHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the swipe with animation before the delayed database update in
                // updateHide.
                holder.swipeLayout.close(true);
                // rowItem is captured at bind time, so the flag passed is the one that was shown
                // when the row was bound.
                updateHide(rowItem.getID(), rowItem.getIsHidden());
            }
        });

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Dragging from the right edge pulls out the bottom_wrapper view that holds the hide
        // action.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewById(R.id.bottom_wrapper));

        // Hands the row view and its position to the inherited mItemManger.
        mItemManger.bindView(holder.itemView, position);
    }

    /**
     * Toggles the stored hidden flag of the contact whose CN_CID equals id.
     */
    private void updateHide(final int id, final int isHidden) {
        // A Handler built with no arguments uses the calling thread's looper, so the body runs on
        // that thread 500 ms after the click.
        Handler hand = new Handler();
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                int hide = 0;
                // 1 becomes 0; any other value, including 0, becomes 1.
                if(isHidden == 1) {
                    hide = 0;
                } else {
                    hide = 1;
                }
                ContentValues cv = new ContentValues();
                cv.put(DBHelper.CN_HIDDEN, hide);
                // Setting CN_HIDE_PENDING to 1 marks the change in the row alongside the new
                // hidden value.
                cv.put(DBHelper.CN_HIDE_PENDING, 1);
                DbManager.getInstance().update(DBHelper.TBL_CN, cv, DBHelper.CN_CID, id + "");

                // Send details to server
                if (AppUtils.checkInternetConnection(ctx)) {
                    new hideAsyncTask(ctx).execute();
                }
                // Sent whether or not a connection was found, so listeners get a signal after
                // every toggle.
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.soltatro.hide"));
            }
        }, 500);
    }

    /**
     * Looks up every child view of hidecontactlayout once when a row is inflated, so each bind
     * only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        SwipeLayout swipeLayout;
        TextView txtHide;
        TextView contactname;
        TextView txtSuggest;
        TextView txtTagged;
        ImageView imgTag;
        TextView contactchar;
        RelativeLayout relImg;
        RelativeLayout relTagged;
        RelativeLayout relSuggest;
        RelativeLayout relContact;
        ImageView imgUser;
        ImageView imgSubscriber;
        ImageView imgHidden;

        public ViewHolder(View convertView) {
            super(convertView);
            swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            txtHide = (TextView) convertView.findViewById(R.id.txtHide);
            contactname = (TextView) convertView.findViewById(R.id.contactname);
            txtTagged = (TextView) convertView.findViewById(R.id.txtTagged);
            txtSuggest = (TextView) convertView.findViewById(R.id.txtSuggest);
            imgHidden = (ImageView) convertView.findViewById(R.id.imgHidden);
            imgUser = (ImageView) convertView.findViewById(R.id.contactimage);
            imgTag = (ImageView) convertView.findViewById(R.id.imgTag);
            imgSubscriber = (ImageView) convertView.findViewById(R.id.imgSubscriber);
            contactchar = (TextView) convertView.findViewById(R.id.contactchar);
            relImg = (RelativeLayout) convertView.findViewById(R.id.relCircle);
            relTagged = (RelativeLayout) convertView.findViewById(R.id.relTagged);
            relSuggest = (RelativeLayout) convertView.findViewById(R.id.relSuggest);
            relContact = (RelativeLayout) convertView.findViewById(R.id.relContact);
        }
    }

    /**
     * Fills a ContactInfo from the cursor's current row, then runs one query whose subselects
     * pick, for this contact id, the link id, the self tag and subscribe flag (each only when
     * subscribed), and the hidden flag (only when it is 1). The left join on number with
     * TBL_CNSERVICE, ordered by CNSERVICE_PRIMARY then count descending with limit 1, returns at
     * most one row. When no row comes back, only the cursor fields are set and setIsLoaded(true)
     * is not called. Exceptions are printed and the partly filled object is returned.
     */
    private ContactInfo getService(Cursor curs) {
        ContactInfo in = new ContactInfo();
        in.setID(curs.getInt(curs.getColumnIndex(DBHelper.CONTACT_ID)));
        in.setNumber(curs.getString(curs.getColumnIndex(DBHelper.CN_NUMBER)));
        in.setJobdesc(curs.getString(curs.getColumnIndex(DBHelper.CONTACT_JDESC)));
        in.setCompany(curs.getString(curs.getColumnIndex(DBHelper.CONTACT_CNAME)));
        // The name is read through the literal column "name", so the adapter's cursor must provide
        // a column with that name.
        in.setName(curs.getString(curs.getColumnIndex("name")));
        DbManager.getInstance().openDatabase();
        try {
            String querys = "select (select " + DBHelper.CN_LINKBOOKID + " from " + DBHelper.TBL_CN + " where " + DBHelper.CN_CID + " = '" + in.getID() + "' " +
                    "and " + DBHelper.CN_LINKBOOKID + " !='' and " + DBHelper.CN_LINKBOOKID + " !='0' ) as " + DBHelper.CN_LINKBOOKID + "," +
                    "(select " + DBHelper.CN_SELFTAG + " from " + DBHelper.TBL_CN + " where " + DBHelper.CN_CID + " = '" + in.getID() + "' and " + DBHelper.CN_SUBSRCIBE + " = 1) as " + DBHelper.CN_SELFTAG + ", " +
                    "(select " + DBHelper.CN_SUBSRCIBE + " from " + DBHelper.TBL_CN + " where " + DBHelper.CN_CID + " = '" + in.getID() + "' and " + DBHelper.CN_SUBSRCIBE + " = 1) as " + DBHelper.CN_SUBSRCIBE + ", " +
                    "(select " + DBHelper.CN_HIDDEN + " from " + DBHelper.TBL_CN + " where " + DBHelper.CN_CID + " = '" + in.getID() + "' and " + DBHelper.CN_HIDDEN + " = 1) as " + DBHelper.CN_HIDDEN
                    + " from " + DBHelper.TBL_CN + " cn left join " + DBHelper.TBL_CNSERVICE + " cs on cn." + DBHelper.CN_NUMBER + " = cs." +
                    DBHelper.CN_NUMBER + " where " + DBHelper.CN_CID + " = '" + in.getID() + "' order by " + DBHelper.CNSERVICE_PRIMARY + ", count desc limit 1";
            Cursor cs = DbManager.getInstance().getDetails(querys);
            if (cs != null && cs.moveToFirst()) {

                in.setSuggestedServiceId(cs.getInt(cs.getColumnIndex(DBHelper.CN_LINKBOOKID)));
                if (in.getSuggestedServiceId() > 0) {
                    // Looks up the service name by id; the name is only set when a services row
                    // matches.
                    Cursor cu = DbManager.getInstance().getDetails("select servicename from services where id='" + in.getSuggestedServiceId() + "'");
                    if (cu != null && cu.moveToFirst()) {
                        in.setSuggestedServiceName(cu.getString(cu.getColumnIndex(DBHelper.SERVICE_NAME)));
                    }
                    if (cu != null)
                        cu.close();
                }

                // Subscription
                if(cs.getInt(cs.getColumnIndex(DBHelper.CN_SUBSRCIBE)) == 0) {
                    in.setIsSubscriber(false);
                } else {
                    in.setIsSubscriber(true);
                }

                // Linkbook User
                in.setSelfServiceId(cs.getInt(cs.getColumnIndex(DBHelper.CN_SELFTAG)));
                if (in.getSelfServiceId() > 0) {
                    Cursor cu = DbManager.getInstance().getDetails("select servicename from services where id='" + in.getSelfServiceId() + "'");
                    if (cu != null && cu.moveToFirst()) {
                        in.setSelfServiceName(cu.getString(cu.getColumnIndex(DBHelper.SERVICE_NAME)));
                    }
                    if (cu != null)
                        cu.close();
                }

                // Hidden contacts
                in.setIsHidden(cs.getInt(cs.getColumnIndex(DBHelper.CN_HIDDEN)));

                // Set loading status
                in.setIsLoaded(true);
            }
            if (cs != null)
                cs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Paired with openDatabase above; it also runs after a query throws, because the catch
        // comes before it.
        DbManager.getInstance().closeDatabase();
        return in;
    }

    private void hideKeyboard(View v) {
        // Hides the soft keyboard for the tapped view's window before the detail screen opens.
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
