/*
 * Shows a dismissible top notification card with a sender thumbnail and a formatted message for
 * one handle. The host activity creates the card through newInstance, and its values are restored
 * from the arguments bundle when the instance was built without them. As soon as data is bound, a
 * 5-second timer starts that asks the host activity to drop the card through
 * removeNotiAt(currentTag). Tapping the card opens TalkRoomActivity for the sender. Dragging the
 * indicator pauses the timer, moves and fades the card, and can remove it mid-drag; releasing the
 * indicator restarts the timer.
 */
package com.renvalin.fateyandroid.fragment.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.activity.MainActivity;
import com.renvalin.fateyandroid.activity.TalkRoomActivity;
import com.renvalin.fateyandroid.custom.view.CircularImageView;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.RLog;

public class NotificationItemFragment extends BaseSupportFragment {
    /**
     * Delay in milliseconds before the card asks its host to remove it; each postDelayed call uses
     * the full value.
     */
    private static final Integer TIME_DELAY = 5000;
    private String thumbnail;
    private String handle;
    private Long uid;
    /**
     * Set only by newInstance and never stored in the bundle, so a null value in bindData means
     * the other fields must be read back from the arguments.
     */
    private Context context;

    private CircularImageView ivThumbnail;
    private TextView tvMessage;
    private RelativeLayout rlNotiLayout;
    private CardView cvNotiLayout;
    private View rlIndicator;
    private RelativeLayout rlRoot;

    /**
     * Offset between the indicator's top and the finger's raw Y, taken at ACTION_DOWN and added to
     * later raw Y values so the card follows the finger without jumping.
     */
    private float dY;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Built once by initDelay; stopDelay and startDelay cancel and re-post this same instance, so
     * both do nothing before initDelay has run.
     */
    private Runnable runnable;
    private Long currentTag;

