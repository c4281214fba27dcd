/*
 * Shows a member list in a RecyclerView, framed by header and footer views, with two full-width
 * rows spliced in: a horizontal status strip when the adult flag is set, and a horizontal ranking
 * strip unless review mode is on. getItemViewType and onBindViewHolder map each adapter position
 * with the same chain of checks: headers first, then list indices offset by the header count, then
 * footers. setDataList copies the incoming data, inserts an empty placeholder at the ranking slot
 * when the list is long enough, and rebuilds an ad-free copy that a member tap hands to the detail
 * screen. The two strips share child adapters that setFlipRanking and setFemaleStatus feed by
 * appending. Each strip asks for more data through EventBus events when it is scrolled near its
 * end. Taps either follow a banner link or open the detail screen with a shared-element
 * transition.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.BaseAppCompatActivity;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.activity.FreePointSMSActivity;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.MissionActivity;
import com.renvalin.fateyandroid.activity.MyStatusActivity;
import com.renvalin.fateyandroid.activity.ReviewVideoActivity;
import com.renvalin.fateyandroid.activity.about.BuyPointMethodActivity;
import com.renvalin.fateyandroid.activity.menu.BuyPointPageActivity;
import com.renvalin.fateyandroid.activity.webview.BannerWebViewActivity;
import com.renvalin.fateyandroid.custom.listener.event.MoreRankingEvent;
import com.renvalin.fateyandroid.custom.listener.event.MoreStatusEvent;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.custom.view.DialogInductionKaren;
import com.renvalin.fateyandroid.custom.view.SquareImageView;
import com.renvalin.fateyandroid.data.network.model.FemaleMediaData;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.ranking.PerformerData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.StringUtil;
import com.renvalin.fateyandroid.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * The view type constants below are the contract between getItemViewType and onCreateViewHolder.
 * Header and footer rows use the same holder class and differ only in which list their content
 * view comes from.
 */
