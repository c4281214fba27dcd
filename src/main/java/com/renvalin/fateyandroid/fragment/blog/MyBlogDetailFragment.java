/*
 * Shows one of the user's own blogs: review status, rejection cause, title, view and comment
 * counts, likes, image, body, an unread-comment badge and a horizontal strip of users who liked
 * it. The BlogData comes from newInstance and is read back from the arguments in onCreate.
 * initView binds the views, and initData fills the liked-user strip and then the rest. Taps on the
 * arrow open the liked-user screen and taps on the comment icon open the comment screen, both
 * behind a 300 ms double-tap filter. When the comment screen returns the expected result code,
 * only the comment count text is redrawn.
 */
package com.renvalin.fateyandroid.fragment.blog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.blog.BlogCommentActivity;
import com.renvalin.fateyandroid.activity.blog.MyBlogLikedUserActivity;
import com.renvalin.fateyandroid.custom.adapter.blog.MyBlogLikedUserAdapter;
import com.renvalin.fateyandroid.data.network.model.BlogData;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;

import java.text.NumberFormat;
import java.util.Locale;

public class MyBlogDetailFragment extends BaseSupportFragment implements View.OnClickListener{

    private ImageView ivRightArrow;
    private ImageView ivImage;
    private ImageView ivComment;

    private RecyclerView rcLikedUser;
    private MyBlogLikedUserAdapter likedUserAdapter;

    private RelativeLayout rlNG;
    private TextView tvUnreadCmt;
    private TextView tvNG;
    private TextView tvStatus;
    private TextView tvTitle;
    private TextView tvViewCmt;
    private TextView tvLikeCount;
    private TextView tvContent;

    private static final String ARG_BLOG = "blog_data";
    private BlogData blogData;

    /**
     * Request code for the comment screen; onActivityResult reacts only to this code paired with
     * RESULT_CODE.
     */
    public static final Integer COMMENT_REQUEST = 2407;
    private static final Integer RESULT_CODE = 2408;

