/*
 * Plays a bundled intro video in a loop behind two actions: register opens TutorialActivity with
 * the region JSON received as an argument, and the existing-account link opens the login screen
 * for a result. A RESULT_OK from login finishes the host activity. The playback position is saved
 * in onSaveInstanceState and restored in onViewStateRestored and onResume so the video resumes
 * where it left off. Clicks closer than 450 ms apart are ignored.
 */
package com.renvalin.fateyandroid.fragment.startpage;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.about.TutorialActivity;
import com.renvalin.fateyandroid.activity.register.RegisterActivity;
import com.renvalin.fateyandroid.custom.view.FullScreenVideoView;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.RLog;

public class StartPageFragment extends BaseSupportFragment implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to the login screen.
     */
    private final int reqCode = 1;

    // layout
    private Button btnRegister;
    private TextView tvAlreadyHaveAccount2;
    private FullScreenVideoView fsvvPlayVideo;

    /**
     * Last saved playback position from getCurrentPosition, used to seek on restore and on resume.
     */
    private int position = 0;
    private String regions;
    /**
     * Starts at the creation time, so a click within 450 ms of creation is ignored too.
     */
    private long mLastClickTime = System.currentTimeMillis();

    public static StartPageFragment newInstance(String region) {
        Bundle args = new Bundle();
        // The region JSON is stored under "data", which loadArguments reads back.
        args.putString("data", region);
        StartPageFragment fragment = new StartPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }
        return inflater.inflate(R.layout.fragment_start_page, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The video view is null until initView runs, so seeking happens only once the view
        // exists.
        if (fsvvPlayVideo != null) {
            fsvvPlayVideo.seekTo(position);
            fsvvPlayVideo.start();
            RLog.i("pos again: " + position);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fsvvPlayVideo != null) {
            // Pausing here and storing the position lets onResume or a recreated fragment continue
            // from the same point.
            position = fsvvPlayVideo.getCurrentPosition();
            fsvvPlayVideo.pause();
            outState.putInt("position", position);
            RLog.i("pos: " + position);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The position is restored here as well as in onCreateView, and playback restarts
            // right away.
            position = savedInstanceState.getInt("position");
        }

        if (fsvvPlayVideo != null) {
            fsvvPlayVideo.seekTo(position);
            fsvvPlayVideo.start();
            RLog.i("pos again: " + position);
        }
    }

    @Override
    public void initView(View view) {
        fsvvPlayVideo = view.findViewById(R.id.fsvvPlayVideo);
        btnRegister = view.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        tvAlreadyHaveAccount2 = view.findViewById(R.id.tvAlreadyHaveAccount2);
        tvAlreadyHaveAccount2.setOnClickListener(this);
    }

    @Override
    public void initData() {
        loadArguments();

        setupVideo();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.get("data") != null) {
                regions = bundle.getString("data");
            }
        }
    }

    private void setupVideo() {
        // getIdentifier returns 0 when no raw resource has this name, which gives a URI ending in
        // /0.
        int id = getRawResIdByName("video_splash");//Get id
        String uriPath = "android.resource://" + getContext().getPackageName() + "/" + id;
        // Errors from setting the video URI are swallowed, leaving the screen without video.
        try {
            fsvvPlayVideo.setVideoURI(Uri.parse(uriPath));
        } catch (Exception ex) {
            // do nothing
        }

        fsvvPlayVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                fsvvPlayVideo.start();
                // Looping is turned on only once the player is prepared.
                mp.setLooping(true);
            }
        });
    }

    private int getRawResIdByName(String resName) {
        String pkgName = getContext().getPackageName();
        int resID = getResources().getIdentifier(resName, "raw", pkgName);
        return resID;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Debounce. With a last click at 1000 ms, a click at 1300 ms is ignored because 300 < 450,
        // while one at 1500 ms is handled and becomes the new last click.
        if (now - mLastClickTime < 450L) {
            return;
        }
        mLastClickTime = now;

        int id = v.getId();
        if (id == R.id.btnRegister) {
            btnRegisterClick();
        } else if (id == R.id.tvAlreadyHaveAccount2) {
            tvAlreadyHaveAccountClick();
        }
    }

    private void btnRegisterClick() {
        try {
            Intent intent = new Intent(getContext(), TutorialActivity.class);
            intent.putExtra("data2", regions);
            startActivity(intent);
            // Marks the host's result as OK while leaving the host running. Any exception in this
            // block is only printed.
            getActivity().setResult(Activity.RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tvAlreadyHaveAccountClick() {
        startActivityForResult(RegisterActivity.newInstance_Login(getActivity(), 2), reqCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == reqCode && resultCode == Activity.RESULT_OK) {
            // A successful login closes the host, so the start page is not shown again.
            getActivity().finish();
        }
    }
}
