/*
 * Lists contact search results, where each row is either a section header or a contact whose
 * layout depends on the mode pos given at construction. getView fills one row: type 12 items
 * become headers, and other items show name, rating, counts, address and icons as pos 0, 1 or any
 * other value decides. Tapping a row's call icon builds a list of numbers and hands it to
 * openCall. openCall shows them in a dialog through the inner ContactListAdapter and starts a
 * phone call for the number tapped. info is the same list handed to the ArrayAdapter superclass.
 */
package com.soltatro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltatro.R;
import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.NumberInfo;
import com.soltatro.utils.AppUtils;

import java.util.ArrayList;

/**
 * List adapter showing contact rows, laid out according to the mode given by pos.
 */
public class SearchListAdapter extends ArrayAdapter<ContactInfo> {

    /**
     * Caches the row's child views so getView can set content without looking each one up on every
     * call.
     */
    public static class ViewHolder {
        TextView txtName, txtDesc, txtRate, txtCount, txtHeader, txtHas;
        ImageView imgCall, imgArrow, imgInfo;
        LinearLayout linBtm;
        RelativeLayout relData;
    }

    private Context ctx;
    private ArrayList<ContactInfo> info;
    /**
     * Layout mode: 0, 1 and any other value each get a different row layout below, and 2 also
     * changes which numbers the call icon offers.
     */
    private int pos;

