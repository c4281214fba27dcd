/*
 * Shows one female member's profile tab: newInstance stores the member's data in the arguments,
 * initView finds the views and sets the row titles for the adult or non-adult mode read from
 * Prefs, and initData then binds values from the member's "other" map into those rows. Most fields
 * try a first key and fall back to a second key when the first is absent, so one layout serves
 * both data shapes. Tapping a value posts a SearchFemaleEvent on EventBus with a search key and
 * the shown text, then brings MainActivity forward. Binding uses views and the StarController set
 * up in initView, so initView must run before initData or rebindingFemaleProfile.
 */
package com.renvalin.fateyandroid.fragment.detail;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.custom.listener.event.SearchFemaleEvent;
import com.renvalin.fateyandroid.data.network.model.FemaleMemberData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * A single onClick serves every fixed value view and dispatches on the view id; genre rows created
 * at bind time get their own listeners from itemClicked instead.
 */
public class FemaleDetailTabProfileFragment extends BaseSupportFragment implements View.OnClickListener {

    private RelativeLayout rlFemaleProfile;
    /**
     * Replaced by rebindingFemaleProfile; holds an empty instance when no "data" argument was
     * given.
     */
    private FemaleMemberData femaleMember;

    private TextView tvName;
    private TextView tvOther2;
    private TextView tvOther1;
    private TextView tvOther3;
    private TextView tvOther4;
    private TextView tvOther5;
    private TextView tvOther71;
    private TextView tvOther8;
    private TextView tvOther9;
    private TextView tvOther72;

    private LinearLayout llOther71;
    private LinearLayout llOther72;
    private LinearLayout other9Layout;
    /**
     * Genre rows built by setOther9 and added to other9Layout; they are tracked so rebinding can
     * remove exactly these rows, otherwise the previous member's genres would stay above the new
     * ones.
     */
    private final ArrayList<View> other9Rows = new ArrayList<>();

    private TextView tvOther1Title;
    private TextView tvOther2Title;
    private TextView tvOther3Title;
    private TextView tvOther4Title;
    private TextView tvOther5Title;
    private TextView tvOther71Title;
    private TextView tvOther72Title;
    private TextView tvOther8Title;
    private TextView tvOther9Title;
    private RelativeLayout rlStartContent;

    /**
     * Read once in initView; it picks the row titles, which search key postEvent sends, and
     * whether tapping tvOther8 does anything.
     */
    private boolean isAdult = false;
    /**
     * Last value read by setStar, sent as the search value when the star area is tapped; it may be
     * null.
     */
    private String starString;
    StarController mStarController;

    /**
     * The member travels as a Parcelable under "data", the same key loadArgument reads back.
     */
    public static FemaleDetailTabProfileFragment newInstance(FemaleMemberData femaleMemberData) {
        Bundle args = new Bundle();
        args.putParcelable("data", femaleMemberData);
        FemaleDetailTabProfileFragment fragment = new FemaleDetailTabProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View  view= inflater.inflate(R.layout.fragment_female_detail_tab_profile, container, false);
        return view;
    }

