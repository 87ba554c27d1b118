/*
 * Shows rows of selectable service chips for search, built like RecycleViewAdapter but with its
 * own chip layout, favourite state on every chip, and single and double taps told apart. Each
 * chip's click listener counts taps: a first tap schedules onClick after 250 ms. A second tap
 * before then reports onDoubleClick and resets the count to 0, so the pending callback does
 * nothing when it runs. removeListener and addListener detach and reattach the listener; a single
 * tap that completes while it is null still redraws the row but notifies no one. data and dataTemp
 * are the same list, so addItem and clearData change what is bound.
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

public class SearchRecycleViewAdapter extends RecyclerView.Adapter<SearchRecycleViewAdapter.ViewHolder> {
    /**
     * "row,chip" keys of chips whose fade-in has already played; clearData replaces it.
     */
    private ArrayList<String> onceLoaded = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private LinearLayout.LayoutParams params;
    private Activity activity;
    /**
     * Swapped at runtime by removeListener and addListener; callbacks read it when they run, not
     * when they were posted.
     */
    RecycleViewAdapter.onclick listener;
    private ArrayList<ArrayList<ServiceInfo>> data;
    private ArrayList<ArrayList<ServiceInfo>> dataTemp;

    public SearchRecycleViewAdapter(Activity activity, ArrayList<ArrayList<ServiceInfo>> data, RecycleViewAdapter.onclick listener){
        this.data = data;
        this.dataTemp = data;
        this.activity = activity;
        this.listener = listener;


        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 4, 10, 4);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public void addItem(int position, ArrayList<ServiceInfo> objects){
        data.add(position, objects);
        notifyItemInserted(position);
    }

    /**
     * Only pos is used, as the row to rebind so its chips re-read getIsFav.
     */
    public void addFav(int position, int pos){
        notifyItemChanged(pos);
    }

    /**
     * The size is captured before clearing for the removal notice; an empty list sends none.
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
        // Drops the chips of whatever row this holder showed last before building this row's
        // chips.
        recycleViewHolder.layout.removeAllViews();
        ArrayList<ServiceInfo> names = dataTemp.get(position);

        for (int i = 0; i < names.size(); i++) {
            final int pos = i;
            final TextView textView = (TextView) layoutInflater.inflate(R.layout.search_text_title, null);
            textView.setText(names.get(pos).getName());
            textView.setLayoutParams(params);
            textView.setPadding(20, 10, 20, 10);
            textView.setTag(names.get(pos));
            textView.setOnClickListener(new View.OnClickListener() {
                // Taps are counted per chip listener, and each bind creates a new listener, so the
                // count starts again at 0 after the row is rebound.
                private volatile int clickCount=0;

                @Override
                public void onClick(final View v) {
                    clickCount++;
                    Handler handler = new Handler();
                    Runnable r = new Runnable()
                    { public void run() {
                        // Checked when the delay ends, so a second tap that has already reset the
                        // count to 0 turns this run into a no-op.
                        if(clickCount==1) {
                            notifyItemChanged(recycleViewHolder.getAdapterPosition());
                            if (listener != null) {
                                listener.onClick(v, pos);
                            }
                        }
                    } };
                    if(clickCount==1) {
                        handler.postDelayed(r, 250);
                    }
                    else if(clickCount==2) {
                        handler.removeCallbacks(r);
                        clickCount=0;
                        if (listener != null) {
                            listener.onDoubleClick(v, pos, recycleViewHolder.getAdapterPosition());
                        }
                    }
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
                    // Returning false leaves the tap to the click listener after the press
                    // animation starts.
                    return false;
                }
            });
            // Unlike RecycleViewAdapter, selection mirrors getIsFav on every chip, in any mode.
            textView.setSelected(names.get(i).getIsFav());

            // The key joins the row and chip indexes with a comma, e.g. row 2, chip 5 gives "2,5".
            if(!onceLoaded.contains(position + "," + pos)) {
                // Plays the fade-in only the first time this row and chip are bound since the last
                // clearData.
                new Updater(textView, pos).run();
                onceLoaded.add(position + "," + pos);
            }
            recycleViewHolder.layout.addView(textView);
        }
    }

    /**
     * Scales the chip up slightly over 10 ms, then returns it to scale 1 after 100 ms as press
     * feedback.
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
     * Method to remove on search click events on view
     */
    public void removeListener() {
        this.listener = null;
    }
    /**
     * Method to add on Search click events on view
     */
    public void addListener(RecycleViewAdapter.onclick listener) {
        this.listener = listener;
    }




    /**
     * Plays the alpha animation resource on its view at the moment run is called; the bind code
     * calls run directly rather than posting it.
     */
    class Updater implements Runnable {
        View v;
        int pos;

        public Updater(View viewToAnimate, int pos) {
            // Store the View that the Runnable will manipulate
            this.pos = pos;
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
