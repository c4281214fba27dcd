/*
 * Feeds the blog top list: a RecyclerView with header and footer views around blog rows. The entry
 * at index 40 of blogList is a placeholder that is shown as a horizontal flip-ranking strip
 * instead of a blog. The constructor and setDataList copy incoming blogs and insert that
 * placeholder once 40 or more are present. setFlipRanking appends performers to the list behind
 * the single FlipRankingAdapter, which every FlipRankingViewHolder attaches. Blog rows bind the
 * poster, image, counts and dates, and clicks open a profile or BlogDetailActivity, whose start
 * index is corrected for entries without a blog id. The ranking strip asks for more data over
 * EventBus as it nears its end.
 */
package com.renvalin.fateyandroid.custom.adapter.blog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.blog.BlogDetailActivity;
import com.renvalin.fateyandroid.custom.adapter.BaseViewHolder;
import com.renvalin.fateyandroid.custom.adapter.FlipRankingAdapter;
import com.renvalin.fateyandroid.custom.listener.event.BlogDetailClickEvent;
import com.renvalin.fateyandroid.custom.listener.event.MoreRankingEvent;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.data.network.model.ranking.PerformerData;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.StringUtil;
import com.renvalin.fateyandroid.utils.Utils;

import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BlogTopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View Type for  view.
    public static final int TYPE_HEADER = 111;
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;
    /**
     * Reported only for the position 40 rows past the headers.
     */
    public static final int TYPE_FLIP_RANKING = 444;

    /**
     * Passed to MainActivity.showRankingPage when the strip's view-all link is tapped.
     */
    private static final int TAB_BLOG = 3;
    private static final int RANKING_BLOG = 2;
    // time a day:
    private static final int TIME_A_DAY = 24 * 3600 * 1000;
    // time a week:
    private static final int TIME_A_WEEK = 7 * TIME_A_DAY;
    // Minutes since last login within which a user is shown as online
    private static final int MINUTE_LOGIN_THRESHOLD = 60;
    /**
     * Once the ranking strip holds this many items, scrolling no longer asks for more.
     */
    private static final int MAX_FLIP_RANKING_ITEMS = 100;
    /**
     * This is both the index in blogList where the ranking placeholder is inserted and the row
     * offset, past the headers, where getItemViewType reports the flip-ranking type.
     */
    private static final int ITEM_40_TH = 40;

    List<View> headers = new ArrayList<>();
    List<View> footers = new ArrayList<>();
    private Context context;
    private String category;
    /**
     * One adapter is shared by every flip-ranking holder, so ranking data is kept while holders
     * are recycled.
     */
    private FlipRankingAdapter flipRankingAdapter;
    private ArrayList<BlogData> blogList;
    /**
     * Passed to FlipRankingAdapter in the constructor, and passed again by setFlipRanking after
     * each append.
     */
    private List<PerformerData> mRankDatas;

    public BlogTopAdapter(Context context, String category, ArrayList<BlogData> data) {
        this.context = context;
        this.category = category;
        blogList = new ArrayList<>();
        // Copies the caller's list and, like setDataList, inserts the ranking placeholder.
        blogList.addAll(data);
        // Example: 50 blogs become 51 entries, with blogs 40 to 49 moved to indexes 41 to 50. With
        // 39 or fewer blogs, nothing is inserted.
        if (blogList.size() >= ITEM_40_TH) {
            blogList.add(ITEM_40_TH, new BlogData());
        }
        mRankDatas = new ArrayList<>();
        flipRankingAdapter = new FlipRankingAdapter(context, mRankDatas, TYPE_ITEM);
    }

    public void setDataList(ArrayList<BlogData> blogDataList) {
        // Clears and refills the adapter's own list, so the caller's list is not kept. The
        // placeholder rule is the same as in the constructor.
        this.blogList.clear();
        this.blogList.addAll(blogDataList);
        if (null != blogList && blogList.size() >= ITEM_40_TH) {
            blogList.add(ITEM_40_TH, new BlogData());
        }
        notifyDataSetChanged();
    }


    public void setFlipRanking(List<PerformerData> rankDatas) {
        // Appends rather than replaces, so each call adds to the performers already held.
        mRankDatas.addAll(rankDatas);
        flipRankingAdapter.setMemberDataList(mRankDatas);
        flipRankingAdapter.notifyDataSetChanged();
    }


    /**
     * Create new View by layout file for each Row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = (LayoutInflater.from(viewGroup.getContext())).inflate(R.layout.item_blog_list, viewGroup, false);
            return new BlogViewHolder(view);
        } else if (viewType == TYPE_FLIP_RANKING) {
            View view = (LayoutInflater.from(viewGroup.getContext())).inflate(R.layout.fragment_flip_ranking, viewGroup, false);
            // Each ranking holder puts the shared flipRankingAdapter into its own horizontal
            // RecyclerView.
            return new FlipRankingViewHolder(view, context, flipRankingAdapter, category);
        } else {
            // Create a new base layout to hold the header/footer view
            FrameLayout base = new FrameLayout(viewGroup.getContext());
            base.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new HeaderFooterViewHolder(base);
        }
    }

    /**
     * Set data to each item view.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ranges with H headers: positions below H are headers, H + 40 is the ranking strip,
        // positions up to H + blogList.size() - 1 are blog rows at index position - H, and the
        // rest are footers.
        if (position < headers.size()) {
            // Process Header views
            final View editedView = headers.get(position);
            final HeaderFooterViewHolder holder2 = (HeaderFooterViewHolder) holder;
            prepareHeaderFooter(holder2, editedView);
        } else if (position == (headers.size() + ITEM_40_TH)) {
            //TYPE_FLIP_RANKING
        } else if (position >= headers.size() + blogList.size()) {
            // Example: with 1 header and 51 entries, position 53 reads footers.get(1).
            View editedView = footers.get(position - blogList.size() - headers.size());
            final HeaderFooterViewHolder holder2 = (HeaderFooterViewHolder) holder;
            prepareHeaderFooter(holder2, editedView);
        } else {
            // Process 'normal' views
            prepareGeneric((BlogViewHolder) holder, position - headers.size());
        }
    }

    /**
     * @return return item count.
     */
    @Override
    public int getItemCount() {
        return headers.size() + blogList.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in the same order as onBindViewHolder, so the holder cast there matches
        // the holder created for this type.
        if (position < headers.size()) {
            return TYPE_HEADER;
        } else if (position == (headers.size() + ITEM_40_TH)) {
            return TYPE_FLIP_RANKING;
        } else if (position >= headers.size() + blogList.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    private void prepareHeaderFooter(HeaderFooterViewHolder holder, View view) {
        // A view can have only one parent, so the header or footer is detached from any earlier
        // holder before it is added here.
        try {
            // Clear the holder's base layout
            holder.base.removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Add to the layout we created in onCreateViewHolder
            holder.base.addView(view);
        } catch (Exception e) {
            // No penalty
        }
    }

    private void prepareGeneric(BlogViewHolder holder, int position) {
        holder.onBind(position);
    }

    public void addFooter(View newFooter) {
        if (!footers.contains(newFooter)) {
            footers.add(newFooter);
            // Example: no headers, 51 entries and now one footer gives position 51.
            notifyItemInserted(headers.size() + blogList.size() + footers.size() - 1);
        }
    }

    public void removeFooter(View footer) {
        if (footers.contains(footer)) {
            // The notification is sent before removal, because indexOf finds the footer only while
            // it is still listed.
            notifyItemRemoved(headers.size() + blogList.size() + footers.indexOf(footer));
            footers.remove(footer);

            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
        }
    }

    /**
     * Glide transformation that returns a bitmap copied from the whole source at the source's own
     * size, ignoring the requested output size. It adds nothing to the disk cache key.
     */
    private static class MyTransformation extends BitmapTransformation {
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight());
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }
    }

    /**
     * Binds one entry of blogList; position is already shifted past the headers, and the click
     * listeners capture it.
     */
    class BlogViewHolder extends BaseViewHolder {
        private View rlProfile;
        private TextView tvLoginInfo;
        private TextView tvBody;
        private TextView tvName;
        private TextView tvAge;
        private ImageView ivThumb;
        private CircularImageView ivAvatar;
        private TextView tvWriteDate;
        private ImageView ivNew;
        private TextView tvCategory;
        private TextView tvLike;
        private TextView tvComment;

        public BlogViewHolder(View itemView) {
            super(itemView);
            rlProfile = itemView.findViewById(R.id.rlProfile);
            tvLoginInfo = itemView.findViewById(R.id.tvLoginInfo);
            tvBody = itemView.findViewById(R.id.tvBody);
            tvName = itemView.findViewById(R.id.tvName);
            tvAge = itemView.findViewById(R.id.tvAge);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvWriteDate = itemView.findViewById(R.id.tvWriteDate);
            ivNew = itemView.findViewById(R.id.ivNew);
            tvCategory = itemView.findViewById(R.id.tvCategory);
            tvLike = itemView.findViewById(R.id.tv_like);
            tvComment = itemView.findViewById(R.id.tv_comment);
        }

        @Override
        public void onBind(final int position) {
            super.onBind(position);
            BlogData data = blogList.get(position);

            if (rlProfile != null) {
                // Tapping the profile area opens the poster's profile for this row.
                rlProfile.setTag(position);
                rlProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoProfile(position);

                    }
                });
            }

            // A null login date hides the status label. Otherwise the label shows a timestamp,
            // with a background chosen by how recent the login was.
            Date date = data.getUser().convertLoginDate();
            if (date != null) {
                tvLoginInfo.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                calendar.setTime(date);
                // Example: a login 30 minutes ago gives 1,800,000 ms, which is 30 minutes, so the
                // online background is used. A login 60 minutes or more ago, or a future login
                // date that gives a negative difference, uses the login-info background.
                long diffInMs = calendar2.getTimeInMillis() - calendar.getTimeInMillis();
                if (diffInMs >= 0 && TimeUnit.MILLISECONDS.toMinutes(diffInMs) < MINUTE_LOGIN_THRESHOLD) {
                    tvLoginInfo.setBackground(context.getResources().getDrawable(R.drawable.bg_online_status));
                } else {
                    tvLoginInfo.setBackground(context.getResources().getDrawable(R.drawable.bg_login_info));
                }
                tvLoginInfo.setText(Utils.generateLoginTimeStamp(context, date));
            } else {
                tvLoginInfo.setVisibility(View.GONE);
            }


            if (ivThumb != null && data.getImage() != null) {
                RLog.d(MyTransformation.class.getSimpleName(), data.getImage() + "");
                // Applies MyTransformation and sizeMultiplier(0.5f), which makes Glide load at
                // half the target's size. A default female image is used both while loading and on
                // error.
                RequestOptions myOptions = new RequestOptions()
                        .transform(new MyTransformation()).sizeMultiplier(0.5f);

                Glide.with(BlogTopAdapter.this.context)
                        .load(data.getImage())
                        .apply(myOptions)
                        .apply(new RequestOptions().placeholder(R.drawable.female_default).error(R.drawable.female_default))
                        .into(ivThumb);
            }

            if (tvBody != null) {
                if (data.getBody() != null) {
                    tvBody.setText(StringUtil.fromHtml(data.getTitle()));
                } else {
                    tvBody.setText("");
                }
            }

            tvName.setText(data.getUser().getHandle());
            // The age line is the age, the localized age suffix, a full-width slash and the
            // region.
            tvAge.setText(data.getUser().getAge() + context.getString(R.string.age) + "／" + data.getUser().getRegion());

            if (ivAvatar != null) {
                // The avatar is decoded as a bitmap at 320 by 320 pixels, with the same default
                // image.
                Glide.with(BlogTopAdapter.this.context)
                        .asBitmap()
                        .load(data.getUser().getPicName())
                        .apply(new RequestOptions().placeholder(R.drawable.female_default).error(R.drawable.female_default).override(320, 320))
                        .into(ivAvatar);
            }

            // The US locale groups thousands with commas, so 12345 likes shows as 12,345.
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            tvLike.setText(numberFormat.format(data.getLike()));
            // Uses the larger of the reported comment count and the loaded list's size: a reported
            // 5 with 3 loaded shows 5.
            int commentCount = data.getBlogsCommentListSize() > data.getBlogsCommentList().size() ? data.getBlogsCommentListSize() : data.getBlogsCommentList().size();
            tvComment.setText(numberFormat.format(commentCount));

            // The write date is in seconds; multiplying by 1000L converts it to milliseconds in
            // long arithmetic.
            tvWriteDate.setText(StringUtil.convertDateToString(new Date(data.getWriteDate() * 1000L), "yyyy/MM/dd HH:mm"));

            // Show the New icon for posts written today
            if (DateUtils.isToday(data.getWriteDate() * 1000L)) {
                ivNew.setVisibility(View.VISIBLE);
            } else {
                ivNew.setVisibility(View.GONE);
            }


            // Check category
            if (data.getCategory() == null || data.getCategory().isEmpty()) {
                // INVISIBLE keeps the label's space in the layout, unlike GONE.
                tvCategory.setVisibility(View.INVISIBLE);
            } else {
                tvCategory.setVisibility(View.VISIBLE);
                tvCategory.setText(data.getCategory());
            }

            // Tapping the whole row opens the blog detail view for this position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoBlogDetail(position);
                }
            });

        }

        @Override
        protected void clear() {
            // Recycles the thumbnail's drawing-cache bitmap, if there is one.
            if (ivThumb.getDrawingCache() != null) {
                ivThumb.getDrawingCache().recycle();
            }
        }
    }

    /**
     * Hosts the horizontal ranking strip. It is built with the shared adapter, so every instance
     * shows the same performers.
     */
    public static class FlipRankingViewHolder extends RecyclerView.ViewHolder {

        private TextView tvViewAll;
        private RecyclerView rcFlipRanking;
        /**
         * Number of items before the end of the strip at which requests for more ranking data
         * start.
         */
        private int visibleThreshold = 12;

        public FlipRankingViewHolder(View itemView, Context context, FlipRankingAdapter flipRankingAdapter, String category) {
            super(itemView);
            tvViewAll = itemView.findViewById(R.id.tv_view_all);
            rcFlipRanking = itemView.findViewById(R.id.rc_flip_ranking);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rcFlipRanking.setLayoutManager(layoutManager);
            rcFlipRanking.setAdapter(flipRankingAdapter);
            rcFlipRanking.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = rcFlipRanking.getLayoutManager().getItemCount();
                    // Example: with 20 ranked items and item 8 the last one visible, 8 + 12
                    // reaches 20, so a MoreRankingEvent is posted while fewer than 100 items are
                    // loaded. Each scroll callback that meets this condition posts again.
                    if (totalItemCount <= (((LinearLayoutManager) rcFlipRanking.getLayoutManager()).findLastVisibleItemPosition() + visibleThreshold)) {
                        if (totalItemCount < MAX_FLIP_RANKING_ITEMS) {
                            EventBus.getDefault().post(new MoreRankingEvent(false, ""));
                        }
                    }
                }
            });
            tvViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a MainActivity host can switch to the ranking page; taps in other
                    // contexts do nothing.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).showRankingPage(RANKING_BLOG, TAB_BLOG);
                    }
                }
            });
        }
    }

    /**
     * Opens the poster's profile as a one-member list starting at index 0. The flags bring an
     * existing instance of the activity to the top, clearing activities above it, instead of
     * launching another.
     */
    private void gotoProfile(int position) {
        ArrayList<MemberData> list = new ArrayList<>();
        list.add(blogList.get(position).getUser());
        Intent intent = FemaleDetailActivity.newInstance(context, BlogDetailActivity.TAG, list, 0);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Posts BlogDetailClickEvent, then gives BlogDetailActivity only the entries with a non-null
     * blog id. The clicked position must therefore be shifted down by the skipped entries before
     * it.
     */
    private void gotoBlogDetail(int position) {

        EventBus.getDefault().post(new BlogDetailClickEvent());
        ArrayList<BlogData> dataList = new ArrayList<>();
        for (int i = 0; i < blogList.size(); i++) {
            if (blogList.get(i) != null) {
                if(blogList.get(i).getBlogId() != null)
                dataList.add(blogList.get(i));
            }
        }

        // Count placeholder entries (such as the flip ranking slot) up to the clicked position
        int tab40Count =0;
        // Example: clicking position 45, where the entry at 40 has no blog id, counts 1, so the
        // detail view opens at index 44 of the filtered list.
        for (int i=0;i<=position;i++){
            if(blogList.get(i) == null || blogList.get(i).getBlogId() == null)
                tab40Count++;
        }

        Intent intent = BlogDetailActivity.newInstance(context, dataList, position-tab40Count, category);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The same FrameLayout host as for headers and footers. The constructor sets full-width,
     * wrap-content params centred horizontally, replacing the params from onCreateViewHolder.
     */
    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout base;

        HeaderFooterViewHolder(View itemView) {
            super(itemView);
            base = (FrameLayout) itemView;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            base.setLayoutParams(params);
        }
    }
}