    @Override
    public void initView(View view) {
        rlFemaleProfile = view.findViewById(R.id.rlFemaleProfile);
        tvName = view.findViewById(R.id.tv_handle);
        tvOther2 = view.findViewById(R.id.tv_other_2);
        tvOther1 = view.findViewById(R.id.tv_other_1);
        tvOther3 = view.findViewById(R.id.tv_other_3);
        tvOther4 = view.findViewById(R.id.tv_other_4);
        tvOther5 = view.findViewById(R.id.tv_other_5);
        tvOther71 = view.findViewById(R.id.tv_other_7_1);
        tvOther72 = view.findViewById(R.id.tv_other_7_2);
        tvOther8 = view.findViewById(R.id.tv_other_8);
        tvOther9 = view.findViewById(R.id.tv_other_9);

        llOther71 =  view.findViewById(R.id.ll_other_7_1);
        llOther72 =  view.findViewById(R.id.ll_other_7_2);

        // tvOther9 is left out here and gets a listener only in the non-adult branch below.
        tvOther1.setOnClickListener(this);
        tvOther2.setOnClickListener(this);
        tvOther3.setOnClickListener(this);
        tvOther4.setOnClickListener(this);
        tvOther5.setOnClickListener(this);
        tvOther71.setOnClickListener(this);
        tvOther72.setOnClickListener(this);
        tvOther8.setOnClickListener(this);

        tvOther1Title = view.findViewById(R.id.tv_title_other_1);
        tvOther2Title = view.findViewById(R.id.tv_title_other_2);
        tvOther3Title = view.findViewById(R.id.tv_title_other_3);
        tvOther4Title = view.findViewById(R.id.tv_title_other_4);
        tvOther5Title = view.findViewById(R.id.tv_title_other_5);
        tvOther71Title = view.findViewById(R.id.tv_title_other_7_1);
        tvOther72Title = view.findViewById(R.id.tv_title_other_7_2);
        tvOther8Title = view.findViewById(R.id.tv_title_other_8);
        tvOther9Title = view.findViewById(R.id.tv_title_other_9);
        rlStartContent = view.findViewById(R.id.rlStartContent);
        rlStartContent.setOnClickListener(this);

        // The two modes reuse the same rows with different titles, so the same field lands in a
        // different row in each mode; bindingFemaleProfile's branches must keep to this mapping.
        isAdult = Prefs.getInstance(getContext()).getAdult();
        tvOther1Title.setText(getString(R.string.female_detail_profile_title_adult_blood_type));
        tvOther2Title.setText(getString(R.string.female_detail_profile_title_adult_job));
        // Adult mode shows row 7_1 and hides row 7_2; non-adult mode does the reverse.
        if (isAdult) {
            llOther71.setVisibility(View.VISIBLE);
            llOther72.setVisibility(View.GONE);
            tvOther3Title.setText(getString(R.string.female_detail_profile_title_adult_type));
            tvOther4Title.setText(getString(R.string.female_detail_profile_title_adult_style));
            tvOther5Title.setText(getString(R.string.female_detail_profile_title_adult_free_time));
            tvOther71Title.setText(getString(R.string.female_detail_profile_title_adult_sensitive_point));
            tvOther8Title.setText(getString(R.string.female_detail_profile_title_adult_favorite_posture));
            tvOther8.setTextColor(getResources().getColor(R.color.colorBgBlue1));
            tvOther9Title.setText(getString(R.string.female_detail_profile_title_adult_register_type));
        } else {
            llOther71.setVisibility(View.GONE);
            llOther72.setVisibility(View.VISIBLE);
            tvOther3Title.setText(getString(R.string.female_detail_profile_title_interest));
            tvOther4Title.setText(getString(R.string.female_detail_profile_title_adult_type));
            tvOther5Title.setText(getString(R.string.female_detail_profile_title_adult_style));
            tvOther72Title.setText(getString(R.string.female_detail_profile_title_adult_free_time));
            tvOther8Title.setText(getString(R.string.female_detail_profile_title_tall));
            tvOther8.setTextColor(getResources().getColor(R.color.txt_gray));
            tvOther9Title.setText(getString(R.string.female_detail_profile_title_body_type));
            // Only in non-adult mode is the single tvOther9 value tappable; in adult mode genres
            // are tapped through the generated rows.
            tvOther9.setOnClickListener(this);
        }
        //コントローラーのインスタンス生成
        mStarController = new StarController();
        // setStar relies on this controller, so it must be created before any binding.
        mStarController.init(view);
        other9Layout = view.findViewById(R.id.tvOther9Layout);
    }

    @Override
    public void initData() {
        loadArgument();
    }

    /**
     * With no argument nothing is bound, so every view keeps its layout default text.
     */
    private void loadArgument() {
        if (getArguments() != null && getArguments().get("data") != null) {
            femaleMember = getArguments().getParcelable("data");
            bindingFemaleProfile();
        } else {
            femaleMember = new FemaleMemberData();
        }
    }

