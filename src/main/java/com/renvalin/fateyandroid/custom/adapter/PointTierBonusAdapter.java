/*
 * Shows purchasable point tiers as cards in a RecyclerView and reports the tapped tier to a
 * PointTierSelectListener. The constructor and setData copy the map's values into dataList, whose
 * order follows the map's iteration order and defines item positions. Each holder reads its
 * PurchaseModel by position to fill the badge, card color, point and price texts, and it tags its
 * clickable views with that position. Clicks from all holders share one timestamp, so a tap within
 * 450 ms of the last accepted one is dropped before the listener is called.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.listener.PointTierSelectListener;
import com.renvalin.fateyandroid.custom.model.PurchaseModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PointTierBonusAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Only the values of this map are used, copied into dataList, which is what positions index.
     */
    private Map<String, PurchaseModel> objectList;
    private List<PurchaseModel> dataList = new ArrayList<>();

    /**
     * Starts at construction time and is shared by every holder, so taps within 450 ms of creating
     * the adapter are also ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private final static int TYPE_POINT_TIER = 2;
    private PointTierSelectListener tierSelectListener;
    /**
     * Chooses between the two card layouts in onCreateViewHolder.
     */
    private boolean isDialog;
    public PointTierBonusAdapter(Context context,
                                 Map<String, PurchaseModel> objectList,
                                 PointTierSelectListener tierSelectListener, boolean isDialog) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.objectList = objectList;
        dataList.clear();
        for (Map.Entry<String, PurchaseModel> entry: this.objectList.entrySet()) {
            dataList.add(entry.getValue());
        }
        this.tierSelectListener = tierSelectListener;
        this.isDialog = isDialog;
    }

    /**
     * Rebuilds dataList only; the list shows the new rows once the adapter is notified of the
     * change.
     */
    public void setData(Map<String, PurchaseModel> objectList) {
        this.objectList = objectList;
        dataList.clear();
        for (Map.Entry<String, PurchaseModel> entry: this.objectList.entrySet()) {
            dataList.add(entry.getValue());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // getItemViewType always returns TYPE_POINT_TIER, so one of these two branches always
        // matches and the null return is not reached.
        if (viewType == TYPE_POINT_TIER && isDialog) {
            View view = inflater.inflate(R.layout.item_purcharse_point_tier_change, parent, false);
            return new PurcharseTierBonusHolder(view);
        }else if(viewType == TYPE_POINT_TIER && !isDialog){
            View view = inflater.inflate(R.layout.item_purcharse_point_tier_2_change, parent, false);
            return new PurcharseTierBonusHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PurcharseTierBonusHolder) holder).setData(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_POINT_TIER;
    }

    /**
     * The same holder listens to clicks on both the buy button and the whole row.
     */
    class PurcharseTierBonusHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

        private ImageView ivBachi;
        private TextView tvPoint;
        private TextView tvBonusExplain;
        private TextView tvBonusExplain2;
        private TextView btBuyPoint;
        private RelativeLayout rlBound;
        private CardView cardView;
        private TextView tvBuyPointOld;
        private LinearLayout llBonusExplain;
        private TextView tvPts;

        public PurcharseTierBonusHolder(View itemView) {
            super(itemView);

            rlBound = itemView.findViewById(R.id.rlBoundItemPurcharse);
            ivBachi= itemView.findViewById(R.id.ivPurcharseBadge);
            tvPoint = itemView.findViewById(R.id.tvPointTier);
            tvBonusExplain = itemView.findViewById(R.id.tvBonusExplain);
            tvBonusExplain2 = itemView.findViewById(R.id.tvBonusExplain2);
            btBuyPoint = itemView.findViewById(R.id.btBuyPoint);
            cardView = itemView.findViewById(R.id.cardview);
            tvBuyPointOld = itemView.findViewById(R.id.tvBuyPointOld);

            llBonusExplain = itemView.findViewById(R.id.llBonusExplain);
            tvPts = itemView.findViewById(R.id.tvPts);

        }

        public void setData(int position) {
            PurchaseModel itemData = dataList.get(position);
            int badge = itemData.getBadge();
            // Badge 1 picks the orange image and badge 2 the blue one; any other value hides the
            // image but keeps its space, because it is INVISIBLE rather than GONE.
            if (badge == 1) {
                ivBachi.setImageDrawable(context.getResources().getDrawable(R.drawable.bachi_orange));
                ivBachi.setVisibility(View.VISIBLE);
            }else if (badge == 2) {
                ivBachi.setImageDrawable(context.getResources().getDrawable(R.drawable.bachi_blue));
                ivBachi.setVisibility(View.VISIBLE);
            }else {
                ivBachi.setVisibility(View.INVISIBLE);
            }

            // Card color depends on the position, not on the tier data; positions above 4 get no
            // color here, so a recycled card keeps the color from its earlier binding.
            switch (position) {
                case 0:
                    cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_pink_ef8ada));
                    break;
                case 1:
                    cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_yellow_f3cb0b));
                    break;
                case 2:
                    cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_orange_e68051));
                    break;
                case 3:
                    cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_blue_7ec890));
                    break;
                case 4:
                    cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_gray_454545));
                    break;
            }
            // US grouping formats 12000 as "12,000" whatever the device locale.
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);

            tvPoint.setText(numberFormat.format(itemData.getTotalPoint()));
            String moneyString = String.format(context.getString(R.string.purcharse_price_format), numberFormat.format(itemData.getPayMoney()));
            btBuyPoint.setText(moneyString);

            // A null or empty default point means no discount: the points are gray and the old
            // amount is hidden. Otherwise the default is parsed as an int, so it must hold digits
            // only; for example "1500" shows as "1,500" with a strike-through, and the new total
            // turns red.
            String strTemp = itemData.getDefaultPoint();
            if (strTemp == null || strTemp.isEmpty()) {
                tvPts.setTextColor(context.getResources().getColor(R.color.color_gray_454545));
                tvPoint.setTextColor(context.getResources().getColor(R.color.color_gray_454545));
                tvBuyPointOld.setVisibility(View.GONE);
            }else {
                tvBuyPointOld.setText(String.format(context.getString(R.string.purcharse_tier_point_format), numberFormat.format(Integer.parseInt(strTemp))));
                tvBuyPointOld.setPaintFlags(tvBuyPointOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvPts.setTextColor(context.getResources().getColor(R.color.color_red_ff4545));
                tvPoint.setTextColor(context.getResources().getColor(R.color.color_red_ff4545));
                tvBuyPointOld.setVisibility(View.VISIBLE);
            }

            // The bonus breakdown shows only when there are service points, as base points plus
            // bonus points, each with the same number format.
            if (itemData.getServicePoint() > 0) {
                tvBonusExplain.setText(String.format(context.getString(R.string.format_pts_plus), numberFormat.format(itemData.getBasePoint())));
                tvBonusExplain2.setText(String.format(context.getString(R.string.format_pts_bonus), numberFormat.format(itemData.getServicePoint())));
                llBonusExplain.setVisibility(View.VISIBLE);
            }else {
                llBonusExplain.setVisibility(View.GONE);
            }

            // The position is stored in the tags so onClick can look up the tier without keeping
            // the model.
            btBuyPoint.setTag(position);
            btBuyPoint.setOnClickListener(this);
            rlBound.setTag(position);
            rlBound.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both tagged views share this handler; other view ids are ignored.
            if (v.getId() == R.id.btBuyPoint || v.getId() == R.id.rlBoundItemPurcharse) {

                long currentTime = System.currentTimeMillis();
                // Example: an accepted tap at 1000 ms stores 1000, a tap at 1300 is dropped
                // because 300 < 450, and a tap at 1500 goes through and becomes the new reference.
                if (currentTime - mLastClickTime < 450) {
                    return;
                }
                mLastClickTime = currentTime;
                // The tag gives the position, and dataList is read at click time, so the result
                // reflects the list contents at that moment.
                PurchaseModel tempData = dataList.get((int) v.getTag());
                tierSelectListener.onPointTierChoosed(tempData);
            }
        }
    }
}
