package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.swipelib.SwipeRevealLayout;
import com.renvalin.fateyandroid.custom.swipelib.ViewBinderHelper;
import com.renvalin.fateyandroid.data.network.model.ChatRoomData;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * Adapter positions run headers first, then chat rooms, then footers. For example, 1 header, 4
 * rooms and 2 footers give position 0 for the header, 1 to 4 for room indexes 0 to 3, and 5 to 6
 * for footers 0 to 1.
 */
public class TalkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 111;
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;
    private static final int INCOMMING_MESSAGE = 4;
    private static final int NOT_READ_YET = 0;
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private final Context context;
    private List<ChatRoomData> mChatRoomDataList;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private OnSwipeChangeListener mOnSwipeChangeListener;
    private OnPinnedChangeListener mOnPinnedChangeListener;
    private TreeSet<Long> mUidPinedSet = new TreeSet<>();
    private final List<SwipeRevealLayout> mAllSwipeLayout = new ArrayList<>();
    public SwipeRevealLayout lastOpen;

    public TalkListAdapter(Context mContext, List<ChatRoomData> chatRoomDataList) {
        this.context = mContext;
        mChatRoomDataList = chatRoomDataList;
        viewBinderHelper.setOpenOnlyOne(true);
        // Get all pined Item
        mUidPinedSet = Utils.parserFromString(Prefs.getInstance(mContext).getPinnedItem());
    }

    /**
     * The old open layout may belong to a row that no longer matches this data, so the reference
     * is dropped.
     */
    public void setDataList(List<ChatRoomData> mChatRoomDataList) {
        this.mChatRoomDataList = mChatRoomDataList;
        lastOpen = null;
        notifyDataSetChanged();
    }

    List<View> headers = new ArrayList<>();
    List<View> footers = new ArrayList<>();
    private int tabPos = 0;


    /**
     * Only tab 0 lets rows be swiped; every other value locks dragging in onBind.
     */
    public void setLockDrag(int pos) {
        this.tabPos = pos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // Any type other than TYPE_ITEM gets an empty FrameLayout, which binding fills with the
        // header or footer view.
        if (type == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_talk_list, parent, false);
            return new ViewHolder(view);
        }
        FrameLayout v = new FrameLayout(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return new HeaderFooterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // These ranges must match getItemViewType, or the casts to HeaderFooterViewHolder and
        // ViewHolder fail.
        if (position < headers.size()) {
            View h = headers.get(position);
            prepareHeaderFooter((HeaderFooterViewHolder) holder, h);
        } else if (position >= headers.size() + mChatRoomDataList.size()) {
            View f = footers.get(position - mChatRoomDataList.size() - headers.size());
            prepareHeaderFooter((HeaderFooterViewHolder) holder, f);
        } else {
            ViewHolder viewHolder = (ViewHolder) holder;
            prepareGeneric(viewHolder, position - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + mChatRoomDataList.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER;
        }

        if (position >= headers.size() + mChatRoomDataList.size()) {
            return TYPE_FOOTER;
        } else return TYPE_ITEM;
    }

    /**
     * A View can have only one parent, so the container is emptied and the view is detached from
     * any previous container before it is added. Any exception is swallowed and leaves the
     * container as it is.
     */
    private void prepareHeaderFooter(HeaderFooterViewHolder vh, View view) {
        try {
            vh.base.removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            vh.base.addView(view);
        } catch (Exception e) {
        }
    }

    private void prepareGeneric(ViewHolder holder, int position) {
        holder.onBind(position);
    }

    public void addFooter(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            // The new footer is the last position. For example, 0 headers, 5 rooms and now 1
            // footer give position 5.
            notifyItemInserted(headers.size() + mChatRoomDataList.size() + footers.size() - 1);
        }
    }

    public void removeFooter(View view) {
        if (footers.contains(view)) {
            // The position is computed before the footer leaves the list, while indexOf still
            // finds it.
            notifyItemRemoved(headers.size() + mChatRoomDataList.size() + footers.indexOf(view));
            footers.remove(view);
            // The view is detached from its container so it can be added again later.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private SwipeRevealLayout.SimpleSwipeListener getSwipeListener() {
        return new SwipeRevealLayout.SimpleSwipeListener() {
            @Override
            public void onSlide(SwipeRevealLayout swipeLayout, float slideOffset) {
                super.onSlide(swipeLayout, slideOffset);
                if (mOnSwipeChangeListener != null) {
                    mOnSwipeChangeListener.onSliding();
                }
            }

            @Override
            public void onClosed(SwipeRevealLayout view) {
                super.onClosed(view);
                if (mOnSwipeChangeListener != null) {
                    mOnSwipeChangeListener.onFinishedSlide();
                }
            }

            @Override
            public void onOpened(SwipeRevealLayout view) {
                // A later tap on any row closes this layout instead of opening a chat.
                lastOpen = view;
                if (mOnSwipeChangeListener != null) {
                    mOnSwipeChangeListener.onFinishedSlide();
                }
            }
        };
    }

    public TreeSet<Long> getUidPinedSet() {
        return mUidPinedSet;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Counts above 20 collapse to one label: 20 shows "20", and 25 shows "20+".
     */
    private String formatReadReplyNum(int readReplyNum) {
        if (readReplyNum <= 20){
            return String.valueOf(readReplyNum);
        }
        return "20+";
    }

    /**
     * The pinned uid set is written back to Prefs after every change. Unpinning unlocks every
     * recorded swipe layout, because fewer than three pins lift the lock that onBind sets.
     */
    private void handlePin(final int position, boolean isPinned) {
        final ChatRoomData chatRoomData = mChatRoomDataList.get(position);
        RLog.d("uidpinned " + chatRoomData.getUid());
        if (isPinned) {
            mUidPinedSet.add(chatRoomData.getUid());
        } else {
            mUidPinedSet.remove(chatRoomData.getUid());
            for (SwipeRevealLayout s : mAllSwipeLayout) {
                s.setLockDrag(false);
            }
        }
        Prefs.getInstance(context).setPinnedItem(Utils.convertToString(mUidPinedSet));
    }

    public void setOnSwipeChangeListener(OnSwipeChangeListener mOnSwipeChangeListener) {
        this.mOnSwipeChangeListener = mOnSwipeChangeListener;
    }

    public void setOnPinnedChangeListener(OnPinnedChangeListener mOnPinnedChangeListener) {
        this.mOnPinnedChangeListener = mOnPinnedChangeListener;
    }

    private class ViewHolder extends BaseViewHolder {
        private final SwipeRevealLayout swipeLayout;
        private final ImageView mImgAvatar;
        private final TextView mDisplayName;
        private final TextView mLastFemaleMsg;
        private final TextView mLastMeMsg;
        private final TextView mReadReplyNum;
        private final ImageView pinImgView;
        private final ImageView pinAvatar;
        private final View mainView;
        private final View viewDivider;
        private final TextView mLastSendDate;

        ViewHolder(View itemView) {
            super(itemView);
            mImgAvatar = itemView.findViewById(R.id.img_avatar);
            mDisplayName = itemView.findViewById(R.id.txt_display_name);
            mLastFemaleMsg = itemView.findViewById(R.id.txt_last_message_female);
            mLastMeMsg = itemView.findViewById(R.id.txt_last_message_me);
            mLastSendDate = itemView.findViewById(R.id.txt_last_send_date);
            mReadReplyNum = itemView.findViewById(R.id.iv_read_reply_num);
            pinImgView = itemView.findViewById(R.id.bottom_wrapper);
            pinAvatar = itemView.findViewById(R.id.img_pin_avatar);
            mainView = itemView.findViewById(R.id.main_view);
            viewDivider = itemView.findViewById(R.id.view_divider);

            // The tag holds the data index, with headers already subtracted. A tap first closes an
            // open swipe row, and only otherwise reports the index as the position argument, with
            // null parent and view.
            mainView.setOnClickListener(view -> {
                Object tag = view.getTag();
                if (tag != null) {
                    if (lastOpen != null && lastOpen.isAttachedToWindow() && lastOpen.isOpened()) {
                        lastOpen.close(true);
                    } else {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(null, null, Integer.valueOf(tag.toString()), 0);
                        }
                    }
                    lastOpen = null;
                }
            });
            // The new pin state is the opposite of the room's isPin(), not of membership in the
            // uid set. The pinned-change listener fires even when the tag is missing.
            pinImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lastOpen = null;
                    swipeLayout.close(true);
                    Object tag = pinImgView.getTag();
                    if (tag != null) {
                        ChatRoomData chatRoomData = mChatRoomDataList.get(Integer.valueOf(tag.toString()));
                        boolean isPinned = !chatRoomData.isPin();
                        handlePin(Integer.valueOf(tag.toString()), isPinned);
                    }
                    if (mOnPinnedChangeListener != null) {
                        mOnPinnedChangeListener.onPinnedChanged();
                    }
                }
            });
            swipeLayout = itemView.findViewById(R.id.rootView);
            swipeLayout.setSwipeListener(getSwipeListener());
        }

        @Override
        protected void clear() {

        }

        /**
         * The position here is an index into mChatRoomDataList, not an adapter position.
         */
        public void onBind(int position) {
            super.onBind(position);
            ChatRoomData chatRoomData = mChatRoomDataList.get(position);
            viewBinderHelper.bind(swipeLayout, String.valueOf(chatRoomData.getUid()));
            // Every bound layout is recorded so that handlePin can unlock them all.
            mAllSwipeLayout.add(swipeLayout);
            // A recycled layout may still be open from its previous row, so it is shut without
            // animation.
            swipeLayout.close(false);
            pinImgView.setImageResource(chatRoomData.isPin() ? R.drawable.pin_button : R.drawable.not_pin_button);
            pinImgView.setTag(position);
            mainView.setTag(position);
            pinAvatar.setVisibility(chatRoomData.isPin() ? View.VISIBLE : View.GONE);
            // The divider shows only at the data index equal to the pinned count minus one. With 2
            // pinned uids it shows at index 1.
            viewDivider.setVisibility(position == getUidPinedSet().size() - 1 ? View.VISIBLE : View.GONE);

            // On tab 0, once 3 uids are pinned, only pinned rows can be swiped, which leaves only
            // unpinning. With any other count all rows can swipe.
            if (tabPos == 0) {
                if (getUidPinedSet().size() == 3) {
                    swipeLayout.setLockDrag(!mUidPinedSet.contains(chatRoomData.getUid()));
                } else {
                    swipeLayout.setLockDrag(false);
                }
            } else {
                swipeLayout.setLockDrag(true);
            }
            // Both branches set the name and avatar so a recycled row never keeps the previous
            // room's values.
            if (chatRoomData.getProfile() != null) {
                mDisplayName.setText(chatRoomData.getProfile().getHandle());
                Glide.with(context).load(chatRoomData.getProfile().getPicName())
                        .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_female_default_round))
                        .into(mImgAvatar);
            } else {
                mDisplayName.setText("");
                mImgAvatar.setImageResource(R.drawable.ic_female_default_round);
            }
            // A null or zero count hides the badge.
            Integer readReplyNum = chatRoomData.getReadReplyNum();
           if (readReplyNum != null) {
               if (readReplyNum != 0) {
                   mReadReplyNum.setVisibility(View.VISIBLE);
                   mReadReplyNum.setText(formatReadReplyNum(readReplyNum));
               } else {
                   mReadReplyNum.setVisibility(View.GONE);
               }
           } else {
               mReadReplyNum.setVisibility(View.GONE);
           }
            // INVISIBLE rather than GONE keeps the hidden bubble's space in the layout.
            // getMessage() must not be null here.
            if (chatRoomData.getpKind() == INCOMMING_MESSAGE) {
                // neu tin nhan la cua ma nu truyen sang thi hien bong chat mau trang ben trai
                mLastFemaleMsg.setVisibility(View.VISIBLE);
                mLastFemaleMsg.setText(chatRoomData.getMessage().trim());
                mLastMeMsg.setVisibility(View.INVISIBLE);
            } else {
                // neu tin nhan la cua nam gui sang thi hien bong chat mau xanh ben phai
                mLastFemaleMsg.setVisibility(View.INVISIBLE);
                mLastMeMsg.setText(chatRoomData.getMessage().trim());
                mLastMeMsg.setVisibility(View.VISIBLE);
            }
            // The send date is in seconds; multiplying by 1000L gives the milliseconds Date
            // expects, in long arithmetic. The login button title is then cut out of the formatted
            // text.
            String time =
                    Utils.generateLoginTimeStamp(context, new Date(chatRoomData.getSendDate() * 1000L)).replace(context.getString(R.string.title_btn_login), "");
            mLastSendDate.setText(time);
        }
    }

    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout base;

        HeaderFooterViewHolder(View itemView) {
            super(itemView);
            // The cast relies on onCreateViewHolder passing a FrameLayout. These params replace
            // the full-height ones with wrap-content height, centred horizontally.
            base = (FrameLayout) itemView;
            FrameLayout.LayoutParams bp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            bp.gravity = Gravity.CENTER_HORIZONTAL;
            base.setLayoutParams(bp);
        }
    }

    public interface OnSwipeChangeListener {
        void onSliding();

        void onFinishedSlide();
    }

    public interface OnPinnedChangeListener {
        void onPinnedChanged();
    }

}
