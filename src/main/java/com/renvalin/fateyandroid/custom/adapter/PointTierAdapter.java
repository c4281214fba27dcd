/*
 * Adapter that lists purchasable point tiers from a map of PurchaseModel, each tier shown as a
 * coloured card. The map values are copied into dataList in the map's iteration order, and that
 * list supplies positions, binding and click lookups. Every row is a tier row; isDialog only picks
 * which of two layouts is inflated. Taps on a card or its buy button pass the chosen tier to a
 * PointTierSelectListener, with a 450 ms debounce shared by all rows.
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

public class PointTierAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * The map most recently passed in; rows are read from dataList, not from this map.
     */
    private Map<String, PurchaseModel> objectList;

    /**
     * Row order follows the map's iteration order, so a map without a defined order gives an
     * undefined row order.
     */
    private List<PurchaseModel> dataList = new ArrayList<PurchaseModel>();

    private static final int TYPE_SECTION_HEADER = 1;
    private static final int TYPE_POINT_TIER = 2;
    private static final int TYPE_SECTION_FOOTER = 3;

    private int bonusMax;

    private PointTierSelectListener tierSelectListener;

    /**
     * Starts at construction time, so taps in the first 450 ms after the adapter is created are
     * ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();

    /**
     * Selects the dialog layout and hides the struck-through old amount when no tier has extra
     * points.
     */
    private boolean isDialog;

    public PointTierAdapter(Context context, Map<String, PurchaseModel> object, PointTierSelectListener listener
            , boolean isDialog) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.objectList = object;
        dataList.clear();
        for (Map.Entry<String, PurchaseModel> list : objectList.entrySet()) {
            dataList.add(list.getValue());
        }
        this.tierSelectListener = listener;

        this.isDialog = isDialog;
    }

    /**
     * Rebuilds dataList from the new map's values without calling any notify method.
     */
    public void setData(Map<String, PurchaseModel> object) {
        this.objectList = object;
        dataList.clear();
        for (Map.Entry<String, PurchaseModel> list : objectList.entrySet()) {
            dataList.add(list.getValue());
        }
    }

    public void setBonusMax(int bonus) {
        this.bonusMax = bonus;
    }

    /**
     * Scans every tier and returns true at the first one with extraPoint above 0; an empty list
     * gives false.
     */
    private boolean isHaveExtraPoint() {
        for (PurchaseModel item : dataList) {
            if (item.getExtraPoint() > 0)
                return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tier rows are the only view type, so the layout depends only on isDialog.
        if (viewType == TYPE_POINT_TIER && isDialog) {
            View v = inflater.inflate(R.layout.item_purcharse_point_tier_change, parent, false);
            return new PurcharseTierHolder(v);
        } else if (viewType == TYPE_POINT_TIER && !isDialog) {
            View v = inflater.inflate(R.layout.item_purcharse_point_tier_2_change, parent, false);
            return new PurcharseTierHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because getItemViewType always returns TYPE_POINT_TIER.
        PurcharseTierHolder holder1 = (PurcharseTierHolder) holder;

        holder1.setData(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_POINT_TIER;
    }

    // View holder for general row item
    class PurcharseTierHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout rlBound;
        private ImageView ivBachi;
        private TextView tvPoint;
        private TextView tvBonusExplain;
        private TextView tvBonusExplain2;
        private TextView btBuyPoint, tvBuyPointOld;
        private CardView cardView;
        private LinearLayout llBonusExplain;
        private TextView tvPts;


        public PurcharseTierHolder(View itemView) {
            super(itemView);

            rlBound = (RelativeLayout) itemView.findViewById(R.id.rlBoundItemPurcharse);
            ivBachi = (ImageView) itemView.findViewById(R.id.ivPurcharseBadge);
            tvPoint = (TextView) itemView.findViewById(R.id.tvPointTier);
            tvBonusExplain = (TextView) itemView.findViewById(R.id.tvBonusExplain);
            tvBonusExplain2 = (TextView) itemView.findViewById(R.id.tvBonusExplain2);
            btBuyPoint = (TextView) itemView.findViewById(R.id.btBuyPoint);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
            tvBuyPointOld = (TextView) itemView.findViewById(R.id.tvBuyPointOld);

            llBonusExplain = (LinearLayout) itemView.findViewById(R.id.llBonusExplain);

            tvPts = (TextView) itemView.findViewById(R.id.tvPts);
        }

        public void setData(int position) {
            PurchaseModel item = dataList.get(position);
            int bachiType = item.getBadge();
            // Badge 1 is orange and badge 2 is blue; any other value uses INVISIBLE, which keeps
            // the space the badge takes.
            if (bachiType == 1) {
                ivBachi.setImageDrawable(context.getResources().getDrawable(R.drawable.bachi_orange));
                ivBachi.setVisibility(View.VISIBLE);
            } else if (bachiType == 2) {
                ivBachi.setImageDrawable(context.getResources().getDrawable(R.drawable.bachi_blue));
                ivBachi.setVisibility(View.VISIBLE);
            } else {
                ivBachi.setVisibility(View.INVISIBLE);
            }

            // The card colour depends on the row index, not on tier data, for the first five rows.
            if (position == 0) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_purpley_8f56d8));
            } else if (position == 1) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_orange_ff7916));

            } else if (position == 2) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_softgreen_61cd7b));

            } else if (position == 3) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_pink_ef8ada));

            } else if (position == 4) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_yellow_f3cb0b));
            }
            // The US number format groups thousands with commas, so 12000 is shown as 12,000.
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);


            tvPoint.setText(formatter.format(item.getTotalPoint()));
            btBuyPoint.setText(String.format(context.getString(R.string.purcharse_price_format), formatter.format(item.getPayMoney())));

            String defaultPoint = item.getDefaultPoint();

            // A non-empty default point marks a discounted tier: the old amount is parsed as an
            // int, shown with a strike-through, and the new total turns red.
            if (defaultPoint != null && !defaultPoint.isEmpty()) {
                tvBuyPointOld.setText(String.format(context.getString(R.string.purcharse_tier_point_format),
                        formatter.format(Integer.parseInt(defaultPoint))));
                tvBuyPointOld.setPaintFlags(tvBuyPointOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                tvPts.setTextColor(context.getResources().getColor(R.color.color_red_ff4545));
                tvPoint.setTextColor(context.getResources().getColor(R.color.color_red_ff4545));
                tvBuyPointOld.setVisibility(View.VISIBLE);
            } else {
                tvPts.setTextColor(context.getResources().getColor(R.color.color_gray_454545));
                tvPoint.setTextColor(context.getResources().getColor(R.color.color_gray_454545));
                tvBuyPointOld.setVisibility(View.GONE);
            }

            // In the dialog the old amount is hidden when no tier has extra points, overriding the
            // branch above.
            if (isDialog && !isHaveExtraPoint()) {
                tvBuyPointOld.setVisibility(View.GONE);
            }

            // The base and bonus breakdown is shown only when the tier has service points.
            if (item.getServicePoint() > 0) {
                tvBonusExplain.setText(String.format(context.getString(R.string.format_pts_plus)
                        , formatter.format(item.getBasePoint())));

                tvBonusExplain2.setText(String.format(context.getString(R.string.format_pts_bonus)
                        , formatter.format(item.getServicePoint())));

                llBonusExplain.setVisibility(View.VISIBLE);
            } else {
                llBonusExplain.setVisibility(View.GONE);
            }


            // Tags store the row index so onClick can look up the tier in dataList.
            btBuyPoint.setTag(position);
            btBuyPoint.setOnClickListener(this);

            rlBound.setTag(position);
            rlBound.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btBuyPoint:
                case R.id.rlBoundItemPurcharse:
                    // mLastClickTime is shared by all rows; for example, a tap at 1000 ms is
                    // accepted, one at 1300 ms is dropped (300 < 450), and one at 1500 ms is
                    // accepted because dropped taps don't update the time.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mLastClickTime < 450) {
                        return;
                    }
                    mLastClickTime = currentTime;

                    int pos = (int) v.getTag();
                    PurchaseModel model = dataList.get(pos);
                    tierSelectListener.onPointTierChoosed(model);

                    break;
                default:
                    break;
            }

        }
    }


}
