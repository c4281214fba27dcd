/*
 * Lists the user's own blog posts followed by any footer views, and opens a detail screen for a
 * tapped post. Rows come straight from blogList, which may hold null entries or entries without a
 * blog id. checkDataList copies only complete entries into realBlogList, and each row's click maps
 * its position onto that filtered list. Because only checkDataList fills realBlogList, it has to
 * run after the list changes and before rows are tapped, or the detail screen gets a stale list.
 */
package com.renvalin.fateyandroid.custom.adapter.blog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.blog.MyBlogDetailActivity;
import com.renvalin.fateyandroid.custom.adapter.BaseViewHolder;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyBlogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BlogData> blogList;
    /**
     * Filtered copy of blogList with only non-null entries that have a blog id, in the same order;
     * this is the list handed to the detail screen.
     */
    private List<BlogData> realBlogList = new ArrayList<>();
    private Context context;
    public final static int TYPE_ITEM = 111; //Khai báo type cho item
    public final static int TYPE_FOOTER = 222; //Khai báo type cho footer
    List<View> footers = new ArrayList<>();

    public MyBlogAdapter(Context context, List<BlogData> blogList) {
        this.context = context;
        this.blogList = blogList;
    }

    /**
     * Example: blogList [A, null, B] gives realBlogList [A, B]; an entry whose blog id is null is
     * dropped the same way.
     */
    public void checkDataList() {
        // Remove empty value
        realBlogList.clear();
        for (int i = 0; i < blogList.size(); i++) {
            if (blogList.get(i) == null || blogList.get(i).getBlogId() == null) {
            } else {
                realBlogList.add(blogList.get(i));
            }
        }
    }

    /**
     * Footers follow all blog rows, so a new footer's position is blogList.size() plus its index;
     * with 5 posts and no footers, the first footer lands at 5. A footer already present is
     * ignored.
     */
    public void addFooter(View footer) {
        if (!footers.contains(footer)) {
            footers.add(footer);
            //animate
            notifyItemInserted(blogList.size() + footers.size() - 1); //inserted vào vị trí cuối cùng của footer
        }
    }

    public void removeFooter(View footer) {
        if (footers.contains(footer)) {
            // The removal is notified before the footer leaves the list, because indexOf needs it
            // still there; the view is then detached so it can be added elsewhere.
            notifyItemRemoved(blogList.size() + footers.indexOf(footer));
            footers.remove(footer);
            if (footer.getParent() != null) ((ViewGroup) footer.getParent()).removeView(footer);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_my_blog, parent, false);
            return new ViewHolder(view);
        } else {
            FrameLayout view = new FrameLayout(parent.getContext()); //Tạo biểu mẫu cho footer
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new FooterViewHolder(view);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout base;

        FooterViewHolder(View itemView) {
            super(itemView);
            base = (FrameLayout) itemView;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL; //Muốn cho giữ lệch thì cho cái này vào
            base.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).onBind(position);
        } else if (holder instanceof FooterViewHolder) {
            // The footer index is the position minus the number of blog rows. The shell is emptied
            // first so a recycled holder never shows two footers, and the footer is detached from
            // any earlier shell since a view can have only one parent.
            View view = footers.get(position - blogList.size());
            try {
                ((FooterViewHolder) holder).base.removeAllViews(); //Xóa nội dung cũ của khung
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                ((FooterViewHolder) holder).base.addView(view); //Add view cho khung đó
            } catch (Exception e) {
                RLog.d(e);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (blogList != null) return blogList.size() + footers.size();
        return footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the end of blogList is a footer; all earlier positions, null
        // entries included, are blog rows.
        if (position >= blogList.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    class ViewHolder extends BaseViewHolder {
        private TextView tvStatus;
        private TextView tvUnread;
        private TextView tvReviewDate;
        private TextView tvTitle;
        private TextView tvContent;
        private ImageView ivImage;
        private RelativeLayout rlTop;

        public ViewHolder(View itemView) {
            super(itemView);
            tvStatus = itemView.findViewById(com.fateyapp.enjoyapp.R.id.tv_status);
            tvUnread = itemView.findViewById(R.id.tv_unread_cmt);
            tvReviewDate = itemView.findViewById(R.id.tv_review_date);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivImage = itemView.findViewById(R.id.iv_image);
            rlTop = itemView.findViewById(R.id.top_layout);
        }

        @Override
        protected void clear() {

        }

        @Override
        public void onBind(final int currentPos) {
            super.onBind(currentPos);
            final BlogData blogData = blogList.get(currentPos);
            if (blogData == null) return;

            StringUtil.setText(tvTitle, blogData.getTitle());
            StringUtil.setText(tvContent, blogData.getBody());
            Glide.with(context)
                    .load(blogData.getImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.female_default)
                            .error(R.drawable.female_default))
                    .into(ivImage);
            StringUtil.setText(tvReviewDate, String.format(context.getResources().
                    getString(R.string.my_blog_review_date_format), StringUtil.convertDateToString(blogData.getConvertedEntryDate(), "yyyy年MM月dd日")));
            // Status number 3 puts the status label in its activated state; any other status
            // clears it, so a recycled row does not keep it.
            if (blogData.getStatusNumber() == 3) tvStatus.setActivated(true);
            else tvStatus.setActivated(false);
            StringUtil.setText(tvStatus, blogData.getStatus());
            // The unread badge shows only for a count above zero; INVISIBLE keeps its space in the
            // layout.
            if (blogData.getUnreadCmt() > 0) {
                StringUtil.setText(tvUnread, blogData.getUnreadCmt().toString());
                tvUnread.setVisibility(View.VISIBLE);
            } else {
                tvUnread.setVisibility(View.INVISIBLE);
            }

            // Counts skipped entries before this row to turn its blogList position into its
            // realBlogList index. Example: blogList [A, null, B], row 2 has one skipped entry
            // before it, so actualPos is 1, which is B in [A, B].
            int removedItems = 0;
            for (int i = 0; i < currentPos; i++) {
                if (blogList.get(i) == null || blogList.get(i).getBlogId() == null) {
                    removedItems = removedItems + 1;
                }
            }
            final int actualPos = currentPos - removedItems;
            rlTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = MyBlogDetailActivity.newIntent(context, realBlogList, actualPos);
                    // The detail screen starts, for a result, only when the context is
                    // MainActivity; from any other context the tap does nothing.
                    if(context instanceof MainActivity) {
                        // Request code for the blog detail screen
                        ((MainActivity)context).startActivityForResult(intent, 1006);
                    }
                }
            });
        }
    }
}
