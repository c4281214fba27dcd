/*
 * Binds a list of ReviewVideoCall entries to one row layout each. Each row shows the reviewee's
 * avatar and handle, an icon chosen from the review rank, the review text and its formatted date.
 * setDataList swaps the list, clears lastOpen and rebinds every row. The adapter creates its own
 * ViewBinderHelper, which the constructor configures with setOpenOnlyOne(true).
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.swipelib.SwipeRevealLayout;
import com.renvalin.fateyandroid.custom.swipelib.ViewBinderHelper;
import com.renvalin.fateyandroid.data.network.model.ReviewVideoCall;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.List;

public class ReviewVideoCallAdapter extends RecyclerView.Adapter<ReviewVideoCallAdapter.ViewHolder> {

    public SwipeRevealLayout lastOpen;
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private boolean isLockDrag = false;
    private Context context;
    private List<ReviewVideoCall> mReviewVideoCallList;

    public ReviewVideoCallAdapter(Context context, List<ReviewVideoCall> mReviewVideoCallList) {
        this.context = context;
        this.mReviewVideoCallList = mReviewVideoCallList;
        this.viewBinderHelper.setOpenOnlyOne(true);
    }

    public void setDataList(List<ReviewVideoCall> mReviewVideoCallList){
        this.mReviewVideoCallList = mReviewVideoCallList;
        // Drops the reference to a row layout that belonged to the previous list, because every
        // row is rebound for the new data.
        lastOpen = null;
        notifyDataSetChanged();
    }

    public void setLockDrag(boolean lockDrag) {
        this.isLockDrag = lockDrag;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_video_call, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // getReviewee() is dereferenced without a check, so every entry must carry a reviewee.
        final ReviewVideoCall reviewVideoCall = mReviewVideoCallList.get(position);

        // With no picture name, no load is started and the avatar left by a recycled row is cleared.
        if (reviewVideoCall.getReviewee().getPicName() != null){
            Glide.with(context)
                    .load(reviewVideoCall.getReviewee().getPicName())
                    .into(holder.imgAvatar);
        } else {
            Glide.with(context).clear(holder.imgAvatar);
            holder.imgAvatar.setImageDrawable(null);
        }
        int rank = reviewVideoCall.getRank();
        // Rank 1 shows the good icon, 2 the normal icon and 3 to 5 the bad icon. Any other value
        // sets no icon, so a recycled row keeps the icon of its earlier entry.
        if (rank == 1){
            holder.imgReview.setImageResource(R.drawable.ic_good_review_video_call);
        } else if (rank == 2){
            holder.imgReview.setImageResource(R.drawable.ic_normal_review_video_call);
        } else if (rank == 3 ||
                rank == 4 ||
                rank == 5){
            holder.imgReview.setImageResource(R.drawable.ic_bad_review_video_call);
        }
        holder.tvName.setText(reviewVideoCall.getReviewee().getHandle());
        holder.tvReview.setText(reviewVideoCall.getRvtext());
        // Utils.convertTimeStampToString turns the raw review date into display text.
        holder.tvDateTime.setText(Utils.convertTimeStampToString(reviewVideoCall.getRvdate()));

    }
    @Override
    public int getItemCount() {
        // The list is read without a null check, so it must be non-null from construction on and
        // after each setDataList.
        return mReviewVideoCallList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgAvatar;
        private ImageView imgReview;
        private TextView tvName;
        private TextView tvReview;
        private TextView tvDateTime;

        public ViewHolder(@NonNull View view) {
            super(view);
            imgAvatar = view.findViewById(R.id.img_avatar);
            imgReview = view.findViewById(R.id.img_review);
            tvName = view.findViewById(R.id.txt_display_name);
            tvReview = view.findViewById(R.id.tv_review);
            tvDateTime = view.findViewById(R.id.tv_date_time);
        }
    }
}
