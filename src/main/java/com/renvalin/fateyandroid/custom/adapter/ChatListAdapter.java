/*
 * Builds the rows of a chat screen from a shared list of ChatMessageData, which the caller owns
 * and which removeTyping also edits. getItemViewType maps each message's pKind to one of three
 * holders: an incoming bubble with a profile image, an outgoing bubble with send status and media,
 * or a date separator. Each holder fills its views in onBind from the message at its position and
 * resets views that a recycled holder may have changed. Taps are run through one shared 450 ms
 * debounce and then passed to listeners that the caller may set. Send times are stored in seconds
 * and become readable labels in convertChatTime.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.network.model.ChatMessageData;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ChatListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int GIRL_CHAT = 1;
    private final int ME_CHAT = 2;
    private final int TIME_CHAT = 3;
    private List<ChatMessageData> chatMessageDatas;
    private final Context context;
    private OnProfileClickListener profileClickListener;
    private OnChatMediaClickListener chatMediaClickListener;
    private OnOutsideClickListener outsideClickListener;
    private OnResendMessageListener resendMessageListener;
    private OnTextMessageClickListener onTextMessageClickListener;
    /**
     * Starts at construction time, so any tap within 450 ms of creating the adapter is ignored by
     * avoidDuplicateClick.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Image source for every incoming bubble's avatar; setFemalePic changes it only for rows bound
     * after the call.
     */
    private String femalePic;

    public ChatListAdapter(Context context, List<ChatMessageData> chatMessageDatas, String femalePic) {
        this.context = context;
        this.chatMessageDatas = chatMessageDatas;
        this.femalePic = femalePic;
    }

    public void setFemalePic(String femalePic) {
        this.femalePic = femalePic;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == GIRL_CHAT) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_girl_chat, viewGroup, false);
            return new GirlChatBubble(v);
        } else if (viewType == ME_CHAT) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_me_chat, viewGroup, false);
            return new MeChatBubble(v);
        } else if (viewType == TIME_CHAT) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_time_chat_bubble, viewGroup, false);
            return new TimeBubble(v);
        }
        return null;
    }

    /**
     * pKind 4 gives an incoming bubble, 3 an outgoing bubble and -1 a date separator; any other
     * value returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        // map the message's pKind to a bubble type
        int pKind = chatMessageDatas.get(position).getpKind();
        if (pKind == 4) {
            return GIRL_CHAT;
        } else if (pKind == 3) {
            return ME_CHAT;
        } else if (pKind == -1) {
            return TIME_CHAT;
        }
        return -1;
    }

    /**
     * Each holder type reads its own message from chatMessageDatas inside its onBind.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        baseViewHolder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return chatMessageDatas == null ? 0 : chatMessageDatas.size();
    }

    /**
     * Removes typing-indicator rows, which have mesKind 999999 and are drawn by showTyping. The
     * common case is checked first: if the last message is one, only that row is removed and the
     * method returns without scanning.
     */
    public void removeTyping() {
        int messageSize = chatMessageDatas.size();
        if (messageSize >= 1) {
            int lastPos = messageSize - 1;
            if (chatMessageDatas.get(lastPos).getMesKind() == 999999) {
                chatMessageDatas.remove(lastPos);
                notifyItemRemoved(lastPos);
                return;// avoid index out of bound

            }
        }
        // Full scan for when the indicator is not last. After a removal, i is stepped back because
        // the next item has shifted into slot i; with kinds [999999, 999999, 1], both rows at
        // index 0 are removed in turn.
        for (int i = 0; i < chatMessageDatas.size(); i++) {
            if (chatMessageDatas.get(i).getMesKind() == 999999) {
                chatMessageDatas.remove(i);
                notifyItemRemoved(i);
                i--;
            }
        }
    }

    /**
     * Day distance compares both dates after StringUtil.removeTime has cleared their time of day.
     * A distance of 0 gives the time alone, e.g. "14:05"; 1 gives the yesterday string resource;
     * any other value gives month, day and time on two lines.
     */
    private String convertChatTime(long time) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date currentDate = new Date();
        Date createdDate = new Date(time);
        int distance = StringUtil.getDateDiff(StringUtil.removeTime(createdDate), StringUtil.removeTime(currentDate), TimeUnit.DAYS);
        if (distance == 0) {
            return sdf.format(createdDate);
        } else if (distance == 1) {
            return context.getResources().getString(R.string.yesterday_chat_time_talk_room);
        } else {
            return StringUtil.convertDateToString(createdDate, "MM月dd日\nHH:mm");
        }
    }

    //*-----------Chat Adapter---------------*//
    class GirlChatBubble extends BaseViewHolder {
        private final TextView tvChatBubble;
        private final ImageView ivProfileImage;
        private final TextView tvChatTime;
        private final ImageView ivChatMedia;
        private final View rootView;
        private final RelativeLayout rlCall;
        private final TextView tvContentCall;

        private GirlChatBubble(@NonNull View v) {
            super(v);
            this.rootView = v;
            ivProfileImage = v.findViewById(R.id.ivProfileImage);
            tvChatBubble = v.findViewById(R.id.tvChatBubble);
            tvChatTime = v.findViewById(R.id.tvChatTime);
            ivChatMedia = v.findViewById(R.id.ivChatMedia);
            rlCall = v.findViewById(R.id.call_layout);
            tvContentCall = v.findViewById(R.id.tvContentCall);
        }

        /**
         * Fills an incoming bubble. Avatar, time, media and compound drawables are reset first,
         * since a recycled holder may hold a typing row's hidden time and icon.
         */
        @Override
        public void onBind(final int position) {
            super.onBind(position);
            final ChatMessageData chatMessage = chatMessageDatas.get(position);
            // base view

            Glide.with(context)
                    .load(femalePic)
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.drawable.ic_female_default_round))
                    .into(ivProfileImage);
            tvChatTime.setVisibility(View.VISIBLE);
            // Send dates are in seconds; multiplying by 1000L turns them into milliseconds in long
            // arithmetic.
            StringUtil.setText(tvChatTime, convertChatTime(chatMessage.getSendDate() * 1000L));
            ivChatMedia.setVisibility(View.GONE);
            tvChatBubble.setCompoundDrawables(null, null, null, null);
            // mesKind 1 is text or a system notice, 999999 the typing indicator, and 201 or 301 a
            // message whose attachment thumbnail is shown; other kinds keep the visibility the
            // views last had.
            switch (chatMessage.getMesKind()) {
                case 1:
                    // A system notice with both system fields above zero goes in the call layout.
                    // An empty message falls back to the plain bubble, without setting its text.
                    if (chatMessage.getSystemChatMessage().getSystem() > 0 && chatMessage.getSystemChatMessage().getSystemType() > 0) {
                        rlCall.setVisibility(View.VISIBLE);
                        tvChatBubble.setVisibility(View.GONE);
                        if (chatMessage.getMessage() != null && !TextUtils.isEmpty(chatMessage.getMessage().trim())) {
                            StringUtil.setText(tvContentCall, chatMessage.getMessage());
                        } else {
                            rlCall.setVisibility(View.GONE);
                            tvChatBubble.setVisibility(View.VISIBLE);
                        }
                        // The pair system 1 with type 500 always shows in the text bubble, with
                        // HTML tags stripped and spaces trimmed, even when the call layout was
                        // chosen above.
                        if (chatMessage.getSystemChatMessage().getSystem() == 1 && chatMessage.getSystemChatMessage().getSystemType() == 500) {
                            rlCall.setVisibility(View.GONE);
                            tvChatBubble.setVisibility(View.VISIBLE);
                            StringUtil.setText(tvChatBubble, Html.fromHtml(chatMessage.getMessage() == null ? "" : chatMessage.getMessage()).toString().trim());
                        }
                    } else if (chatMessage.getMessage() != null && !TextUtils.isEmpty(chatMessage.getMessage().trim())) {
                        rlCall.setVisibility(View.GONE);
                        tvChatBubble.setVisibility(View.VISIBLE);
                        StringUtil.setText(tvChatBubble, Html.fromHtml(chatMessage.getMessage()).toString().trim());

                    } else {
                        rlCall.setVisibility(View.GONE);
                        tvChatBubble.setVisibility(View.GONE);
                    }
                    break;
                // Only the text and icon change; showTyping also hides the time while keeping its
                // space.
                case 999999:
                    rlCall.setVisibility(View.GONE);
                    tvChatBubble.setVisibility(View.VISIBLE);
                    showTyping();
                    break;
                // Text and thumbnail share the bubble; with no attachment, only the text shows.
                case 201:
                case 301:
                    rlCall.setVisibility(View.GONE);
                    tvChatBubble.setVisibility(View.VISIBLE);
                    StringUtil.setText(tvChatBubble, chatMessage.getMessage());
                    if (chatMessage.getAttachment() != null) {
                        ivChatMedia.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(chatMessage.getAttachment().getThumbnail())
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.img_error_media_talk_room)
                                        .error(R.drawable.ic_no_image_talk_room))
                                .into(ivChatMedia);
                    } else {
                        ivChatMedia.setVisibility(View.GONE);
                    }
                    break;
            }

            // on click handle
            rootView.setOnClickListener(v -> {
                // Every tap in every holder goes through the same debounce, so a tap on another
                // row within 450 ms is dropped too.
                if (avoidDuplicateClick()) {
                    return;
                }
                if (outsideClickListener != null) {
                    outsideClickListener.onOutsideClick();
                }
            });
            ivProfileImage.setOnClickListener(v -> {
                if (avoidDuplicateClick()) {
                    return;
                }
                if (profileClickListener != null) {
                    profileClickListener.onProfileClick();
                }
            });
            // The adapter position is read at tap time rather than using the bound position, so it
            // stays right after rows above are inserted or removed.
            tvChatBubble.setOnClickListener(v -> {
                if (avoidDuplicateClick()) {
                    return;
                }
                if (onTextMessageClickListener != null) {
                    onTextMessageClickListener.onClickMessage(this.getAdapterPosition());
                }
            });
            // Sends the message id and the attachment's point value; it reads the attachment again
            // from the list at the current position.
            ivChatMedia.setOnClickListener(v -> {
                if (avoidDuplicateClick()) {
                    return;
                }
                if (chatMediaClickListener != null) {
                    ChatMessageData chatMessageData = chatMessageDatas.get(this.getAdapterPosition());
                    chatMediaClickListener.onChatMediaClick(chatMessageData.getMessageId(), chatMessageData.getAttachment().getPoint());
                }
            });
        }

        /**
         * Turns the bubble into a typing row: fixed text with a square icon to its right.
         */
        private void showTyping() {
            tvChatTime.setVisibility(View.INVISIBLE);// make sure layout is not change when hidden
            tvChatBubble.setText(R.string.typing_message_talk_room);
            // Used for both sides of the square icon.
            float widthDp = context.getResources().getDimension(R.dimen.width_typing_talk_room);
            //noinspection ConstantConditions
            Drawable rightDrawable = ContextCompat.getDrawable(context, R.drawable.ic_typing_talk_room);
            // getDimension already returns pixels, so no further density scaling is applied.
            float widthPx = widthDp;
            // setCompoundDrawables draws with these bounds and does not size the drawable itself,
            // so they must be set first.
            rightDrawable.setBounds(0, 0, Math.round(widthPx), Math.round(widthPx));
            tvChatBubble.setCompoundDrawables(null, null, rightDrawable, null);
        }

        @Override
        protected void clear() {
        }
    }

    /**
     * Outgoing bubble: shows text, a send-failed or sending state through the resend icon, and an
     * optional media preview with a duration.
     */
    class MeChatBubble extends BaseViewHolder {
        private final TextView tvChatBubble;
        private final TextView tvChatTime;
        private final ImageView ivResendMessage;
        private final ImageView ivChatMedia;
        private final TextView tvDuration;
        private final View mediaLayout;
        private final ImageView ivMediaVideo;
        /**
         * Replaced by a fresh animation on each start and cancelled on bind when the message is no
         * longer sending.
         */
        private Animation rotation;
        private final View rootView;
        private final RelativeLayout rlCall;

        private MeChatBubble(@NonNull View v) {
            super(v);
            this.rootView = v;
            tvChatBubble = v.findViewById(R.id.tvChatBubble);
            tvChatTime = v.findViewById(R.id.tvChatTime);
            ivResendMessage = v.findViewById(R.id.ivResendMessage);
            ivChatMedia = v.findViewById(R.id.ivChatMedia);
            tvDuration = v.findViewById(R.id.tvDuration);
            mediaLayout = v.findViewById(R.id.media_layout);
            ivMediaVideo = v.findViewById(R.id.iv_media_video);
            rlCall = v.findViewById(R.id.call_layout);
        }

        /**
         * Sets text, send status, media and call layout in that order. Later steps can override
         * earlier ones, e.g. a sending message shows the resend icon even when it is not short of
         * points.
         */
        @Override
        public void onBind(final int position) {
            super.onBind(position);
            final ChatMessageData chatMessage = chatMessageDatas.get(position);
            // base view
            if (chatMessage.getMessage() != null && !TextUtils.isEmpty(chatMessage.getMessage().trim())) {
                tvChatBubble.setVisibility(View.VISIBLE);
                StringUtil.setText(tvChatBubble, chatMessage.getMessage());
            } else {
                tvChatBubble.setVisibility(View.GONE);
            }

            // A message short of points shows an error in place of its time and shows the resend
            // icon so it can be sent again.
            if (chatMessage.isShortOfPoint()) {
                tvChatTime.setText(R.string.error_send_message_talk_room);
                ivResendMessage.setVisibility(View.VISIBLE);
            } else {
                StringUtil.setText(tvChatTime, convertChatTime(chatMessage.getSendDate() * 1000L));
                ivResendMessage.setVisibility(View.GONE);
            }

            // While sending, the resend icon is shown and rotates; otherwise any rotation left
            // from a recycled holder is stopped.
            if (chatMessage.isSending()) {
                ivResendMessage.setVisibility(View.VISIBLE);
                startAnimateSending();
            } else {
                stopAnimateSending();
            }
            // Media messages always use 12sp text and never the call layout.
            if (chatMessage.getAttachment() != null) {
                rlCall.setVisibility(View.GONE);
                tvChatBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // Thumbnail present: load it. No thumbnail on kind 201 or 301: show the
                // placeholder image. Any other kind hides the media area.
                if (chatMessage.getAttachment().getThumbnail() != null) {
                    StringUtil.setText(tvChatBubble, chatMessage.getMessage());
                    mediaLayout.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(chatMessage.getAttachment().getThumbnail())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.img_error_media_talk_room)
                                    .error(R.drawable.ic_no_image_talk_room))
                            .into(ivChatMedia);
                } else if (chatMessage.getMesKind() == 201 || chatMessage.getMesKind() == 301) {
                    mediaLayout.setVisibility(View.VISIBLE);
                    ivChatMedia.setImageResource(R.drawable.img_error_media_talk_room);
                } else {
                    mediaLayout.setVisibility(View.GONE);
                }
                // Duration is a string of whole seconds, parsed as an int and shown as mm:ss; the
                // video icon shows only while the message is still sending.
                if (chatMessage.getAttachment().getDuration() != null) {
                    RLog.d("duration : " + chatMessage.getAttachment().getDuration());
                    if (chatMessage.isSending()) {
                        ivMediaVideo.setVisibility(View.VISIBLE);
                    } else {
                        ivMediaVideo.setVisibility(View.GONE);
                    }
                    tvDuration.setVisibility(View.VISIBLE);
                    tvDuration.setText(getTextDuration(Integer.parseInt(chatMessage.getAttachment().getDuration())));
                } else {
                    ivMediaVideo.setVisibility(View.GONE);
                    tvDuration.setVisibility(View.GONE);
                }

            } else {
                // With no attachment, a kind 1 message with both system fields above zero uses the
                // call layout and smaller 10sp text. This needs getSystemChatMessage to be
                // non-null for kind 1.
                mediaLayout.setVisibility(View.GONE);

                if (chatMessage.getMesKind() == 1 && chatMessage.getSystemChatMessage().getSystem() > 0 && chatMessage.getSystemChatMessage().getSystemType() > 0) {
                    rlCall.setVisibility(View.VISIBLE);
                    tvChatBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                } else {
                    rlCall.setVisibility(View.GONE);
                    tvChatBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
            }

            // on click handle
            ivChatMedia.setOnClickListener(v -> {
                if (avoidDuplicateClick()) {
                    return;
                }
                if (chatMediaClickListener != null) {
                    ChatMessageData chatMessageData = chatMessageDatas.get(this.getAdapterPosition());
                    chatMediaClickListener.onChatMediaClick(chatMessageData.getMessageId(), chatMessageData.getAttachment().getPoint());
                }
            });
            // Resends the message's id and text. A tap while the holder is detached, or on a null
            // list entry, is ignored.
            ivResendMessage.setOnClickListener(v -> {
                if (avoidDuplicateClick()) {
                    return;
                }

                if (resendMessageListener != null) {
                    int currentPosition = this.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION || chatMessageDatas.get(currentPosition) == null) {
                        return;
                    }
                    ChatMessageData chatMessageData = chatMessageDatas.get(currentPosition);
                    resendMessageListener.onResendMessage(chatMessageData.getMessageId(), chatMessageData.getMessage());
                }
            });
            rootView.setOnClickListener(v -> {
                if (avoidDuplicateClick()) {
                    return;
                }

                if (outsideClickListener != null) {
                    outsideClickListener.onOutsideClick();
                }
            });

        }

        /**
         * Loads a new rotation each time, so the previous one is no longer referenced by the
         * field.
         */
        private void startAnimateSending() {
            rotation = AnimationUtils.loadAnimation(context, R.anim.rotate_animation);
            ivResendMessage.startAnimation(rotation);
        }

        /**
         * reset after cancel returns the animation to its start so a recycled icon is not left
         * mid-turn.
         */
        private void stopAnimateSending() {
            if (rotation != null) {
                rotation.cancel();// attention must use cancel();
                rotation.reset();
            }
        }

        @Override
        protected void clear() {
        }
    }

    /**
     * Date separator row: shows the month and day of the message that follows it.
     */
    class TimeBubble extends BaseViewHolder {
        private final TextView tvTimeChatBubble;
        private final View rootView;

        public TimeBubble(@NonNull View v) {
            super(v);
            this.rootView = v;
            tvTimeChatBubble = v.findViewById(R.id.tvTimeChatBubble);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // Reads position + 1, the message after the separator, so a separator must never be
            // the last item in the list.
            final ChatMessageData chatMessage = chatMessageDatas.get(position + 1);
            // chatMessage.getSendDate() return a Unix timestamp. convert Unix to Date
            StringUtil.setText(tvTimeChatBubble, StringUtil.convertDateToString(new Date(chatMessage.getSendDate() * 1000L), "MM月dd日"));

            // A tap on a separator only forwards to the outside-click listener.
            rootView.setOnClickListener(v -> {
                if (avoidDuplicateClick()) {
                    return;
                }
                if (outsideClickListener != null) {
                    outsideClickListener.onOutsideClick();
                }
            });
        }

        @Override
        protected void clear() {
        }
    }
    //*-----------Chat Adapter----end-----------*//


    // profile click
    public void setOnProfileClickListener(OnProfileClickListener profileClickListener) {
        // Called when the incoming avatar is tapped; it gets no position or message data.
        this.profileClickListener = profileClickListener;
    }

    public interface OnProfileClickListener {
        void onProfileClick();
    }

    // media click
    public void setOnChatMediaClickListener(OnChatMediaClickListener chatMediaClickListener) {
        this.chatMediaClickListener = chatMediaClickListener;
    }

    /**
     * The first argument is the message's id from getMessageId, and the second is its attachment's
     * point value.
     */
    public interface OnChatMediaClickListener {
        void onChatMediaClick(String localId, int point);
    }

    // text chat click
    public void setOnTextMessageClickListener(OnTextMessageClickListener onTextMessageClickListener) {
        this.onTextMessageClickListener = onTextMessageClickListener;
    }

    /**
     * Receives the adapter position of the tapped incoming text bubble at the time of the tap.
     */
    public interface OnTextMessageClickListener {
        void onClickMessage(int position);
    }

    // resend listener click
    public void setOnResendMessageListener(OnResendMessageListener resendMessageListener) {
        this.resendMessageListener = resendMessageListener;
    }

    /**
     * Receives the id and text of the outgoing message whose resend icon was tapped.
     */
    public interface OnResendMessageListener {
        void onResendMessage(String localId, String message);
    }

    // outside click
    public void setOnOutSideClickListener(OnOutsideClickListener outsideClickListener) {
        this.outsideClickListener = outsideClickListener;
    }

    /**
     * Called for taps on a row's background in any of the three holder types.
     */
    public interface OnOutsideClickListener {
        void onOutsideClick();
    }

    /**
     * True means drop the tap. A tap is accepted only if 450 ms or more have passed since the last
     * accepted one: with the last at 1000, a tap at 1300 is dropped and one at 1500 is accepted.
     * Dropped taps leave lastClickTime unchanged.
     */
    private boolean avoidDuplicateClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 450L) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Splits whole seconds into minutes and seconds with no hour part, e.g. 125 gives "02:05" and
     * 3600 gives "60:00".
     */
    private String getTextDuration(int duration) {
        int minutes = duration / 60;
        int seconds = (duration % 60);
        return String.format("%02d:%02d", minutes, seconds);
    }
}
