/*
 * Lists contacts from a cursor as checkable rows and keeps the user's multi-selection in a map
 * keyed by contact id. Each bind builds a ContactInfo from the current row and tints the avatar
 * ring with a palette colour chosen by position. It then shows either the first letter of the name
 * or a placeholder image. Rows are recycled, so every bind restores the checked state from the map
 * instead of keeping it in the view, and a row tap both toggles the view and updates the map.
 * Callers read the selection through getSelectedItem and reset it with clearAll, while openPhoto
 * and getClipped load and circle-crop contact photos on request.
 */
package com.soltatro.adapter;

import android.content.ContentUris;
import android.content.Context;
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
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatro.R;
import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.NumberInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.utils.CheckableRelativeLayout;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class InviteAdapter extends CursorRecyclerAdapter<InviteAdapter.ViewHolder> {
    private Cursor curs;
    private Context ctx;
    /**
     * Selected contacts keyed by id; this map outlives view recycling and decides which rows show
     * as checked.
     */
    private HashMap<Integer,ContactInfo> selectedInfo;

    /**
     * Colour strings from the color_list resource, parsed with Color.parseColor; binding indexes
     * them from 0 to 9, so the array needs at least ten entries.
     */
    String[] colors;

    public InviteAdapter(Context ctx,Cursor curs) {
        super(curs);
        this.curs = curs;
        this.selectedInfo = new HashMap<>();
        this.ctx = ctx;
        colors = ctx.getResources().getStringArray(R.array.color_list);
    }

    @Override
    public void onBindViewHolderCursor(final ViewHolder holder, final int position, Cursor cursor) {
        ContactInfo rowItem = getService(cursor);

        // Cycles colours by position: position 23 picks colors[3], the same as positions 3 and 13.
        int val = position%10;

        // mutate gives this row's background its own drawable state, so changing the stroke here
        // does not recolour other rows that share the same background resource.
        GradientDrawable gd = (GradientDrawable) holder.relImg.getBackground().mutate();  //RelativeLayout
        // One density-independent pixel converted to pixels, for example 2 px on a screen with
        // density 2.0.
        int width_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics());
        gd.setStroke(width_px, Color.parseColor(colors[val]));

        holder.imgUser.setImageResource(R.drawable.profile_placeholder);

        // The name is trimmed before the test, so a name made only of spaces falls to the else
        // branch and the row shows the display number instead.
        String name = rowItem.getName() == null ? null : rowItem.getName().trim();
        if(!(name==null || name.isEmpty())) {
            holder.imgUser.setVisibility(View.INVISIBLE);
            holder.contactchar.setVisibility(View.VISIBLE);
            // Only the first character of the trimmed name is shown, so "  Ann" gives "A".
            holder.contactchar.setText("" + name.charAt(0));
            holder.contactchar.setTextColor(Color.parseColor(colors[val]));
            holder.contactname.setText(rowItem.getName());
        }else{
            holder.imgUser.setVisibility(View.VISIBLE);
            holder.contactchar.setVisibility(View.INVISIBLE);
            // Takes the first number entry; getService always fills exactly one NumberInfo.
            holder.contactname.setText(rowItem.getInfo().get(0).disNumber);

        }

        holder.imgSub.setVisibility(View.GONE);

        holder.txtNumber.setText(rowItem.getInfo().get(0).disNumber);
        // Any non-zero hidden value shows the hidden icon.
        if(rowItem.getIsHidden()==0){
            holder.imgHide.setVisibility(View.GONE);
        }else{
            holder.imgHide.setVisibility(View.VISIBLE);
        }

        holder.relItem.setTag(rowItem);
        // The checked state comes from the selection map, not from the recycled view, so a reused
        // row does not keep another contact's check.
        if(selectedInfo.containsKey(rowItem.getID())){
            holder.relItem.setChecked(true);
        }else{
            holder.relItem.setChecked(false);
        }



        holder.relItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactInfo in = (ContactInfo) v.getTag();
                ((CheckableRelativeLayout)v).toggle();
                if(((CheckableRelativeLayout)v).isChecked()){
                    selectedInfo.put(in.getID(), in);
                }else{
                    selectedInfo.remove(in.getID());
                }

            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_linkbooklayout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Queries the contact's photo directory and decodes the first blob. Returns null when the
     * query gives no cursor, no row or no data. The finally block closes the cursor, including on
     * the early return with a bitmap.
     */
    public Bitmap openPhoto(int contactId) {
        Bitmap bitmap = null;
        Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = ctx.getContentResolver().query(photoUri,
                new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor != null) {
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
        }
        return bitmap;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckedTextView contactname;
        TextView contactchar;
        ImageView imgUser;
        TextView txtNumber;
        ImageView  imgHide,imgSub;
        RelativeLayout relImg;
        CheckableRelativeLayout relItem;

        public ViewHolder(View convertView) {
            super(convertView);


            contactname = (CheckedTextView) convertView.findViewById(R.id.contactname);
            imgUser = (ImageView) convertView.findViewById(R.id.contactimage);
            imgSub = (ImageView) convertView.findViewById(R.id.imgSubscriber);
            imgHide = (ImageView) convertView.findViewById(R.id.imgHidden);
            contactchar = (TextView) convertView.findViewById(R.id.contactchar);
            txtNumber = (TextView) convertView.findViewById(R.id.txtNumber);

            relImg = (RelativeLayout) convertView.findViewById(R.id.relCircle);
            relItem = (CheckableRelativeLayout) convertView.findViewById(R.id.relItem);
        }
    }


    /**
     * Returns the adapter's own map rather than a copy, so later taps and clearAll change what the
     * caller holds.
     */
    public HashMap<Integer, ContactInfo> getSelectedItem() {
        return selectedInfo;
    }

    /**
     * Empties the selection and rebinds every row, so all check marks clear.
     */
    public void clearAll(){
        selectedInfo.clear();
        notifyDataSetChanged();
    }

    /**
     * Crops a bitmap to a centred circle whose radius is half the shorter side; a 100x60 image
     * gives radius 30 at (50, 30), and the corners outside the circle stay transparent. Returns
     * null for null input.
     */
    public Bitmap getClipped(Bitmap source)
    {
        if(source==null)
            return null;
        Bitmap output = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(output);

        Paint p = new Paint();
        Rect r = new Rect(0, 0, source.getWidth(), source.getHeight());

        p.setAntiAlias(true);
        c.drawARGB(0, 0, 0, 0);
        c.drawCircle(source.getWidth() / 2, source.getHeight() / 2, Math.min(source.getWidth(), source.getHeight()) / 2, p);

        // SRC_IN keeps source pixels only where the circle was painted, which produces the round
        // crop.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(source, r, r, p);

        return output;
    }

    /**
     * Builds a contact from the current row with one number entry taken from the number and
     * display-number columns; the name comes from a column named exactly "name".
     */
    private ContactInfo getService(Cursor curs) {
        ContactInfo in = new ContactInfo();

        in.setID(curs.getInt(curs.getColumnIndex(DBHelper.CN_ID)));
        in.setIsHidden(curs.getInt(curs.getColumnIndex(DBHelper.CN_HIDDEN)));
        NumberInfo nInfo = new NumberInfo();
        nInfo.setNumber(curs.getString(curs.getColumnIndex(DBHelper.CN_NUMBER)));
        nInfo.disNumber = curs.getString(curs.getColumnIndex(DBHelper.CN_DIS_NUMBER));

        ArrayList<NumberInfo> number = new ArrayList<>();
        number.add(nInfo);
        in.setInfo(number);
        in.setName(curs.getString(curs.getColumnIndex("name")));
        return in;
    }
}
