/*
 * Base fragment that runs subclass setup once the view exists, and gives subclasses shared helpers
 * for a loading overlay, a no-network retry dialog and a prompt to turn on notifications.
 * onViewCreated calls initView and then initData, so subclasses build their views before loading
 * data. initLoadingView adds the overlay, and the show, block and hide methods then toggle it.
 * Both dialogs keep state in fields so a repeat call does not stack a second dialog.
 */
package com.renvalin.fateyandroid.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.network.model.FemaleMemberData;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;
import com.renvalin.fateyandroid.utils.DeviceUtil;
import com.renvalin.fateyandroid.utils.Utils;

public abstract class BaseSupportFragment extends Fragment {

	private View loadingView;
	/**
	 * Set while the no-network dialog is open; either button clears it so a later check can show
	 * the dialog again.
	 */
	private boolean isShowingDialogNetwork = false;
	public static final int STEP_FEMALE_LIST = 1;
	public static final int STEP_FAVORITE = 3;

	private Dialog confirmNotification;
	private FirebaseAnalytics mFirebaseAnalytics;
	public boolean isNotiAllow = false;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initData();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	}

	public abstract void initView(View view);

	public abstract void initData();

	/**
	 * Keeps a reference to the overlay and starts it hidden; until this runs, loadingView is null
	 * and the overlay methods below do nothing.
	 */
	protected void initLoadingView(RelativeLayout layout) {
		final View baseLoadingLayout = LayoutInflater.from(getContext())
				.inflate(R.layout.loading_custom, null);
		layout.addView(baseLoadingLayout);
		loadingView = baseLoadingLayout;
		baseLoadingLayout.setVisibility(View.GONE);
	}

	protected void checkAndHandleNetworkConnect(final CheckNetworkCallback callback) {
		// Returns without a callback when the fragment is detached, because getString and the
		// dialog need an attached activity.
		if (getActivity() == null || !isAdded()) return;
		if (DeviceUtil.isNetworkConnected(getActivity())) {
			callback.networkConnected();
		} else {
			if (!isShowingDialogNetwork) {
				isShowingDialogNetwork = true;
				Utils.showCustomDialog(getActivity(),
						getString(R.string.no_network_title),
						getString(R.string.no_network_message),
						getString(R.string.try_again),
						getString(R.string.close_dialog), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isShowingDialogNetwork = false;
								if (DeviceUtil.isNetworkConnected(getContext())) {
									callback.networkConnected();
								} else {
									// The network is still down on retry, so the check runs again
									// and, with the flag already cleared, shows a fresh dialog.
									checkAndHandleNetworkConnect(callback);
								}
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isShowingDialogNetwork = false;
								callback.networkIgnored();
							}
						});
			}
		}
	}

	public void showLoadingDialog(boolean allowInteractUI) {
		if (loadingView != null) {
			View loadingLayout = loadingView
					.findViewById(R.id.pbLoading);
			loadingLayout.setVisibility(View.VISIBLE);
			// A clickable overlay consumes touches, so allowInteractUI false stops taps reaching
			// the views beneath, while true lets them through.
			loadingView
					.findViewById(R.id.preventInteractView)
					.setClickable(!allowInteractUI);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the overlay with its spinner hidden and touch capture on, which blocks input without
	 * showing a loading indicator.
	 */
	protected void blockUI() {
		if (loadingView != null) {

			View loadingLayout = loadingView
					.findViewById(R.id.pbLoading);
			loadingLayout.setVisibility(View.GONE);
			loadingView
					.findViewById(R.id.preventInteractView)
					.setClickable(true);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	protected void unblockUI() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	protected void hideLoadingDialog() {
		if (loadingView != null) loadingView.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when notifications are already enabled; step and data pass to the dialog
	 * builder unchanged.
	 */
	protected void checkNotificationPermission(Activity context, final int step, FemaleMemberData data) {
		final boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
		if (!areNotificationsEnabled) {
			// A new dialog appears only when none exists or the previous one is no longer showing,
			// so repeated calls do not create duplicates.
			if (confirmNotification == null
					|| !confirmNotification.isShowing()) {
				confirmNotification = Utils.showAllowNotiDialog(getActivity(),step, data, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showNotificationSetting();
						confirmNotification.dismiss();
						Utils.trackingNotificationAllowed();
						mFirebaseAnalytics.logEvent("プッシュ通知許可", null);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmNotification.dismiss();
					}
				});
			}
		}
	}

	private void showNotificationSetting() {
		Intent intent;
		// From Android O the app's own notification settings screen opens directly; older versions
		// fall back to the app details page, addressed by a package URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
		} else {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
		}
		startActivity(intent);
	}
}
