/*
 * Shows a list of blog comments, each with the author's avatar, an HTML body built from the
 * author's handle and the comment text, and a date. A reply link appears only on comments by
 * someone other than the signed-in user. Tapping it passes the author's handle to the
 * ReplyClickListener set by the owner.
 */
package com.renvalin.fateyandroid.custom.adapter.blog;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.model.BlogsComment;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BlogsCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BlogsComment> blogsCommentList = new ArrayList<>();
    private Activity context;
    private ReplyClickListener replyClickListener;
    /**
     * Overwritten on every bind with the uid of the comment being bound, so it holds only the last
     * bound row's value.
     */
    private long commentUid;
    private long uid;

    public void setReplyClickListener(ReplyClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    public BlogsCommentAdapter(Activity context, List<BlogsComment> blogsCommentList) {
        this.context = context;
        this.blogsCommentList = blogsCommentList;
    }

    /**
     * Swaps the backing list without a notify call, so rows change on screen only once the caller
     * notifies the adapter.
     */
    public void setBlogsCommentList(List<BlogsComment> blogsCommentList) {
        this.blogsCommentList = blogsCommentList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument is the view type despite its name; every row uses the same comment
        // layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_blogs_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        if (blogsCommentList != null) {
            BlogsComment blogsComment = blogsCommentList.get(position);
            Glide.with(context)
                    .load(blogsComment.getUser().getPicName())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.female_default)
                            .error(R.drawable.female_default))
                    .into(viewHolder.ivAvatar);
            // The resource format is filled, in order, with the author's handle and the comment
            // text, and the result is parsed as HTML so its markup renders as styling.
            String HTML = String.format(context.getResources().getString(R.string.blog_comment_body_format),
                    blogsComment.getUser().getHandle(), blogsComment.getCommentText());
            viewHolder.tvCmtBody.setText(Html.fromHtml(HTML));
            viewHolder.tvDate.setText(StringUtil.convertDateToString(blogsComment.convertCommentDate(),
                    "yyyy年MM月dd日 HH:mm"));
            // The signed-in user's id comes from Prefs; when it equals the comment's uid the reply
            // link is hidden, so no reply link shows on the user's own comments.
            final Long uid = Prefs.getInstance(context).getUserId();
            commentUid = blogsComment.getUid();
            if (commentUid == uid) {
                viewHolder.tvReply.setVisibility(View.GONE);
            } else {
                viewHolder.tvReply.setVisibility(View.VISIBLE);
                // The click captures this row's comment, so a tap sends the handle bound at that
                // moment; replyClickListener has to be set before any tap.
                viewHolder.tvReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyClickListener.onReplyClick(blogsComment.getUser().getHandle());
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if (blogsCommentList != null) return blogsCommentList.size();
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView ivAvatar;
        private TextView tvCmtBody;
        private TextView tvDate;
        private TextView tvReply;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvCmtBody = itemView.findViewById(R.id.tv_cmt_body);
            tvDate = itemView.findViewById(R.id.tv_cmt_date);
            tvReply = itemView.findViewById(R.id.tv_reply);
        }
    }

    /**
     * Receives the handle of the author of the comment whose reply link was tapped.
     */
    public interface ReplyClickListener {
        void onReplyClick(String handleName);
    }
}
