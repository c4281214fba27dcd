package com.renvalin.fateyandroid.custom.adapter.blog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FateyApplication;
import com.renvalin.fateyandroid.activity.blog.BlogDetailActivity;
import com.renvalin.fateyandroid.custom.adapter.BaseViewHolder;
import com.renvalin.fateyandroid.custom.listener.event.BlogDetailClickEvent;
import com.renvalin.fateyandroid.custom.view.SquareImageView;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * Adapter có header và footer.
 * Nên để ý 2 method addHeader và addFooter, dùng nó để thêm header và footer tùy ý mình.
 *
 */

public class BlogTopFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows are laid out as all headers first, then the blog items, then all footers. Every
     * position calculation below depends on that order.
     */
    private static final int TIME_A_DAY = 24 * 60 * 60 * 1000;
    private static final int TIME_A_WEEK = 7 * 24 * 60 * 60 * 1000;
    private String category;
    private Context rootContext;

    public final static int TYPE_HEADER = 111; //Khai báo type cho header, truyển cái số mấy từ trên xuống tùy ý
    public final static int TYPE_FOOTER = 222; //Khai báo type cho footer
    public final static int TYPE_ITEM = 333; //Khai báo type cho item
    private boolean isProfileDetail;

    ArrayList<BlogData> items = new ArrayList<>(); //Khai báo 1 list data bình thường mà bạn cần

    /**
     * This keeps the caller's list rather than a copy and redraws everything, because every footer
     * position moves when the item count changes.
     */
    public void setBlogData(ArrayList<BlogData> items){
        this.items = items;
        notifyDataSetChanged();
    }

    List<View> headers = new ArrayList<>(); //Khai báo list giữ tạm các header
    List<View> footers = new ArrayList<>(); //Khai báo list giữ tạm các footer

    /**
     * The context is used for Glide and to start activities. gotoBlogDetail casts it to Activity,
     * so it must be one whenever a BlogDetailActivity is on top.
     */
    public BlogTopFooterAdapter(Context context , String category, ArrayList<BlogData> items, boolean isProfileDetail) {
        this.rootContext = context;
        this.category = category;
        this.items = items;
        this.isProfileDetail = isProfileDetail;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers and footers share one empty FrameLayout shell. The real view is put into it at
        // bind time, so any number of headers and footers need only this one holder type.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blog_top_footer, parent, false);
            return new BlogViewHolder(v);
        } else {
            FrameLayout view = new FrameLayout(parent.getContext()); //Tạo biểu mẫu cho header footer
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new HeaderFooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //nếu tồn tại 1 header thì postionHeaderView 0 và các item bắt đầu từ 1, không thì người lại

        if (position < headers.size()) {
            View view = headers.get(position);
            prepareHeaderFooter((HeaderFooterViewHolder) holder, view);
        } else if (position >= headers.size() + items.size()) {
            // Footer index is position minus items minus headers, e.g. 12 - 10 - 1 = 1.
            View view = footers.get(position - items.size() - headers.size());
            prepareHeaderFooter((HeaderFooterViewHolder) holder, view);
        } else {
            prepareGeneric((BlogViewHolder) holder, position - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        //Tổng số item = tổng header + item bình thường + footer
        return headers.size() + items.size() + footers.size();
    }


    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout base;

        HeaderFooterViewHolder(View itemView) {
            super(itemView);
            base = (FrameLayout) itemView;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL; //Muốn cho giữ lệch thì cho cái này vào
            base.setLayoutParams(layoutParams);
        }
    }

    /**
     * The old content is cleared first so a recycled shell never shows two views. The view is
     * detached from any previous frame before it is added. If addView throws, the error is
     * ignored and the frame stays empty.
     */
    private void prepareHeaderFooter(HeaderFooterViewHolder vh, View view) {
        try {
            vh.base.removeAllViews(); //Xóa nội dung cũ của khung
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            vh.base.addView(view); //Add view cho khung đó
        } catch (Exception e) {
        }
    }

    private void prepareGeneric(BlogViewHolder holder, int position) {
        holder.onBind(position);
    }

    /**
     * This must give the same split as onBindViewHolder, or the cast to HeaderFooterViewHolder or
     * BlogViewHolder fails.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER;
        } else if (position >= headers.size() + items.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * A view that is already listed is ignored. The new header takes the last header slot, so
     * items and footers each move down one position.
     */
    public void addHeader(View header) {
        if (!headers.contains(header)) {
            headers.add(header);
            //animate
            notifyItemInserted(headers.size() - 1); //inserted vào vị trí cuối cùng của header
        }
    }

    /**
     * The position is reported before removal because indexOf only finds the view while it is
     * still in the list. Detaching it from its frame lets it be added again later.
     */
    public void removeHeader(View header) {
        if (headers.contains(header)) {
            notifyItemRemoved(headers.indexOf(header));
            headers.remove(header);
            if (header.getParent() != null) ((ViewGroup) header.getParent()).removeView(header);
        }
    }

    public void addFooter(View footer) {
        if (!footers.contains(footer)) {
            footers.add(footer);
            //animate
            notifyItemInserted(headers.size() + items.size() + footers.size() - 1); //inserted vào vị trí cuối cùng của footer
        }
    }

    public void removeFooter(View footer) {
        if (footers.contains(footer)) {
            // The position is computed while the footer is still listed, e.g. 1 + 10 + 0 = 11 for
            // the first footer.
            notifyItemRemoved(headers.size() + items.size() + footers.indexOf(footer));
            footers.remove(footer);
            if (footer.getParent() != null) ((ViewGroup) footer.getParent()).removeView(footer);
        }
    }


    class BlogViewHolder extends BaseViewHolder {

        private SquareImageView ivThumb;
        private TextView tvBody;
        private TextView tvLike;
        private TextView tvComment;
        private TextView tvWriteDate;
        private ImageView ivNew;
        private TextView tvCategory;

        BlogViewHolder(View itemView) {
            super(itemView);
            tvBody = itemView.findViewById(R.id.tvBody);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            tvWriteDate = itemView.findViewById(R.id.tvWriteDate);
            ivNew = itemView.findViewById(R.id.ivNew);
            tvCategory = itemView.findViewById(R.id.tvCategory);
            tvLike = itemView.findViewById(R.id.tv_like);
            tvComment = itemView.findViewById(R.id.tv_comment);
        }

        @Override
        protected void clear() {
            if (ivThumb.getDrawingCache() != null) ivThumb.getDrawingCache().recycle();
        }

        @Override
        public void onBind(int pos) {
            super.onBind(pos);
            final BlogData blogData = items.get(pos);
            // No image load is started when the image is null or there is no context.
            if (blogData.getImage() != null && rootContext != null) {
                // Profile detail uses its own placeholder and resizes to 250 x 250. The other view
                // sets the same drawable as both placeholder and error.
                if (isProfileDetail) {
                    Glide.with(rootContext)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .placeholder(R.drawable.ic_female_detail_blog_placeholder)
                                    .override(250, 250))
                            .load(blogData.getImage())
                            .into(ivThumb);
                } else {
                    Glide.with(rootContext)
                            .load(blogData.getImage())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.female_default)
                                    .error(R.drawable.female_default))
                            .into(ivThumb);
                }
            }
            tvBody.setText(StringUtil.fromHtml(blogData.getTitle()));

            // The US locale groups digits with commas, e.g. 12345 shows as "12,345".
            NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
            tvLike.setText(format.format(blogData.getLike()));

            // Shows the larger of the reported comment count and the loaded list size, e.g. 3 and
            // 5 give 5. getBlogsCommentList() must not be null here.
            int countCmt = blogData.getBlogsCommentListSize() > blogData.getBlogsCommentList().size() ? blogData.getBlogsCommentListSize() : blogData.getBlogsCommentList().size();
            tvComment.setText(format.format(countCmt));

            // writeDate is in seconds. Multiplying by 1000L does the maths in long, e.g.
            // 1,600,000,000 s becomes 1,600,000,000,000 ms.
            tvWriteDate.setText(StringUtil.convertDateToString(new Date(blogData.getWriteDate() * 1000L),
                    "yyyy/MM/dd HH:mm"));

            if (blogData.getCategory() != null && !blogData.getCategory().isEmpty()) {
                tvCategory.setVisibility(View.VISIBLE);
                tvCategory.setText(blogData.getCategory());
            } else {
                // INVISIBLE keeps the label's space so the row layout does not shift.
                tvCategory.setVisibility(View.INVISIBLE);
            }

            // The new badge shows only for posts written on today's date in the device time zone.
            if (DateUtils.isToday(blogData.getWriteDate() * 1000L)) {
                ivNew.setVisibility(View.VISIBLE);
            } else {
                ivNew.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pos is the adapter index at bind time. It is passed with the whole list to
                    // the detail screen.
                    gotoBlogDetail(blogData, pos);
                }
            });

        }
    }

    private void gotoBlogDetail(BlogData blogData, int pos) {
        EventBus.getDefault().post(new BlogDetailClickEvent());
        // CLEAR_TOP alone finishes a BlogDetailActivity already in the stack and recreates it with
        // this intent; it has no onNewIntent, so SINGLE_TOP would keep the old post on screen.
        Intent intent = BlogDetailActivity.newInstance(rootContext, items, pos, category);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rootContext.startActivity(intent);
        if (FateyApplication.getInstance().getCurrentActivity() instanceof BlogDetailActivity) {
            ((Activity) rootContext).finish();
        }
    }
}
