/*
 * Shows notifications from a cursor as rows with a message, a relative age and an optional image
 * loaded over the network through a Volley ImageLoader. Binding reads the current row into a
 * NotificationInfo and tints the image ring by position. Messages with a non-zero status are drawn
 * grey. The stored seconds timestamp becomes text such as "3 hours ago". The bound item is kept
 * both as the row's tag and on the holder, and row taps go to the caller's listener.
 */
package com.soltatro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.soltatro.MySingleton;
import com.soltatro.R;
import com.soltatro.dao.NotificationInfo;
import com.soltatro.db.DBHelper;

import java.util.concurrent.TimeUnit;

public class NotificationAdapter extends CursorRecyclerAdapter<NotificationAdapter.ViewHolder> {
    private ImageLoader loader;

    private Context ctx;

    /**
     * Row-tap callback; the tapped view carries its NotificationInfo as its tag.
     */
    public interface ClickListener {
        void OnClick(View v);
    }

    private ClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView time,desc;
        /**
         * The item last bound to this holder, set on every bind alongside the row tag.
         */
        NotificationInfo info;
        NetworkImageView imgUser;
        RelativeLayout relImg,relRow;

        public ViewHolder(View convertView) {
            super(convertView);

            desc = (TextView) convertView.findViewById(R.id.txtDesc);
            time = (TextView) convertView.findViewById(R.id.txtTime);
            imgUser = (NetworkImageView) convertView.findViewById(R.id.contactimage);
            relImg = (RelativeLayout) convertView.findViewById(R.id.imagedetails);
            relRow = (RelativeLayout) convertView.findViewById(R.id.relRow);
        }



    }

    String[] colors;

    public NotificationAdapter(Context ctx, Cursor curs,ClickListener listener) {
        super(curs);
        this.ctx = ctx;
        colors = ctx.getResources().getStringArray(R.array.color_list);
        // Loader taken from MySingleton and passed to every row's NetworkImageView.
        loader = MySingleton.getInstance(ctx).getImageLoader();
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.noti_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;

    }


    @Override
    public void onBindViewHolderCursor(final ViewHolder holder, int position, Cursor cursor) {
        NotificationInfo rowItem = getNotification(cursor);
        // Cycles colours by position as the other list adapters do: position 14 uses colors[4], so
        // color_list needs at least ten entries.
        int val = position%10;

        // mutate lets this row's stroke colour change without affecting other rows that share the
        // same background drawable.
        GradientDrawable gd = (GradientDrawable) holder.relImg.getBackground().mutate();  //RelativeLayout
        int width_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics());
        gd.setStroke(width_px, Color.parseColor(colors[val]));

        holder.desc.setText(rowItem.getMessage().trim());

        // Status 0 shows the message in black; any other status shows it in grey.
        if(rowItem.getStatus()==0) {
            holder.desc.setTextColor(Color.parseColor("#000000"));
        }else{
            holder.desc.setTextColor(Color.parseColor("#848484"));
        }
        if ((rowItem.getUrl()!= null) && (rowItem.getUrl().length()>0)) {
            // Spaces are escaped as %20 so a URL containing spaces still loads; a null or empty
            // URL clears the image instead.
            holder.imgUser.setImageUrl(rowItem.getUrl().replace(" ", "%20"), loader);
            holder.relImg.setVisibility(View.VISIBLE);
        }else{
            holder.imgUser.setImageUrl(null,loader);
        }

        holder.imgUser.setDefaultImageResId(R.drawable.placeholder);

        // Age in seconds, comparing the stored time with the current time in whole seconds.
        long difference = System.currentTimeMillis()/1000 - rowItem.getTime() ;

        // Each unit truncates toward zero, and the largest non-zero unit wins: 7500 s gives 0 days
        // and 2 hours, so the row reads "2 hours ago".
        int days = (int)TimeUnit.SECONDS.toDays(difference);

        int hours = (int) TimeUnit.SECONDS.toHours(difference) ;

        int min = (int) TimeUnit.SECONDS.toMinutes(difference);

        if(days>0){
            holder.time.setText(days+" days ago");
        }else if(hours>0){
            holder.time.setText(hours+" hours ago");
        }else if(min>1){
            holder.time.setText(min+" minutes ago");
        }else{
            holder.time.setText("few second ago");
        }

        holder.relRow.setTag(rowItem);
        holder.info = rowItem;
        // The listener receives the row view, whose tag was set to this item just above.
        holder.relRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.OnClick(v);
                }
            }
        });

    }
    /**
     * Returns the base adapter's id unchanged.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Copies every notification column of the current row into a new NotificationInfo by column
     * name; the time is read as an int.
     */
    private NotificationInfo getNotification(Cursor cursor) {
        NotificationInfo info = new NotificationInfo();

        info.setID(cursor.getInt(cursor.getColumnIndex(DBHelper.NOTI_ID)));
        info.setMessage(cursor.getString(cursor.getColumnIndex(DBHelper.NOTI_MSG)));
        info.setName(cursor.getString(cursor.getColumnIndex(DBHelper.NOTI_NAME)));
        info.setPhone(cursor.getString(cursor.getColumnIndex(DBHelper.NOTI_MNO)));
        info.setTime(cursor.getInt(cursor.getColumnIndex(DBHelper.NOTI_UTIME)));
        info.setType(cursor.getString(cursor.getColumnIndex(DBHelper.NOTI_MSGTYPE)));
        info.setUrl(cursor.getString(cursor.getColumnIndex(DBHelper.NOTI_URL)));
        info.setStatus(cursor.getInt(cursor.getColumnIndex(DBHelper.NOTI_STATUS)));
        info.setData(cursor.getString(cursor.getColumnIndex(DBHelper.NOTI_DATA)));
        return info;
    }
}
