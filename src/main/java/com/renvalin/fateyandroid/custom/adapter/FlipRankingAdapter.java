/*
 * Binds a ranking list of performers into rows that show a medal background for the top three
 * ranks, an avatar, a handle and a follow toggle. A row's follow button calls the add or delete
 * favorite API with the stored access token, and the label changes only when the call succeeds.
 * Tapping the avatar opens the detail activity with the non-null, uid-bearing members from the
 * list given to setMemberDataList. That avatar position is counted over the ranking list but
 * applied to the list built from setMemberDataList, so the two lists need the same order. Both
 * click paths pass through one 300 ms debounce shared by every row.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.network.model.ranking.PerformerData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FlipRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "Flip Ranking";
    private Context context;
    private List<PerformerData> mRankDatas;
    /**
     * isFrom is passed to the detail screen only when it is 222 or 333; any other value adds no
     * extra.
     */
    private int isFrom;
    /**
     * Holds the non-null entries of the last list given to setMemberDataList; it starts empty, so
     * an avatar tap before that call opens the detail screen with an empty list.
     */
    private ArrayList<MemberData> memberDataList = new ArrayList<>();

    /**
     * This timestamp lives on the adapter, so it is shared by every ViewHolder: a tap on one row
     * within 300 ms of an accepted tap on any row is ignored, and so is a tap within 300 ms of the
     * adapter's creation.
     */
    private long lastClickTime = System.currentTimeMillis();

    public FlipRankingAdapter(Context context, List<PerformerData> rankDatas, int isFrom) {
        this.context = context;
        this.mRankDatas = rankDatas;
        this.isFrom = isFrom;
    }

    /**
     * Clears and refills the cached list in place; null entries are dropped here, and uid-less
     * entries are dropped later when the avatar is tapped.
     */
    public void setMemberDataList(List<PerformerData> performerDataList) {
        memberDataList.clear();
        for (int i = 0; i<performerDataList.size(); i++) {
            if (performerDataList.get(i) != null) {
                memberDataList.add(performerDataList.get(i));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_flip_ranking, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).onBind(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, but null entries still count and are bound as invisible
        // rows, which keep their layout space so the ranking slots stay in place.
        return mRankDatas != null ? mRankDatas.size() : 0;
    }


    class ViewHolder extends BaseViewHolder {
        private ImageView ivRankingBg;
        private CircularImageView ivAvatar;
        private TextView tvHandle;
        private TextView tvFollow;
        /**
         * isFollowed mirrors the followed flag of the bound item and decides whether a tap deletes
         * or adds the favorite; isProcessing drops further taps until the current request reports
         * back.
         */
        private boolean isFollowed = false;
        private boolean isProcessing = false;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivRankingBg = itemView.findViewById(R.id.iv_avatar_bg);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvHandle = itemView.findViewById(R.id.tv_handle);
            tvFollow = itemView.findViewById(R.id.tv_follow);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            final PerformerData rankingData = mRankDatas.get(position);
            // A null entry hides the row and returns before any other view is touched.
            itemView.setVisibility(rankingData == null ? View.INVISIBLE : View.VISIBLE);
            if (rankingData == null) return;
            processRanking(rankingData, ivRankingBg);
            Glide.with(context).load(rankingData.getPicName())
                    .apply(new RequestOptions().placeholder(R.drawable.female_default))
                    .into(ivAvatar);
            StringUtil.setText(tvHandle, rankingData.getHandle());
            // Only a followed value of exactly 1 counts as followed.
            isFollowed = rankingData.getFollowed() == 1;

            // Both branches set the text, color and background, so a recycled row never keeps the
            // other state's look.
            if (isFollowed) {
                tvFollow.setText(context.getResources().getString(R.string.followed));
                tvFollow.setTextColor(context.getResources().getColor(R.color.txt_gray));
                tvFollow.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_radius_white_9_5));
            } else {
                tvFollow.setText(context.getResources().getString(R.string.do_follow));
                tvFollow.setTextColor(context.getResources().getColor(R.color.white));
                tvFollow.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_radius_blue_9_5));
            }

            final Long uid = rankingData.getUid();
            // Without a uid, both click listeners are cleared for this row.
            if (uid == null) {
                tvFollow.setOnClickListener(null);
                ivAvatar.setOnClickListener(null);
                return;
            }
            tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The debounce runs first, then isProcessing drops taps while a request is in
                    // flight; the flag is cleared by every callback except onAccessTokenInvalid,
                    // which sends the request again.
                    if (avoidDuplicateClick()) return;
                    if (isProcessing) return;
                    isProcessing = true;
                    if (isFollowed) {
                        deleteFavoriteRequest(uid);
                    } else {
                        addFavoriteRequest(uid);
                    }
                }
            });

            // Skip entries without data or uid when mapping to the detail list position
            Integer showPosition = 0;
            // Example: for entries [A, null, B] at position 2, one skipped entry is counted, so
            // usePosition is 1, which is B's index once null and uid-less items are filtered out.
            for (int i = 0; i <= position; i++) {
                if (mRankDatas.get(i) == null || mRankDatas.get(i).getUid() == null) {
                    showPosition++;
                }
            }
            final Integer usePosition = position - showPosition;

            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (avoidDuplicateClick()) return;
                    // The filtered list is rebuilt on each tap, so it reflects the latest
                    // setMemberDataList call.
                    ArrayList<MemberData> memberDatas = new ArrayList<>();
                    for (int i = 0; i<memberDataList.size(); i++) {
                        if (memberDataList.get(i) != null && memberDataList.get(i).getUid() != null) {
                            memberDatas.add(memberDataList.get(i));
                        }
                    }
                    Intent intent = FemaleDetailActivity.newInstance(context, TAG,
                            memberDatas, usePosition);
                    if (isFrom == 222) {
                        intent.putExtra("is_from", 222);
                    } else if (isFrom == 333) {
                        intent.putExtra("is_from", 333);
                    }
                    // With CLEAR_TOP and SINGLE_TOP, an existing detail activity in the task has
                    // the activities above it cleared and receives this intent through onNewIntent
                    // instead of being recreated.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        protected void clear() {}

        /**
         * Returns true and leaves the timestamp unchanged when less than 300 ms have passed since
         * the last accepted tap; otherwise it records the current time and returns false.
         */
        private boolean avoidDuplicateClick() {
            long current = System.currentTimeMillis();
            if (current - lastClickTime < 300L) {
                return true;
            }
            lastClickTime = current;
            return false;
        }

        /**
         * Ranks 0, 1 and 2 select the first, second and third medal images; any other rank hides
         * the view, which also clears a medal left over from a recycled row.
         */
        private void processRanking(PerformerData rankingData, ImageView ivRanking) {
            switch (rankingData.getRank()) {
                case 0:
                    ivRanking.setVisibility(View.VISIBLE);
                    ivRanking.setImageResource(R.drawable.img_flip_ranking_1st);
                    break;
                case 1:
                    ivRanking.setVisibility(View.VISIBLE);
                    ivRanking.setImageResource(R.drawable.img_flip_ranking_2nd);
                    break;
                case 2:
                    ivRanking.setVisibility(View.VISIBLE);
                    ivRanking.setImageResource(R.drawable.img_flip_ranking_3rd);
                    break;
                default:
                    ivRanking.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        /**
         * With no token, only isProcessing is released and the button stays as it was.
         */
        private void addFavoriteRequest(final Long femaleId) {
            String token = Prefs.getInstance(context).getAccessToken();
            if (token == null) {
                isProcessing = false;
                return;
            }
            ApiManager.getInstance(context).addFavoriteRequest(token, femaleId,
                    new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                        @Override
                        public void onAccessTokenInvalid() {
                            // On an invalid token, the same request is sent again and reads the
                            // token from Prefs anew; isProcessing stays set until that retry
                            // completes.
                            addFavoriteRequest(femaleId);
                        }

                        @Override
                        public void onSuccess(ApiResponse<ResponseData> data) {
                            // On success, isFollowed flips and the button takes the followed look.
                            isFollowed = true;
                            tvFollow.setText(context.getResources().getString(R.string.followed));
                            tvFollow.setTextColor(context.getResources().getColor(R.color.txt_gray));
                            tvFollow.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_radius_white_9_5));
                            isProcessing = false;
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // On failure, isFollowed goes back to its pre-tap value; the button
                            // was never changed, so it still matches.
                            isFollowed = false;
                            isProcessing = false;
                        }

                        @Override
                        public void onErrorFromServer(int code, String message) {
                            isFollowed = false;
                            isProcessing = false;
                        }
                    });
        }

        /**
         * Mirrors addFavoriteRequest with the states reversed: success switches the button to the
         * follow look, and failures restore isFollowed to true.
         */
        private void deleteFavoriteRequest(final Long femaleId) {
            String token = Prefs.getInstance(context).getAccessToken();
            if (token == null) {
                isProcessing = false;
                return;
            }
            ApiManager.getInstance(context).deleteFavoriteRequest(token, femaleId,
                    new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                        @Override
                        public void onAccessTokenInvalid() {
                            deleteFavoriteRequest(femaleId);
                        }

                        @Override
                        public void onSuccess(ApiResponse<ResponseData> data) {
                            isFollowed = false;
                            tvFollow.setText(context.getResources().getString(R.string.do_follow));
                            tvFollow.setTextColor(context.getResources().getColor(R.color.white));
                            tvFollow.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_radius_blue_9_5));
                            isProcessing = false;
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            isFollowed = true;
                            isProcessing = false;
                        }

                        @Override
                        public void onErrorFromServer(int code, String message) {
                            isFollowed = true;
                            isProcessing = false;
                        }
                    });
        }

    }
}
