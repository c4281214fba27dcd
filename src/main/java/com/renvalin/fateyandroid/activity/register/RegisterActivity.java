/*
 * Hosts the registration or login screen as a fragment picked from the launching intent. The
 * factories store the mode under "data" and, for registration, a parameter under "data2"; initData
 * reads them and adds the matching fragment into the container from the layout that initView sets,
 * so that layout must be in place first. A launch flagged as coming from withdrawal skips the
 * start animation and ignores back, and back is also ignored while setLoading(true) is in effect.
 */
package com.renvalin.fateyandroid.activity.register;

import android.content.Context;
import android.content.Intent;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.BaseAppCompatActivity;
import com.renvalin.fateyandroid.fragment.startpage.LoginFragment;
import com.renvalin.fateyandroid.fragment.startpage.RegisterFragment;
import com.renvalin.fateyandroid.utils.FragmentUtil;

/**
 * RegisterActivity is a class to manage Register/Login/TokenRefresh fragment
 */

public class RegisterActivity extends BaseAppCompatActivity {

    /**
     * Mode values for the "data" extra; REFRESH_TOKEN shows the same login fragment as LOGIN.
     */
    public static final int REGISTER = 1;
    public static final int LOGIN = 2;
    public static final int REFRESH_TOKEN = 3;

    public static final String FROM_WITHDRAWL = "From_Withdrawal";

    private boolean isFromWithDrawl = false;
    private boolean isLoading = false;

    public static Intent newInstance_Register(Context context, int intentSender, String param) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("data", intentSender);
        intent.putExtra("data2", param);
        return intent;
    }

    public static Intent newInstance_Login(Context context, int intentSender) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("data", intentSender);
        return intent;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initData() {
        loadIntent();
    }

    private void loadIntent() {
        Intent intent = getIntent();

        // Without a "data" extra no fragment is added and no start animation runs.
        if (intent != null && intent.hasExtra("data")) {
            /*
            Intent from withdrawal actvity do not have animation.
             */
            isFromWithDrawl = intent.getBooleanExtra(FROM_WITHDRAWL, false);

            if (!isFromWithDrawl) {
                applyStartAnimation();
            }

            // Values other than the three modes fall to the default branch and add no fragment.
            int i = intent.getIntExtra("data", RegisterActivity.REGISTER);

            switch (i){
                case REGISTER:
                    FragmentUtil.addFragment(this, R.id.rlBaseRegister, RegisterFragment.newInstance(intent.getStringExtra("data2")));
                    break;

                case LOGIN:
                case REFRESH_TOKEN:
                    FragmentUtil.addFragment(this, R.id.rlBaseRegister, LoginFragment.newInstance());
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The finish animation runs on every finish, including launches from withdrawal that
        // skipped the start animation.
        applyFinishAnimation();
    }

    @Override
    public void onBackPressed() {
        if (isFromWithDrawl){
            return;
        }

        if(!isLoading) {
            super.onBackPressed();
        }
    }

    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }
}
