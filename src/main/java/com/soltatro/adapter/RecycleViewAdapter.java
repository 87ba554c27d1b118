/*
 * Shows rows of tappable text chips in a RecyclerView, where each row is one inner list of
 * ServiceInfo and each chip shows one entry's name. onBindViewHolder rebuilds a row's chips from
 * scratch on every bind. It wires a press animation, a delayed click callback to the onclick
 * listener, and a one-time fade-in tracked in onceLoaded. data and dataTemp are the very list the
 * caller passed in, so addItem and clearData change what getItemCount and binding read, and change
 * the caller's list too. A position of -3 makes chips show favourite state and makes clicks report
 * onDoubleClick instead of onClick.
 */
package com.soltatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltatro.R;
import com.soltatro.dao.ServiceInfo;

import java.util.ArrayList;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.ViewHolder> {
    /**
     * Keys of "row,chip" pairs whose fade-in has already played; clearData replaces it so chips
     * fade in again after a reload.
     */
    private ArrayList<String> onceLoaded = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private LinearLayout.LayoutParams params;
    private Activity activity;
    private onclick listener;
    private ArrayList<ArrayList<ServiceInfo>> data;
    private ArrayList<ArrayList<ServiceInfo>> dataTemp;
    /**
     * Mode flag, not a row index; the value -3 turns on favourite selection and routes clicks to
     * onDoubleClick.
     */
    private int position;
    /**
     * Shared by all chips, so a new tap on any chip in any row can cancel the click callback still
     * pending from an earlier tap.
     */
    Handler handler;
    Runnable r;

    public RecycleViewAdapter(Activity activity, ArrayList<ArrayList<ServiceInfo>> data, onclick listener, int position){
        this.data = data;
        this.dataTemp = data;
        this.activity = activity;
        this.listener = listener;
        this.position = position;

        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, and this one params object is set on every chip.
        params.setMargins(10, 4, 10, 4);

        handler = new Handler();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Inserts into the shared list before notifying, so the RecyclerView sees the new size when it
     * next asks getItemCount.
     */
    public void addItem(int position, ArrayList<ServiceInfo> objects){
        data.add(position, objects);
        notifyItemInserted(position);
    }

    /**
     * Only pos is used, as the adapter row to redraw; e.g. addFav(0, 3) rebinds row 3 so its chips
     * re-read getIsFav.
     */
    public void addFav(int position, int pos){
        notifyItemChanged(pos);
    }

    /**
     * The size is read before clearing so notifyItemRangeRemoved can report how many rows went
     * away; an empty list sends no notification.
     */
    public void clearData() {
        int size = this.data.size();
        if (size > 0) {
            this.data.clear();
            notifyItemRangeRemoved(0, size);
        }
        onceLoaded = new ArrayList<>();
    }

    /**
     * View Holder class that represents a row in the recycler view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            layout = (LinearLayout)itemLayoutView.findViewById(R.id.row);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder recycleViewHolder, final int position) {
        // Holders are recycled, so the chips from whatever row this holder showed last are dropped
        // before the new ones are added.
        recycleViewHolder.layout.removeAllViews();
        ArrayList<ServiceInfo> names = dataTemp.get(position);

        for (int i = 0; i < names.size(); i++) {
            final int pos = i;
            // Inflated without a parent, which is why the layout params and padding are set by
            // hand on the next lines.
            final TextView textView = (TextView) layoutInflater.inflate(R.layout.text_title, null);
            textView.setText(names.get(pos).getName());
            textView.setLayoutParams(params);
            textView.setPadding(20, 10, 20, 10);
            // The ServiceInfo is stored as the tag so a listener can read the tapped entry from
            // the View it receives.
            textView.setTag(names.get(pos));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Cancelling any pending callback before posting a new one means a burst of
                    // taps within 250 ms yields one callback, 250 ms after the last tap.
                    if(r!=null) {
                        handler.removeCallbacks(r);
                    }

                    r = new Runnable()
                    { public void run() {
                        // getAdapterPosition is read when the callback runs, not at bind time, so
                        // it reflects rows inserted in the meantime.
                        notifyItemChanged(recycleViewHolder.getAdapterPosition());
                        if (listener != null) {
                            if(RecycleViewAdapter.this.position==-3) {
                                listener.onDoubleClick(v, pos, recycleViewHolder.getAdapterPosition());
                            }
                            else {
                                listener.onClick(v, pos);
                            }
                        }
                    } };
                    handler.postDelayed(r, 250);
                }
            });
            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            RunAnimation(textView);
                            break;
                    }
                    // Returning false lets the click listener still receive the tap after the
                    // press animation starts.
                    return false;
                }
            });
            // Favourite state is shown only in the -3 mode; otherwise selection stays as the
            // inflated layout left it.
            if(this.position==-3) {
                textView.setSelected(names.get(i).getIsFav());
            }

            // The key is the row and chip indexes with a comma between, e.g. row 3, chip 4 gives
            // "3,4".
            if(!onceLoaded.contains(position + "," + pos)) {
                new Updater(textView).run();
                onceLoaded.add(position + "," + pos);
            }
            recycleViewHolder.layout.addView(textView);
        }
    }

    /**
     * Scales the chip up slightly over 10 ms, then after 100 ms clears it and animates back to
     * scale 1, giving a short press pulse.
     */
    private void RunAnimation(final TextView textView) {
        textView.clearAnimation();

        textView.animate().scaleX(1).scaleXBy(0.05f).scaleY(1).scaleYBy(0.01f)
                .setDuration(10).start();

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                textView.clearAnimation();
                textView.animate().scaleX(1).scaleY(1).start();
            }
        };
        handler.postDelayed(r, 100);


    }

    @Override
    public int getItemCount() {
        return dataTemp.size();
    }

    /**
     * Click callbacks for the items shown by the adapter.
     */
    public interface onclick {
        /**
         * Listener method click on data.
         *
         * @param childView Child view
         * @param childPos Child position
         */
        void onClick(View childView, int childPos);


        /**
         * Listener method double click on data.
         *
         * @param childView Child view
         * @param childPos Child position
         * @param parentPos parent position
         */
        void onDoubleClick(View childView, int childPos, int parentPos);
    }
    /**
     * Plays the alpha animation resource on its view at the moment run is called; the bind code
     * calls run directly rather than posting it.
     */
    class Updater implements Runnable {
        View v;

        public Updater(View viewToAnimate) {
            // Store the View that the Runnable will manipulate
            v = viewToAnimate;
        }

        @Override
        public void run() {
            // Load the alpha animation from resources
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_animation);

            // Run the animation on the desired View
            v.startAnimation(animation);
        }

    }
}
