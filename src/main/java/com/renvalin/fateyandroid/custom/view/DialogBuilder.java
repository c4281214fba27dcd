/*
 * Builds and configures three kinds of modal dialog fragments: a message confirmation with
 * optional title and two buttons, a notice with optional ok and close buttons and a divider, and a
 * full-screen number picker. Each static builder calls the dialog's newInstance, which packs the
 * inputs into an arguments Bundle. onCreate reads that Bundle back into fields, and onViewCreated
 * or onCreateView pushes those fields into the inflated views. Button taps and back presses go to
 * a caller-supplied OnClickListener, which the builders install after creation. When the caller
 * passes null, the confirm and notice builders install a listener that only dismisses the dialog,
 * and the caller must still show the returned fragment.
 */
package com.renvalin.fateyandroid.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.utils.StringUtil;

public class DialogBuilder {

    /**
     * Maps the Integer.MIN_VALUE sentinel for "no current value" to 1, so the picker starts at 1
     * in that case. newInstance takes max before min, so this call passes maxValue then minValue
     * to match that order.
     */
    public static NumberPickerDialog buildNumberPickerDialog(int currentValue, int minValue, int maxValue, String[] displayValues, OnClickListener onOkClick) {
        NumberPickerDialog numberPickerDialog = NumberPickerDialog.newInstance(currentValue == Integer.MIN_VALUE ? 1 : currentValue, maxValue, minValue, displayValues);
        numberPickerDialog.setOnClickListener(onOkClick);
        return numberPickerDialog;
    }

    /**
     * Same as the shorter overload, but also sets both button titles. These titles live only in
     * fields that onCreateView reads, so they must be set before the caller shows the dialog, as
     * happens here.
     */
    public static NumberPickerDialog buildNumberPickerDialog(int currentValue, int minValue, int maxValue, String titleOk, String titleCancel, String[] displayValues, OnClickListener onOkClick) {
        NumberPickerDialog numberPickerDialog = NumberPickerDialog.newInstance(currentValue == Integer.MIN_VALUE ? 1 : currentValue, maxValue, minValue, displayValues);
        numberPickerDialog.visibleActionOk(titleOk);
        numberPickerDialog.visibleActionCancel(titleCancel);
        numberPickerDialog.setOnClickListener(onOkClick);
        return numberPickerDialog;
    }

