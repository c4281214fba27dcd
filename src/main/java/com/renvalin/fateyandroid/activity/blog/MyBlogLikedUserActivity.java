/*
 * Lists the users who liked a blog post. newIntent copies the given users into the static
 * likedUsers list, and initData hands that list to the adapter; the intent itself carries no data.
 * With an empty list the RecyclerView gets a layout manager but no adapter.
 */
package com.renvalin.fateyandroid.activity.blog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.BaseAppCompatActivity;
import com.renvalin.fateyandroid.custom.adapter.blog.MyBlogLikedUserListAdapter;
import com.renvalin.fateyandroid.custom.model.LikedUser;

import java.util.ArrayList;
import java.util.List;

public class MyBlogLikedUserActivity extends BaseAppCompatActivity {
    public static List<LikedUser> likedUsers = new ArrayList<>();

    /**
     * Replaces the shared list, so it must be called just before this activity starts; a later
     * call overwrites the users of an earlier one.
     */
    public static Intent newIntent(Context context, List<LikedUser> users) {
        Intent intent = new Intent(context, MyBlogLikedUserActivity.class);
        likedUsers.clear();
        likedUsers.addAll(users);
        return intent;
    }

    private MyBlogLikedUserListAdapter adapter;

    private ImageView ivBack;
    private RecyclerView rcUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_blog_liked_user);
        ivBack = findViewById(R.id.iv_back);
        rcUser = findViewById(R.id.rc_liked_user);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // The layout manager is set before the empty check, so the RecyclerView has one even when
        // no users are shown.
        rcUser.setLayoutManager(manager);
        if (likedUsers == null || likedUsers.isEmpty()) return;
        adapter = new MyBlogLikedUserListAdapter(this, likedUsers);
        rcUser.setAdapter(adapter);
        // checkUserList runs on the adapter before the refresh, so the refresh shows the list
        // after that call.
        adapter.checkUserList();
        adapter.notifyDataSetChanged();
    }
}