    /**
     * These values are kept in fields and in the arguments bundle, so a re-created fragment can
     * restore them. currentTag is the key the host passes to removeNotiAt to drop this card.
     */
    public static NotificationItemFragment newInstance(
            Context context,
            String thumbnail,
            String handle,
            long uid,
            Long currentTag
    ) {
        Bundle args = new Bundle();
        args.putString("thumbnail", thumbnail);
        args.putString("handle", handle);
        args.putLong("uid", uid);
        // currentTag is a nullable Long, so it goes in as a Serializable and bindData casts it
        // back.
        args.putSerializable("currentTag", currentTag);
        NotificationItemFragment fragment = new NotificationItemFragment();
        fragment.setArguments(args);
        fragment.context = context;
        fragment.thumbnail = thumbnail;
        fragment.handle = handle;
        fragment.uid = uid;
        fragment.currentTag = currentTag;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_notification, container, false);
    }

    @Override
    public void initView(View rootView) {
        // bindData dereferences the views looked up here, so initView must run before initData.
        setUpview(rootView);
    }

    @Override
    public void initData() {
        bindData();
    }

    private void setUpview(View rootView) {
        ivThumbnail = rootView.findViewById(R.id.iv_thumbnail);
        tvMessage = rootView.findViewById(R.id.tv_message);
        rlNotiLayout = rootView.findViewById(R.id.rl_noti_layout);
        cvNotiLayout = rootView.findViewById(R.id.cv_noti_layout);
        rlIndicator = rootView.findViewById(R.id.rl_noti_indicator);
        rlRoot = rootView.findViewById(R.id.rl_noti_main);
    }

    private void bindData() {
        // Fields assigned directly in newInstance are lost when the framework recreates the
        // fragment with its no-argument constructor, so they are rebuilt from getActivity() and
        // the arguments. A missing "uid" key reads back as 0.
        if (context == null) {
            context = getActivity();
            Bundle args = getArguments();
            thumbnail = args.getString("thumbnail");
            handle = args.getString("handle");
            uid = args.getLong("uid");
            currentTag = (Long) args.getSerializable("currentTag");
        }
        // The placeholder drawable shows until the thumbnail URL loads, and stays if loading
        // fails.
        Glide.with(context)
                .load(thumbnail)
                .apply(
                        new RequestOptions()
                                .placeholder(R.drawable.female_default)
                )
                .into(ivThumbnail);
        // The handle fills the placeholder in the notification_message_format string resource.
        String message = String.format(context.getResources().getString(R.string.notification_message_format), handle);
        tvMessage.setText(message);
        // The auto-dismiss countdown starts as soon as the card is bound, before any user
        // interaction.
        initDelay();
        rlNotiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TalkRoomActivity.class);
                // The intent is only built and started when uid and TalkRoomActivity.currentUID
                // compare unequal with !=; otherwise the tap does nothing.
                if (uid != TalkRoomActivity.currentUID) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("uid", uid);
                    startActivity(intent);

                    // After opening the chat, the card is removed at once, but only for
                    // MainActivity and FemaleDetailActivity hosts; any other host keeps it until
                    // the timer fires.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).removeNotiAt(currentTag);
                    } else if (context instanceof FemaleDetailActivity) {
                        ((FemaleDetailActivity) context).removeNotiAt(currentTag);
                    }

                }
            }
        });
        rlIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer-index bits so multi-touch variants still match
                // the plain action constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:

                        // Example: indicator at y=20 and finger at raw y=100 gives dY=-80; a later
                        // move to raw y=70 places the card at y=-10.
                        dY = v.getY() - event.getRawY();
                        // The timer is paused for as long as the user holds the indicator.
                        stopDelay();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        //Moving
                        if (event.getRawY() + dY < rlRoot.getHeight() - cvNotiLayout.getHeight()) {
                            // Once the card has been pushed up by at least 44dp, a MainActivity
                            // host removes it mid-drag. Below that threshold, or under any other
                            // host, the card keeps following the finger.
                            if ((cvNotiLayout.getTranslationY()) <= -context.getResources().getDimension(R.dimen.common_size_44dp)
                                    && context instanceof MainActivity) {
                                ((MainActivity) context).removeNotiAt(currentTag);
                            } else {
                                RLog.d("DRAG", cvNotiLayout.getTranslationY());
                                RLog.d("DRAG", context.getResources().getDimension(R.dimen.common_size_44dp));

                                // Opacity falls linearly with upward travel. Example with 44dp:
                                // translation 0 gives 1, -22dp gives 0.5, and -44dp gives 0.
                                cvNotiLayout.setAlpha(1 + cvNotiLayout.getTranslationY() / context.getResources().getDimension(R.dimen.common_size_44dp));
                                cvNotiLayout.setY(event.getRawY() + dY);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A release short of the 44dp threshold snaps the card back to 24dp and
                        // restores full opacity; past the threshold it is left where it is.
                        if (cvNotiLayout.getTranslationY() > -context.getResources().getDimension(R.dimen.common_size_44dp)) {
                            cvNotiLayout.setY(context.getResources().getDimension(R.dimen.common_size_24dp));
                            cvNotiLayout.setAlpha(1);
                        }
                        // The full 5 seconds restart from release, not the time that was left.
                        // Control then falls into default, which only breaks.
                        startDelay();
                    default:
                        break;
                }
                // Returning true consumes every event, so the rest of the gesture keeps arriving
                // at this listener.
                return true;
            }
        });
    }

    /**
     * The runnable picks the host by its runtime type, so only MainActivity, FemaleDetailActivity
     * and TalkRoomActivity hosts ever remove the card on timeout.
     */
    private void initDelay() {
        runnable = new Runnable() {
            public void run() {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).removeNotiAt(currentTag);
                } else if (context instanceof FemaleDetailActivity) {
                    ((FemaleDetailActivity) context).removeNotiAt(currentTag);
                } else if (context instanceof TalkRoomActivity) {
                    ((TalkRoomActivity) context).removeNotiAt(currentTag);
                }
            }
        };
        handler.postDelayed(runnable, TIME_DELAY);
    }

    private void stopDelay() {
        if (runnable != null) {
            // removeCallbacks drops only pending posts of this runnable; one that is already
            // running is not stopped.
            handler.removeCallbacks(runnable);
        }
    }

    private void startDelay() {
        if (runnable != null) {
            handler.postDelayed(runnable, TIME_DELAY);
        }
    }
}
