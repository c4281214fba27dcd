/*
 * Edits a set of search filters for female profiles and hands them back to the launching screen as
 * a result Bundle. initData reads a "search_param" Bundle from the Intent, passes each restored
 * filter through its setter so the row label and highlight match, and sets up the age range bar.
 * Clicks either toggle the two boolean filter cards in place or open a picker fragment over
 * rl_female_search_main. The public setters store a selection and restyle its row.
 * setDataAndFinish writes every field back under the same keys initData reads, so the two key sets
 * must stay in step.
 */
package com.renvalin.fateyandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.SeekBarState;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.fragment.femalelist.FemaleSearchAddressFragment;
import com.renvalin.fateyandroid.fragment.femalelist.FemaleSearchJobFragment;
import com.renvalin.fateyandroid.fragment.femalelist.FemaleSearchRegisterTypeFragment;
import com.renvalin.fateyandroid.fragment.femalelist.FemaleSearchTypeFragment;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.FragmentUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FemaleSearchActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private CardView cardWaitTalk;
    private CardView cardNewFace;
    private LinearLayout btSubmit;
    private RangeSeekBar mRangeSearchAge;
    private TextView mTvMaxAge;
    private TextView mTvMinAge;
    private EditText mEdtHandle;

    // Age Range
    final private int MAX_AGE = 60;
    /**
     * Bounds of the age bar and of its two labels; ageFrom and ageTo start at these values when no
     * Bundle arrives.
     */
    final private int MIN_AGE = 18;

    // Search By Woman Type
    final private int[] WOMAN_TYPE_CODES = {0, 1, 5, 10, 15, 20, 30, 35, 40, 45, 50, 100};
    final private String[] WOMAN_TYPE_STRINGS = {
            "-",
            "清楚系",
            "巨乳系",
            "ロリ系",
            "癒し系",
            "綺麗系",
            "可愛い系",
            "奉仕系",
            "お笑い系",
            "お姉系",
            "妹系",
            "秘密"};

    // Search By Woman Job
    final private String[] WOMAN_JOB_STRINGS = {
            "-",
            "OL",
            "主婦",
            "学生",
            "フリーター",
            "家事手伝い",
            "公務員",
            "看護師",
            "保育士",
            "教師",
            "モデル",
            "アパレル",
            "販売員",
            "ネイリスト",
            "美容関係",
            "キャバ嬢",
            "風俗嬢",
            "その他",
            "秘密"};

    // Search By Woman Region
    private String[] womanRegionStrings = {"-"};
    private int[] womanRegionCodes = {-1};

    private LinearLayout llAddress;
    private LinearLayout llJob;
    private LinearLayout llType;
    private LinearLayout llRegisterType;
    private ImageView ivIconWailTalk;
    private ImageView ivIconNewFace;
    private DialogFragment womanJobDialog;
    private DialogFragment womanTypeDialog;
    private DialogFragment womanRegionDialog;

    private int currentJobIndex = 0;
    private int currentTypeIndex = 0;

    private int cacheAddressCode = -1;
    private boolean isWaitTalk;
    private boolean isNewFace;
    private TextView tvWaitTalk;
    private TextView tvNewFace;

    private int ageFrom = MIN_AGE;
    private int ageTo = MAX_AGE;
    private String handle = "";
    private String addressKey = "";
    private String addressPos = "";
    private String currentRegion = "";
    private String jobName = "";
    private int jobKey = 0;
    /**
     * -1 means no job is chosen: setJob resets it to -1 whenever the name is empty or the key is
     * 0, and it is passed as-is to the job picker.
     */
    private int jobPos = -1;
    private String typeName = "";
    private int typeKey = 0;
    /**
     * Same -1 convention as jobPos, kept by setType.
     */
    private int typePos = -1;
    private String currentRegisterType = "";
    private String currentRegisterTypeKey = "";
    /**
     * Must stay an ArrayList, because setDataAndFinish casts it to ArrayList before putting it in
     * the result Bundle; setRegisterType stores whatever list reference it is given.
     */
    private List<Integer> currentRegisterTypePos = new ArrayList<>();

    private ImageView ivAddressSearch;
    private ImageView ivJobSearch;
    private ImageView ivTypeSearch;
    private ImageView ivRegisterType;

    private TextView tvAddressSearch;
    private TextView tvJobSearch;
    private TextView tvTypeSearch;
    private TextView tvRegisterType;

    /**
     * Starts at construction time, so clicks in the first 450 ms are also ignored; the toolbar
     * back button and the non-toggle clicks in onClick share this one timestamp.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private OnRangeChangedListener mOnRangeAgeChangeListner = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            // The thumb states are read instead of the callback's float arguments: index 0 is the
            // left thumb and index 1 the right.
            SeekBarState[] rangeSeekBarState = view.getRangeSeekBarState();
            // Formatting with "00" rounds the float to a whole number before parsing, using
            // DecimalFormat's default half-even rounding, so 24.6 gives 25 and 24.5 gives 24.
            ageFrom = Integer.valueOf(new DecimalFormat("00").format(rangeSeekBarState[0].value));
            ageTo = Integer.valueOf(new DecimalFormat("00").format(rangeSeekBarState[1].value));
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

        }
    };

    @Override
    public void initView() {
        // initData and the setters all use the views bound here, so they depend on this having run
        // first.
        setContentView(R.layout.activity_female_search);
        applyStartAnimation();
        cardWaitTalk = findViewById(R.id.cardSearchWaitTalk);
        cardNewFace = findViewById(R.id.cardSearchNewface);
        btSubmit = findViewById(R.id.btSubmitSearch);
        llAddress = findViewById(R.id.llChooseAddress);
        llJob = findViewById(R.id.llChooseJob);
        llType = findViewById(R.id.llChooseType);
        llRegisterType = findViewById(R.id.ll_search_register_type);
        ivIconWailTalk = findViewById(R.id.ivSearchWaitTalkIcon);
        ivIconNewFace = findViewById(R.id.ivSearchNewFaceIcon);
        tvWaitTalk = findViewById(R.id.tvSearchWaitTalk);
        tvNewFace = findViewById(R.id.tvSearchNewFace);

        mRangeSearchAge = findViewById(R.id.sb_range_search_age);
        mTvMaxAge = findViewById(R.id.tv_max_age);
        mTvMinAge = findViewById(R.id.tv_min_age);
        mEdtHandle = findViewById(R.id.edt_handle);

        tvAddressSearch = findViewById(R.id.tv_address_search);
        ivAddressSearch = findViewById(R.id.ivSearchAddress);

        tvJobSearch = findViewById(R.id.tv_job_search);
        ivJobSearch = findViewById(R.id.ivSearchJob);

        tvTypeSearch = findViewById(R.id.tv_search_type);
        ivTypeSearch = findViewById(R.id.ivSearchType);

        tvRegisterType = findViewById(R.id.tv_search_register_type);
        ivRegisterType = findViewById(R.id.iv_search_register_type);

        // set a listener
        cardWaitTalk.setOnClickListener(this);
        // All seven clickable views share onClick, which tells them apart by view id.
        cardNewFace.setOnClickListener(this);
        llAddress.setOnClickListener(this);
        llJob.setOnClickListener(this);
        llType.setOnClickListener(this);
        llRegisterType.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The clear button wipes the filters but stays on this screen; back closes with result
        // code -1 and the current filters, with no network check.
        getFateyToolbar()
                .setTitleByString(getString(R.string.female_search_header))
                .showClearButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearAllSelection();
                    }
                })
                .setBackOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long currentClick = System.currentTimeMillis();
                        // Same 450 ms debounce as onClick, sharing mLastClickTime, so a back tap
                        // right after a picker tap is dropped.
                        if ((currentClick - mLastClickTime) < 450L) {
                            return;
                        }
                        mLastClickTime = currentClick;
                        submitSearchInfor(-1);
                    }
                });

        // When the Bundle exists, any key missing from it overwrites the field default with 0,
        // false or null, which is what Bundle getters return for absent keys.
        Bundle bundle = getIntent().getBundleExtra("search_param");
        if (bundle != null) {
            isWaitTalk = bundle.getBoolean("search_wait_talk");
            isNewFace = bundle.getBoolean("search_newface");
            jobKey = bundle.getInt("search_job");
            jobName = bundle.getString("search_job_name");
            jobPos = bundle.getInt("search_job_position");
            typeKey = bundle.getInt("search_type");
            typeName = bundle.getString("search_type_name");
            typePos = bundle.getInt("search_type_position");
            addressKey = bundle.getString("search_address");
            addressPos = bundle.getString("search_address_position");
            ageFrom = bundle.getInt("search_age_from");
            ageTo = bundle.getInt("search_age_to");
            handle = bundle.getString("search_handle");
            currentRegion = bundle.getString("search_current_region");
            currentRegisterTypeKey = bundle.getString("search_register_type");
            currentRegisterType = bundle.getString("search_register_type_name");
            currentRegisterTypePos = bundle.getIntegerArrayList("search_register_type_position");
        }

        // A setter runs only when its display name was restored; otherwise the row keeps its
        // layout look, but the raw key and position read above stay in the fields and are returned
        // on finish.
        if (!TextUtils.isEmpty(currentRegion)) {
            setAddress(addressKey, addressPos, currentRegion);
        }
        if (!TextUtils.isEmpty(jobName)) {
            setJob(jobName, jobKey, jobPos);
        }
        if (!TextUtils.isEmpty(typeName)) {
            setType(typeName, typeKey, typePos);
        }
        if (!TextUtils.isEmpty(currentRegisterTypeKey)) {
            setRegisterType(currentRegisterType, currentRegisterTypeKey, currentRegisterTypePos);
        }
        // Shown in the box only; setDataAndFinish reads the handle from the EditText again rather
        // than from this field.
        mEdtHandle.setText(handle);
        updateCardWaitTalkUI();
        updateCardNewFaceUI();

        // Init Age Range
        mTvMaxAge.setText(String.format(Locale.US, "%d歳", MAX_AGE));
        mTvMinAge.setText(String.format(Locale.US, "%d歳", MIN_AGE));
        // Set decimal format
        mRangeSearchAge.setThumbTextDecimalFormat("00");
        mRangeSearchAge.setIndicatorTextDecimalFormat("00");
        // The range is set before the restored ageFrom and ageTo are applied, so those values are
        // placed against 18 to 60.
        mRangeSearchAge.setRange(MIN_AGE, MAX_AGE);
        // Set Default Value
        mRangeSearchAge.setValue(ageFrom, ageTo);
        // Set a Listener
        mRangeSearchAge.setOnRangeChangedListener(mOnRangeAgeChangeListner);
    }

    /**
     * Mirrors isWaitTalk onto the card: when selected it gets white text, the highlight background
     * and zero elevation, and when not selected it gets silver text, a white background and the
     * search shadow height.
     */
    private void updateCardWaitTalkUI() {
        if (isWaitTalk) {
            ivIconWailTalk.setImageResource(R.drawable.ic_tel_in_female_search);
            tvWaitTalk.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            cardWaitTalk.setCardBackgroundColor(ContextCompat.getColor(this, R.color.textFemaleTopSelected));
            cardWaitTalk.setCardElevation(0f);
        } else {
            ivIconWailTalk.setImageResource(R.drawable.ic_tel_in_female_search_normal);
            tvWaitTalk.setTextColor(ContextCompat.getColor(this, R.color.textColorSilver));
            cardWaitTalk.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
            cardWaitTalk.setElevation(getResources().getDimension(R.dimen.search_shadow_height));
        }
    }

    /**
     * Same selected and unselected styling as the wait-talk card, driven by isNewFace.
     */
    private void updateCardNewFaceUI() {
        if (isNewFace) {
            ivIconNewFace.setImageResource(R.drawable.ic_newface_in_female_search);
            tvNewFace.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            cardNewFace.setCardBackgroundColor(ContextCompat.getColor(this, R.color.textFemaleTopSelected));
            cardNewFace.setElevation(0f);
        } else {
            ivIconNewFace.setImageResource(R.drawable.ic_newface_in_female_search_normal);
            tvNewFace.setTextColor(ContextCompat.getColor(this, R.color.textColorSilver));
            cardNewFace.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
            cardNewFace.setElevation(getResources().getDimension(R.dimen.search_shadow_height));
        }
    }

    @Override
    public void onClick(View view) {
        // The two toggles are handled before the debounce, so quick repeated taps always flip the
        // state and never hit the 450 ms check.
        if (view.getId() == R.id.cardSearchWaitTalk) {
            isWaitTalk = !isWaitTalk;
            updateCardWaitTalkUI();
            return;
        }
        if (view.getId() == R.id.cardSearchNewface) {
            isNewFace = !isNewFace;
            updateCardNewFaceUI();
            return;
        }

        // Example: a click at t=1000 and another at t=1300 differ by 300 ms, so the second is
        // dropped; since a dropped click does not update mLastClickTime, a click at t=1460 (460 ms
        // later) goes through.
        long currentClick = System.currentTimeMillis();
        if ((currentClick - mLastClickTime) < 450L) {
            return;
        }
        mLastClickTime = currentClick;

        // Each picker is added on the back stack over the main layout and is given this activity
        // plus the current position: -1 or empty when nothing is chosen, and a list for register
        // types.
        switch (view.getId()) {
            case R.id.btSubmitSearch:
                submitSearchInfor(2);
                break;
            case R.id.llChooseAddress:
                FragmentUtil.addFragment_BackStack_Animation(
                        FemaleSearchActivity.this,
                        R.id.rl_female_search_main,
                        FemaleSearchAddressFragment.newInstance(this, addressPos));
                break;
            case R.id.llChooseJob:
                FragmentUtil.addFragment_BackStack_Animation(
                        FemaleSearchActivity.this,
                        R.id.rl_female_search_main,
                        FemaleSearchJobFragment.newInstance(this, jobPos));
                break;
            case R.id.llChooseType:
                FragmentUtil.addFragment_BackStack_Animation(
                        FemaleSearchActivity.this,
                        R.id.rl_female_search_main,
                        FemaleSearchTypeFragment.newInstance(this, typePos));
                break;
            case R.id.ll_search_register_type:
                FragmentUtil.addFragment_BackStack_Animation(
                        FemaleSearchActivity.this,
                        R.id.rl_female_search_main,
                        FemaleSearchRegisterTypeFragment.newInstance(this, currentRegisterTypePos));
                break;
        }
    }

    /**
     * Only code 2 (the submit button) waits for a network check; if the check calls networkIgnored
     * nothing happens and the screen stays open. Any other code, such as -1 from toolbar back,
     * finishes at once.
     */
    public void submitSearchInfor(int resultCode) {
        if (resultCode == 2) {
            checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                @Override
                public void networkConnected() {
                    setDataAndFinish(resultCode);
                }

                @Override
                public void networkIgnored() {

                }
            });
        } else {
            setDataAndFinish(resultCode);
        }
    }

    /**
     * Builds the result from the current fields. The local handle shadows the field and takes the
     * EditText's text at this moment, so typing is picked up without any listener.
     */
    private void setDataAndFinish(int resultCode) {
        Bundle bundle = new Bundle();
        String handle = mEdtHandle.getText().toString();

        bundle.putBoolean("search_wait_talk", isWaitTalk);
        bundle.putBoolean("search_newface", isNewFace);
        bundle.putInt("search_age_from", ageFrom);
        bundle.putInt("search_age_to", ageTo);
        bundle.putString("search_address", addressKey);
        bundle.putString("search_address_position", addressPos);
        bundle.putString("search_current_region", currentRegion);
        bundle.putInt("search_job", jobKey);
        bundle.putString("search_job_name", jobName);
        bundle.putInt("search_job_position", jobPos);
        bundle.putInt("search_type", typeKey);
        bundle.putString("search_type_name", typeName);
        bundle.putInt("search_type_position", typePos);
        bundle.putString("search_register_type", currentRegisterTypeKey);
        bundle.putString("search_register_type_name", currentRegisterType);
        // This cast fails if currentRegisterTypePos was ever replaced by a List that is not an
        // ArrayList.
        bundle.putIntegerArrayList("search_register_type_position",
                (ArrayList<Integer>) currentRegisterTypePos);
        bundle.putString("search_handle", handle);

        Intent result = new Intent();
        result.putExtra("search_param", bundle);
        // setResult is called before finish so the caller receives this code and Intent when the
        // activity closes.
        setResult(resultCode, result);
        finish();
        applyFinishAnimation();
    }

    /**
     * Key and position are always stored. The region label and highlight appear only when both the
     * region and the address key are non-empty; otherwise currentRegion is cleared to "", so
     * setAddress("", "", "") returns the row to its default look.
     */
    public void setAddress(String address, String position, String currentRegion) {
        addressKey = address;
        addressPos = position;
        if (!TextUtils.isEmpty(currentRegion) && !TextUtils.isEmpty(address)) {
            tvAddressSearch.setText(currentRegion);
            tvAddressSearch.setTextColor(getResources().getColor(R.color.white));
            ivAddressSearch.setImageResource(R.drawable.ic_pin_address_on);
            llAddress.setSelected(true);
            this.currentRegion = currentRegion;
        } else {
            tvAddressSearch.setText(getResources().getString(R.string.female_search_address));
            tvAddressSearch.setTextColor(getResources().getColor(R.color.textColorGray));
            ivAddressSearch.setImageResource(R.drawable.ic_pin_address);
            llAddress.setSelected(false);
            this.currentRegion = "";
        }
    }

    /**
     * Name and key are always stored, but jobPos keeps the passed position only when the name is
     * non-empty and the key is not 0; otherwise it becomes -1 and the row shows the default label.
     */
    public void setJob(String jobName, int jobKey, int jobPos) {
        this.jobName = jobName;
        this.jobKey = jobKey;
        if (!TextUtils.isEmpty(jobName) && jobKey != 0) {
            tvJobSearch.setText(jobName);
            tvJobSearch.setTextColor(getResources().getColor(R.color.white));
            ivJobSearch.setImageResource(R.drawable.ic_job_search_on);
            llJob.setSelected(true);
            this.jobPos = jobPos;
        } else {
            tvJobSearch.setText(getResources().getString(R.string.female_search_job));
            tvJobSearch.setTextColor(getResources().getColor(R.color.textColorGray));
            ivJobSearch.setImageResource(R.drawable.ic_job_search);
            llJob.setSelected(false);
            this.jobPos = -1;
        }
    }

    /**
     * Works like setJob except that the unset key is -1. clearAllSelection passes key 0 with an
     * empty name, so the empty name is what triggers the reset on that path.
     */
    public void setType(String typeName, int typeKey, int typePos) {
        this.typeName = typeName;
        this.typeKey = typeKey;
        if (!TextUtils.isEmpty(typeName) && typeKey != -1) {
            tvTypeSearch.setText(typeName);
            tvTypeSearch.setTextColor(getResources().getColor(R.color.white));
            ivTypeSearch.setImageResource(R.drawable.ic_female_type_search_on);
            llType.setSelected(true);
            this.typePos = typePos;
        } else {
            tvTypeSearch.setText(getResources().getString(R.string.female_search_type));
            tvTypeSearch.setTextColor(getResources().getColor(R.color.textColorGray));
            ivTypeSearch.setImageResource(R.drawable.ic_female_type_search);
            llType.setSelected(false);
            this.typePos = -1;
        }
    }

    /**
     * The name and the position list are always stored, the list by reference. The key is kept
     * only when both name and key are non-empty, otherwise it becomes "".
     */
    public void setRegisterType(String registerType, String registerTypeKey, List<Integer> registerTypePos) {
        this.currentRegisterType = registerType;
        this.currentRegisterTypePos = registerTypePos;
        if (!TextUtils.isEmpty(registerType) && !TextUtils.isEmpty(registerTypeKey)) {
            tvRegisterType.setText(registerType);
            tvRegisterType.setTextColor(getResources().getColor(R.color.white));
            ivRegisterType.setImageResource(R.drawable.ic_female_register_type_search_on);
            llRegisterType.setSelected(true);
            this.currentRegisterTypeKey = registerTypeKey;
        } else {
            tvRegisterType.setText(getResources().getString(R.string.female_search_register_type));
            tvRegisterType.setTextColor(getResources().getColor(R.color.textColorGray));
            ivRegisterType.setImageResource(R.drawable.ic_female_register_type_search);
            llRegisterType.setSelected(false);
            this.currentRegisterTypeKey = "";
        }
    }

    /**
     * Resets the handle, address, job, type and register type. The age range and the two toggle
     * cards are left as they are.
     */
    private void clearAllSelection() {
        mEdtHandle.setText("");

        setAddress("", "", "");
        setJob("", 0, -1);
        setType("", 0, -1);

        // The list is emptied in place and then passed back in, so the field keeps the same, now
        // empty, list object.
        currentRegisterTypePos.clear();
        setRegisterType("", "", currentRegisterTypePos);
    }
}