    /**
     * Removes the genre rows added by the last bind before binding again, since setOther9 only
     * adds rows and never clears them.
     */
    public void rebindingFemaleProfile(FemaleMemberData femaleMember) {
        this.femaleMember = femaleMember;
        for (View row : other9Rows) {
            other9Layout.removeView(row);
        }
        other9Rows.clear();
        bindingFemaleProfile();
    }

    /**
     * Adult mode puts type, style, free time and the setOther7 field into rows 3, 4, 5 and 7_1;
     * non-adult mode puts the setOther7 field into row 3, type into 4, style into 5 and free time
     * into 7_2, matching the titles set in initView.
     */
    private void bindingFemaleProfile() {
        setName();
        setStar();
        setBlood(tvOther1);
        setJob(tvOther2);
        setOther8(tvOther8);
        setOther9(tvOther9);
        boolean isAdult = Prefs.getInstance(getContext()).getAdult();
        if (isAdult) {
            setType(tvOther3);
            setStyle(tvOther4);
            setFreeTime(tvOther5);
            setOther7(tvOther71);

        } else {
            setBlood(tvOther1);
            setJob(tvOther2);
            setType(tvOther4);
            setStyle(tvOther5);
            setFreeTime(tvOther72);
            setOther7(tvOther3);
        }
    }

    private void setName() {
        StringUtil.setText(tvName, femaleMember.getHandle());
    }

    private void setBlood(TextView tvBlood) {
        StringUtil.setText(tvBlood, (String) femaleMember.getOther().get("血液型"));
    }

    /**
     * Blank values hide the row, e.g. a job of "  " trims to empty and the view becomes GONE.
     */
    private void setJob(TextView tvJob) {
        String job = (String) femaleMember.getOther().get("職業");
        if (job == null || job.trim().isEmpty()) {
            tvJob.setVisibility(View.GONE);
        } else {
            tvJob.setVisibility(View.VISIBLE);
            StringUtil.setText(tvJob, job);
        }
    }

    /**
     * The fallback key is read only when the first is absent (null); an empty string under the
     * first key is shown as is.
     */
    private void setType(TextView tvTypeRight) {
        String style;
        style = (String) femaleMember.getOther().get("タイプ");
        if (style == null) {
            style = (String) femaleMember.getOther().get("自分のタイプ");
        }
        StringUtil.setText(tvTypeRight, style);
    }

    private void setStyle(TextView tvStyleRight) {
        String type;
        type = (String) femaleMember.getOther().get("スタイル");
        if (type == null) {
            type = (String) femaleMember.getOther().get("自分のスタイル");
        }
        StringUtil.setText(tvStyleRight, type);
    }

