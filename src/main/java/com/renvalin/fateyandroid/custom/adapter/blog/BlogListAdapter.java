/*
 * Shows a list of blogs in which a null entry stands for a loading row. getItemViewType returns
 * LOAD_MORE for a null entry and BLOG otherwise, and onCreateViewHolder inflates the matching
 * holder. The list is held by reference with no offset, so a position is used directly as a list
 * index. A blog row shows the title, date, image and body, while a loading row runs its animation.
 */
package com.renvalin.fateyandroid.custom.adapter.blog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.BaseViewHolder;
import com.renvalin.fateyandroid.custom.view.FateyLoadmoreView;
import com.renvalin.fateyandroid.custom.view.SquareImageView;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.util.List;

public class BlogListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * May be null, in which case the adapter shows no rows.
     */
    private List<BlogData> blogDatas;
    private final int BLOG = 1;
    private final int LOAD_MORE = 2;
    private Context rootContext;

    public BlogListAdapter(Context context, List<BlogData> datas) {
        rootContext = context;
        blogDatas = datas;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == BLOG) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blog, parent, false);
            return new BlogViewHolder(view);
        } else if (viewType == LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blog_loadmore, parent, false);
            return new LoadMoreViewHolder(view);
        }
        // getItemViewType only ever returns BLOG or LOAD_MORE, so this line is reached only for
        // other type codes.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element at this position is what marks the loading row.
        if (null == blogDatas.get(position)) {
            return LOAD_MORE;
        }
        return BLOG;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Both types bind the same way; the check only limits binding to the two known types.
        int viewType = getItemViewType(position);
        if (viewType == BLOG) {
            holder.onBind(position);
        } else if (viewType == LOAD_MORE) {
            holder.onBind(position);
        }
    }

    @Override
    public int getItemCount() {
        return blogDatas == null ? 0 : blogDatas.size();
    }

    class BlogViewHolder extends BaseViewHolder {

        private TextView tvTitle, tvCreatedAt, tvContent;
        private SquareImageView sivImage;

        public BlogViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvCreatedAt = view.findViewById(R.id.tvCreatedAt);
            sivImage = view.findViewById(R.id.sivImage);
            tvContent = view.findViewById(R.id.tvContent);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // A list element of type BLOG is never null, so its fields can be read directly.
            BlogData blogData = blogDatas.get(position);
            StringUtil.setText(tvTitle, blogData.getTitle());
            StringUtil.setText(tvCreatedAt, StringUtil.convertDateToString(blogData.convertWriteDate(), "yyyy/MM/dd HH:mm"));
            // Shows a placeholder until the image loads and requests it at 250 by 250 pixels.
            Glide.with(rootContext).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_female_detail_blog_placeholder)
                    .override(250, 250)).load(blogData.getImage()).into(sivImage);
            StringUtil.setText(tvContent, blogData.getBody());
        }

        @Override
        protected void clear() {
            // Recycles the image view's drawing cache bitmap, if one exists.
            if (sivImage.getDrawingCache() != null) {
                sivImage.getDrawingCache().recycle();
            }
        }
    }

    class LoadMoreViewHolder extends BaseViewHolder {

        private FateyLoadmoreView flvLoadMoreBlog;

        public LoadMoreViewHolder(View view) {
            super(view);
            flvLoadMoreBlog = view.findViewById(R.id.flvLoadMoreBlog);
            // The animation starts when the holder is created and again on every bind.
            flvLoadMoreBlog.startLoadingAnimation();
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            flvLoadMoreBlog.startLoadingAnimation();
        }

        @Override
        protected void clear() {
        }
    }
}
