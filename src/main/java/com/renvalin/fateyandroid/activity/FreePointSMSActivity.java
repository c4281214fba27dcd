/*
 * Hosts an SMS flow built from fragments inside rlFreeSMS and opens on InputSMSFragment. Toolbar
 * back is debounced, hides the keyboard, finds the visible fragment and acts on its type: it pops
 * the back stack from ConfirmSMSFragment and closes the activity from InputSMSFragment or
 * FinishSMSFragment. Activity results are forwarded to every fragment the manager holds.
 */
package com.renvalin.fateyandroid.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.fragment.sms.ConfirmSMSFragment;
import com.renvalin.fateyandroid.fragment.sms.FinishSMSFragment;
import com.renvalin.fateyandroid.fragment.sms.InputSMSFragment;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.FragmentUtil;

import java.util.List;

public class FreePointSMSActivity extends BaseAppCompatActivity {

    /**
     * Starts at construction time, so a back tap within 450 ms of creation is ignored as well.
     */
    private long mLastClickTime = System.currentTimeMillis();

    @Override
    public void initView() {
        setContentView(R.layout.activity_free_point_sms);
        applyStartAnimation();

        initLoadingView((RelativeLayout) findViewById(R.id.rlFreeSMS));

        FragmentUtil.addFragment(this, R.id.rlFreeSMS, InputSMSFragment.newInstance());
    }

    @Override
    public void initData() {
        getFateyToolbar()
                .showBackButton()
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long currentClick = System.currentTimeMillis();
                        if ((currentClick - mLastClickTime) < 450L) {
                            return;
                        }
                        mLastClickTime = currentClick;

                        // The keyboard is hidden before the fragment is popped or the activity
                        // closes.
                        DeviceUtil.hideSoftKeyboard(FreePointSMSActivity.this);
                        Fragment fragment = getVisibleFragment();
                        confirmActionBack(fragment);
                    }
                })
                .setTitleByString(getString(R.string.free_point_sms_title));
    }

    /**
     * Returns without acting when fragment is null or is of any other type.
     */
    private void confirmActionBack(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        // The back stack is popped instead of finishing, so the user returns to the step beneath
        // the confirm screen.
        if (fragment instanceof ConfirmSMSFragment) {
            // ConfirmSMSFragment -> previous fragment on the back stack
            getSupportFragmentManager().popBackStack();
        } else if (fragment instanceof FinishSMSFragment) {
            // FinishSMSFragment -> Finish Activity
            finish();
            applyFinishAnimation();
        } else if (fragment instanceof InputSMSFragment) {
            // InputSMSFragment -> Finish Activity
            finish();
            applyFinishAnimation();
        }
    }

    /**
     * Returns the first fragment in the manager's list that is visible, so the result depends on
     * the order getFragments reports, and null when none is visible.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null) {
            return null;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Every attached fragment gets the result, whichever one started the request.
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
