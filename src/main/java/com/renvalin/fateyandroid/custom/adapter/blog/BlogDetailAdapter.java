/*
 * Displays a list of blog entries in a RecyclerView, framed by optional header and footer views.
 * Adapter positions fall into three ranges: headers first, then items, then footers.
 * getItemViewType, onBindViewHolder and the add and remove methods all derive indexes from the
 * sizes of those three lists, so any change to them must keep the ranges consistent. Header and
 * footer views are hosted in a FrameLayout holder and attached to it at bind time. Each item row
 * shows one BlogData, and taps on the row are passed to the registered OnItemClick along with the
 * item index.
 */
package com.renvalin.fateyandroid.custom.adapter.blog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FateyApplication;
import com.renvalin.fateyandroid.activity.blog.BlogDetailActivity;
import com.renvalin.fateyandroid.custom.adapter.BaseViewHolder;
import com.renvalin.fateyandroid.custom.listener.event.BlogDetailClickEvent;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class BlogDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TIME_A_DAY = 86400000;
    private static final int TIME_A_WEEK = 604800000;
    /**
     * Only TYPE_ITEM gets its own layout; onCreateViewHolder gives every other code the same empty
     * FrameLayout host, so headers and footers share one kind of holder.
     */
    public static final int TYPE_HEADER = 111;
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;
    /**
     * May stay null; each click branch checks it first, so taps before setOnItemClick is called do
     * nothing.
     */
    private OnItemClick onItemClick;
    private boolean isProfileDetail;
    /**
     * An index into this list is an adapter position minus headers.size().
     */
    ArrayList<BlogData> items = new ArrayList<>();
    List<View> headers = new ArrayList<>();
    List<View> footers = new ArrayList<>();
    private Context rootContext;
    /**
     * Overwritten on every item bind, so it holds the like count of the row bound most recently.
     */
    private Integer likeCount;
    private String category;

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it show here
     * once the adapter is notified.
     */
    public BlogDetailAdapter(Context context, String category, ArrayList<BlogData> blogDatas, boolean profileDetail) {
        rootContext = context;
        this.category = category;
        items = blogDatas;
        isProfileDetail = profileDetail;
    }

    /**
     * Replaces the list and redraws every row, including headers and footers.
     */
    public void setBlogData(ArrayList<BlogData> blogDatas) {
        items = blogDatas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer holders start empty; their content is put in by prepareHeaderFooter on
        // each bind.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blog_detail, parent, false);
            return new BlogViewHolder(view);
        } else {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new HeaderFooterViewHolder(frameLayout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Take 2 headers, 5 items and 1 footer, which gives a count of 8. Positions 0 and 1 are
        // headers, 2 to 6 map to items 0 to 4, and 7 is the footer.
        if (position < headers.size()) {
            View header = headers.get(position);
            prepareHeaderFooter((HeaderFooterViewHolder) holder, header);
        } else if (position >= headers.size() + items.size()) {
            // In that example, footer position 7 gives 7 - 5 - 2 = 0, the first footer.
            int footerPos = position - items.size() - headers.size();
            View footer = footers.get(footerPos);
            prepareHeaderFooter((HeaderFooterViewHolder) holder, footer);
        } else prepareGeneric((BlogViewHolder) holder, position - headers.size());
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size() + footers.size();
    }

    /**
     * Exceptions thrown while moving the view into the holder are caught and ignored.
     */
    private void prepareHeaderFooter(HeaderFooterViewHolder holder, View view) {
        try {
            // A recycled host may still hold the previous header or footer, so it is emptied
            // first. If the view still belongs to another parent, it is detached from that parent
            // before being added here.
            holder.base.removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            holder.base.addView(view);
        } catch (Exception ex) {

        }
    }

    /**
     * The position received here is already the item index, since headers have been subtracted.
     */
    private void prepareGeneric(BlogViewHolder holder, int position) {
        holder.onBind(position);
    }

    /**
     * Uses the same ranges as onBindViewHolder, so the holder cast made there matches the type
     * created here.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) return TYPE_HEADER;
        if (position >= headers.size() + items.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * Adding the same view twice does nothing. A new header goes at the end of the header range,
     * at adapter position headers.size() - 1, and items and footers shift down by one.
     */
    public void addHeader(View view) {
        if (!headers.contains(view)) {
            headers.add(view);
            notifyItemInserted(headers.size() - 1);
        }
    }

    /**
     * The index is read before the view leaves the list. The view is then detached from its host
     * so it can be added to another parent.
     */
    public void removeHeader(View view) {
        if (headers.contains(view)) {
            notifyItemRemoved(headers.indexOf(view));
            headers.remove(view);

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * With 2 headers, 5 items and now 2 footers, the new footer is reported at 2 + 5 + 2 - 1 = 8,
     * the last position.
     */
    public void addFooter(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            notifyItemInserted(headers.size() + items.size() + footers.size() - 1);
        }
    }

    /**
     * With 2 headers and 5 items, footer index 0 is removed at adapter position 7.
     */
    public void removeFooter(View view) {
        if (footers.contains(view)) {
            notifyItemRemoved(headers.size() + items.size() + footers.indexOf(view));
            footers.remove(view);

            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * Posts a BlogDetailClickEvent on the default EventBus, then opens BlogDetailActivity with the
     * whole list, the chosen index and the category. When the current activity is a
     * BlogDetailActivity, rootContext is cast to Activity and finished, so it must be an Activity
     * in that case.
     */
    private void gotoBlogDetail(BlogData blogData, int position) {
        EventBus.getDefault().post(new BlogDetailClickEvent());
        Intent intent = BlogDetailActivity.newInstance(rootContext, items, position, category);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        rootContext.startActivity(intent);
        if (FateyApplication.getInstance().getCurrentActivity() instanceof BlogDetailActivity) {
            ((Activity) rootContext).finish();
        }
    }

    /**
     * Binds one blog row. Views are looked up once. The holder is the click listener for six of
     * them and tells them apart by view id in onClick.
     */
    class BlogViewHolder extends BaseViewHolder implements View.OnClickListener {

        private TextView tvPosted, tvCategory, tvLikeCount, tvCmtCount,tvMoveCommentDetail;
        private TextView tvBlogTitle, tvBodyShort, tvBody, tvName, tvAge;
        private TextView tvReadmore;
        private CircularImageView ivAvatar;
        private RoundedImageView ivBlogImg;
        private EditText edtCmt;
        private ImageView imgSendCmt;
        private RelativeLayout rlUserProfile;

        BlogViewHolder(View view) {
            super(view);
            tvBlogTitle = view.findViewById(R.id.tvBlogTitle);
            ivAvatar = view.findViewById(R.id.ivAvatar);
            tvName = view.findViewById(R.id.tvName);
            tvAge = view.findViewById(R.id.tvAge);
            tvPosted = view.findViewById(R.id.tvPosted);
            tvCategory = view.findViewById(R.id.tvCategory);
            ivBlogImg = view.findViewById(R.id.ivBlogImg);
            tvBodyShort = view.findViewById(R.id.tvBodyShort);
            tvReadmore = view.findViewById(R.id.tvReadmore);
            tvBody = view.findViewById(R.id.tvBody);
            tvLikeCount = view.findViewById(R.id.tv_like_count);
            tvCmtCount = view.findViewById(R.id.tv_cmt_count);
            tvMoveCommentDetail = view.findViewById(R.id.tv_move_comment_detail);
            edtCmt = view.findViewById(R.id.edt_cmt);
            imgSendCmt = view.findViewById(R.id.iv_send_cmt);
            rlUserProfile = view.findViewById(R.id.rlUserProfile);

            // These listeners are set once because onClick finds the row at tap time through
            // getAdapterPosition. The read-more, focus and text listeners below are set in onBind
            // instead.
            tvLikeCount.setOnClickListener(this);
            tvCmtCount.setOnClickListener(this);
            tvMoveCommentDetail.setOnClickListener(this);
            edtCmt.setOnClickListener(this);
            imgSendCmt.setOnClickListener(this);
            rlUserProfile.setOnClickListener(this);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            final BlogData blogData = items.get(position);
            tvBlogTitle.setText(blogData.getTitle());
            Glide.with(rootContext).load(blogData.getUser().getPicName()).
                    apply(new RequestOptions().placeholder(R.drawable.female_default).error(R.drawable.female_default)).
                    into(ivAvatar);
            Glide.with(rootContext).load(blogData.getImage()).
                    apply(new RequestOptions().placeholder(R.drawable.female_default).error(R.drawable.female_default)).
                    into(ivBlogImg);
            // The body with newlines removed and trimmed, used both as the collapsed preview and
            // for the length test. For example, "Hi\nthere " becomes "Hithere", which has length
            // 7.
            String bodyShort = blogData.getBody().replaceAll("\n", "").trim();
            tvBodyShort.setText(bodyShort);
            StringUtil.setText(tvBody, blogData.getBody());
            // Each branch sets all three visibilities so a recycled row keeps no state from its
            // last item. Item 0 always shows the full body. A stripped body under 10 characters,
            // like "Hithere", is shown in full and replaces the text set just above. Longer bodies
            // are collapsed behind the read-more link.
            if (position == 0) {
                tvReadmore.setVisibility(View.GONE);
                tvBodyShort.setVisibility(View.GONE);
                tvBody.setVisibility(View.VISIBLE);

            } else if (bodyShort.length() < 10) {
                tvReadmore.setVisibility(View.GONE);
                tvBodyShort.setVisibility(View.GONE);
                tvBody.setVisibility(View.VISIBLE);
                tvBody.setText(bodyShort);
            } else {
                tvReadmore.setVisibility(View.VISIBLE);
                tvBodyShort.setVisibility(View.VISIBLE);
                tvBody.setVisibility(View.GONE);
            }
            // Expands only this view; BlogData is not changed, so a rebind collapses the row
            // again.
            tvReadmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvReadmore.setVisibility(View.GONE);
                    tvBodyShort.setVisibility(View.GONE);
                    tvBody.setVisibility(View.VISIBLE);
                }
            });
            tvName.setText(blogData.getUser().getHandle());
            // Age, the age suffix string, a full-width slash, then the region.
            tvAge.setText(blogData.getUser().getAge() +
                    rootContext.getResources().getString(R.string.age) + "／" + blogData.getUser().getRegion());
            // writeDate is treated as seconds; the long literal makes the multiplication to
            // milliseconds run in long arithmetic.
            tvPosted.setText(rootContext.getResources().getString(
                    R.string.pre_date_blog_female_detail) + StringUtil.convertDateToString(new Date(blogData.getWriteDate() * 1000L), "yyyy/MM/dd HH:mm"));
            tvCategory.setText(blogData.getCategory());
            // US grouping shows 12345 as "12,345".
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            // Display Like
            likeCount = blogData.getLike();
            tvLikeCount.setText(String.valueOf(nf.format(likeCount)));
            // 0 shows the gray icon and any other value shows the blue one.
            if (blogData.getIsLiked() == 0) {
                tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_gray, 0, 0, 0);
            } else {
                tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_liked_blue, 0, 0, 0);
            }
            // Display Comment
            int blogCmtSize = 0;
            // Shows the larger of the reported count and the loaded list's length. A count of 12
            // with 3 loaded shows 12, and a count of 0 with 3 loaded shows 3.
            if (blogData.getBlogsCommentListSize() > blogData.getBlogsCommentList().size()) {
                blogCmtSize = blogData.getBlogsCommentListSize();
            } else {
                blogCmtSize = blogData.getBlogsCommentList().size();
            }
            tvCmtCount.setText(nf.format(blogCmtSize));
            // When this is 0 the box cannot take focus, so a tap reaches onClick and edtCmtClick
            // instead of opening input.
            if (blogData.getUser().getBlogComment() == 0) {
                edtCmt.setFocusable(false);
                edtCmt.setClickable(true);
            } else {
                edtCmt.setFocusable(true);
                edtCmt.setFocusableInTouchMode(true);
            }
            // Gaining focus shows the send button and the input background. Losing it hides the
            // button, restores a white background and clears the typed text.
            edtCmt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        imgSendCmt.setVisibility(View.VISIBLE);
                        edtCmt.setBackground(rootContext.getResources().getDrawable(R.drawable.bg_et_chat_input));
                    } else {
                        imgSendCmt.setVisibility(View.GONE);
                        edtCmt.setBackgroundColor(rootContext.getResources().getColor(R.color.white));
                        edtCmt.setText("");
                    }
                }
            });
            edtCmt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Shows the send icon while there is text and the pen icon when the box is
                    // empty.
                    if (editable.length() > 0) {
                        imgSendCmt.setImageDrawable(rootContext.getResources().getDrawable(R.drawable.ic_send_talk_room));
                    } else {
                        imgSendCmt.setImageDrawable(rootContext.getResources().getDrawable(R.drawable.ic_pen_talk_room));
                    }
                }
            });
        }

        @Override
        protected void clear() {

        }

        @Override
        public void onClick(View view) {
            // The holder's adapter position minus the header count gives the index into items.
            final int adapterPosition = getAdapterPosition();
            // NO_POSITION means the holder has no current position and would give a negative item
            // index.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            final int position = adapterPosition - headers.size();
            final BlogData blogData = items.get(position);
            switch (view.getId()) {
                case R.id.rlUserProfile:
                    if (onItemClick != null) {
                        onItemClick.femaleDetailClick(position);
                    }
                    break;
                case R.id.tv_like_count:
                    if (onItemClick != null) {
                        // The flag is true only when isLiked is exactly 1, that is, the state
                        // before the tap.
                        onItemClick.imgLikeClick(position, blogData.getIsLiked() == 1);
                    }
                    break;
                case R.id.tv_cmt_count:
                    if (onItemClick != null) {
                        onItemClick.imgCmtClick(position);
                    }
                    break;
                case R.id.tv_move_comment_detail:
                    if (onItemClick != null) {
                        onItemClick.moveMoreCmtClick(position);
                    }
                    break;
                case R.id.edt_cmt:
                    if (onItemClick != null) {
                        onItemClick.edtCmtClick(position);
                    }
                    break;
                case R.id.iv_send_cmt:
                    if(onItemClick != null){
                        // The text is read from this row's box at the moment of the tap.
                        onItemClick.imgSentCmtClick(position, edtCmt.getText().toString());
                    }
                    break;
            }
        }
    }

    /**
     * The host spans the full width and wraps its content's height, centered horizontally. These
     * params replace the MATCH_PARENT params set in onCreateViewHolder.
     */
    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        FrameLayout base;

        HeaderFooterViewHolder(View view) {
            super(view);
            base = (FrameLayout) view;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            base.setLayoutParams(params);
        }
    }

    /**
     * Can be called at any time; onClick reads the field on each tap.
     */
    public void setOnItemClick(OnItemClick click) {
        this.onItemClick = click;
    }

    /**
     * Every callback gets the item index, not the adapter position.
     */
    public interface OnItemClick {
        void femaleDetailClick(int position);

        void imgLikeClick(int position, boolean flag);

        void imgCmtClick(int position);
        void moveMoreCmtClick(int position);

        void edtCmtClick(int position);
        void imgSentCmtClick(int position, String cmt);
    }
}
