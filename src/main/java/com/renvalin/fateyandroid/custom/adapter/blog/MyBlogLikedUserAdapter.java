/*
 * Shows avatars of users who liked a blog post and opens the member detail screen for a tapped
 * avatar. checkUserList builds realUserList, one MemberData for each entry that has a uid, and
 * each click maps its row position onto that list. checkUserList therefore has to run after
 * likedUserList changes and before avatars are tapped.
 */
package com.renvalin.fateyandroid.custom.adapter.blog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.custom.adapter.BaseViewHolder;
import com.renvalin.fateyandroid.custom.model.LikedUser;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.data.network.model.MemberData;

import java.util.ArrayList;
import java.util.List;

public class MyBlogLikedUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed to the detail screen along with the member list and position.
     */
    private static final String TAG = "MyBlogLikedUser";
    private Context context;
    private List<LikedUser> likedUserList;
    private ArrayList<MemberData> realUserList = new ArrayList<>();

    public MyBlogLikedUserAdapter(Context context, List<LikedUser> likedUserList) {
        this.context = context;
        this.likedUserList = likedUserList;
    }

    /**
     * Example: entries [A, null, B] give MemberData for A and B, in order; an entry with a null
     * uid is dropped too.
     */
    public void checkUserList() {
        // Remove empty value
        realUserList.clear();
        for (int i = 0; i < likedUserList.size(); i++) {
            if (likedUserList.get(i) !=null && likedUserList.get(i).getUid() != null) {
                realUserList.add(new MemberData(likedUserList.get(i).getUid()));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_blog_liked_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return likedUserList == null ? 0 : likedUserList.size();
    }

    class ViewHolder extends BaseViewHolder {
        private CircularImageView ivAvatar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
        }

        @Override
        public void onBind(final int itemPos) {
            super.onBind(itemPos);

            final LikedUser likedUser = likedUserList.get(itemPos);

            if (likedUser==null) return;

            Glide.with(context)
                    .asBitmap()
                    .load(likedUser.getPicName())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.female_default))
                    .into(ivAvatar);

            // Counts entries up to and including this row that are missing from realUserList; this
            // row is non-null here, so it counts only if its uid is null. Example: [A, null, B] at
            // row 2 gives one removal, so availableItemPos is 1, which is B.
            int removedItems = 0;
            for (int i = 0; i <= itemPos; i++) {
                if (likedUserList.get(i) == null || likedUserList.get(i).getUid() == null) {
                    removedItems = removedItems + 1;
                }
            }

            final int availableItemPos = itemPos - removedItems;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FemaleDetailActivity.newInstance(context, TAG, realUserList, availableItemPos);
                    // CLEAR_TOP with SINGLE_TOP clears the screens above a detail screen already
                    // in the back stack and delivers this intent to it instead of stacking a new
                    // one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        protected void clear() {}
    }
}
