/*
 * Fills a login bonus grid sized to a dialog, with one tile per day. Each tile's background is
 * looked up by name from its position, and its width is computed so that five tiles plus margins
 * fit across the dialog width. The count is fixed at nine whenever a list is set, so bonusList
 * must hold at least nine entries. Calling setDialogWidth rebinds every tile so the widths are
 * recomputed.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.model.LoginBonus;
import com.renvalin.fateyandroid.utils.RLog;

import java.util.List;

public class LoginBonusAdapter extends RecyclerView.Adapter {

    public static final String TAG = LoginBonusAdapter.class.getSimpleName();

    private Context context;
    private List<LoginBonus> bonusList;
    /**
     * Width of the hosting dialog in pixels; the column width is derived from it on every bind.
     */
    private float dialogWidth;

    public LoginBonusAdapter(Context context, List<LoginBonus> bonusList, float dialogWidth) {
        this.context = context;
        this.bonusList = bonusList;
        this.dialogWidth = dialogWidth;
    }

    public void setDialogWidth(float dialogWidth) {
        this.dialogWidth = dialogWidth;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_login_bonus, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
        ItemViewHolder item = (ItemViewHolder) viewHolder;

        LoginBonus bonus = bonusList.get(pos);

        // The drawable name comes from the position, so position 0 resolves "ic_login_bonus_1day"
        // and position 8 resolves "ic_login_bonus_9day". A missing name yields id 0, which
        // getDrawable rejects with an exception.
        Drawable mDrawable = context.getResources()
                .getDrawable(
                        context.getResources()
                                .getIdentifier("ic_login_bonus_" + (pos + 1) + "day",
                                        "drawable",
                                        context.getPackageName()));
        item.rlItemView.setBackgroundDrawable(mDrawable);

        // This cast holds only when rl_item is the row's root view and the list is laid out by a
        // GridLayoutManager.
        GridLayoutManager.LayoutParams params =
                (GridLayoutManager.LayoutParams) item.rlItemView.getLayoutParams();


        int itemWidth;
        int parentMarginX = context.getResources().getDimensionPixelSize(R.dimen.margin_medium);
        int itemMarginX = context.getResources().getDimensionPixelSize(R.dimen.margin_tiny);

        // Five columns share the width left after five item margins and two parent margins.
        // Example: a width of 1000 with margins of 8 and 16 gives (1000 - 40 - 32) / 5 = 185.6,
        // truncated to 185 pixels.
        itemWidth = (int)((dialogWidth - itemMarginX * 5 - parentMarginX * 2) / 5);


        RLog.d(TAG, "dialogWidth : " + dialogWidth + " - itemWidth : " + ((dialogWidth - (itemMarginX * 5)) / 5.0f));
        params.width = itemWidth;
        item.rlItemView.setLayoutParams(params);

        item.ivGot.setVisibility(bonus.isGot() ? View.VISIBLE : View.GONE);
        item.tvPointsBonus.setText(bonus.getPointBonus() + "pts");
    }

    @Override
    public int getItemCount() {
        // Always nine tiles when a list is set, regardless of its size, and none when it is null.
        return bonusList != null ? 9 : 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlItemView;
        private ImageView ivGot;
        private TextView tvPointsBonus;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rlItemView = itemView.findViewById(R.id.rl_item);
            ivGot = itemView.findViewById(R.id.iv_got);
            tvPointsBonus = itemView.findViewById(R.id.tv_points_bonus);
        }
    }

}