    public SearchListAdapter(Context context, int resourceId, ArrayList<ContactInfo> info, int pos) {
        super(context, resourceId, info);
        ctx = context;
        this.info = info;
        this.pos = pos;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final ContactInfo rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView != null && convertView.getTag().equals(holder)) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflates a fresh row and caches each child view in a new holder stored as the view's
            // tag.
            convertView = mInflater.inflate(R.layout.list_row, parent, false);
            holder = new ViewHolder();
            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);
            holder.imgCall = (ImageView) convertView.findViewById(R.id.imgCall);
            holder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
            holder.txtHas = (TextView) convertView.findViewById(R.id.txtHas);
            holder.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
            holder.linBtm = (LinearLayout) convertView.findViewById(R.id.linBtm);
            holder.relData = (RelativeLayout) convertView.findViewById(R.id.relData);
            holder.imgInfo = (ImageView) convertView.findViewById(R.id.imgInfo);
            convertView.setTag(holder);
        }
        // Type 12 marks a section header: the data block is hidden and only the item's name is
        // shown as header text.
        if (rowItem.getType() == 12) {
            holder.relData.setVisibility(View.GONE);
            holder.txtHeader.setVisibility(View.VISIBLE);
            holder.txtHeader.setText(rowItem.getName());
        } else {
            // Header and data visibility are both set explicitly because a reused row may last
            // have shown the other kind.
            holder.relData.setVisibility(View.VISIBLE);
            holder.txtHeader.setVisibility(View.GONE);
            holder.imgArrow.setVisibility(View.VISIBLE);
            holder.imgInfo.setVisibility(View.GONE);
            if (pos == 0) {
                // A missing or empty name falls back to the number passed through
                // AppUtils.trimZero.
                if (rowItem.getName() != null && !rowItem.getName().equals("")) {
                    holder.txtName.setText(rowItem.getName());
                } else {
                    holder.txtName.setText(AppUtils.trimZero(rowItem.getNumber()));
                }
                holder.linBtm.setVisibility(View.GONE);
                if (rowItem.getAvgRate() != null && !rowItem.getAvgRate().equals("")) {
                    holder.txtRate.setVisibility(View.VISIBLE);
                    try {
                        // Shows the average rate to one decimal, e.g. "3.666" becomes "3.7"; if
                        // the string is not a number the exception is swallowed and the text keeps
                        // its previous value.
                        holder.txtRate.setText(String.format("%.1f", Double.parseDouble(rowItem.getAvgRate())));
                    } catch (Exception e) {
                    }
                } else {
                    holder.txtRate.setVisibility(View.GONE);
                }
                holder.imgInfo.setVisibility(View.VISIBLE);
                // Icon priority is primary first, then user, then the default search profile icon.
                if (rowItem.getIsPrimary()) {
                    holder.imgInfo.setImageResource(R.drawable.clouddown);
                } else if (rowItem.getIsUser()) {
                    holder.imgInfo.setImageResource(R.drawable.usercircle);
                } else {
                    holder.imgInfo.setImageResource(R.drawable.searchprofile);
                }
            } else if (pos == 1) {
                holder.imgArrow.setVisibility(View.GONE);
                if (rowItem.getName() != null && !rowItem.getName().equals("")) {
                    holder.txtName.setText(rowItem.getName());
                } else {
                    holder.txtName.setText(AppUtils.trimZero(rowItem.getNumber()));
                }
                holder.linBtm.setVisibility(View.VISIBLE);
                holder.txtRate.setVisibility(View.GONE);
                holder.txtHas.setVisibility(View.VISIBLE);
                holder.txtCount.setVisibility(View.VISIBLE);
                holder.txtHas.setText("has");
                // With no ratings the count shows the total plainly beside the service name.
                // Otherwise the rating count sits on a red circle, e.g. rateCount 3, totalCount 10
                // and service "Plumber" give "3" and "rated Plumber out of 10".
                if (rowItem.getRateCount() == 0) {
                    holder.txtCount.setText("" + rowItem.getTotalCount());
                    holder.txtCount.setBackgroundResource(android.R.color.transparent);
                    holder.txtDesc.setText(rowItem.getServiceName());
                } else {
                    holder.txtCount.setText("" + rowItem.getRateCount());
                    holder.txtCount.setBackgroundResource(R.drawable.red_circle);
                    holder.txtDesc.setText("rated " + rowItem.getServiceName() + " out of " + rowItem.getTotalCount());
                }
            } else {
                if (rowItem.getName() != null && !rowItem.getName().equals("")) {
                    holder.txtName.setText(rowItem.getName());
                } else {
                    holder.txtName.setText(AppUtils.trimZero(rowItem.getNumber()));
                }
                holder.linBtm.setVisibility(View.VISIBLE);
                if (rowItem.getAvgRate() != null && !rowItem.getAvgRate().equals("")) {
                    holder.txtRate.setVisibility(View.VISIBLE);
                    try {
                        holder.txtRate.setText(String.format("%.1f", Double.parseDouble(rowItem.getAvgRate())));
                    } catch (Exception e) {
                    }
                } else {
                    holder.txtRate.setVisibility(View.GONE);
                }
                holder.txtHas.setVisibility(View.GONE);
                holder.txtCount.setVisibility(View.GONE);
                // The bottom line is shown only when there is an address to put in it, overriding
                // the VISIBLE set a few lines above.
                if (rowItem.getAddress() != null && !rowItem.getAddress().equals("")) {
                    holder.linBtm.setVisibility(View.VISIBLE);
                    holder.txtDesc.setText(rowItem.getAddress());
                } else {
                    holder.linBtm.setVisibility(View.GONE);
                }
                // Type 11 rows hide the call icon and let the name wrap over several lines; other
                // rows keep the name on one line.
                if (rowItem.getType() == 11) {
                    holder.imgCall.setVisibility(View.GONE);
                    holder.txtName.setSingleLine(false);
                } else {
                    holder.txtName.setSingleLine(true);
                    holder.imgCall.setVisibility(View.VISIBLE);
                }
            }
            // Set again on each bind, replacing the listener from the row's previous item, and
            // captures rowItem so the tap acts on the contact now shown.
            holder.imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In mode 2 only the row's own trimmed number is offered, titled with the name
                    // or the raw number, and nothing happens if the number is null. Other modes
                    // take the number list from AppUtils.getDisplayContacts for the contact's ID.
                    if (pos == 2) {
                        if (rowItem.getNumber() != null) {
                            ArrayList<NumberInfo> info = new ArrayList<NumberInfo>();
                            NumberInfo in = new NumberInfo();
                            in.setNumber(AppUtils.trimZero(rowItem.getNumber()));
                            info.add(in);
                            if (rowItem.getName() != null && !rowItem.getName().equals("")) {
                                openCall(rowItem.getName(), info);
                            } else {
                                openCall(rowItem.getNumber(), info);
                            }
                        }
                    } else {
                        if (rowItem.getName() != null && !rowItem.getName().equals("")) {
                            openCall(rowItem.getName(), AppUtils.getDisplayContacts(rowItem.getID()));
                        } else {
                            openCall(rowItem.getNumber(), AppUtils.getDisplayContacts(rowItem.getID()));
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Method to open phone call dialog
     */
    protected void openCall(String name, final ArrayList<NumberInfo> info){
        // No title bar and a transparent window background, so only the dialog_call layout is
        // drawn.
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_call);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = (TextView) dialog.findViewById(R.id.contact_name);
        title.setText(name);
        ListView number_list = (ListView) dialog.findViewById(R.id.contactno);
        ContactListAdapter adapter = new ContactListAdapter(ctx,info);
        number_list.setAdapter(adapter);
        number_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The number is read from the same list the dialog adapter shows, so the tapped
                // position indexes it directly.
                String number =info.get(position).getNumber().toString();
                // ACTION_CALL places the call directly rather than opening the dialer, which
                // Android allows only with the CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + number));
                ctx.startActivity(callIntent);
            }
        });
        dialog.show();

    }
    /**
     * Feeds openCall's number list, one call_row per NumberInfo.
     */
    public class ContactListAdapter extends BaseAdapter {
        private Context ctx;
        private ArrayList<NumberInfo> info;
        private LayoutInflater inflater = null;

        public ContactListAdapter(Context ctx, ArrayList<NumberInfo> info) {
            this.ctx=ctx;
            this.info=info;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return info.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the NumberInfo; the click handler reads the list
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled row is reused as is, and only its text and divider are updated.
            if (convertView == null)
                vi = inflater.inflate(R.layout.call_row, null);
            TextView contactno = (TextView) vi.findViewById(R.id.contact_no);
            View view = (View)vi.findViewById(R.id.view);
            contactno.setText(""+info.get(position).getNumber());
            // The divider under the last number is hidden; other rows set it visible again because
            // a recycled row may last have been the final one.
            if(position==info.size()-1){
                view.setVisibility(View.GONE);
            }else{
                view.setVisibility(View.VISIBLE);
            }
            return vi;

        }

    }
}
