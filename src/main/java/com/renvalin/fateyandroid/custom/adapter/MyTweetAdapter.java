/*
 * Adapter for a RecyclerView that lists the user's tweets as swipe-to-reveal rows, with optional
 * header views before them and footer views after them. Positions run headers first, then tweets,
 * then footers; getItemViewType, onBindViewHolder and getItemCount share that layout. Tweet rows
 * use SwipeRevealLayout through a ViewBinderHelper that lets one row be open at a time. Taps on a
 * row or its delete area, and swipe progress, are passed to the listeners registered on the
 * adapter.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.swipelib.SwipeRevealLayout;
import com.renvalin.fateyandroid.custom.swipelib.ViewBinderHelper;
import com.renvalin.fateyandroid.data.network.model.TweetData;

import java.util.ArrayList;
import java.util.List;

public class MyTweetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String ALERT_TAG = "MyTweetAdapter";
    private Context context;
    private List<TweetData> mTweetList;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Keeps open/closed state per row key; setOpenOnlyOne in the constructor closes any other open
     * row when one opens.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private List<SwipeRevealLayout> mAllSwipeLayout = new ArrayList<>();
    /**
     * Applied to each tweet row on bind, so it decides whether rows can be dragged open.
     */
    private boolean isLockDrag = false;


    public MyTweetAdapter(Context context, List<TweetData> TweetList) {
        this.context = context;
        this.mTweetList = TweetList;
        this.viewBinderHelper.setOpenOnlyOne(true);
    }


    /**
     * Replaces the list reference and rebinds every row, headers and footers included.
     */
    public void setDataList(List<TweetData> mTweetList){
        this.mTweetList = mTweetList;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only tweet rows inflate a layout; header and footer rows get an empty FrameLayout that
        // prepareHeaderFooter fills at bind time.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_tweet, parent, false);
            return new ViewHolder(view);
        }

        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new HeaderFooterViewHolder(frameLayout);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Example with 1 header, 3 tweets and 2 footers: position 0 is the header, 1 to 3 are
        // tweets 0 to 2, and position 5 is footer 5 - 3 - 1 = 1.
        if (position < headers.size()) {
            View header = headers.get(position);
            prepareHeaderFooter((HeaderFooterViewHolder) holder, header);
        } else if (position >= headers.size() + mTweetList.size()) {
            View footer = footers.get(position - mTweetList.size() - headers.size());
            prepareHeaderFooter((HeaderFooterViewHolder) holder, footer);
        } else {
            prepareGeneric((ViewHolder) holder, position - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        // Must match the ranges used by getItemViewType and onBindViewHolder; with 1 header, 3
        // tweets and 2 footers this is 6.
        return headers.size() + mTweetList.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER;
        } else if (position >= headers.size() + mTweetList.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * A view can have only one parent. The recycled container is emptied and toBind is detached
     * from any earlier container first; if addView still throws, the exception is dropped and the
     * row stays empty.
     */
    private void prepareHeaderFooter(HeaderFooterViewHolder holder, View toBind) {
        try {
            holder.base.removeAllViews();
            if (toBind.getParent() != null) {
                ((ViewGroup) toBind.getParent()).removeView(toBind);
            }
            holder.base.addView(toBind);
        } catch (Exception ignore) {
        }
    }

    /**
     * Receives the tweet index, with the header offset already removed.
     */
    private void prepareGeneric(ViewHolder holder, int position) {
        holder.onBind(position);
    }

    private class ViewHolder extends BaseViewHolder {
        private LinearLayout lnDelete;
        private View mainView;
        private TextView tvContent,tvViewCount,tvLikeCount;
        private SwipeRevealLayout swipeLayout;

        @Override
        protected void clear() {

        }

        ViewHolder(View itemView) {
            super(itemView);
            lnDelete = itemView.findViewById(R.id.delete_image_layout);
            mainView = itemView.findViewById(R.id.main_view);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvViewCount = itemView.findViewById(R.id.tvViewCount);
            tvLikeCount = itemView.findViewById(R.id.tvLikeCount);
            // The tag holds the tweet index set in onBind; a tap while another row is open only
            // closes that row and is not reported.
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object o = v.getTag();
                    if(o != null){

                        if(lastOpen != null && lastOpen.isAttachedToWindow()
                                && lastOpen.isOpened()){
                            lastOpen.close(true);
                            return;
                        }

                        if(mOnItemClickListener != null) {
                            // Parent and view are passed as null, which lets the listener tell a
                            // row tap from a delete tap.
                            mOnItemClickListener.onItemClick(null, null, Integer.valueOf(o.toString()), 0);
                        }
                    }
                }
            });
            lnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition counts header rows, whereas the tags set in onBind hold
                    // the tweet index.
                    int position = getAdapterPosition();
                    if (mOnItemClickListener != null) {
                        // Passing lnDelete as the view marks this call as a delete tap for the
                        // shared item listener.
                        mOnItemClickListener.onItemClick(null, lnDelete, position, 0);
                    }
                    if (mOnPinnedChangeListener != null) {
                        mOnPinnedChangeListener.onPinnedChanged();
                    }
                }
            });
            swipeLayout = itemView.findViewById(R.id.rootView);
            swipeLayout.setSwipeListener(getSwipeListener());
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            TweetData itemTweet = mTweetList.get(position);

            // Keying by tweet id lets the helper track open state per tweet rather than per
            // recycled view.
            viewBinderHelper.bind(swipeLayout, String.valueOf(itemTweet.getKid()));
            mAllSwipeLayout.add(swipeLayout);
            // Recycled rows start closed, with no animation.
            swipeLayout.close(false);

            lnDelete.setTag(position);
            mainView.setTag(position);

            swipeLayout.setLockDrag(isLockDrag);
            tvContent.setText(itemTweet.getBody());
            // The like and read counts are inserted into format strings from resources.
            tvLikeCount.setText(String.format(context.getString(R.string.format_like_count), itemTweet.getLiked()));
            tvViewCount.setText(String.format(context.getString(R.string.format_view_count), itemTweet.getReadNum()));
        }
    }

    /**
     * Container row for one header or footer view.
     */
    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout base;

        HeaderFooterViewHolder(View itemView) {
            super(itemView);
            base = (FrameLayout) itemView;
            // Replaces the MATCH_PARENT height set in onCreateViewHolder with WRAP_CONTENT,
            // centred horizontally.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            base.setLayoutParams(params);
        }
    }

    /**
     * Views shown before the tweets; position i below headers.size() shows headers.get(i).
     */
    List<View> headers = new ArrayList<>();

    List<View> footers = new ArrayList<>();

    /**
     * The three values are distinct, which is all getItemViewType and onCreateViewHolder rely on.
     */
    public static final int TYPE_HEADER = 111;
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;

    public void addFooter(View v) {
        if (!footers.contains(v)) {
            footers.add(v);
            // The new footer is last; with 1 header, 3 tweets and a first footer this notifies
            // position 1 + 3 + 1 - 1 = 4.
            notifyItemInserted(headers.size() + mTweetList.size() + footers.size() - 1);
        }
    }

    public void removeFooter(View v) {
        if (footers.contains(v)) {
            // The position comes from the footer's index before removal; the view is then detached
            // so it can be placed in another parent.
            notifyItemRemoved(headers.size() + mTweetList.size() + footers.indexOf(v));
            footers.remove(v);
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    //region support swipe


    private SwipeRevealLayout.SimpleSwipeListener getSwipeListener() {
        // One listener instance per row, created in the ViewHolder constructor; it forwards swipe
        // progress and end of swipe to mOnSwipeChangeListener if one is set.
        SwipeRevealLayout.SimpleSwipeListener simpleSwipeListener = new SwipeRevealLayout.SimpleSwipeListener() {
            @Override
            public void onSlide(SwipeRevealLayout swipeRevealLayout, float v) {
                super.onSlide(swipeRevealLayout, v);

                if(mOnSwipeChangeListener != null){
                    mOnSwipeChangeListener.onSliding();
                }
            }

            @Override
            public void onClosed(SwipeRevealLayout view) {
                super.onClosed(view);
                if(mOnSwipeChangeListener != null){
                    mOnSwipeChangeListener.onFinishedSlide();
                }
            }

            @Override
            public void onOpened(SwipeRevealLayout view) {
                // Recorded so that a later tap on any row's main view can close this row first.
                lastOpen = view;
                if(mOnSwipeChangeListener != null){
                    mOnSwipeChangeListener.onFinishedSlide();
                }
            }
        };
        return simpleSwipeListener;
    }

    public SwipeRevealLayout lastOpen;

    //endregion
    public interface OnPinnedChangeListener {
        void onPinnedChanged();
    }

    private OnPinnedChangeListener mOnPinnedChangeListener;

    /**
     * Lets a host react while a row is dragged and when it settles open or closed.
     */
    public interface OnSwipeChangeListener {
        void onSliding();
        void onFinishedSlide();
    }

    private OnSwipeChangeListener mOnSwipeChangeListener;

    public void setOnSwipeChangeListener(OnSwipeChangeListener onSwipeChangeListener){
        this.mOnSwipeChangeListener = onSwipeChangeListener;
    }
}