    /**
     * Starts at construction time, so taps within 300 ms of the fragment's creation are also
     * ignored.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * blogData must be non-null. setUpLikedUser and bindData read it as soon as initData runs. It
     * is kept in the arguments, so a fragment that the system creates anew gets it in onCreate.
     */
    public static MyBlogDetailFragment newInstance(BlogData blogData) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_BLOG, blogData);
        MyBlogDetailFragment fragment = new MyBlogDetailFragment();
        fragment.setArguments(args);
        // Set directly as well, so the field is filled even before onCreate reads the arguments.
        fragment.blogData = blogData;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reading from the arguments covers a fragment rebuilt by the system, where the field
            // set in newInstance is gone.
            blogData = getArguments().getParcelable(ARG_BLOG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_blog_detail, container, false);
    }

    @Override
    public void initView(View view) {
        setUpView(view);
    }

    @Override
    public void initData() {
        setUpLikedUser();
        bindData();
    }

    private void setUpView(View view) {
        tvStatus = view.findViewById(com.fateyapp.enjoyapp.R.id.tv_status);
        tvTitle = view.findViewById(R.id.tv_title);
        tvViewCmt = view.findViewById(R.id.tv_view_cmt_count);
        tvLikeCount = view.findViewById(R.id.tv_like_count);
        tvContent = view.findViewById(R.id.tv_content);
        tvUnreadCmt = view.findViewById(R.id.tv_unread_cmt);
        ivRightArrow = view.findViewById(R.id.iv_right_arrow);
        ivImage = view.findViewById(R.id.iv_image);
        ivComment = view.findViewById(R.id.iv_comment);
        rcLikedUser = view.findViewById(R.id.rc_liked_user);
        rlNG = view.findViewById(R.id.rl_ng);
        tvNG = view.findViewById(R.id.tv_ng_cause);

        // Both clicks go through onClick, which filters double taps and branches on the view id.
        ivRightArrow.setOnClickListener(this);
        ivComment.setOnClickListener(this);
    }

    private void setUpLikedUser() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rcLikedUser.setLayoutManager(layoutManager);
        // The adapter is built from the liked-user list held by blogData.
        likedUserAdapter = new MyBlogLikedUserAdapter(getContext(), blogData.getLikedUserList());
        rcLikedUser.setAdapter(likedUserAdapter);
        likedUserAdapter.notifyDataSetChanged();
        likedUserAdapter.checkUserList();
    }

    private void bindData() {
        // The rejection banner shows only when all of these hold: the check text is non-empty,
        // checkNumber is neither 0 nor 1, and the status text differs from the publishing-status
        // string. Otherwise the banner is gone and takes no space.
        if (!(blogData.getCheck() == null) && !TextUtils.isEmpty(blogData.getCheck()) &&
                blogData.getCheckNumber() != 1 && blogData.getCheckNumber() != 0 &&
                !blogData.getStatus().equals(getContext().getResources().getString(R.string.my_blog_publishing_status)))
        {
            rlNG.setVisibility(View.VISIBLE);
            tvNG.setText(blogData.getCheck());
        }
        else {
            rlNG.setVisibility(View.GONE);
        }

        // status 3: published
        if(blogData.getStatusNumber() == 3) {
            tvStatus.setActivated(true);
            // Full opacity marks the comment icon as usable; onClick also ignores comment taps
            // unless the status is 3.
            ivComment.setAlpha(1.0f);
        } else {
            tvStatus.setActivated(false);
            ivComment.setAlpha(0.2f);
        }
        tvStatus.setText(blogData.getStatus());

        tvTitle.setText(blogData.getTitle());

        // Fills the format with the view count and the size of the comment list, printed without
        // digit grouping.
        tvViewCmt.setText(String.format(getContext().getResources().getString(R.string.my_blog_view_cmt_format),
                blogData.getView().toString(), String.valueOf(blogData.getBlogsCommentList().size())));

        tvLikeCount.setText(String.format(getContext().getResources().getString(R.string.my_blog_like_count_format),
                blogData.getLike()));

        // The default image is shown while loading and when loading fails.
        Glide.with(getContext()).load(blogData.getImage()).apply(new RequestOptions()
                .placeholder(R.drawable.female_default)
                .error(R.drawable.female_default))
                .into(ivImage);

        tvContent.setText(blogData.getBody());

        if (blogData.getUnreadCmt() > 0) {
            tvUnreadCmt.setVisibility(View.VISIBLE);
            tvUnreadCmt.setText(String.valueOf(blogData.getUnreadCmt()));
        } else {
            // INVISIBLE keeps the badge's space, so the layout does not shift.
            tvUnreadCmt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true for a tap under 300 ms after the last accepted one. Rejected taps do not move
     * lastClickTime. Taps at t, t+200 and t+350 therefore give accept, reject, accept, since 350
     * is measured from t.
     */
    private boolean avoidDuplicateClick() {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        if (elapsedTime < 300L) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    @Override
    public void onClick(View view) {
        if (avoidDuplicateClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_right_arrow: goToLikedUserDetail();
                break;
            case R.id.iv_comment:
                if(blogData.getStatusNumber() == 3) {
                    goToComment();
                }
                break;
            default:
                break;
        }
    }

    private void goToComment() {
        Intent intentComment = new Intent(getContext(), BlogCommentActivity.class);
        intentComment.putExtra("uid", blogData.getUser().getUid());
        intentComment.putExtra("blog_id", blogData.getBlogId());
        intentComment.putExtra("gender", blogData.getUser().getGender());
        // Started for a result, so the new comment count comes back through onActivityResult.
        startActivityForResult(intentComment, COMMENT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        // Other request codes and results, such as a cancel, leave the view as it is.
        if (requestCode == COMMENT_REQUEST && resultCode == RESULT_CODE) {
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            // A missing count extra gives 0; the count is stored on blogData so the object keeps
            // it.
            blogData.setBlogsCommentListSize(intentData.getIntExtra("comment_count", 0));
            // US grouping here formats 1234 as 1,234, unlike bindData, which prints the plain
            // number.
            tvViewCmt.setText(String.format(getContext().getResources().getString(R.string.my_blog_view_cmt_format),
                    blogData.getView().toString(), numberFormat.format(blogData.getBlogsCommentListSize())));
        }
    }

    private void goToLikedUserDetail(){
        // Passes the same liked-user list that the strip shows.
        startActivity(MyBlogLikedUserActivity.newIntent(getContext(), blogData.getLikedUserList()));
    }
}
