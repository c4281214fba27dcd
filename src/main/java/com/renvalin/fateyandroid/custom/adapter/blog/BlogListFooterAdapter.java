/*
 * Feeds a RecyclerView with blog rows framed by any number of header and footer views. Adapter
 * positions run as headers first, then the entries of items, then footers. getItemViewType and
 * onBindViewHolder apply the same position ranges, so each header or footer position is bound into
 * a HeaderFooterViewHolder whose FrameLayout receives the caller's own View. Item positions are
 * shifted by the header count before BlogViewHolder reads items. The add and remove methods change
 * the header or footer list and post the matching insert or remove notification.
 */
package com.renvalin.fateyandroid.custom.adapter.blog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.BaseViewHolder;
import com.renvalin.fateyandroid.custom.view.SquareImageView;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BlogListFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View Type for  view.
    public static final int TYPE_HEADER = 111;
    /**
     * Header and footer types both create a HeaderFooterViewHolder in onCreateViewHolder; only
     * TYPE_ITEM inflates a blog row.
     */
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;

    /**
     * The constructor replaces this empty list with the caller's list object itself, so entries
     * the caller adds or removes show up at the next bind.
     */
    List<BlogData> items = new ArrayList<>();

    /**
     * Headers and footers are matched by View identity, so contains() stops the same view instance
     * from being added twice.
     */
    List<View> headers = new ArrayList<>();
    List<View> footers = new ArrayList<>();
    private Context rootContext;

    public BlogListFooterAdapter(Context rootContext, List<BlogData> data) {
        this.rootContext = rootContext;
        this.items = data;
    }

    /**
     * Create new View by layout file for each Row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = (LayoutInflater.from(viewGroup.getContext())).inflate(R.layout.item_blog, viewGroup, false);
            return new BlogViewHolder(view);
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
        // Position ranges: with 2 headers and 10 items, positions 0-1 are headers, 2-11 are items
        // at index position - 2, and 12 onward are footers.
        if (position < headers.size()) {
            // Process Header views
            final View editedView = headers.get(position);
            final HeaderFooterViewHolder holder2 = (HeaderFooterViewHolder) holder;
            prepareHeaderFooter(holder2, editedView);
        } else if (position >= headers.size() + items.size()) {
            // The footer index counts from the end of the items: with 2 headers and 10 items,
            // position 13 reads footers.get(1).
            View editedView = footers.get(position - items.size() - headers.size());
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
        return headers.size() + items.size() + footers.size();
    }

    private void prepareHeaderFooter(HeaderFooterViewHolder holder, View view) {
        // A view can have only one parent, so the header or footer is detached from any other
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

    /**
     * Must use the same ranges as onBindViewHolder, because that method casts the holder by
     * position to the class created for this view type.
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

    public void addHeader(View newHeader) {
        if (!headers.contains(newHeader)) {
            headers.add(newHeader);
            // The new header is the last header, so it sits at position headers.size() - 1 and
            // pushes items and footers down by one row.
            notifyItemInserted(headers.size() - 1);
        }
    }

    public void removeHeader(View header) {
        if (headers.contains(header)) {
            // The notification is sent while the header is still listed, because indexOf returns
            // -1 once it has been removed.
            notifyItemRemoved(headers.indexOf(header));
            headers.remove(header);

            // Detaching the header from its FrameLayout lets the same view be added to another
            // parent later.
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
        }
    }

    public void addFooter(View newFooter) {
        if (!footers.contains(newFooter)) {
            footers.add(newFooter);
            // After the add, the new footer is the last row: 1 header, 10 items and now 2 footers
            // gives position 12.
            notifyItemInserted(headers.size() + items.size() + footers.size() - 1);
        }
    }

    public void removeFooter(View footer) {
        if (footers.contains(footer)) {
            // The position is computed before removal, so indexOf can still find the footer.
            notifyItemRemoved(headers.size() + items.size() + footers.indexOf(footer));
            footers.remove(footer);

            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
        }
    }

    /**
     * Binds one entry of items; position is already shifted past the headers.
     */
    class BlogViewHolder extends BaseViewHolder {
        private TextView tvTitle;
        private TextView tvCreatedAt;
        private SquareImageView sivImage;
        private TextView tvContent;

        BlogViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvCreatedAt = view.findViewById(R.id.tvCreatedAt);
            sivImage = view.findViewById(R.id.sivImage);
            tvContent = view.findViewById(R.id.tvContent);
        }

        @Override
        public void onBind(final int position) {
            super.onBind(position);
            BlogData blog = items.get(position);

            // Title
            StringUtil.setText(tvTitle, blog.getTitle());

            // Created at
            StringUtil.setText(tvCreatedAt, StringUtil.convertDateToString(blog.convertWriteDate(), "yyyy/MM/dd HH:mm"));

            // Sets default options on Glide's request manager for rootContext: a placeholder while
            // loading and a 250 by 250 pixel decode size. It then loads the entry's image into the
            // square view.
            Glide.with(rootContext)
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.ic_female_detail_blog_placeholder)
                            .override(250, 250)
                    )
                    .load(blog.getImage())
                    .into(sivImage);

            // Blog content
            StringUtil.setText(tvContent, blog.getBody());
        }

        /**
         * Recycles the bitmap held in the image view's drawing cache, if there is one.
         */
        @Override
        protected void clear() {
            if (sivImage.getDrawingCache() != null) {
                sivImage.getDrawingCache().recycle();
            }
        }
    }

    /**
     * Wraps a FrameLayout that receives a header or footer view at bind time. The constructor
     * gives it full-width, wrap-content params centred horizontally, replacing the params set in
     * onCreateViewHolder.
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