public class FemaleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TAB_FEMALE = 0;
    /**
     * Private copy of the caller's data, so later changes to the caller's list do not affect it.
     * Index i here is adapter position i plus the header count. The list can hold advertising
     * entries and the empty ranking placeholder.
     */
    private List<MemberData> femaleList;
    /**
     * Rebuilt every time femaleList is replaced, and never edited on its own. A member tap passes
     * this list to the detail screen, and the tapped member's index in it becomes the start
     * position.
     */
    private List<MemberData> femaleListNoAdvertising;

    private String category;
    /**
     * Time of the last member tap this adapter accepted. Another tap within 2000 ms of it is
     * ignored.
     */
    private long mLastClickTimeOfList = 0;

    /**
     * Static, so the first adapter constructed loads both dimensions and every later instance
     * reuses them. The static MemberStatusViewHolder also reads margin. A value of 0 means the
     * dimensions are not loaded yet.
     */
    private static int margin;
    private static int margin_top;
    private Fragment fragment;

    private DialogInductionKaren dialogInductionKaren;
    private boolean isFootprint;
    private final ViewHolderListener viewHolderListener;

    public static final int TYPE_HEADER = 111;
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;

    public static final int TYPE_FEMALE_STATUS = 555;
    public static final int TYPE_FLIP_RANKING = 444;

    /**
     * Compared against whole minutes since the last login. A login less than this many minutes ago
     * gets the online background.
     */
    private static final int MINUTE_LOGIN_THRESHOLD = 60;

    /**
     * True when the app flag in Prefs equals 2, or the category is a tracker category. When true,
     * no ranking row or placeholder is added and the margin parity after flipRankPos does not
     * flip.
     */
    private boolean isReview;
    private boolean isAdult;
    /**
     * Index in femaleList where the ranking row sits: 41 when the adult flag is set, 40 otherwise.
     */
    private int flipRankPos;
    /**
     * Limits for the two horizontal strips. Scrolling near the end keeps requesting more items
     * only while the strip holds fewer than 100.
     */
    private static final int MAX_FLIP_RANKING_ITEMS = 100;
    private static final int MAX_FEMALE_STT_ITEMS = 100;
    private static final int ITEM_40_TH = 40;
    private static final int ITEM_41_TH = 41;
    private static final int ITEM_20_TH = 20;

    /**
     * Each view in these lists fills one row. Headers take positions 0 to headers.size()-1, and
     * footers follow the last list item. A view must not be in both lists.
     */
    List<View> headers = new ArrayList<>();
    List<View> footers = new ArrayList<>();

    //ranking
    private List<PerformerData> mRankDatas;
    /**
     * One instance serves every FlipRankingViewHolder this adapter creates. It shows mRankDatas,
     * which setFlipRanking appends to.
     */
    private FlipRankingAdapter flipRankingAdapter;
    private static final int RANKING_ALL = 0;
    private static final int RANKING_NEW_COMER = 1;
    private static final int RANKING_HOURLY = 3;
    private static final int RANKING_VIDEO_CALL = 5;
    /**
     * Used as an activity. The popup dialog casts it to BaseAppCompatActivity, and the ranking
     * strip's View all link works only when it is a MainActivity.
     */
    private Context context;

    //female's status
    private FemaleStatusAdapter femaleStatusAdapter;
    /**
     * Shared with femaleStatusAdapter. setFemaleStatus appends to it, and the list is never
     * cleared.
     */
    private ArrayList<FemaleMediaData> statusList;
    /**
     * Null until setMyStatus is called. While it is null, the status row keeps its placeholder
     * avatar.
     */
    private MyData myData;

    /**
     * Copies the list but inserts no ranking placeholder here, so only data passed through
     * setDataList gets the empty entry at flipRankPos.
     */
    public FemaleListAdapter(Fragment fragment, Context context, String category, List<MemberData> femaleList) {
        this.fragment = fragment;
        this.context = context;
        this.category = category;
        this.femaleList = new ArrayList<>();
        this.femaleList.addAll(femaleList);

        //list without advertising items
        femaleListNoAdvertising = removeAdvertising(this.femaleList);

        // Only the first construction in the process reads the resources. Later adapters keep the
        // stored pixel values.
        if (margin == 0) {
            margin = context.getResources().getDimensionPixelSize(R.dimen.female_detail_item_cardview_margin_left);
            margin_top = context.getResources().getDimensionPixelSize(R.dimen.female_detail_item_cardview_margin_top);
        }

        //setup flip ranking
        mRankDatas = new ArrayList<>();
        flipRankingAdapter = new FlipRankingAdapter(context, mRankDatas, 222);

        // Review mode is derived from the stored app flag at construction and is not re-read
        // later.
        isReview = Prefs.getInstance(context).getAppFlag() == 2;

        //setup status
        statusList = new ArrayList<>();
        femaleStatusAdapter = new FemaleStatusAdapter(context, statusList, category);
        isAdult = Prefs.getInstance(context).getAdult();

        // Tracker categories always drop both the status row and the ranking row, whatever the
        // stored flags say. That means no placeholder insertion and review-style margins.
        if (category.equals("tracker") || category.equals("me_tracker")) {
            isAdult = false;
            isReview = true;
        }

        // With the adult flag, the ranking slot moves one index later. For example, the ranking
        // row is at list index 41 instead of 40.
        if (isAdult) {
            flipRankPos = ITEM_41_TH;
        } else {
            flipRankPos = ITEM_40_TH;
        }

        // Created once per adapter and shared by all item holders. Its once-only transition flag
        // therefore covers the adapter's whole lifetime.
        viewHolderListener = new ViewHolderListenerImpl(fragment);
    }

    /**
     * Replaces the contents rather than the list object. With 45 members, no adult flag and review
     * off, an empty MemberData goes in at index 40, giving 46 entries. With only 39 members
     * nothing is inserted.
     */
    public void setDataList(List<MemberData> femaleList) {
        this.femaleList.clear();
        this.femaleList.addAll(femaleList);

        //placeholder item where the flip ranking is shown
        if (this.femaleList != null && this.femaleList.size() >= flipRankPos) {
            if (!isReview) {
                // Inserting at index flipRankPos is valid even when size equals flipRankPos, in
                // which case the placeholder becomes the last entry.
                this.femaleList.add(flipRankPos, new MemberData());
            }
        }
        // Rebuilt after the insertion so the ad-free copy matches the new contents. An entry is
        // dropped if its uid is null or it is an ad.
        femaleListNoAdvertising = removeAdvertising(this.femaleList);
        notifyDataSetChanged();
    }

    /**
     * Appends, so a caller passes only the newly loaded page. Passing the full list again would
     * duplicate entries in the strip.
     */
    public void setFlipRanking(List<PerformerData> data) {
        mRankDatas.addAll(data);
        flipRankingAdapter.setMemberDataList(mRankDatas);
        flipRankingAdapter.notifyDataSetChanged();
    }

    /**
     * Appends like setFlipRanking. The shared statusList only grows.
     */
    public void setFemaleStatus(List<FemaleMediaData> data) {
        statusList.addAll(data);
        femaleStatusAdapter.setStatusList(statusList);
        femaleStatusAdapter.notifyDataSetChanged();
    }

    /**
     * A full refresh is what rebinds the status row, which takes its avatar from myData during
     * binding.
     */
    public void setMyStatus(MyData myData){
        this.myData = myData;
        notifyDataSetChanged();
    }

    /**
     * Works on a copy and returns it, leaving the input list unchanged. Entries are removed with
     * List.remove(Object), so matching relies on MemberData.equals.
     */
    private static List<MemberData> removeAdvertising(final List<MemberData> original) {
        List<MemberData> noAds = new ArrayList<>();
        noAds.addAll(original);

        for (MemberData item : original) {
            if (item.getUid() == null || item.isAdvertising()) {
                noAds.remove(item);
            }
        }
        return noAds;
    }

    /**
     * Returns the live list. Callers that add or remove headers shift every following position and
     * must notify the adapter themselves.
     */
    public List<View> getHeaders() {
        return headers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Status and ranking holders get the shared child adapters, so every row of those types
        // shows the same data.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_female_list, parent, false);
            return new ViewHolder(view, viewHolderListener);
        } else if (viewType == TYPE_FEMALE_STATUS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_member_status, parent, false);
            return new MemberStatusViewHolder(view, context, femaleStatusAdapter, fragment);
        } else if (viewType == TYPE_FLIP_RANKING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_flip_ranking, parent, false);
            return new FlipRankingViewHolder(view, context, flipRankingAdapter, category);
        } else {
            // An empty container. The actual header or footer view is attached during binding by
            // prepareHeaderFooter.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return new HeaderFooterViewHolder(frameLayout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch order must match getItemViewType, because each branch casts the holder to the
        // class created for that type. Example: with 1 header, 50 entries, adult flag on and
        // review off, position 21 is the status row, 42 is the ranking row and 51 is the footer.
        if (position < headers.size()) {
            final View child = headers.get(position);
            prepareHeaderFooter((HeaderFooterViewHolder) holder, child);
        } else if (position == ITEM_20_TH + headers.size() && isAdult) {
            if (myData != null) {
                Glide.with(context)
                        .asBitmap()
                        .load(myData.getPicName())
                        .apply(new RequestOptions().placeholder(R.drawable.female_default) )
                        .into(((MemberStatusViewHolder) holder).ivAvatar);
            }
            // The status text always comes from Prefs, not from myData, so it shows even before
            // setMyStatus is called.
            String status = Prefs.getInstance(context).getMyStatus();
            StringUtil.setText(((MemberStatusViewHolder) holder).tvStatus, status);
        } else if (position == flipRankPos + headers.size() && !isReview) {
            //the flip ranking view holder binds itself
        } else if (position >= headers.size() + femaleList.size()) {
            // Footer index is the position past the list. With 1 header and 50 entries, position
            // 51 maps to footers.get(0).
            final View child = footers.get(position - femaleList.size() - headers.size());
            prepareHeaderFooter((HeaderFooterViewHolder) holder, child);
        } else {
            // The holder receives the femaleList index, not the adapter position.
            prepareGeneric((ViewHolder) holder, position - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        // The status and ranking rows are not added here: they replace positions that already
        // count toward femaleList.size().
        return headers.size() + femaleList.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same conditions as onBindViewHolder. With no headers and the adult flag on,
        // position 20 is TYPE_FEMALE_STATUS and position 41 is TYPE_FLIP_RANKING, provided review
        // mode is off.
        if (position < headers.size()) {
            return TYPE_HEADER;
        } else if (position == ITEM_20_TH + headers.size() && isAdult) {
            return TYPE_FEMALE_STATUS;
        } else if (position == flipRankPos + headers.size() && !isReview) {
            // placeholder item used for displaying flip ranking.
            return TYPE_FLIP_RANKING;
        } else if (position >= headers.size() + femaleList.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    private void prepareHeaderFooter(HeaderFooterViewHolder vh, View child) {
        // Remove all views before adding one; failures are ignored.
        try {
            vh.base.removeAllViews();
            // addView throws IllegalStateException if the child still has a parent elsewhere, so
            // the child is first detached from any other holder.
            if (child.getParent() != null) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            // After this the container holds exactly one child: the header or footer view for this
            // position.
            vh.base.addView(child);
        } catch (Exception e) {
        }
    }

    private void prepareGeneric(ViewHolder vh, int index) {
        vh.onBind(index);
    }

    /**
     * A view already in the footer list is ignored, so adding it twice does not create a second
     * row. The new footer is announced at the last position.
     */
    public void addFooter(final View footer) {
        if (!footers.contains(footer)) {
            footers.add(footer);
            notifyItemInserted(headers.size() + femaleList.size() + footers.size() - 1);
        }
    }

    public void removeFooter(final View footer) {
        if (footers.contains(footer)) {
            // The position is computed and announced before the footer is removed from the list,
            // because indexOf returns -1 afterwards. The view is then detached so it can be added
            // elsewhere.
            notifyItemRemoved(headers.size() + femaleList.size() + footers.indexOf(footer));
            footers.remove(footer);
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
        }
    }

    /**
     * The dialog instance is created once and reused. The isAdded check stops a second show while
     * it is already attached.
     */
    private void showDialogInductionKaren() {
        if (dialogInductionKaren == null) {
            dialogInductionKaren = new DialogInductionKaren();
        }
        if (!dialogInductionKaren.isAdded()) {
            dialogInductionKaren.show(((BaseAppCompatActivity) context).getSupportFragmentManager(), DialogInductionKaren.TAG);
        }
    }

    /**
     * Binds one member card, ad card or banner card. onBind also replaces the click listener on
     * every bind, so a recycled card never keeps the previous item's action.
     */
    class ViewHolder extends BaseViewHolder {

        private LinearLayout lnTelInfo;
        private RelativeLayout lnReview;
        private LinearLayout lnEventLabel;
        private View notifyCallVoiceActive;
        private View notifyCallVideoActive;

        private TextView tvLoginInfo;
        private TextView tvHitokoto;
        private TextView tvName;
        private TextView tvAge;
        private SquareImageView ivAvatar;
        private ImageView ivNewbie;
        private CardView cardView;
        private ImageView ivAdvertising;
        private ImageView ivSmsBanner;
        private View llFemaleInfo;
        private ImageView ivUnreadMsg;
        private ImageView ivRibbon;
        private RatingBar ratingBarFemale;
        private TextView tvRatingCountFemale;
        private View viewRating;
        /**
         * The adapter-wide listener. Every image-load outcome at a position is reported to it.
         */
        private final ViewHolderListener viewHolderListener;

        public ViewHolder(View itemView, final ViewHolderListener viewHolderListener) {
            super(itemView);
            lnTelInfo = itemView.findViewById(R.id.lnTelInfo);
            lnReview = itemView.findViewById(R.id.lnReview);
            lnEventLabel = itemView.findViewById(R.id.lnEventLabel);
            notifyCallVoiceActive = itemView.findViewById(R.id.notify_call_voice_active);
            notifyCallVideoActive = itemView.findViewById(R.id.notify_call_video_active);

            tvLoginInfo = itemView.findViewById(R.id.tvLoginInfo);
            tvHitokoto = itemView.findViewById(R.id.tvHitokoto);
            tvName = itemView.findViewById(R.id.tvName);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvAge = itemView.findViewById(R.id.tvAge);
            ivNewbie = itemView.findViewById(R.id.ivNewbie);
            cardView = itemView.findViewById(R.id.cardView);
            ivAdvertising = itemView.findViewById(R.id.ivAdvertising);
            ivSmsBanner = itemView.findViewById(R.id.ivSmsBanner);
            llFemaleInfo = itemView.findViewById(R.id.llFemaleInfo);
            ivUnreadMsg = itemView.findViewById(R.id.iv_unread_msg);
            ivRibbon = itemView.findViewById(R.id.iv_ribbon);
            ratingBarFemale = itemView.findViewById(R.id.ratingBarFemale);
            tvRatingCountFemale = itemView.findViewById(R.id.tvRatingCountFemale);
            viewRating = itemView.findViewById(R.id.viewRating);

            this.viewHolderListener = viewHolderListener;
            // Gives the avatar a time-based transition name at creation. The member-tap handler
            // overwrites it with a fixed name before building the transition pair.
            ivAvatar.setTransitionName(String.valueOf(System.currentTimeMillis()));
        }

        @Override
        public void onBind(final int position) {
            super.onBind(position);
            // position is the femaleList index passed by prepareGeneric, not the adapter position.
            final MemberData memberData = femaleList.get(position);

            //calculate the margin
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
            if (memberData.getIsEvent() == 1) {
                lnEventLabel.setVisibility(View.VISIBLE);
            } else {
                lnEventLabel.setVisibility(View.GONE);
            }
            // Items alternate between a left-only and a right-only side margin by index parity.
            // Each full-width row shifts which parity gets the left margin: with the adult flag,
            // indices below 20 give evens the left margin, then from 21 up to flipRankPos the odd
            // indices get it.
            if (layoutParams != null) {
                if (isAdult) {
                    if (position < ITEM_20_TH) {
                        if (position % 2 == 1) {
                            layoutParams.leftMargin = 0;
                            layoutParams.rightMargin = margin;
                        } else {
                            layoutParams.leftMargin = margin;
                            layoutParams.rightMargin = 0;
                        }
                    } else if (position < flipRankPos) {
                        if (position % 2 == 1) {
                            layoutParams.leftMargin = margin;
                            layoutParams.rightMargin = 0;
                        } else {
                            layoutParams.leftMargin = 0;
                            layoutParams.rightMargin = margin;
                        }
                    } else {
                        if (!isReview) {
                            if (position % 2 == 1) {
                                layoutParams.leftMargin = 0;
                                layoutParams.rightMargin = margin;
                            } else {
                                layoutParams.leftMargin = margin;
                                layoutParams.rightMargin = 0;
                            }
                        } else {
                            if (position % 2 == 1) {
                                layoutParams.leftMargin = margin;
                                layoutParams.rightMargin = 0;
                            } else {
                                layoutParams.leftMargin = 0;
                                layoutParams.rightMargin = margin;
                            }
                        }
                    }
                } else {
                    if (!isReview) {
                        if (position < flipRankPos) {
                            if (position % 2 == 1) {
                                layoutParams.leftMargin = 0;
                                layoutParams.rightMargin = margin;
                            } else {
                                layoutParams.leftMargin = margin;
                                layoutParams.rightMargin = 0;
                            }
                        } else {
                            if (position % 2 == 1) {
                                layoutParams.leftMargin = margin;
                                layoutParams.rightMargin = 0;
                            } else {
                                layoutParams.leftMargin = 0;
                                layoutParams.rightMargin = margin;
                            }
                        }
                    } else {
                        if (position % 2 == 1) {
                            layoutParams.leftMargin = 0;
                            layoutParams.rightMargin = margin;
                        } else {
                            layoutParams.leftMargin = margin;
                            layoutParams.rightMargin = 0;
                        }
                    }
                }

                // Indices 0 and 1 use the side-margin value as their top margin. Every later item
                // uses margin_top.
                if (position > 1) {
                    layoutParams.topMargin = margin_top;
                } else {
                    layoutParams.topMargin = margin;
                }
            }

            // An entry with no gender gets only the margins and event label applied. The rest of
            // the card and its click listener are not bound.
            if (memberData.getGender() == null) {
                return;
            }

            final String link = memberData.getLink();

            // Ad entries reuse the member card layout. Their text comes from name and contents,
            // and the member-only indicators are hidden.
            if (memberData.isAdvertising()) {//advertising item
                tvName.setText(memberData.getName());
                tvHitokoto.setText(memberData.getContents());
                lnTelInfo.setVisibility(View.GONE);
                lnReview.setVisibility(View.GONE);
                tvLoginInfo.setVisibility(View.GONE);
                ivNewbie.setVisibility(View.GONE);
                ivUnreadMsg.setVisibility(View.GONE);
                ivRibbon.setVisibility(View.GONE);

                // Only this ad link loads an image into the avatar and shows the ad badge. Any
                // other ad link just hides the badge.
                if (link.equals("fatey://banner_popup1")) {
                    Glide.with(context)
                            .asBitmap()
                            .load(memberData.getBody())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Failure still reports completion, so a postponed transition
                                    // waiting on this position is not blocked by a missing image.
                                    viewHolderListener.onLoadCompleted(ivAvatar, position);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    viewHolderListener.onLoadCompleted(ivAvatar, position);
                                    // Returning false lets Glide apply the bitmap to the target as
                                    // well, so the image is set twice.
                                    ivAvatar.setImageBitmap(resource);
                                    return false;
                                }
                            })
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.female_default)
                                    .error(R.drawable.female_default)
                                    .override(320, 320)
                            )
                            .into(ivAvatar);
                    tvAge.setVisibility(View.GONE);
                    ivAdvertising.setVisibility(View.VISIBLE);
                } else {
                    ivAdvertising.setVisibility(View.GONE);
                }
            } else {
                //normal member data
                processRibbon(memberData, ivRibbon);
                // Opens the review screen for this member. The uid is cast to long for the extra.
                viewRating.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, ReviewVideoActivity.class).putExtra("uid", (long) memberData.getUid()));
                    }
                });

                // The review map values are unboxed as Double. A missing key or a non-Double value
                // throws here. A count of 0 hides the review block.
                double review = (double) memberData.getReview().get("cnt");
                if (review == 0) {
                    lnReview.setVisibility(View.GONE);
                } else {
                    lnReview.setVisibility(View.VISIBLE);
                }

                // The pattern "#0" prints the count without decimals. For example, 12.0 becomes
                // "(12)".
                DecimalFormat decimalFormat = new DecimalFormat("#0");
                tvRatingCountFemale.setText("(" + decimalFormat.format(review) + ")");
                // The rating is truncated to an int before display. For example, 3.7 shows as 3.
                int rating = (int) ((double) memberData.getReview().get("rating"));
                ratingBarFemale.setRating(rating);
                tvHitokoto.setText(StringUtil.fromHtml(memberData.getHitokoto()));
                tvName.setText(memberData.getHandle());

                if (memberData.getAge() != null) {
                    tvAge.setVisibility(View.VISIBLE);
                    // The label is the age, the localized age suffix, a slash and the region.
                    tvAge.setText(memberData.getAge() + context.getString(R.string.age) + "/" + memberData.getRegion());
                } else {
                    tvAge.setVisibility(View.GONE);
                }

                // Both the success and the failure callback report completion for this position.
                // The image is limited to 320 by 320 and falls back to the default drawable.
                Glide.with(context)
                        .asBitmap()
                        .load(memberData.getPicName())
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                viewHolderListener.onLoadCompleted(ivAvatar, position);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                viewHolderListener.onLoadCompleted(ivAvatar, position);
                                return false;
                            }
                        })
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.female_default)
                                .error(R.drawable.female_default)
                                .override(320, 320))
                        .into(ivAvatar);

                lnTelInfo.setVisibility(View.VISIBLE);
                ivAdvertising.setVisibility(View.GONE);

                //Show voice/video call availability
                notifyCallVoiceActive.setVisibility(memberData.getCallVoiceActive() ? View.VISIBLE : View.GONE);
                notifyCallVideoActive.setVisibility(memberData.getCallVideoActive() ? View.VISIBLE : View.GONE);

                // A null login date hides the label. Otherwise the label shows a time stamp built
                // by Utils.
                Date loginDate = memberData.convertLoginDate();
                if (loginDate != null) {
                    tvLoginInfo.setVisibility(View.VISIBLE);
                    Calendar cl = Calendar.getInstance();
                    Calendar now = Calendar.getInstance();
                    cl.setTime(loginDate);
                    long difference = now.getTimeInMillis() - cl.getTimeInMillis();
                    // A login time in the future, or one 60 or more minutes old, gets the plain
                    // background. For example, 59 minutes gives the online background and 60
                    // minutes gives the plain one.
                    if (difference < 0 || TimeUnit.MILLISECONDS.toMinutes(difference) >= MINUTE_LOGIN_THRESHOLD) {
                        tvLoginInfo.setBackground(context.getResources().getDrawable(R.drawable.bg_login_info));
                    } else {
                        tvLoginInfo.setBackground(context.getResources().getDrawable(R.drawable.bg_online_status));
                    }
                    tvLoginInfo.setText(Utils.generateLoginTimeStamp(context, loginDate));
                } else {
                    tvLoginInfo.setVisibility(View.GONE);
                }

                if (memberData.getNewface() == 1) {
                    ivNewbie.setVisibility(View.VISIBLE);
                } else {
                    ivNewbie.setVisibility(View.GONE);
                }

                // Only an explicit 0 shows the unread marker. Null or any other value hides it.
                if (memberData.getReadReply() != null && memberData.getReadReply() == 0) {
                    //new message
                    ivUnreadMsg.setVisibility(View.VISIBLE);
                } else {
                    ivUnreadMsg.setVisibility(View.GONE);
                }
            }

            // These links turn the card into a full-image banner. Equality is used for sms and
            // purchase, and substring matching for the rest. Ad entries can match too, since this
            // runs for both branches.
            if (link != null && (link.equals("fatey://sms") || link.equals("fatey://purchase")
                    || link.contains("fatey://webview") || link.contains("fatey://mission")
                    || link.contains("/bannerapp") || link.contains("fatey://safari")
                    || link.contains("fatey://credit"))) {
                //special banner item
                Glide.with(context)
                        .asBitmap()
                        .load(memberData.getBody())
                        .apply(new RequestOptions().placeholder(R.drawable.female_default))
                        .into(ivSmsBanner);
                // INVISIBLE rather than GONE keeps the info block's space, so banner cards keep
                // the same size as member cards.
                llFemaleInfo.setVisibility(View.INVISIBLE);
                ivSmsBanner.setVisibility(View.VISIBLE);
            } else {
                llFemaleInfo.setVisibility(View.VISIBLE);
                ivSmsBanner.setVisibility(View.INVISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (link != null) {
                        // Exact matches are tested before substring matches. The first branch that
                        // matches decides the action, and a link matching none of them does
                        // nothing on tap.
                        if (link.equals("fatey://banner_popup1")) {
                            showDialogInductionKaren();
                        } else if (link.equals("fatey://sms")) {
                            context.startActivity(new Intent(context, FreePointSMSActivity.class));
                        } else if (link.equals("fatey://purchase")) {
                            context.startActivity(new Intent(context, BuyPointPageActivity.class));
                        } else if (link.contains("fatey://webview")) {
                            Intent intent = new Intent(context, BannerWebViewActivity.class);
                            intent.putExtra("link", link);
                            intent.putExtra("title", memberData.getName());
                            context.startActivity(intent);
                        } else if (link.contains("fatey://mission")) {
                            context.startActivity(new Intent(context, MissionActivity.class));
                        } else if (link.contains("fatey://credit")) {
                            context.startActivity(new Intent(context, BuyPointMethodActivity.class));
                        } else if (link.contains("fatey://safari")) {
                            // Opens the extracted address with whatever activity handles
                            // ACTION_VIEW.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            String url;
                            if (link.contains("link=")) {
                                url = link.split("link=")[1];
                            } else if (link.contains("url=")) {
                                url = link.split("url=")[1];
                            } else {
                                url = link.split("=")[1];
                            }
                            i.setData(Uri.parse(url));
                            context.startActivity(i);
                        }
                    } else {
                        // App-wide guard shared through MainActivity. A tap within 450 ms of the
                        // last tap anywhere is dropped, and the shared time is updated even if the
                        // list guard below then rejects the tap.
                        long clickTime = System.currentTimeMillis();
                        if (clickTime - MainActivity.mLastClickTime < 450) {
                            //Click too fast
                            return;
                        }

                        MainActivity.mLastClickTime = clickTime;

                        // Per-adapter guard. For example, taps at 0 ms and 1000 ms open only one
                        // detail screen, because 1000 is below 2000.
                        if (clickTime - mLastClickTimeOfList < 2000) {
                            return;
                        }
                        mLastClickTimeOfList = clickTime;

                        // The index in the ad-free list, which is also stored as
                        // MainActivity.realPosition. It is -1 when the entry is absent from that
                        // list, for example when its uid is null.
                        int pos = femaleListNoAdvertising.indexOf(memberData);
                        Intent intent = FemaleDetailActivity.newInstance(context, category, ((ArrayList<MemberData>) FemaleListAdapter.this.femaleListNoAdvertising), pos);
                        intent.putExtra("is_from", TYPE_HEADER);
                        MainActivity.realPosition = pos;
                        // The fixed name replaces the time-based one, so the transition pair uses
                        // a name known on both screens.
                        ivAvatar.setTransitionName("com.renvalin.fateyandroid");
                        Pair<View, String> transitionPair = Pair.create(ivAvatar, ivAvatar.getTransitionName());
                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation(fragment.getActivity(), transitionPair);

                        // Started from the fragment, so the fragment's onActivityResult receives
                        // request code 1001.
                        fragment.startActivityForResult(intent, 1001, options.toBundle());
                    }
                }
            });
        }

        @Override
        protected void clear() {
            // Glide's request is cleared only when the avatar has a drawing cache.
            if (ivAvatar.getDrawingCache() != null) {
                Glide.with(context).clear(ivAvatar);
            }
        }
    }

    /**
     * Reads a ribbon map with a String "type" and a Double "rank". Ranks 1 to 3 of a known type
     * show that type's badge, and any other rank hides it. A missing map or rank also hides it.
     */
    private void processRibbon(MemberData item, ImageView ivRibbon) {
        HashMap<String, Object> ribbonItem = item.getRibbon();
        if (ribbonItem != null) {
            String type = (String) ribbonItem.get("type");
            Double d = (Double) ribbonItem.get("rank");
            if (d != null) {
                // The rank is truncated. For example, 2.9 becomes 2 and shows the second-place
                // badge.
                int rank = d.intValue();
                if (type != null) {
                    switch (type) {
                        case "point":
                            switch (rank) {
                                case 1:
                                    ivRibbon.setImageResource(R.drawable.favorite1th_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    ivRibbon.setImageResource(R.drawable.favorite2nd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    ivRibbon.setImageResource(R.drawable.favorite3rd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    ivRibbon.setVisibility(View.GONE);
                            }
                            break;
                        case "newcomer_gold":
                            switch (rank) {
                                case 1:
                                    ivRibbon.setImageResource(R.drawable.gold1th_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    ivRibbon.setImageResource(R.drawable.gold2nd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    ivRibbon.setImageResource(R.drawable.gold3rd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    ivRibbon.setVisibility(View.GONE);
                            }
                            break;
                        case "newcomer_silver":
                            switch (rank) {
                                case 1:
                                    ivRibbon.setImageResource(R.drawable.silver1th_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    ivRibbon.setImageResource(R.drawable.silver2nd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    ivRibbon.setImageResource(R.drawable.silver3rd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    ivRibbon.setVisibility(View.GONE);
                            }
                            break;
                        case "newcomer_bronze":
                            switch (rank) {
                                case 1:
                                    ivRibbon.setImageResource(R.drawable.bronze1th_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    ivRibbon.setImageResource(R.drawable.bronze2nd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    ivRibbon.setImageResource(R.drawable.bronze3rd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    ivRibbon.setVisibility(View.GONE);
                            }
                            break;
                        case "tphone":
                            switch (rank) {
                                case 1:
                                    ivRibbon.setImageResource(R.drawable.time1th_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    ivRibbon.setImageResource(R.drawable.time2nd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    ivRibbon.setImageResource(R.drawable.time3rd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    ivRibbon.setVisibility(View.GONE);
                            }
                            break;
                        case "blog":
                            switch (rank) {
                                case 1:
                                    ivRibbon.setImageResource(R.drawable.blog1th_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    ivRibbon.setImageResource(R.drawable.blog2nd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    ivRibbon.setImageResource(R.drawable.blog3rd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    ivRibbon.setVisibility(View.GONE);
                            }
                            break;
                        case "follower":
                            switch (rank) {
                                case 1:
                                    ivRibbon.setImageResource(R.drawable.follower1th_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    ivRibbon.setImageResource(R.drawable.follower2nd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    ivRibbon.setImageResource(R.drawable.follower3rd_small);
                                    ivRibbon.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    ivRibbon.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            } else {
                ivRibbon.setVisibility(View.GONE);
            }
        } else {
            ivRibbon.setVisibility(View.GONE);
        }
    }

    /**
     * Bridges image loads to the fragment's postponed enter transition.
     */
    public class ViewHolderListenerImpl implements ViewHolderListener {
        private Fragment fragment;
        private AtomicBoolean enterTransitionStarted;

        ViewHolderListenerImpl(Fragment fragment) {
            this.fragment = fragment;
            this.enterTransitionStarted = new AtomicBoolean();
        }

        @Override
        public void onLoadCompleted(ImageView view, int position) {
            // Loads at positions other than the stored MainActivity.realPosition are ignored.
            if (MainActivity.realPosition != position) return;
            // getAndSet lets only the first matching load through. After that, this adapter never
            // starts the transition again.
            if (enterTransitionStarted.getAndSet(true)) return;
            this.fragment.startPostponedEnterTransition();
        }
    }

    private interface ViewHolderListener {
        void onLoadCompleted(ImageView view, int position);
    }

    /**
     * Binds the full-width status row: the user's avatar and status text, plus a horizontal strip
     * of others' statuses that asks for more through EventBus.
     */
    public static class MemberStatusViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rcFemaleStt;
        private CircularImageView ivAvatar;
        private ImageView ivWriteStt;
        private TextView tvStatus;
        /**
         * Number of items before the end of the strip at which more statuses are requested.
         */
        private int visibleThreshold = 12;
        private RelativeLayout rlTop, rlMid, rlBottom;
        /**
         * Starts at construction time, so a tap within 300 ms of creation is ignored.
         */
        private long lastClickTime = System.currentTimeMillis();

        public MemberStatusViewHolder(View itemView, Context context, FemaleStatusAdapter femaleStatusAdapter, Fragment fragment) {
            super(itemView);
            initView(itemView, context);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rcFemaleStt.setLayoutManager(layoutManager);
            rcFemaleStt.setAdapter(femaleStatusAdapter);
            rcFemaleStt.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example: 20 items with the last visible at index 8 gives 20 <= 20, so a
                    // request is posted. onScrolled fires repeatedly, so the same request can be
                    // posted many times while the condition holds.
                    int totalItemCount = rcFemaleStt.getLayoutManager().getItemCount();
                    int lastVisibleItem = ((LinearLayoutManager) rcFemaleStt.getLayoutManager()).findLastVisibleItemPosition();
                    if (totalItemCount <= (lastVisibleItem + visibleThreshold) && totalItemCount < MAX_FEMALE_STT_ITEMS) {
                        // load more.
                        EventBus.getDefault().post(new MoreStatusEvent(false, ""));
                    }
                }
            });
            ivWriteStt.setOnClickListener(onClick(context, fragment));
            tvStatus.setOnClickListener(onClick(context, fragment));
        }

        private void initView(View itemView, Context context) {
            ivAvatar = itemView.findViewById(R.id.iv_member_avatar);
            tvStatus = itemView.findViewById(com.fateyapp.enjoyapp.R.id.tv_status);
            ivWriteStt = itemView.findViewById(R.id.iv_write_status);
            rcFemaleStt = itemView.findViewById(R.id.rc_female_status);
            rlTop = itemView.findViewById(R.id.rl_top);
            rlMid = itemView.findViewById(R.id.rl_mid);
            rlBottom = itemView.findViewById(R.id.rl_bottom);
            // Uses the static margin, which an adapter constructor has already loaded before any
            // holder is created. The parent layout params must be LinearLayout params for these
            // casts.
            LinearLayout.LayoutParams rlTopLayoutParams = (LinearLayout.LayoutParams) rlTop.getLayoutParams();
            rlTopLayoutParams.leftMargin = margin;
            rlTopLayoutParams.rightMargin = margin;
            rlTopLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.size_21dp);
            LinearLayout.LayoutParams rlMidLayoutParams = (LinearLayout.LayoutParams) rlMid.getLayoutParams();
            rlMidLayoutParams.leftMargin = margin;
            LinearLayout.LayoutParams rlBottomLayoutParams = (LinearLayout.LayoutParams) rlBottom.getLayoutParams();
            rlBottomLayoutParams.leftMargin = margin;
            rlBottomLayoutParams.rightMargin = margin;
            rlBottomLayoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.size_21dp);
        }

        /**
         * Returns true, and leaves the stored time unchanged, for a tap within 300 ms of the last
         * accepted one. Otherwise it records the tap and returns false.
         */
        private boolean avoidDuplicateClick() {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < 300) {
                //Click too fast
                return true;
            }
            lastClickTime = clickTime;
            return false;
        }

        /**
         * A new listener is built for each view, but both share this holder's tap timer and both
         * open the same editor.
         */
        View.OnClickListener onClick(Context context, Fragment fragment) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((v.getId() == R.id.iv_write_status || v.getId() == com.fateyapp.enjoyapp.R.id.tv_status)) {
                        if (!avoidDuplicateClick()) {
                            Intent intent = new Intent(context, MyStatusActivity.class);
                            intent.putExtra("status", tvStatus.getText().toString());
                            // Sends the current status text to the editor. The result comes back
                            // to the fragment under request code 1005.
                            fragment.startActivityForResult(intent, 1005);
                        }
                    }
                }
            };
        }
    }

    /**
     * Binds the full-width ranking row: a category-specific title, a horizontal strip fed by the
     * shared ranking adapter, and a View all link.
     */
    public static class FlipRankingViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlFlipRanking;
        private TextView tvTitle;
        private RecyclerView rcFlipRanking;
        private TextView tvViewAll;
        private int visibleThreshold = 12;

        public FlipRankingViewHolder(View itemView, Context context, FlipRankingAdapter flipRankingAdapter, String category) {
            super(itemView);
            rlFlipRanking = itemView.findViewById(R.id.rl_flip_ranking);
            tvTitle = itemView.findViewById(R.id.tv_flip_ranking_title);
            tvViewAll = itemView.findViewById(R.id.tv_view_all);
            rcFlipRanking = itemView.findViewById(R.id.rc_flip_ranking);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rcFlipRanking.setLayoutManager(layoutManager);
            rcFlipRanking.setAdapter(flipRankingAdapter);
            rcFlipRanking.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = rcFlipRanking.getLayoutManager().getItemCount();
                    int lastVisibleItem = ((LinearLayoutManager) rcFlipRanking.getLayoutManager()).findLastVisibleItemPosition();
                    // Same rule as the status strip: within 12 items of the end and fewer than 100
                    // items, a request carrying this category is posted, possibly many times
                    // during one scroll.
                    if (totalItemCount <= (lastVisibleItem + visibleThreshold) && totalItemCount < MAX_FLIP_RANKING_ITEMS) {
                        // load more.
                        EventBus.getDefault().post(new MoreRankingEvent(false, category));
                    }
                }
            });

            // The title depends on the category, and any category other than talkwait or newface
            // uses the all-ranking title.
            switch (category) {
                case "talkwait":
                    tvTitle.setText(context.getResources().getString(R.string.flip_ranking_title_waiting_talk));
                    break;
                case "newface":
                    tvTitle.setText(context.getResources().getString(R.string.flip_ranking_title_new_comer));
                    break;
                default: // default category is ALL.
                    tvTitle.setText(context.getResources().getString(R.string.flip_ranking_title_all));
                    break;
            }

            tvViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the ranking page at a category-specific tab, matching the title
                    // choice. Nothing happens when the context is not a MainActivity.
                    switch (category) {
                        case "talkwait":
                            if (context instanceof MainActivity) {
                                ((MainActivity) context).showRankingPage(RANKING_VIDEO_CALL, 0);
                            }
                            break;
                        case "newface":
                            if (context instanceof MainActivity) {
                                ((MainActivity) context).showRankingPage(RANKING_NEW_COMER, 0);
                            }
                            break;
                        default: //default category is ALL.
                            if (context instanceof MainActivity) {
                                ((MainActivity) context).showRankingPage(RANKING_ALL, 0);
                            }
                            break;
                    }
                }
            });

            // The strip's container must sit in a RelativeLayout, since its params are cast to
            // that type.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlFlipRanking.getLayoutParams();
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.size_21dp);
            layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.size_21dp);
        }
    }

    /**
     * Wraps each header or footer view in a FrameLayout that prepareHeaderFooter fills at bind
     * time.
     */
    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout base;

        HeaderFooterViewHolder(View itemView) {
            super(itemView);
            base = (FrameLayout) itemView;
            // These params replace the full-height ones set in onCreateViewHolder, so the row
            // takes the full width, wraps its content's height and centers the child horizontally.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            base.setLayoutParams(params);
        }
    }
}
