/*
 * Shows status posts as cards with the poster's avatar, handle, age, region and a like button, and
 * opens a detail screen when a card is tapped. The adapter keeps its own copy of the list, which
 * setStatusList replaces wholesale. A card tap builds the list of posters that have a uid, each
 * carrying its post body as waiting comment, and opens FemaleDetailActivity at the tapped poster's
 * index in that list. A like tap sends an add or a delete request depending on isLiked, and the
 * adapter-wide isLikeClicking flag allows one such request at a time.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.util.ArrayList;

public class FemaleStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The adapter's own copy, non-null after construction; individual entries may be null.
     */
    private ArrayList<FemaleMediaData> statusList;
    /**
     * Activity code sent with both the add and the delete like request.
     */
    public static final int LIKE_STATUS_ACT = 4;
    private Context context;
    /**
     * Passed unchanged to FemaleDetailActivity.
     */
    private String category;
    /**
     * Adapter-wide flag that is set while any like request is in flight and cleared on every
     * callback. Like taps during that time are dropped.
     */
    private boolean isLikeClicking = false;

    /**
     * FemaleStatusAdapter constructor
     * @param context context.
     * @param statusList status list.
     * @param category category.
     */
    public FemaleStatusAdapter(Context context, ArrayList<FemaleMediaData> statusList, String category) {
        this.context = context;
        // Copies the references into a fresh list, so later changes to the caller's list do not
        // show here; a null argument makes addAll throw.
        this.statusList = new ArrayList<>();
        this.statusList.addAll(statusList);
        this.category = category;
    }

    /**
     * set state list
     * @param statusList new state list.
     */
    public void setStatusList(ArrayList<FemaleMediaData> statusList) {
        // Clearing and refilling keeps the same list object that the holders read from, then every
        // row is rebound.
        this.statusList.clear();
        this.statusList.addAll(statusList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_female_status, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).onBind(position);
    }

    @Override
    public int getItemCount() {
        return statusList == null ? 0 : statusList.size();
    }
    class ViewHolder extends BaseViewHolder {
        private ImageView ivAvatar;
        private TextView tvStatus;
        private TextView tvInfo;
        private TextView tvRegion;
        private ImageView imgLike;
        private RelativeLayout rlLike;
        /**
         * Tap timestamp owned by this holder and shared by its card tap and its like tap; it
         * starts at creation time.
         */
        private long lastClickTime = System.currentTimeMillis();
        private Animation zoomIn;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_female_status_image);
            tvStatus = itemView.findViewById(R.id.tv_female_status);
            tvInfo = itemView.findViewById(R.id.tv_female_info);
            tvRegion = itemView.findViewById(R.id.tv_female_region);
            imgLike = itemView.findViewById(R.id.imgLike);
            rlLike = itemView.findViewById(R.id.rlLike);
        }

        @Override
        public void onBind(final int currentPos) {
            super.onBind(currentPos);
            // A null entry returns before any view is set.
            final FemaleMediaData statusData = statusList.get(currentPos);
            if(statusData == null){
                return;
            }
            // Line breaks are removed outright, not turned into spaces, and then the ends are
            // trimmed: "Hi\r\nthere " becomes "Hithere". getBody() must be non-null.
            String content = statusData.getBody().replaceAll("[\\r\\n]+", "").trim();
            StringUtil.setText(tvStatus, content);
            final MemberData memberData = statusData.getUser();
            // With no user, only the status text is bound; the avatar, info, region and both
            // listeners below are skipped.
            if(memberData == null){
                return;
            }
            Glide.with(context).load(statusData.getUser().getPicName())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.female_default)).into(ivAvatar);
            // The format resource receives the handle first and the age second.
            String info = String.format(context.getResources().getString(R.string.female_status_info_format), memberData.getHandle(), memberData.getAge());
            StringUtil.setText(tvInfo, info);
            tvRegion.setText(memberData.getRegion());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(avoidDuplicateClick()) return;
                    // A poster with no uid cannot be opened.
                    if(memberData.getUid() == null){
                        return;
                    }
                    // Entries with no user, or no uid, are skipped. The tapped entry always has a
                    // uid, so counting through currentPos inclusive gives the same result as
                    // stopping just before it.
                    int count = 0;
                    // count items without user id up to the current position
                    for (int index = 0; index <= currentPos; index ++ ) {
                        FemaleMediaData file = statusList.get(index);
                        if(file.getUser() == null || file.getUser().getUid() == null){
                            count++;
                        }
                    }
                    // re-create list
                    ArrayList<MemberData> list = new ArrayList<>();
                    // Only posters with a uid are passed on, each given its post body as waiting
                    // comment; a poster who appears in two entries is added twice.
                    for (int index = 0; index < statusList.size(); index ++ ) {
                        if(statusList.get(index).getUser() != null && statusList.get(index).getUser().getUid() != null) {
                            statusList.get(index).getUser().setWaitingComment(statusList.get(index).getBody());
                            list.add(statusList.get(index).getUser());
                        }
                    }
                    // position within the list of members with user id
                    int correctPosition = currentPos - count;
                    // The index points into the filtered list: with entries [A with uid, B without
                    // user, C with uid] and C tapped at 2, one skipped entry gives index 1, which
                    // is C in [A, C].
                    Intent intent = FemaleDetailActivity.newInstance(context, category, list, correctPosition);
                    // Adds the extra "is_from" with the fixed value 444 next to whatever
                    // newInstance puts in.
                    intent.putExtra("is_from", 444);
                    // With these flags, a detail activity already in the task is brought forward
                    // and handed this intent instead of a new one being stacked, and any
                    // activities above it are finished.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            });

            // Only 0 counts as not liked; any other value shows the active icon.
            if(statusData.getIsLiked() == 0){
                Glide.with(context).load(getImage("ic_like_status_inactive_home")).into(imgLike);
            }else{
                Glide.with(context).load(getImage("ic_like_status_active_home")).into(imgLike);
            }

            rlLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A like tap is dropped while any request from this adapter is pending, or
                    // within 300 ms of this holder's last accepted tap.
                    if (isLikeClicking || avoidDuplicateClick()) return;
                    if (memberData.getUid() == null) {
                        return;
                    }
                    // The current isLiked decides between add and delete, so the same button
                    // toggles.
                    if (statusData.getIsLiked() == 0)
                        sendLikeRequest(memberData.getUid(), statusData.getKid(), currentPos);
                    else
                        delLikeRequest(memberData.getUid(), statusData.getKid(), currentPos);
                }
            });
        }

        private void sendLikeRequest(Long userId, Long statusId, final int pos){
            // Set before the call and cleared in each of the four callbacks, so every outcome
            // opens like taps again.
            isLikeClicking = true;
            ApiManager.getInstance(context)
                    .addLikeRequest(Prefs.getInstance(context).getAccessToken(), userId, LIKE_STATUS_ACT, statusId, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                        @Override
                        public void onAccessTokenInvalid() {
                            isLikeClicking = false;
                        }

                        @Override
                        public void onSuccess(ApiResponse<ResponseData> response) {
                            Log.e("sendLikeRequest", "onSuccess: ");
                            // pos is the position captured at bind time and imgLike is this
                            // holder's view; the model and the icon are updated directly without
                            // notifying the adapter, and the next bind reads isLiked as 1.
                            statusList.get(pos).setIsLiked(1);
                            imgLike.setAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in));
                            Glide.with(context).load(getImage("ic_like_status_active_home")).into(imgLike);
                            isLikeClicking = false;
                        }

                        @Override
                        public void onError(Throwable error) {
                            isLikeClicking = false;
                        }

                        @Override
                        public void onErrorFromServer(int errorCode, String message) {
                            isLikeClicking = false;
                        }
                    });
        }

        /**
         * Mirrors sendLikeRequest through the delete endpoint; on success isLiked goes back to 0
         * and the inactive icon is shown.
         */
        private void delLikeRequest(Long userId, Long statusId, final int pos){
            isLikeClicking = true;
            ApiManager.getInstance(context)
                    .delLikeRequest(Prefs.getInstance(context).getAccessToken(), userId, LIKE_STATUS_ACT, statusId, new ApiHasTokenResponseCallback<ApiResponse<ResponseData>>() {
                        @Override
                        public void onAccessTokenInvalid() {
                            isLikeClicking = false;
                        }

                        @Override
                        public void onSuccess(ApiResponse<ResponseData> response) {
                            Log.e("delLikeRequest", "onSuccess: ");
                            statusList.get(pos).setIsLiked(0);
                            imgLike.setAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in));
                            Glide.with(context).load(getImage("ic_like_status_inactive_home")).into(imgLike);
                            isLikeClicking = false;
                        }

                        @Override
                        public void onError(Throwable error) {
                            isLikeClicking = false;
                        }

                        @Override
                        public void onErrorFromServer(int errorCode, String message) {
                            isLikeClicking = false;
                        }
                    });
        }

        /**
         * The same 300 ms rule as in the search adapter, but the timestamp belongs to this holder,
         * so taps on different cards are not throttled against each other.
         */
        private boolean avoidDuplicateClick() {
            long currentTimeClick = System.currentTimeMillis();
            if (currentTimeClick - lastClickTime < 300L) {
                return true;
            }
            lastClickTime = currentTimeClick;
            return false;
        }

        @Override
        protected void clear() {

        }
        /**
         * Looks up a drawable id by name in the app package; getIdentifier returns 0 when no
         * drawable has that name.
         */
        public int getImage(String imageName) {
            return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        }
    }
}