    /**
     * ConfirmDialog never dismisses itself, so with a null listener the fallback here dismisses it
     * on either button and on back. A non-null listener is installed as given and must dismiss the
     * dialog itself.
     */
    public static ConfirmDialog buildConfirmDialog(String message, OnClickListener onOkClick) {
        final ConfirmDialog confirmDialog = ConfirmDialog.newInstance(message);
        if (onOkClick == null) {
            confirmDialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onOkClick(Object result) {
                    if (confirmDialog != null) confirmDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    if (confirmDialog != null) confirmDialog.dismiss();
                }
            });
        } else {
            confirmDialog.setOnClickListener(onOkClick);
        }
        return confirmDialog;
    }

    /**
     * Four-text variant. A null or empty button text keeps that button's layout label, and a null
     * or empty title hides the title row.
     */
    public static ConfirmDialog buildConfirmDialog(String title, String message, String textbtnOk, String cancel, OnClickListener onOkClick) {
        final ConfirmDialog confirmDialog = ConfirmDialog.newInstance(title, message, textbtnOk, cancel);
        if (onOkClick == null) {
            confirmDialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onOkClick(Object result) {
                    if (confirmDialog != null) confirmDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    if (confirmDialog != null) confirmDialog.dismiss();
                }
            });
        } else {
            confirmDialog.setOnClickListener(onOkClick);
        }
        return confirmDialog;
    }

    /**
     * A NoticeDialog built from a message alone has no button texts, so onViewCreated hides both
     * buttons and the back key is what closes it.
     */
    public static NoticeDialog buildNoticeDialog(String message, OnClickListener onOkClick) {
        final NoticeDialog noticeDialog = NoticeDialog.newInstance(message);
        if (onOkClick == null) {
            noticeDialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onOkClick(Object result) {
                    if (noticeDialog != null) noticeDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    if (noticeDialog != null) noticeDialog.dismiss();
                }
            });
        } else {
            noticeDialog.setOnClickListener(onOkClick);
        }
        return noticeDialog;
    }

    /**
     * Produces the same message-only dialog as buildNoticeDialog(String, OnClickListener), with
     * the same dismiss-on-click fallback.
     */
    public static NoticeDialog buildMoeNoticeDialog(Context context, String message, OnClickListener onOkClick) {
        final NoticeDialog noticeDialog = NoticeDialog.newInstance(message);
        if (onOkClick == null) {
            noticeDialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onOkClick(Object result) {
                    if (noticeDialog != null) noticeDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    if (noticeDialog != null) noticeDialog.dismiss();
                }
            });
        } else {
            noticeDialog.setOnClickListener(onOkClick);
        }
        return noticeDialog;
    }

    /**
     * The ok text makes the ok button visible; with the fallback listener, tapping it dismisses
     * the dialog.
     */
    public static NoticeDialog buildNoticeDialog(String message, String ok, OnClickListener onOkClick) {
        final NoticeDialog noticeDialog = NoticeDialog.newInstance(message, ok);
        if (onOkClick == null) {
            noticeDialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onOkClick(Object result) {
                    if (noticeDialog != null) noticeDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    if (noticeDialog != null) noticeDialog.dismiss();
                }
            });
        } else {
            noticeDialog.setOnClickListener(onOkClick);
        }
        return noticeDialog;
    }

    public static NoticeDialog buildNoticeDialog(String message, String ok, OnClickListener onOkClick, boolean showDivider) {
        // The boolean is turned into an int because newInstance stores "int == 0". True gives 0,
        // which is stored as true and shows the divider. False gives View.INVISIBLE, which is
        // non-zero, so it is stored as false.
        final NoticeDialog noticeDialog = NoticeDialog.newInstance(message, ok, showDivider ? 0 : View.INVISIBLE);
        if (onOkClick == null) {
            noticeDialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onOkClick(Object result) {
                    if (noticeDialog != null) noticeDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    if (noticeDialog != null) noticeDialog.dismiss();
                }
            });
        } else {
            noticeDialog.setOnClickListener(onOkClick);
        }
        return noticeDialog;
    }

    /**
     * Non-empty texts make both buttons visible. The close button dismisses before calling
     * onCancelClick, so a caller's listener need not dismiss on cancel.
     */
    public static NoticeDialog buildNoticeDialog(String message, String ok, String cancel, OnClickListener onOkClick) {
        final NoticeDialog noticeDialog = NoticeDialog.newInstance(message, ok, cancel);
        if (onOkClick == null) {
            noticeDialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onOkClick(Object result) {
                    if (noticeDialog != null) noticeDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    if (noticeDialog != null) noticeDialog.dismiss();
                }
            });
        } else {
            noticeDialog.setOnClickListener(onOkClick);
        }
        return noticeDialog;
    }

    /**********************click listener**********************/
    public interface OnClickListener {
        /**
         * Receives null from ConfirmDialog and NoticeDialog, and the picker's selected value as a
         * boxed Integer from NumberPickerDialog.
         */
        void onOkClick(Object object);

        /**
         * Called for the cancel or close button, and by ConfirmDialog on the back key.
         */
        void onCancelClick();
    }

    public interface OnClickConfirmListener {
        void onAccept();

        void onDeny();
    }

    public interface OnDialogBackPress {
        /**
         * NoticeDialog calls this after the default back handling has already run.
         */
        void onDialogBackPress();
    }

    public interface OnClickRadioItemListener {
        void onItemClick(int position);
    }

    /**********************Build dialog**********************/
    public static class ConfirmDialog extends DialogFragment implements View.OnClickListener {

        /**
         * Keys of this class's arguments Bundle. NoticeDialog declares the same strings
         * separately, but each class reads only its own Bundle.
         */
        private static final String ARG_MESSAGE = "message";
        private static final String ARG_TITLE = "title";
        private static final String ARG_BUTTON_TEXT = "button";
        private static final String ARG_CANCEL_TEXT = "button_cancel";
        /**
         * Copied from the arguments in onCreate. Any of these is null when its factory did not
         * supply it.
         */
        private String mMessage;
        private String mTitle;
        private String mOkString;
        private String mCancelString;
        /**
         * Not stored in the arguments, so it must be set on each instance. All buttons and the
         * back key check it for null before calling it.
         */
        private OnClickListener onClickListener;
        private TextView mTvOk;

        public ConfirmDialog() {
            // Required empty public constructor
        }

        /**
         * A null title still stores the key. onViewCreated treats null and empty alike and hides
         * the title.
         */
        public static ConfirmDialog newInstance(String title, String message) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            confirmDialog.setArguments(args);
            return confirmDialog;
        }

        public static ConfirmDialog newInstance(String title, String message, String mBtnText_Confirm, String mBtnText_No) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            args.putString(ARG_BUTTON_TEXT, mBtnText_Confirm);
            args.putString(ARG_CANCEL_TEXT, mBtnText_No);
            confirmDialog.setArguments(args);
            return confirmDialog;
        }

        /**
         * Title, ok and cancel texts stay absent, so the title is hidden and both buttons keep
         * their layout labels.
         */
        public static ConfirmDialog newInstance(String message) {
            return newInstance(null, message);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run in onCreate, before onCreateDialog, because the getTheme call there returns
            // the theme chosen here.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
            Bundle bundle = getArguments();
            if (bundle != null) {
                this.mMessage = bundle.getString(ARG_MESSAGE);
                this.mTitle = bundle.getString(ARG_TITLE);
                this.mOkString = bundle.getString(ARG_BUTTON_TEXT);
                this.mCancelString = bundle.getString(ARG_CANCEL_TEXT);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Not attached to the container; the DialogFragment places the returned view into its
            // dialog.
            return inflater.inflate(R.layout.dialog_confirm, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            view.findViewById(R.id.tv_cancel).setOnClickListener(this);
            mTvOk = (TextView) view.findViewById(R.id.tv_ok);
            // Null or empty text keeps the label the layout defines for the ok button.
            if (!TextUtils.isEmpty(mOkString)) {
                mTvOk.setText(mOkString);
            }
            mTvOk.setOnClickListener(this);

            TextView mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
            // The cancel button is only ever made visible here. Without a cancel text it keeps the
            // layout's default visibility.
            if (!TextUtils.isEmpty(mCancelString)) {
                mTvCancel.setText(mCancelString);
                mTvCancel.setVisibility(View.VISIBLE);
            }
            mTvCancel.setOnClickListener(this);

            TextView mTvMessage = (TextView) view.findViewById(R.id.tv_message);
            mTvMessage.setText(mMessage);

            TextView tvTitle = view.findViewById(R.id.tvContent);
            // Null and empty titles both take the GONE branch, which removes the title view from
            // the layout.
            if (mTitle != null && !mTitle.isEmpty()) {
                tvTitle.setText(mTitle);
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Back does not call super, so the key never closes this dialog on its own. The
            // listener's onCancelClick must dismiss it, as the builder's fallback does, and with
            // no listener back does nothing.
            Dialog dialog = new Dialog(getActivity(), getTheme()) {
                @Override
                public void onBackPressed() {
                    if (onClickListener != null)
                        onClickListener.onCancelClick();
                }
            };
            // The transparent window background leaves the layout's own background as the only one
            // visible.
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            return dialog;
        }

        public void setOnClickListener(OnClickListener listener) {
            this.onClickListener = listener;
        }

        @Override
        public void onClick(View view) {
            // Neither branch dismisses; closing is left to the listener. onOkClick always receives
            // null here.
            switch (view.getId()) {
                case R.id.tv_ok:
                    if (onClickListener != null)
                        onClickListener.onOkClick(null);
                    break;

                case R.id.tv_cancel:
                    if (onClickListener != null)
                        onClickListener.onCancelClick();
                    break;
            }
        }

        /**
         * Only onViewCreated reads this field, and onCreate overwrites it from the arguments (null
         * when no button text was given). A call therefore reaches the button only when made after
         * onCreate and before the view is created.
         */
        public void setTextOkButton(String mOkString) {
            this.mOkString = mOkString;
        }
    }


    /**********************Build dialog**********************/
    public static class NoticeDialog extends DialogFragment implements View.OnClickListener {

        private static final String ARG_MESSAGE = "message";
        private static final String ARG_BUTTON_TEXT = "button";
        private static final String ARG_CANCEL_TEXT = "button_cancel";
        /**
         * Read in onCreateView. A missing key reads as false, so every factory except the boolean
         * one leaves the dialog not cancelable by an outside touch.
         */
        private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "cancel_outside";
        /**
         * Only the int-divider factory writes this key.
         */
        private static final String ARG_DIVIDER = "show_divider";

        private String mMessage;
        private String mButtonText;
        private String cancelText;
        private OnClickListener onClickListener;
        private OnDialogBackPress onDialogBackPress;
        /**
         * False is also what onCreate reads when the key is absent.
         */
        private boolean showDivider = false;

        public NoticeDialog() {}

        public static NoticeDialog newInstance(String message) {
            NoticeDialog noticeDialog = new NoticeDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            noticeDialog.setArguments(args);
            return noticeDialog;
        }

        public static NoticeDialog newInstance(String message, String textButton) {
            NoticeDialog noticeDialog = new NoticeDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            args.putString(ARG_BUTTON_TEXT, textButton);
            noticeDialog.setArguments(args);
            return noticeDialog;
        }
        /**
         * Reuses the two-text factory and adds the flag to the same Bundle; setArguments gets that
         * same Bundle back.
         */
        public static NoticeDialog newInstance(String message, String textButton, boolean canceledOnTouchOutside) {
            NoticeDialog noticeDialog = newInstance(message, textButton);

            Bundle args = noticeDialog.getArguments();
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside);
            noticeDialog.setArguments(args);

            return noticeDialog;
        }

        public static NoticeDialog newInstance(String message, String textButton, String cancelText) {
            NoticeDialog noticeDialog = new NoticeDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            args.putString(ARG_BUTTON_TEXT, textButton);
            args.putString(ARG_CANCEL_TEXT, cancelText);
            noticeDialog.setArguments(args);
            return noticeDialog;
        }

        /**
         * The int is compared with 0, which equals View.VISIBLE. Passing View.VISIBLE shows the
         * divider; any other value, such as View.INVISIBLE or View.GONE, stores false.
         */
        public static NoticeDialog newInstance(String message, String textButton, int showDivider) {
            NoticeDialog noticeDialog = new NoticeDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            args.putString(ARG_BUTTON_TEXT, textButton);
            args.putBoolean(ARG_DIVIDER, showDivider == 0);
            noticeDialog.setArguments(args);
            return noticeDialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // dialog data
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
            Bundle bundle = getArguments();
            if (bundle != null) {
                this.mMessage = bundle.getString(ARG_MESSAGE);
                this.mButtonText = bundle.getString(ARG_BUTTON_TEXT);
                this.cancelText = bundle.getString(ARG_CANCEL_TEXT);
                this.showDivider = bundle.getBoolean(ARG_DIVIDER);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Unlike ConfirmDialog, super.onBackPressed runs first, so the default back handling
            // closes the dialog and the extra callback only observes it.
            return new Dialog(getActivity(), getTheme()) {
                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                    if(onDialogBackPress != null)
                        onDialogBackPress.onDialogBackPress();
                }
            };
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            // The flag is applied to the Dialog object, not to the inflated view, so the code
            // first checks that a dialog exists.
            if(bundle != null && getDialog() != null) {
                boolean canceledOnTouchOutside = bundle.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE);
                getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
            return inflater.inflate(R.layout.layout_dialog_notice, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Shown only with a non-empty text, so a message-only NoticeDialog has no ok button.
            TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(this);
            if (!TextUtils.isEmpty(mButtonText)) {
                btn_ok.setVisibility(View.VISIBLE);
                btn_ok.setText(mButtonText);
            } else {
                btn_ok.setVisibility(View.GONE);
            }


            // Follows the same rule as the ok button, using the cancel text.
            TextView btn_close = (TextView) view.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(this);
            if (!TextUtils.isEmpty(cancelText)) {
                btn_close.setText(cancelText);
                btn_close.setVisibility(View.VISIBLE);
            } else btn_close.setVisibility(View.GONE);

            TextView mTvMessage = (TextView) view.findViewById(R.id.tv_message);
            mTvMessage.setText(mMessage);

            View dividerView = view.findViewById(R.id.divider);
            // Only switches the divider on; otherwise it keeps the layout's default visibility.
            if (showDivider)
                dividerView.setVisibility(View.VISIBLE);
        }

        public void setOnClickListener(OnClickListener listener) {
            this.onClickListener = listener;
        }

        public void setOnDialogBackPress(OnDialogBackPress onDialogBackPress) {
            this.onDialogBackPress = onDialogBackPress;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_ok:
                    // With no listener, taps do nothing.
                    if (onClickListener != null) {
                    	// Dismisses only when the dialog is showing and the ok text differs from
                    	// the please_contact_here string, so with that text the dialog stays open
                    	// after onOkClick. mButtonText cannot be null here because the button is
                    	// visible only for a non-empty text.
                    	if (isShowing() && !mButtonText.equals(getResources().getString(R.string.please_contact_here))) {
			                dismiss();
		                }
                        onClickListener.onOkClick(null);
                    }
                    break;
                case R.id.btn_close:
	                // Close always dismisses before its callback, but only when a listener is set;
	                // without one the tap is ignored.
	                if (onClickListener != null) {
		                dismiss();
		                onClickListener.onCancelClick();
	                }
	                break;
            }
        }

        /**
         * False before the dialog exists and after it has been dismissed.
         */
        public boolean isShowing() {
            return getDialog() != null && getDialog().isShowing();
        }

        /**
         * Delegates unchanged; the returned int is the id from committing the transaction.
         */
        @Override
        public int show(FragmentTransaction transaction, String tag) {
             return super.show(transaction, tag);
        }
    }


    /**
     * Shows a full-screen wheel picker on a transparent background over an inclusive integer
     * range. It reports the chosen integer, not its label, to onOkClick and never dismisses
     * itself.
     */
    public static class NumberPickerDialog extends DialogFragment implements View.OnClickListener {
        /*
         * bundle
         */
        private static final String CURRENT_VALUE = "current_value";
        private static final String MAX_VALUE = "max_value";
        private static final String MIN_VALUE = "min_value";
        private static final String DISPLAY_VALUE = "display_value";

        /**
         * Copies of the arguments; the picker's inclusive range is minValue to maxValue. All three
         * stay 0 when there are no arguments.
         */
        private int currentValue;
        private int maxValue;
        private int minValue;
        /**
         * One label per value in order, or null to show the numbers themselves.
         */
        String[] displayValues;

        /**
         * Set only through the builder's seven-argument overload. Null leaves that action button
         * with its layout text and visibility.
         */
        private String titleOk = null;
        private String titleCancel = null;

        private NumberPicker numberPicker;
        private OnClickListener onClickListener;

        public NumberPickerDialog() {
        }

        public static NumberPickerDialog newInstance(int current, int max, int min, String[] displayValues) {
            NumberPickerDialog fragment = new NumberPickerDialog();
            Bundle args = new Bundle();
            args.putInt(CURRENT_VALUE, current);
            args.putInt(MAX_VALUE, max);
            args.putInt(MIN_VALUE, min);
            // Labels are kept only when there is exactly one per value in the inclusive range. For
            // min 1 and max 5 that means 5 labels; 4 or 6 labels are dropped and the picker shows
            // plain numbers. A null array is dropped the same way.
            if (displayValues != null && displayValues.length == (max - min + 1))
                args.putStringArray(DISPLAY_VALUE, displayValues);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle args = getArguments();
            if (args != null) {
                currentValue = args.getInt(CURRENT_VALUE);
                maxValue = args.getInt(MAX_VALUE);
                minValue = args.getInt(MIN_VALUE);
                displayValues = args.getStringArray(DISPLAY_VALUE);
            }
            // Still inside onCreate, so it runs before the dialog is built.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                // Runs in onStart, once the dialog window exists, to stretch it to the full
                // screen. The transparent background leaves what surrounds the picker to the
                // layout.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        public void setOnClickListener(OnClickListener listener) {
            this.onClickListener = listener;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.number_picker, container);
            numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
            // Turned off so the wheel stops at the ends instead of cycling from max back to min.
            numberPicker.setWrapSelectorWheel(false);
            // Minimum first, then maximum, then labels, then value, so the labels match the range
            // already set and the value is applied against the final bounds. For a range of 0 to 2
            // with labels a, b, c and currentValue 1, the wheel starts on b.
            numberPicker.setMinValue(minValue);
            numberPicker.setMaxValue(maxValue);
            if (displayValues != null) {
                numberPicker.setDisplayedValues(displayValues);
            }
            numberPicker.setValue(currentValue);

            TextView mActionOk = (TextView) view.findViewById(R.id.action_ok);
            TextView mActionCancel = (TextView) view.findViewById(R.id.action_cancel);
            mActionOk.setOnClickListener(this);
            mActionCancel.setOnClickListener(this);

            // Each action button is made visible only when its title was set; otherwise it keeps
            // the layout default.
            if(this.titleOk != null){
                StringUtil.setText(mActionOk, this.titleOk);
                mActionOk.setVisibility(View.VISIBLE);
            }
            if(this.titleCancel != null){
                StringUtil.setText(mActionCancel, this.titleCancel);
                mActionCancel.setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_ok:
                    if (onClickListener != null) {
                        // getValue returns an integer between minValue and maxValue, boxed to
                        // Integer. With labels a, b, c over 0 to 2, choosing b sends 1. Neither
                        // branch dismisses the dialog.
                        onClickListener.onOkClick(numberPicker.getValue());
                    }
                    break;
                case R.id.action_cancel:
                    if (onClickListener != null) {
                        onClickListener.onCancelClick();
                    }
                    break;
            }
         }

        /**
         * Private, but the enclosing DialogBuilder can call it because nested members are
         * accessible to the outer class. It must run before onCreateView to affect the buttons.
         */
        private void visibleActionOk(String title) {
            this.titleOk = title;
        }

        private void visibleActionCancel(String title) {
            this.titleCancel = title;
        }
    }
}
