/*
 * Binds a flat list of FemaleSearchKey entries to a RecyclerView as section headers and selectable
 * option cells, and picks the holder from each entry's own view type. Headers show only text and
 * spacing. Option cells show a check icon and colours that mirror the entry's selected flag, and
 * their margins depend on the entry's stored position modulo 3 (typed) or on the adapter position
 * modulo 2 (untyped). A tap flips the flag on the entry itself and reports it through
 * OnItemClickListener, except on 'all' cells, which only report the requested state. The
 * currentParent value set by setParrent blocks taps on entries of other parents, and a single 300
 * ms timestamp throttles taps across all cells.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.model.FemaleSearchKey;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.util.List;

public class FemaleSearchKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes that getItemViewType returns from each entry's own viewType; only
     * TYPE_HEADER gets its own layout, and TYPE_ALL_ITEM cells differ from TYPE_ITEM cells only in
     * what a tap reports.
     */
    public static final int TYPE_HEADER = 111;
    public static final int TYPE_ALL_ITEM = 222;
    public static final int TYPE_ITEM = 333;
    /**
     * Held by reference, not copied, so the entries' selected flags are shared with whoever passed
     * the list in; a null list counts as empty.
     */
    private List<FemaleSearchKey> femaleSearchKeyList;
    private Context context;
    /**
     * Time of the last accepted tap, shared by every cell; because it starts at construction time,
     * taps within the first 300 ms are ignored.
     */
    private long lastClickTime = System.currentTimeMillis();
    private OnItemClickListener listener;
    /**
     * Parent whose entries may currently take taps; an empty value lets every entry through.
     */
    private String currentParent = "";

    /**
     * The two onItemClicked overloads separate untyped entries, reported by value, key and adapter
     * position, from typed entries, reported only by parent; for both, isSelected is the state
     * after the tap.
     */
    public interface OnItemClickListener {
        /**
         * On item without view type click event
         * @param value       The value.
         * @param key         The key.
         * @param position    The position.
         * @param isSelected  is selected.
         */
        void onItemClicked(String value, int key, int position, boolean isSelected);

        /**
         * On item with view type click event
         * @param parent      The parent.
         * @param isSelected  is selected.
         */
        void onItemClicked(String parent, boolean isSelected);

        /**
         * On all item click event
         * @param parent      The parent.
         * @param isSelected  is selected.
         */
        void onAllClicked(String parent, boolean isSelected);
    }

    /**
     * FemaleSearchKeyAdapter constructor
     * @param context           context.
     * @param femaleSearchKeyList female search key list.
     */
    public FemaleSearchKeyAdapter(Context context, List<FemaleSearchKey> femaleSearchKeyList) {
        this.context = context;
        this.femaleSearchKeyList = femaleSearchKeyList;
    }

    /**
     * set current category
     * @param parent current category.
     */
    public void setParrent(String parent){
        // No rebind is needed, because the click handler reads this field at the moment the tap
        // happens.
        currentParent = parent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than TYPE_HEADER, unknown values included, gets the option-cell
            // layout.
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_female_search_header, parent, false);
                return new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.item_female_search_item, parent, false);
                return new ItemViewHolder(view);
            }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than view type, matching the split made in
        // onCreateViewHolder.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).onBind(position);
        } else {
            ((ItemViewHolder) holder).onBind(position);
        }

    }

    @Override
    public int getItemCount() {
        return femaleSearchKeyList == null ? 0 : femaleSearchKeyList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries and entries whose viewType is null fall back to TYPE_ITEM; otherwise the
        // stored Integer is returned as is.
        if(femaleSearchKeyList == null || femaleSearchKeyList.get(position) == null || femaleSearchKeyList.get(position).getViewType() == null){
            return TYPE_ITEM;
        }else{
            return femaleSearchKeyList.get(position).getViewType();
        }
    }

    /**
     * on item click listener
     * @param listener @see {@link OnItemClickListener}.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class ItemViewHolder extends BaseViewHolder {
        private TextView tvValue;
        private ImageView ivCheck;
        private RelativeLayout rlBound;
        /**
         * Text size in pixels as inflated from the layout, kept so a cell shrunk for the one
         * special label can be restored when the holder is reused.
         */
        private float defaultTextSize;

        public ItemViewHolder(View view) {
            super(view);
            rlBound = view.findViewById(R.id.rl_item_layout);
            tvValue = view.findViewById(R.id.tv_value);
            defaultTextSize = tvValue.getTextSize();
            ivCheck = view.findViewById(R.id.iv_check);
        }

        @Override
        public void onBind(final int currentPos) {
            super.onBind(currentPos);
            // A null list or entry returns before any view is touched.
            if (femaleSearchKeyList == null || femaleSearchKeyList.get(currentPos) == null)
                return;
            final FemaleSearchKey searchData = femaleSearchKeyList.get(currentPos);
            // The cast requires rl_item_layout to sit inside a RelativeLayout; the params object
            // is edited in place.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlBound.getLayoutParams();
            // Typed entries are spaced by their own stored position, not the adapter position:
            // e.g. getPosition() 4 gives 4 % 3 = 1, a right margin only; 5 gives both margins; 6
            // gives a left margin only.
            if (searchData.getViewType() != null) {
                if (searchData.getPosition() % 3 == 1) {
                    params.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.size_2_5_dp);
                    params.leftMargin = 0;
                } else if (searchData.getPosition() % 3 == 2) {
                    params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.size_2_5_dp);
                    params.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.size_2_5_dp);
                }else{
                    params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.size_2_5_dp);
                    params.rightMargin = 0;
                }
            } else {
                // For untyped entries, adapter positions 0 and 1 get a 24dp top margin and the
                // rest none; even positions then take a right margin and odd ones a left margin,
                // e.g. position 3 gets left 3.5dp and top 0.
                if(currentPos == 0 || currentPos == 1){
                    params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.common_size_24dp);
                }else{
                    params.topMargin = 0;
                }

                if(currentPos % 2 == 0){
                    params.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.size_3_5_dp);
                    params.leftMargin = 0;
                }else if(currentPos % 2 == 1){
                    params.rightMargin = 0;
                    params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.size_3_5_dp);
                }
            }
            StringUtil.setText(tvValue, searchData.getValue());
            // Only this exact label gets a fixed size of 9, in sp since the one-argument
            // setTextSize uses sp; every other value restores the pixel size saved at
            // construction, which a reused holder needs. getValue() must be non-null here.
            if(searchData.getValue().equals("ダイナマイトボディ系")){
                tvValue.setTextSize(9);
            }else{
                tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }
            // Both branches set every view, so a reused holder never keeps the previous entry's
            // look; writing the flag back onto the entry leaves its value unchanged.
            if (searchData.isSelected()) {
                rlBound.setSelected(true);
                searchData.setSelected(true);
                ivCheck.setImageResource(R.drawable.ic_female_search_checked);
                tvValue.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                rlBound.setSelected(false);
                searchData.setSelected(false);
                ivCheck.setImageResource(R.drawable.ic_female_search_uncheck);
                tvValue.setTextColor(context.getResources().getColor(R.color.textColorGray));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The throttle runs first, so a dropped tap never reaches the parent check.
                    if (avoidDuplicateClick()) return;
                    // Taps on an entry whose parent differs from currentParent are ignored;
                    // entries with no parent, or an empty currentParent, pass this check.
                    if (searchData.getParent() != null && !TextUtils.isEmpty(currentParent) && !searchData.getParent().equals(currentParent)) {
                        return;
                    }
                    // An 'all' cell changes neither its view nor its flag; it only asks for the
                    // opposite of its current state, e.g. an unselected cell reports true, and the
                    // caller has to update the entries.
                    if (searchData.getViewType() != null && searchData.getViewType() == TYPE_ALL_ITEM) {
                        if (searchData.isSelected()) {
                            listener.onAllClicked(searchData.getParent(), false);
                        } else {
                            listener.onAllClicked(searchData.getParent(), true);
                        }
                    } else {
                        // Other cells flip the view and the entry first and then report the new
                        // state, so the listener sees the entry already changed.
                        if (searchData.isSelected()) {
                            rlBound.setSelected(false);
                            searchData.setSelected(false);
                            ivCheck.setImageResource(R.drawable.ic_female_search_uncheck);
                            tvValue.setTextColor(context.getResources().getColor(R.color.textColorGray));
                            // Typed entries report only their parent; untyped entries report
                            // value, key and the adapter position captured at bind time.
                            if (searchData.getViewType() != null) {
                                listener.onItemClicked(searchData.getParent(), false);
                            } else {
                                listener.onItemClicked(searchData.getValue(), searchData.getKey(), currentPos, false);
                            }
                        } else {
                            rlBound.setSelected(true);
                            searchData.setSelected(true);
                            ivCheck.setImageResource(R.drawable.ic_female_search_checked);
                            tvValue.setTextColor(context.getResources().getColor(R.color.white));
                            if (searchData.getViewType() != null) {
                                listener.onItemClicked(searchData.getParent(),  true);
                            } else {
                                listener.onItemClicked(searchData.getValue(), searchData.getKey(), currentPos, true);
                            }
                        }
                    }
                }
            });
        }

        @Override
        protected void clear() {
        }
    }

    /**
     * Header rows show the entry's value as a title, with a gap above it.
     */
    class HeaderViewHolder extends BaseViewHolder {
        private TextView tvHeader;
        private RelativeLayout rlBound;

        public HeaderViewHolder(View view) {
            super(view);
            tvHeader = view.findViewById(R.id.tv_search_item_header);
            rlBound = view.findViewById(R.id.rl_female_search_header_bound);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            if (femaleSearchKeyList == null || femaleSearchKeyList.get(position) == null)
                return;
            // The cast requires the header's bound view to carry GridLayoutManager.LayoutParams;
            // the header at position 0 gets 20dp above it and every later header gets 32dp.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) rlBound.getLayoutParams();
            if(position == 0){
                params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.common_size_20dp);
            }else {
                params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.common_size_32dp);
            }
            FemaleSearchKey searchData = femaleSearchKeyList.get(position);
            StringUtil.setText(tvHeader, searchData.getValue());
        }

        @Override
        protected void clear() {

        }
    }

    /**
     * Returns true to drop a tap that comes less than 300 ms after the last accepted one; only
     * accepted taps move the timestamp, e.g. after a tap accepted at 1000, a tap at 1200 is
     * dropped and one at 1350 is accepted.
     */
    private boolean avoidDuplicateClick() {
        long currentTimeClick = System.currentTimeMillis();
        if (currentTimeClick - lastClickTime < 300L) {
            return true;
        }
        lastClickTime = currentTimeClick;
        return false;
    }
}
