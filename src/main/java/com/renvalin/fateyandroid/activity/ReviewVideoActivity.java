/*
 * Shows review video calls on four pager pages: all, good, normal and bad. Both a tap on a header
 * row and a swipe end in the same tab method. That method moves the pager, takes the matching list
 * from the page's ReviewVideoListFragment, passes it back through setData and shows only that
 * tab's marker image. The count labels in the header are filled through public setters, and the
 * uid from the launching intent is exposed through getUid.
 */
package com.renvalin.fateyandroid.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.adapter.CustomFragmentPagerAdapter;
import com.renvalin.fateyandroid.data.network.model.ReviewVideoCall;
import com.renvalin.fateyandroid.fragment.reviewvideo.ReviewVideoListFragment;
import com.renvalin.fateyandroid.utils.Define;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReviewVideoActivity extends BaseAppCompatActivity implements View.OnClickListener {

    public static final String TAG = ReviewVideoActivity.class.getSimpleName();
    /**
     * Pager holding the four review lists; its current page index is also the selected tab.
     */
    private ViewPager vpReviewCategory;
    private CustomFragmentPagerAdapter mAdapter;
    /**
     * The four list fragments in tab order: all, good, normal, bad. The tab methods look up
     * fragments here by the pager's current index.
     */
    private List<Fragment> fragmentList;
    /**
     * Header rows. A tap on one reaches the matching tab method through onClick.
     */
    private RelativeLayout rlAllReview;
    private RelativeLayout rlGoodReview;
    private RelativeLayout rlNormalReview;
    private RelativeLayout rlBadReview;
    /**
     * Count labels in the header, filled from outside through the public setters below.
     */
    private TextView tvNumberReviewAll;
    private TextView tvNumberReviewGood;
    private TextView tvNumberReviewNormal;
    private TextView tvNumberReviewBad;
    /**
     * Marker images. Each tab method shows its own marker and hides the other three.
     */
    private ImageView imgChooseAll;
    private ImageView imgChooseGood;
    private ImageView imgChooseNormal;
    private ImageView imgChooseBad;
    /**
     * User id taken from the launching intent's uid extra; 0 when the extra is absent.
     */
    private long uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_review_video);
        vpReviewCategory = findViewById(R.id.vpReviewVideoCall);
        rlAllReview = findViewById(R.id.rlAllReview);
        rlGoodReview = findViewById(R.id.rlGoodReview);
        rlNormalReview = findViewById(R.id.rlNormalReview);
        rlBadReview = findViewById(R.id.rlBadReview);

        tvNumberReviewAll = findViewById(R.id.tvNumberStatusAll);
        tvNumberReviewGood = findViewById(R.id.tvNumberStatusGood);
        tvNumberReviewNormal = findViewById(R.id.tvNumberStatusNormal);
        tvNumberReviewBad = findViewById(R.id.tvNumberStatusBad);

        imgChooseAll = findViewById(R.id.imgChooseAll);
        imgChooseGood = findViewById(R.id.imgChooseGood);
        imgChooseNormal = findViewById(R.id.imgChooseNormal);
        imgChooseBad = findViewById(R.id.imgChooseBad);

        rlAllReview.setOnClickListener(this);
        rlGoodReview.setOnClickListener(this);
        rlNormalReview.setOnClickListener(this);
        rlBadReview.setOnClickListener(this);


        // A swipe lands in onPageSelected, where each page index maps to the same method a header
        // tap uses. Both paths therefore update the list and the markers in the same way.
        vpReviewCategory.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "onPageSelected: " + position);
                // The called method sets the pager to the page already shown. ViewPager does not
                // fire onPageSelected again for an unchanged item, so the listener and the tab
                // methods do not loop.
                switch (position) {
                    case 0:
                        rlAllReviewClick();
                        break;

                    case 1:
                        rlGoodReviewClick();
                        break;

                    case 2:
                        rlNormalReviewClick();
                        break;

                    case 3:
                        rlBadReviewClick();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {
        // The pager and its fragments are set up before the uid is read from the intent.
        setUpViewPager();
        getFateyToolbar()
                .setTitleByString(getResources().getString(R.string.call_satisfaction))
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // getLongExtra returns 0 when the intent has no uid extra.
        uid = getIntent().getLongExtra("uid", 0);
        Bundle bundle = new Bundle();
        bundle.putLong("uid", uid);
        ReviewVideoListFragment fragment = new ReviewVideoListFragment();
        fragment.setArguments(bundle);
    }

    /**
     * Returns the uid read in initData; it stays 0 until initData has run.
     */
    public long getUid() {
        return uid;
    }

    /**
     * The count setters write straight to labels bound in initView, so they can only be used after
     * initView.
     */
    public void setTvNumberReviewAll(String str) {
        tvNumberReviewAll.setText(str);
    }

    public void setTvNumberReviewGood(String str) {
        tvNumberReviewGood.setText(str);
    }

    public void setTvNumberReviewNormal(String str) {
        tvNumberReviewNormal.setText(str);
    }

    public void setTvNumberReviewBad(String str) {
        tvNumberReviewBad.setText(str);
    }

    @Override
    public void onClick(View view) {
        // Each header row id is routed to the same tab method a swipe to that page uses.
        switch (view.getId()) {
            case R.id.rlAllReview:
                rlAllReviewClick();
                break;

            case R.id.rlGoodReview:
                rlGoodReviewClick();
                break;

            case R.id.rlNormalReview:
                rlNormalReviewClick();
                break;

            case R.id.rlBadReview:
                rlBadReviewClick();
                break;
            default:
                break;
        }
    }

    private void setUpViewPager() {
        fragmentList = new ArrayList<>();
        // Fragments are added in tab order, so a fragment's list position must match the page
        // index its tab method passes to setCurrentItem.
        Fragment fragmentAllReview = ReviewVideoListFragment.newInstance(Define.ReviewVideoCallListCategory.TAB_ALL.intValue());
        fragmentList.add(fragmentAllReview);
        Fragment fragmentGoodReview = ReviewVideoListFragment.newInstance(Define.ReviewVideoCallListCategory.TAB_GOOD.intValue());
        fragmentList.add(fragmentGoodReview);

        Fragment fragmentNormalReview = ReviewVideoListFragment.newInstance(Define.ReviewVideoCallListCategory.TAB_NORMAL.intValue());
        fragmentList.add(fragmentNormalReview);

        Fragment fragmentBadReview = ReviewVideoListFragment.newInstance(Define.ReviewVideoCallListCategory.TAB_BAD.intValue());
        fragmentList.add(fragmentBadReview);

        // Tab titles come from a string array resource and are passed to the adapter together with
        // the fragments.
        String[] categoryArray = getResources().getStringArray(R.array.talk_category_tab);
        List<String> categoryList = new ArrayList<>(Arrays.asList(categoryArray));
        FragmentManager fragmentManager = getSupportFragmentManager();
        mAdapter = new CustomFragmentPagerAdapter(fragmentList, categoryList, fragmentManager);
        vpReviewCategory.setAdapter(mAdapter);
        // With four pages the limit is 3, so every fragment stays alive and the tab methods can
        // read lists from any of them.
        vpReviewCategory.setOffscreenPageLimit(fragmentList.size() - 1);
        // Opens on the all tab.
        vpReviewCategory.setCurrentItem(0);
    }

    /**
     * Shows the tab with all reviews.
     */
    public void rlAllReviewClick() {

        // The page index comes from TAB_ALL. It must equal this fragment's position in
        // fragmentList, 0 here, or the lookup below reads another tab's fragment.
        vpReviewCategory.setCurrentItem(Define.ReviewVideoCallListCategory.TAB_ALL.intValue());
        // The fragment's own full list is read and fed back into it through setData.
        List<ReviewVideoCall> videoCalls = ((ReviewVideoListFragment) fragmentList.get(
                vpReviewCategory.getCurrentItem())).getReviewList();
        ((ReviewVideoListFragment) fragmentList.get(
                vpReviewCategory.getCurrentItem())).setData(videoCalls);
        imgChooseAll.setVisibility(View.VISIBLE);
        imgChooseGood.setVisibility(View.GONE);
        imgChooseNormal.setVisibility(View.GONE);
        imgChooseBad.setVisibility(View.GONE);
    }

    /**
     * Shows the tab with good reviews.
     */
    public void rlGoodReviewClick() {

        // Uses TAB_GOOD as the page index, which must match position 1 in fragmentList.
        vpReviewCategory.setCurrentItem(Define.ReviewVideoCallListCategory.TAB_GOOD.intValue());
        // The fragment's list of good reviews is read and passed back to it through setData.
        List<ReviewVideoCall> videoCallsGood = ((ReviewVideoListFragment) fragmentList.get(
                vpReviewCategory.getCurrentItem())).getReviewGoodList();
        ((ReviewVideoListFragment) fragmentList.get(
                vpReviewCategory.getCurrentItem())).setData(videoCallsGood);
        imgChooseAll.setVisibility(View.GONE);
        imgChooseGood.setVisibility(View.VISIBLE);
        imgChooseNormal.setVisibility(View.GONE);
        imgChooseBad.setVisibility(View.GONE);
    }

    /**
     * Shows the tab with normal reviews.
     */
    public void rlNormalReviewClick() {

        // Uses TAB_NORMAL as the page index, which must match position 2 in fragmentList.
        vpReviewCategory.setCurrentItem(Define.ReviewVideoCallListCategory.TAB_NORMAL.intValue());
        // The fragment's list of normal reviews is read and passed back to it through setData.
        List<ReviewVideoCall> videoCallsNormal = ((ReviewVideoListFragment) fragmentList.get(
                vpReviewCategory.getCurrentItem())).getReviewNormalList();
        ((ReviewVideoListFragment) fragmentList.get(
                vpReviewCategory.getCurrentItem())).setData(videoCallsNormal);
        imgChooseAll.setVisibility(View.GONE);
        imgChooseGood.setVisibility(View.GONE);
        imgChooseNormal.setVisibility(View.VISIBLE);
        imgChooseBad.setVisibility(View.GONE);
    }

    /**
     * Shows the tab with bad reviews.
     */
    public void rlBadReviewClick() {

        // Uses TAB_BAD as the page index, which must match position 3 in fragmentList.
        vpReviewCategory.setCurrentItem(Define.ReviewVideoCallListCategory.TAB_BAD.intValue());
        // The fragment's list of bad reviews is read and passed back to it through setData.
        List<ReviewVideoCall> videoCallsBad = ((ReviewVideoListFragment) fragmentList.get(
                vpReviewCategory.getCurrentItem())).getReviewBadList();
        ((ReviewVideoListFragment) fragmentList.get(
                vpReviewCategory.getCurrentItem())).setData(videoCallsBad);
        imgChooseAll.setVisibility(View.GONE);
        imgChooseGood.setVisibility(View.GONE);
        imgChooseNormal.setVisibility(View.GONE);
        imgChooseBad.setVisibility(View.VISIBLE);
    }

}