    /**
     * A value of "1" hides the view with INVISIBLE, which keeps its space in the layout; any other
     * value, including null, is set and shown.
     */
    private void setOther7(TextView tvOther7) {
        String sensitive = (String) femaleMember.getOther().get("性感帯");
        if (sensitive == null) {
            sensitive = (String) femaleMember.getOther().get("趣味");
        }
        if ("1".equals(sensitive)) {
            tvOther7.setVisibility(View.INVISIBLE);
        } else {
            StringUtil.setText(tvOther7, sensitive);
            tvOther7.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In adult mode this reads the first key; in non-adult mode the value normally comes from the
     * fallback key.
     */
    private void setOther8(TextView tvOther8) {
        String stance = (String) femaleMember.getOther().get("好きな体位");
        if (stance == null) {
            stance = (String) femaleMember.getOther().get("身長");
        }
        StringUtil.setText(tvOther8, stance);
    }

    private void setFreeTime(TextView tvFreetime) {
        String freetime = (String) femaleMember.getOther().get("よくいる時間帯");
        if (freetime == null) {
            freetime = (String) femaleMember.getOther().get("暇な時間帯");
        }
        StringUtil.setText(tvFreetime, freetime);
    }

    /**
     * When the value contains the star resource string, each character counts as one star, so a
     * string of three star characters gives a count of 3; any other value, null included, passes
     * -1 so the raw text shows instead of stars.
     */
    private void setStar() {
        String starString = (String) femaleMember.getOther().get("エッチ度");
        if (starString == null) {
            starString = (String) femaleMember.getOther().get("ワクワク度");
        }
        if (starString != null && starString.contains(getResources().getString(R.string.star_female_detail))) {
            mStarController.setStartCount(starString.length(), null);
        } else {
            mStarController.setStartCount(-1, starString);
        }
        this.starString = starString;
    }

    /**
     * Joins the extra genres with newlines and then picks a display: with genre "1" and no extras
     * tvOther9 is hidden, with "1" and extras one row per extra is added; otherwise any extras are
     * appended to the genre and split into rows, e.g. genre "A" with extras ["B","C"] gives
     * "A\nB\nC" and three rows, and with no extras the genre goes straight into tvOther9.
     */
    private void setOther9(TextView tvOther9) {
        String genre;
        Object object = femaleMember.getOther().get("登録ジャンル");
        Object object2 = femaleMember.getOther().get("その他ジャンル");
        ArrayList<String> genreKeys = new ArrayList<>();
        // Only an ArrayList value is read; each element is cast to String.
        if (object2 instanceof ArrayList<?>) {
            for (Object o : (ArrayList<?>) object2) {
                genreKeys.add((String) o);
            }
        }

        genre = (String) object;
        if (genre == null) {
            genre = (String) femaleMember.getOther().get("体型");
        }
        String genreOther = "";
        for (int i = 0; i< genreKeys.size(); i++) {
            if (i == 0) {
                genreOther = genreOther.concat(genreKeys.get(i));
            } else {
                genreOther = genreOther.concat("\n").concat(genreKeys.get(i));
            }
        }
        if ("1".equals(genre)) {
            if (TextUtils.isEmpty(genreOther)) {
                tvOther9.setVisibility(View.INVISIBLE);
            } else {
                for (String s : genreKeys) {
                    TextView tv = new TextView(getContext());
                    // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX
                    // to avoid scaling it twice.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.common_text_size_14sp));
                    tv.setTextColor(getContext().getResources().getColor(R.color.colorBgBlue1));
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.common_size_12dp));
                    tv.setText(s);
                    // The tag keeps the genre text so itemClicked can post it as the search value.
                    tv.setTag(s);
                    tv.setOnClickListener(itemClicked(tv));
                    other9Layout.addView(tv);
                    other9Rows.add(tv);
                }
            }
        } else {
            if (!TextUtils.isEmpty(genreOther)) {
                // When no genre was found, the extras alone are split into rows.
                genre = genre == null ? genreOther : genre.concat("\n").concat(genreOther);
                for (String s : genre.split("\n")) {
                    TextView tv = new TextView(getContext());
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.common_text_size_14sp));
                    tv.setTextColor(getContext().getResources().getColor(R.color.colorBgBlue1));
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.common_size_12dp));
                    tv.setText(s);
                    tv.setTag(s);
                    tv.setOnClickListener(itemClicked(tv));
                    other9Layout.addView(tv);
                    other9Rows.add(tv);
                }
            } else {
                StringUtil.setText(tvOther9, genre);
                tvOther9.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch posts its event before starting MainActivity, so the search request is
        // already on the bus when the main screen comes forward.
        switch (view.getId()) {
            case R.id.tv_other_1:
                EventBus.getDefault().post(new SearchFemaleEvent("血液型", tvOther1.getText().toString()));
                goToMainActivity();
                break;
            case R.id.tv_other_2:
                EventBus.getDefault().post(new SearchFemaleEvent("職業", tvOther2.getText().toString()));
                goToMainActivity();
                break;
            // The key pair follows which field the row holds in each mode, as laid out in
            // bindingFemaleProfile.
            case R.id.tv_other_3:
                postEvent("自分のタイプ", "趣味", tvOther3);
                goToMainActivity();
                break;
            case R.id.tv_other_4:
                postEvent("自分のスタイル","自分のタイプ", tvOther4);
                goToMainActivity();
               break;
            case R.id.tv_other_5:
                postEvent("暇な時間帯", "自分のスタイル", tvOther5);
                goToMainActivity();
                break;
            // The empty keys belong to the mode in which that row is hidden.
            case R.id.tv_other_7_1:
                postEvent("性感帯", "", tvOther71);
                goToMainActivity();
                break;
            case R.id.tv_other_7_2:
                postEvent("", "暇な時間帯", tvOther72);
                goToMainActivity();
                break;
            // In non-adult mode tapping this row does nothing.
            case R.id.tv_other_8:
                if (isAdult) {
                    EventBus.getDefault().post(new SearchFemaleEvent("好きな体位", tvOther8.getText().toString()));
                    goToMainActivity();
                }
                break;
            case R.id.tv_other_9:
                postEvent("登録ジャンル", "体型", tvOther9);
                goToMainActivity();
                break;
            case R.id.rlStartContent:
                // Sends the stored starString, which may be null or a run of star characters.
                EventBus.getDefault().post(new SearchFemaleEvent("ワクワク度", starString));
                goToMainActivity();
                break;
        }
    }

    /**
     * The tag is read at click time, so the posted value is the genre text the row was built with.
     */
    View.OnClickListener itemClicked(final TextView textView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SearchFemaleEvent("登録ジャンル", textView.getTag().toString()));
                goToMainActivity();
            }
        };
    }

    private void goToMainActivity() {
        Intent mainIntent = new Intent(getContext(), MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the activities
        // above it finished and receives this intent through onNewIntent instead of a new instance
        // being created.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainIntent);
    }

    /**
     * The text shown in the view is the search value; only the key depends on the mode.
     */
    private void postEvent(String keyAdult, String keyOther, TextView textView) {
        if (isAdult) {
            EventBus.getDefault().post(new SearchFemaleEvent(keyAdult, textView.getText().toString()));
        } else {
            EventBus.getDefault().post(new SearchFemaleEvent(keyOther, textView.getText().toString()));
        }
    }

    /**
     * Drives the five star views and the secret text that replaces them when no star count is
     * known.
     */
    class StarController {
        TextView[] star;
        TextView tvStarSecret;
        LinearLayout llStar;

        void init(View view) {
            star = new TextView[5];
            star[0] = view.findViewById(R.id.star1);
            star[1] = view.findViewById(R.id.star2);
            star[2] = view.findViewById(R.id.star3);
            star[3] = view.findViewById(R.id.star4);
            star[4] = view.findViewById(R.id.star5);
            llStar = view.findViewById(R.id.llStar);
            tvStarSecret = view.findViewById(R.id.tvStarSecret);
        }

        /**
         * A count of -1 shows the text and hides the stars, 0 or more than 5 hides both, and 1 to
         * 5 highlights the first n stars, e.g. 3 colours indices 0 to 2 as highlighted and 3 to 4
         * as default.
         */
        void setStartCount(int startCount, String text) {
            if (startCount == -1) {
                llStar.setVisibility(View.GONE);
                tvStarSecret.setVisibility(View.VISIBLE);
                StringUtil.setText(tvStarSecret, text);
                return;
            }
            if (star == null || startCount == 0 || startCount > 5) {
                llStar.setVisibility(View.GONE);
                tvStarSecret.setVisibility(View.GONE);
                return;
            }
            llStar.setVisibility(View.VISIBLE);
            tvStarSecret.setVisibility(View.GONE);
            for (int index = 0; index < 5; index++) {
                if (index <= startCount - 1) {
                    star[index].setTextColor(getResources().getColor(R.color.female_detail_tab_profile_star_hilight));
                } else {
                    star[index].setTextColor(getResources().getColor(R.color.female_detail_tab_profile_star_default));
                }
            }
        }
    }
}
