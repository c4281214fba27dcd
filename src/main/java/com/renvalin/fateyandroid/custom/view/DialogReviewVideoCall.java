/*
 * Shows a rating dialog after a video call with three choices: good, normal and bad. Picking a
 * choice hides the title and content text, shows that choice's reason panel and moves the card up.
 * Picking the same choice again restores the starting layout. The rank field links the choice
 * methods to the send handlers: 1 for good, 2 for normal, and 3 to 5 for the three bad reason
 * rows. Each send button reads its panel's text box, turns the rbShow toggle into 0 or 1, passes
 * rank, text and flag to the DialogCallback if one is set, then dismisses the dialog.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.prefs.DataNotice;
import com.renvalin.fateyandroid.utils.Utils;

public class DialogReviewVideoCall extends DialogFragment implements View.OnClickListener {

    /**
     * The card's top margin in dp is converted with Utils.dp2px. It is 170 when no choice is open,
     * both at start and after deselecting, 100 when the good or normal panel is open, and 20 when
     * the bad panel is open.
     */
    public static final String TAG = "DialogReviewVideoCall";
    public static final int MARGIN_TOP_GOOD_NORMAL = 170;
    public static final int MARGIN_TOP_DEFAULT = 100;
    public static final int MARGIN_TOP_BAD = 20;

    private LinearLayout lnGood;
    private LinearLayout lnNormal;
    private LinearLayout lnBad;
    private RadioButton rbGood;
    private RadioButton rbNormal;
    private RadioButton rbBad;
    private RadioButton rbShow;
    private TextView tvClose;
    private TextView tvContent;
    private TextView tvTitle;
    private TextView tvNameNotShowNextTime;
    private RelativeLayout rlNotShowNextTime;
    private RelativeLayout rlBadReason1;
    private RelativeLayout rlBadReason2;
    private RelativeLayout rlBadReason3;
    private TextView tvBadReason1;
    private TextView tvBadReason2;
    private TextView tvBadReason3;
    private TextView tvSendGood;
    private TextView tvSendNormal;
    private TextView tvSendBad;
    private LinearLayout lnReasonGood;
    private LinearLayout lnReasonNormal;
    private LinearLayout lnReasonBad;
    private CardView cardView;
    private EditText edtReasonGood;
    private EditText edtReasonNormal;
    private EditText edtReasonBad;

    /**
     * The singleton is read only for femaleName, which prefixes the "don't show next time" label.
     */
    private DataNotice dataNotice = DataNotice.getInstance();
    /**
     * Holds the review text built by the most recent send; each send handler overwrites it before
     * the callback.
     */
    private String rvText = "";
    /**
     * Set at send time to 1 if rbShow is checked, otherwise 0.
     */
    private int notShowNextTime = 0;
    /**
     * Stays 0 until a choice is made. goodClick sets 1 and normalClick sets 2; 3, 4 and 5 are set
     * only by the bad reason rows. Deselecting a choice, or selecting bad, leaves the previous
     * value in place.
     */
    private int rank;

    private DialogCallback dialogCallback;

    public static DialogReviewVideoCall newInstance() {
        return new DialogReviewVideoCall();
    }

    /**
     * Results only reach the caller if this is called before a send button is pressed; without a
     * callback, sending just closes the dialog.
     */
    public void setCallback(DialogCallback callback) {
        this.dialogCallback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Drops the title bar and makes the window and decor transparent, so only the inflated
        // layout draws. Because the dialog is not cancellable, the back key and outside taps don't
        // close it, which leaves tvClose or a send button as the only way out.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no parent layout params are generated for the root view.
        View view = inflater.inflate(R.layout.dialog_review_video_call, null, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rbGood = view.findViewById(R.id.rbGood);
        rbNormal = view.findViewById(R.id.rbNormal);
        rbBad = view.findViewById(R.id.rbBad);
        rbShow = view.findViewById(R.id.rbShow);
        tvClose = view.findViewById(R.id.tvClose);
        tvContent = view.findViewById(R.id.tvContent);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvSendGood = view.findViewById(R.id.tvSendGood);
        tvSendNormal = view.findViewById(R.id.tvSendNormal);
        tvSendBad = view.findViewById(R.id.tvSendBad);
        rlNotShowNextTime = view.findViewById(R.id.rlNotShowNextTime);

        lnReasonGood = view.findViewById(R.id.lnReasonGood);
        lnReasonNormal = view.findViewById(R.id.lnReasonNormal);
        lnReasonBad = view.findViewById(R.id.lnReasonBad);

        cardView = view.findViewById(R.id.cardView);
        edtReasonGood = view.findViewById(R.id.edtReasonGood);
        edtReasonNormal = view.findViewById(R.id.edtReasonNormal);
        edtReasonBad = view.findViewById(R.id.edtReasonBad);

        rlBadReason1 = view.findViewById(R.id.rlBadReason1);
        rlBadReason2 = view.findViewById(R.id.rlBadReason2);
        rlBadReason3 = view.findViewById(R.id.rlBadReason3);

        tvBadReason1 = view.findViewById(R.id.tvBadReason1);
        tvBadReason2 = view.findViewById(R.id.tvBadReason2);
        tvBadReason3 = view.findViewById(R.id.tvBadReason3);

        tvNameNotShowNextTime = view.findViewById(R.id.tvNameNotShowNextTime);
        // The name and the string resource are joined with no separator, so any space has to be
        // part of the resource text.
        tvNameNotShowNextTime.setText(dataNotice.femaleName + getContext().getResources().getString(R.string.not_show_rating_next_time));

        lnGood = view.findViewById(R.id.lnGood);
        lnNormal = view.findViewById(R.id.lnNormal);
        lnBad = view.findViewById(R.id.lnBad);

        // The starting placement is full width, centred horizontally and 170dp from the top, which
        // is the same state the choice methods restore on deselect.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, Utils.dp2px(getContext(), MARGIN_TOP_GOOD_NORMAL), 0, 0);
        cardView.setLayoutParams(params);

        // Every toggle starts unchecked, so the first tap on any choice takes that method's select
        // branch.
        rbGood.setChecked(false);
        rbNormal.setChecked(false);
        rbBad.setChecked(false);
        rbShow.setChecked(false);

        // The three bad reason rows get no listener here; badClick attaches theirs when bad is
        // selected.
        lnGood.setOnClickListener(this);
        lnNormal.setOnClickListener(this);
        lnBad.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        tvSendGood.setOnClickListener(this);
        tvSendNormal.setOnClickListener(this);
        tvSendBad.setOnClickListener(this);
        rlNotShowNextTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one listener registered in initView.
        switch (v.getId()) {
            case R.id.lnGood: {
                goodClick();
                break;
            }
            case R.id.lnNormal: {
                normalClick();
                break;
            }
            case R.id.lnBad: {
                badClick();
                break;
            }
            case R.id.rlNotShowNextTime: {
                // The row, not the radio button, receives the click, so the checked state is
                // flipped by hand. It is only read later, when a send button is pressed.
                if (rbShow.isChecked()) {
                    rbShow.setChecked(false);
                } else {
                    rbShow.setChecked(true);
                }
                break;
            }
            case R.id.tvClose: {
                dismiss();
                break;
            }
            case R.id.tvSendBad: {
                // The flag is computed before the rank check, so a send that stops at the check
                // still updates notShowNextTime while the dialog stays open.
                if (rbShow.isChecked()) {
                    notShowNextTime = 1;
                } else {
                    notShowNextTime = 0;
                }
                // For ranks 3 to 5, the chosen reason's text is put on the line above the typed
                // text. For example, with reason 2 picked and "slow" typed, this gives
                // bad_reason_2 + "\n" + "slow". An empty box still leaves the reason and a
                // trailing newline. Nothing is sent until one of the reasons has been picked.
                if (rank < 3 || rank > 5) {
                    // With rank still 0, 1 or 2, for example right after bad is selected with no
                    // reason row tapped, the button leaves the dialog open and calls nothing.
                    break;
                }
                // The box text is read only after the rank check and then gets the reason prefix
                // described above.
                rvText = edtReasonBad.getText().toString();
                if (rank == 3) {
                    rvText = getResources().getString(R.string.bad_reason_1) + "\n" + rvText;
                } else if (rank == 4) {
                    rvText = getResources().getString(R.string.bad_reason_2) + "\n" + rvText;
                } else if (rank == 5) {
                    rvText = getResources().getString(R.string.bad_reason_3) + "\n" + rvText;
                }

                // With no callback set, the review is dropped but the dialog still closes.
                if (dialogCallback != null) {
                    dialogCallback.getData(rank, rvText, notShowNextTime);
                }
                dismiss();
                break;
            }
            case R.id.tvSendNormal: {
                // Normal and good sends don't check rank; they pass whatever rank currently holds,
                // along with the raw typed text, which may be empty.
                if (rbShow.isChecked()) {
                    notShowNextTime = 1;
                } else {
                    notShowNextTime = 0;
                }
                rvText = "";
                rvText = edtReasonNormal.getText().toString();
                if (dialogCallback != null) {
                    dialogCallback.getData(rank, rvText, notShowNextTime);
                }
                dismiss();
                break;
            }
            case R.id.tvSendGood: {
                if (rbShow.isChecked()) {
                    notShowNextTime = 1;
                } else {
                    notShowNextTime = 0;
                }
                rvText = "";
                rvText = edtReasonGood.getText().toString();
                if (dialogCallback != null) {
                    dialogCallback.getData(rank, rvText, notShowNextTime);
                }
                dismiss();
                break;
            }
        }
    }

    /**
     * Acts as a toggle. If good is not checked, it sets rank to 1, checks only rbGood, shows only
     * the good panel, hides title and content, and moves the card to 100dp. Otherwise it unchecks
     * everything, hides all panels, shows title and content again and restores 170dp, leaving rank
     * unchanged.
     */
    public void goodClick() {
        if (!rbGood.isChecked()) {
            rank = 1;
            rbGood.setChecked(true);
            rbNormal.setChecked(false);
            rbBad.setChecked(false);

            lnReasonGood.setVisibility(View.VISIBLE);
            lnReasonNormal.setVisibility(View.GONE);
            lnReasonBad.setVisibility(View.GONE);

            tvContent.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, Utils.dp2px(getContext(), MARGIN_TOP_DEFAULT), 0, 0);
            cardView.setLayoutParams(params);
            return;
        }
        // After the return above, this test is always true when reached, so it works as the else
        // branch.
        if (rbGood.isChecked()) {
            rbGood.setChecked(false);
            rbNormal.setChecked(false);
            rbBad.setChecked(false);

            lnReasonGood.setVisibility(View.GONE);
            lnReasonNormal.setVisibility(View.GONE);
            lnReasonBad.setVisibility(View.GONE);

            tvContent.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, Utils.dp2px(getContext(), MARGIN_TOP_GOOD_NORMAL), 0, 0);
            cardView.setLayoutParams(params);
        }
    }

    /**
     * Same toggle as goodClick with rank 2 and the normal panel. Deselecting again leaves rank as
     * it was.
     */
    public void normalClick() {
        if (!rbNormal.isChecked()) {
            rank = 2;
            rbGood.setChecked(false);
            rbNormal.setChecked(true);
            rbBad.setChecked(false);

            lnReasonGood.setVisibility(View.GONE);
            lnReasonNormal.setVisibility(View.VISIBLE);
            lnReasonBad.setVisibility(View.GONE);

            tvContent.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, Utils.dp2px(getContext(), MARGIN_TOP_DEFAULT), 0, 0);
            cardView.setLayoutParams(params);
            return;
        }

        if (rbNormal.isChecked()) {
            rbGood.setChecked(false);
            rbNormal.setChecked(false);
            rbBad.setChecked(false);

            lnReasonGood.setVisibility(View.GONE);
            lnReasonNormal.setVisibility(View.GONE);
            lnReasonBad.setVisibility(View.GONE);

            tvContent.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, Utils.dp2px(getContext(), MARGIN_TOP_GOOD_NORMAL), 0, 0);
            cardView.setLayoutParams(params);
        }
    }

    /**
     * Selecting bad does not set rank; it only opens the bad panel with the card at 20dp and
     * installs the reason-row listeners. Each row tap highlights that row with the "choose"
     * background and white text, resets the other two rows, and sets rank to 3, 4 or 5. For
     * example, tapping row 2 gives rank 4.
     */
    public void badClick() {
        if (!rbBad.isChecked()) {
            rbGood.setChecked(false);
            rbNormal.setChecked(false);
            rbBad.setChecked(true);

            lnReasonGood.setVisibility(View.GONE);
            lnReasonNormal.setVisibility(View.GONE);
            lnReasonBad.setVisibility(View.VISIBLE);

            tvContent.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, Utils.dp2px(getContext(), MARGIN_TOP_BAD), 0, 0);
            cardView.setLayoutParams(params);

            // setOnClickListener replaces any earlier listener, so re-selecting bad installs fresh
            // listeners rather than adding more.
            rlBadReason1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlBadReason1.setBackgroundResource(R.drawable.bg_edt_reason_review_videocall_choose);
                    tvBadReason1.setTextColor(getResources().getColor(R.color.white));

                    rlBadReason2.setBackgroundResource(R.drawable.bg_edt_reason_review_videocall);
                    tvBadReason2.setTextColor(getResources().getColor(R.color.review_video_color_content));

                    rlBadReason3.setBackgroundResource(R.drawable.bg_edt_reason_review_videocall);
                    tvBadReason3.setTextColor(getResources().getColor(R.color.review_video_color_content));

                    rank = 3;
                }
            });
            rlBadReason2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlBadReason1.setBackgroundResource(R.drawable.bg_edt_reason_review_videocall);
                    tvBadReason1.setTextColor(getResources().getColor(R.color.review_video_color_content));

                    rlBadReason2.setBackgroundResource(R.drawable.bg_edt_reason_review_videocall_choose);
                    tvBadReason2.setTextColor(getResources().getColor(R.color.white));

                    rlBadReason3.setBackgroundResource(R.drawable.bg_edt_reason_review_videocall);
                    tvBadReason3.setTextColor(getResources().getColor(R.color.review_video_color_content));

                    rank = 4;
                }
            });
            rlBadReason3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlBadReason1.setBackgroundResource(R.drawable.bg_edt_reason_review_videocall);
                    tvBadReason1.setTextColor(getResources().getColor(R.color.review_video_color_content));

                    rlBadReason2.setBackgroundResource(R.drawable.bg_edt_reason_review_videocall);
                    tvBadReason2.setTextColor(getResources().getColor(R.color.review_video_color_content));

                    rlBadReason3.setBackgroundResource(R.drawable.bg_edt_reason_review_videocall_choose);
                    tvBadReason3.setTextColor(getResources().getColor(R.color.white));

                    rank = 5;
                }
            });
            return;
        }

        // Deselecting bad does not reset the row highlights or rank, so re-opening the panel shows
        // the earlier reason still picked and ready to send.
        if (rbBad.isChecked()) {
            rbGood.setChecked(false);
            rbNormal.setChecked(false);
            rbBad.setChecked(false);

            lnReasonGood.setVisibility(View.GONE);
            lnReasonNormal.setVisibility(View.GONE);
            lnReasonBad.setVisibility(View.GONE);

            tvContent.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, Utils.dp2px(getContext(), MARGIN_TOP_GOOD_NORMAL), 0, 0);
            cardView.setLayoutParams(params);
        }
    }

    /**
     * Receives rank 0 to 5 as described for the rank field, the review text, and notShowNextTime
     * as 0 or 1.
     */
    public interface DialogCallback {
        void getData(int rank, String reviewText, int notShowNextTime);
    }

    /**
     * Looks up the framework bool resource config_showNavigationBar by name. It returns false when
     * the lookup gives 0, meaning not found, and otherwise the resource value.
     */
    public boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

}
