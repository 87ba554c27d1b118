/*
 * Lists contacts from an in-memory ArrayList for multiple selection, showing a colored initial or
 * a placeholder, a hidden mark and a check state on each row, with filtering by name. data holds
 * the full list and origData the list currently shown; both start as the same list. publishResults
 * replaces origData with each filter result, so getCount, getItem and getView all follow the
 * filtered list. Selections live in selectedInfo keyed by contact ID, so they survive filtering
 * and row recycling, and callers read them through getSelectedItem. openPhoto and getClipped are
 * standalone helpers for loading a contact photo and cropping it to a circle.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatro.R;
import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.NumberInfo;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.CheckableRelativeLayout;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ContactListAdapter extends BaseAdapter implements Filterable {

    private Context ctx;
    private ArrayList<ContactInfo> data;
    private ArrayList<ContactInfo> origData;
    /**
     * Checked contacts by ID; a tap adds or removes an entry, and getView restores each row's
     * check mark from this map.
     */
    private HashMap<Integer, ContactInfo> selectedInfo;
    private ItemFilter mFilter = new ItemFilter();
    String[] colors;

    public ContactListAdapter(Context ctx, int textViewResourceId, ArrayList<ContactInfo> d) {
        this.ctx = ctx;
        this.data = d;
        this.origData = d;
        selectedInfo = new HashMap<>();
        colors = ctx.getResources().getStringArray(R.array.color_list);
    }

    @Override
    public int getCount() {
        return origData.size();
    }

    @Override
    public Object getItem(int i) {
        return origData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads from origData, the list currently shown after filtering.
        final ContactInfo rowItem = (ContactInfo) getItem(position);
        LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;

        // A row is inflated once and its ViewHolder stored in the view's tag; recycled views reuse
        // the holder instead of searching for their children again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.contact_linkbooklayout, parent, false);
            holder = new ViewHolder();
            holder.contactname = (CheckedTextView) convertView.findViewById(R.id.contactname);
            holder.imgUser = (ImageView) convertView.findViewById(R.id.contactimage);
            holder.imgHide = (ImageView) convertView.findViewById(R.id.imgHidden);
            holder.contactchar = (TextView) convertView.findViewById(R.id.contactchar);
            holder.relImg = (RelativeLayout) convertView.findViewById(R.id.relCircle);
            holder.relItem = (CheckableRelativeLayout) convertView.findViewById(R.id.relItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Palette index; position 12 uses colors[2], so colors needs at least ten entries.
        int val = position%10;

        // Coloring circle item
        GradientDrawable gd = (GradientDrawable) holder.relImg.getBackground().mutate();
        int width_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics());
        gd.setStroke(width_px, Color.parseColor(colors[val]));
        holder.contactchar.setTextColor(Color.parseColor(colors[val]));

        String name = rowItem.getName() == null ? null : rowItem.getName().trim();
        if ((name == null) || name.isEmpty()) {
            holder.imgUser.setVisibility(View.VISIBLE);
            holder.contactchar.setVisibility(View.INVISIBLE);
            // With no usable name the first number is shown; with no numbers the name is blank.
            if (rowItem.getInfo() != null && rowItem.getInfo().size() > 0) {
                holder.contactname.setText(AppUtils.trimZero(((NumberInfo) rowItem.getInfo().get(0)).getNumber()));
            } else {
                holder.contactname.setText("");
            }
        } else {
            holder.contactchar.setText("" + name.charAt(0));
            holder.imgUser.setVisibility(View.INVISIBLE);
            holder.contactchar.setVisibility(View.VISIBLE);
            holder.contactchar.setTextColor(Color.parseColor(colors[val]));
            holder.contactname.setText(rowItem.getName());
        }

        // The placeholder is set on every bind, even when the initial is shown and the image is
        // invisible.
        holder.imgUser.setImageResource(R.drawable.profile_placeholder);

        if(rowItem.getIsHidden() == 0) {
            holder.imgHide.setVisibility(View.GONE);
        } else {
            holder.imgHide.setVisibility(View.VISIBLE);
        }

        holder.relItem.setTag(rowItem);

        // Rows are recycled, so the check state must be set from selectedInfo on each bind instead
        // of being left from the previous contact.
        if(selectedInfo.containsKey(rowItem.getID())) {
            holder.relItem.setChecked(true);
        } else {
            holder.relItem.setChecked(false);
        }

        holder.relItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactInfo in = (ContactInfo) view.getTag();
                ((CheckableRelativeLayout)view).toggle();
                if (((CheckableRelativeLayout)view).isChecked()) {
                    selectedInfo.put(in.getID(), in);
                } else {
                    selectedInfo.remove(in.getID());
                }
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        CheckedTextView contactname;
        ImageView imgUser;
        ImageView imgHide;
        TextView contactchar;
        RelativeLayout relImg;
        CheckableRelativeLayout relItem;
    }

    /**
     * Returns the adapter's own map rather than a copy, so any change the caller makes also
     * changes which rows show as checked.
     */
    public HashMap<Integer, ContactInfo> getSelectedItem() {
        return selectedInfo;
    }

    /**
     * Queries the Contacts provider's photo directory for the contact and decodes the photo blob.
     * It returns null when the query gives no cursor, no row or a null blob, and the cursor is
     * closed in the finally block once it exists.
     */
    public Bitmap openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = ctx.getContentResolver().query(photoUri,new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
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
        return null;
    }

    /**
     * Draws a filled circle, with a radius of half the shorter side, centered on a transparent
     * ARGB_8888 canvas, then draws the bitmap with SRC_IN so only pixels inside the circle remain.
     * A 100×60 bitmap gives a circle centered at (50, 30) with radius 30, and the output stays
     * 100×60.
     */
    public Bitmap getClipped(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint is lowercased with the default locale, and each name is lowercased
            // and trimmed before it is compared.
            String filterString = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();
            final ArrayList<ContactInfo> list = data;
            int count = list.size();
            final ArrayList<ContactInfo> nlist = new ArrayList<>(count);
            // A name matches when it starts with the text, or when a word after a space starts
            // with it: "jo" matches "Mary Jones". An empty constraint matches every named contact,
            // because every string starts with "". A constraint of exactly one space skips both
            // branches and gives an empty list.
            if(!filterString.equals(" ")) {
                for (ContactInfo in : list) {
                    // A contact without a name never matches.
                    if(in.getName() != null && (in.getName().toLowerCase().trim().startsWith(filterString) || in.getName().toLowerCase().trim().contains(" " + filterString))) {
                        nlist.add(in);
                    }
                }
            } else if(filterString.length() == 0) {
                nlist.addAll(list);
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list is replaced; data keeps the full list, so each new filter starts
            // again from all contacts.
            origData = (ArrayList<ContactInfo>) results.values;
            notifyDataSetChanged();
        }
    }
}
