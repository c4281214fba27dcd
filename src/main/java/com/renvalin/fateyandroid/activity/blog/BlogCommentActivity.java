/*
 * Shows a blog post's comments and lets the user post a new one after confirming it and passing a
 * point check. The screen reads the blog id and gender from the intent, loads the first page of
 * comments and shows them in reverse server order. It also returns the comment count to the caller
 * as the activity result. Sending goes through a confirm dialog, then checkPointbeforeSendCmt
 * reads the user's points. With fewer than 50 points it offers an in-app purchase, and after a
 * completed purchase it repeats the check. After a successful send it clears the input and reloads
 * the list, which also hides the loading dialog.
 */
package com.renvalin.fateyandroid.activity.blog;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.BaseAppCompatActivity;
import com.renvalin.fateyandroid.custom.adapter.blog.BlogsCommentAdapter;
import com.renvalin.fateyandroid.custom.model.BlogsComment;
import com.renvalin.fateyandroid.custom.model.PurchaseModel;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;
import com.renvalin.fateyandroid.custom.view.DialogBuyPoint;
import com.renvalin.fateyandroid.data.network.ApiArrayResponse;
import com.renvalin.fateyandroid.data.network.ApiHasTokenResponseCallback;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.data.network.model.MyData;
import com.renvalin.fateyandroid.data.network.model.ResponseData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.iab.IabManager;
import com.renvalin.fateyandroid.iab.IabManagerCallBack;
import com.renvalin.fateyandroid.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlogCommentActivity extends BaseAppCompatActivity implements View.OnClickListener, BlogsCommentAdapter.ReplyClickListener, DialogBuyPoint.DialogCallback {
    private RecyclerView rcBlogsComment;
    private BlogsCommentAdapter mAdapter;
    private EditText etComment;
    private ImageView btSendComment;
    /**
     * Defaults to 0 when the "blog_id" extra is missing.
     */
    private long blogId;
    private String gender;
    private RelativeLayout rlRoot;
    private int totalComment;
    private Integer positionSendBroadcast;
    /**
     * Fragment tag used to find an already showing confirm dialog so a second one is not stacked
     * on top.
     */
    private static final String ALERT_TAG = "MyBlogDetailFragment";
    private DialogBuilder.ConfirmDialog confirmDialog;
    /**
     * Sent as the result code itself rather than a standard result constant, so the caller must
     * compare against 2408.
     */
    private static final Integer RESULT_CODE = 2408;
    private DialogBuyPoint dialogBuyPoint;
    private IabManager iabManager;
    private static String BUY_POINT_TAG = "Buy Point";
    /**
     * The adapter is built with this list, and each reload clears and refills the same instance.
     */
    private List<BlogsComment> blogsCommentList = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_blog_comment);
        applyStartAnimation();
        rlRoot = findViewById(R.id.blogs_cmt_root_layout);
        initLoadingView(rlRoot);
        // Loading stays visible until the first comment request ends in getBlogsComment.
        showLoadingDialog(true);

        Intent intent = getIntent();
        if (intent != null) {
            blogId = intent.getLongExtra("blog_id", 0);
            gender = intent.getStringExtra("gender");
            positionSendBroadcast = intent.getIntExtra("position", -1);
        }
        rcBlogsComment = (RecyclerView) findViewById(R.id.rc_blogs_comment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BlogCommentActivity.this);
        rcBlogsComment.setLayoutManager(linearLayoutManager);

        btSendComment = (ImageView) findViewById(R.id.iv_send_cmt);
        btSendComment.setOnClickListener(this);

        etComment = (EditText) findViewById(R.id.et_input_comment);
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {
                    DeviceUtil.hideSoftKeyboard(BlogCommentActivity.this);
                }
            }
        });
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swaps the send icon for the pen icon when the field is empty, and back when text
                // is typed; the icon does not stop an empty send.
                if (s.length() > 0) {
                    btSendComment.setImageDrawable(getResources().getDrawable(R.drawable.ic_send_talk_room));
                } else {
                    btSendComment.setImageDrawable(getResources().getDrawable(R.drawable.ic_pen_talk_room));
                }
            }
        });
    }

    @Override
    public void initData() {
        setUpToolbar();
        initIAB();

        mAdapter = new BlogsCommentAdapter(this, blogsCommentList);
        rcBlogsComment.setAdapter(mAdapter);

        getBlogsComment();
        // The request runs asynchronously, so setting the listener after starting it still comes
        // before any rows can be clicked.
        mAdapter.setReplyClickListener(this);
    }

    @Override
    public void onError() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceUtil.hideSoftKeyboard(this);
        // Nulled after destroy so startQuickBuyPoint and onActivityResult skip the released
        // manager.
        if (iabManager != null) {
            iabManager.destroy();
            iabManager = null;
        }
    }

    private void setUpToolbar() {
        if (getFateyToolbar() != null) {
            getFateyToolbar()
                    .showBackButton()
                    .setTitleByString(getString(R.string.txt_comment))
                    .setBackOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeviceUtil.hideSoftKeyboard(BlogCommentActivity.this);
                            finish();
                            applyFinishAnimation();
                        }
                    })
                    .setTitleTextSize(getResources().getDimension(R.dimen.common_text_size_16sp));
        }
    }

    /**
     * Always requests page 1, so only the first page of comments is ever shown.
     */
    private void getBlogsComment() {
        ApiManager apiManager = ApiManager.getInstance(this);
        apiManager.getBlogsComment(Prefs.getInstance(this).getAccessToken(), gender, blogId, 1, new ApiHasTokenResponseCallback<ApiArrayResponse<BlogsComment>>() {
            @Override
            public void onAccessTokenInvalid() {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(ApiArrayResponse<BlogsComment> response) {
                if (response != null) {
                    // totalComment comes from the response meta count, not from the size of the
                    // returned list.
                    totalComment = response.getResponseMeta().getCount();
                    blogsCommentList.clear();
                    blogsCommentList.addAll(response.getData());
                    // Reverses the server order in place; for example server rows A, B, C are
                    // shown as C, B, A.
                    Collections.reverse(blogsCommentList);
                    mAdapter.setBlogsCommentList(blogsCommentList);
                    mAdapter.notifyDataSetChanged();
                    hideLoadingDialog();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("comment_count", totalComment);
                    // Each successful reload overwrites the result, so the caller receives the
                    // latest count when this screen closes.
                    setResult(RESULT_CODE, returnIntent);
                }
            }

            @Override
            public void onError(Throwable e) {
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_send_cmt:
                // Tapping send always opens the confirmation; an empty input is only caught later
                // in doSendComment.
                showAlert(getResources().getString(R.string.send_comment_content_text_dialog_my_blog), getResources().getString(R.string.send_comment_text_dialog_my_blog), getResources().getString(R.string.cancel), getResources().getString(R.string.send));
                break;
            default:
                break;
        }
    }

    public void showAlert(String title, String okText, String cancelText, String confirmText) {
        // Looks for an existing dialog first; if one with ALERT_TAG is found, this call shows
        // nothing.
        confirmDialog = (DialogBuilder.ConfirmDialog) getSupportFragmentManager().findFragmentByTag(ALERT_TAG);
        if (confirmDialog == null) {
            confirmDialog = DialogBuilder.buildConfirmDialog(title, okText, cancelText, confirmText, new DialogBuilder.OnClickListener() {
                // onOkClick only closes the dialog, while onCancelClick is the path that goes on
                // to check points and send.
                @Override
                public void onOkClick(Object data) {
                    confirmDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    confirmDialog.dismiss();
                    checkPointbeforeSendCmt();
                }
            });
            confirmDialog.show(getSupportFragmentManager(), ALERT_TAG);
            // Non-cancelable, so the user must pick one of the two buttons.
            confirmDialog.setCancelable(false);
        }
    }

    /**
     * Reads the user's current points before sending; a missing token stops here silently with no
     * dialog.
     */
    private void checkPointbeforeSendCmt() {
        String token = Prefs.getInstance(BlogCommentActivity.this).getAccessToken();
        if (token == null) {
            return;
        }
        showLoadingDialog(false);
        ApiManager apiManager = ApiManager.getInstance(this);
        apiManager.readMyData(token, new ApiHasTokenResponseCallback<ApiResponse<MyData>>() {
            @Override
            public void onSuccess(ApiResponse<MyData> response) {
                hideLoadingDialog();
                // The threshold is strict: 49 points opens the buy dialog, 50 or more sends the
                // comment.
                if (response.getData().getPoint() < 50) {
                    showBuyPointDialog(getResources().getString(R.string.buy_point_intro),
                            getResources().getString(R.string.buy_point_intro_content_2),
                            getResources().getString(R.string.do_not_buy_point_now));
                } else {
                    doSendComment();
                }
            }

            @Override
            public void onError(Throwable e) {
                hideLoadingDialog();
            }

            @Override
            public void onErrorFromServer(int code, String message) {
                hideLoadingDialog();
            }

            @Override
            public void onAccessTokenInvalid() {
                // On an invalid token the same check runs again, each time with a fresh token read
                // from Prefs.
                checkPointbeforeSendCmt();
            }
        });
    }

    protected void showBuyPointDialog(String quickBuyTitle, String content, String cancel) {
        // Uses the platform fragment manager, unlike the confirm dialog; the tag lookup stops a
        // second buy dialog from opening.
        dialogBuyPoint = (DialogBuyPoint) getFragmentManager().findFragmentByTag(BUY_POINT_TAG);
        if (dialogBuyPoint == null) {
            dialogBuyPoint = DialogBuyPoint.newInstance(quickBuyTitle, content, cancel, false);
            // The chosen product comes back through getResult, which starts the purchase.
            dialogBuyPoint.setCallback(BlogCommentActivity.this);
            dialogBuyPoint.show(getFragmentManager(), BUY_POINT_TAG);
        }
    }

    private void doSendComment() {
        String content = etComment.getText().toString();
        // An empty input sends nothing; the loading dialog was already hidden by the point check.
        if (!TextUtils.isEmpty(content)) {
            showLoadingDialog(false);
            ApiManager apiManager = ApiManager.getInstance(this);
            // gender is passed for two separate parameters of the request.
            apiManager.sendBlogsComment(Prefs.getInstance(BlogCommentActivity.this).getAccessToken(), blogId, content, gender, gender, new ApiResponseCallback<ApiResponse<ResponseData>>() {
                @Override
                public void onSuccess(ApiResponse<ResponseData> response) {
                    // Success does not hide the loading dialog itself; the reload that follows
                    // hides it when it finishes.
                    etComment.setText("");
                    getBlogsComment();
                }

                @Override
                public void onError(Throwable e) {
                    hideLoadingDialog();
                }

                @Override
                public void onErrorFromServer(int code, String message) {
                    hideLoadingDialog();
                }
            });
        }
    }

    @Override
    public void onReplyClick(String username) {
        // Replaces any text already typed with the formatted reply prefix, rendered from HTML.
        etComment.setText(Html.fromHtml(String.format(getResources().getString(R.string.blog_reply_cmt_format), username)));
        etComment.requestFocus();
        // Puts the cursor after the prefix so typing continues the reply.
        etComment.setSelection(etComment.getText().length());
        DeviceUtil.showSoftKeyboard(this);
    }

    @Override
    public void getResult(PurchaseModel purchaseModel) {
        startQuickBuyPoint(purchaseModel);
    }

    private void initIAB() {
        iabManager = new IabManager(this, false, new IabManagerCallBack() {
            @Override
            public void showLoadingDialog() {
                BlogCommentActivity.this.showLoadingDialog(false);
            }

            @Override
            public void hideLoadingDialog() {
                BlogCommentActivity.this.hideLoadingDialog();
            }

            // After a purchase, the point check runs again, so the pending comment is sent if the
            // balance now reaches 50.
            @Override
            public void buyComplete(int point) {

                checkPointbeforeSendCmt();
            }

            @Override
            public void initIabFailure() {

            }
        });
    }

    public void startQuickBuyPoint(PurchaseModel productData) {
        if (iabManager != null) {
            iabManager.createNewPurchaseSession(productData);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001 is the in-app billing purchase request code
        if (requestCode == 10001) {
            // With no billing manager the purchase result is dropped and not passed to the
            // superclass.
            if (iabManager == null) {
                return;
            }
            // Results the billing manager does not handle fall through to the default handling.
            if (!iabManager.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
