/*
 * Lists missions with a title, bonus text, progress view and a point badge whose icon and text
 * depend on the mission state. Missions marked with getNoPointGet show a stamp and the point
 * amount, completed ones (result count at least the target count) show the collect icon and text,
 * and all others show the point amount. A tap is forwarded to the registered listener together
 * with a completion flag. A single adapter-wide timestamp filters repeated taps across all rows.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.model.Mission;
import com.renvalin.fateyandroid.custom.view.MissionProgress;

import java.util.List;

public class MissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Mission> missionList;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Shared by every row and starting at construction time, so a tap within 300 ms of creating
     * the adapter, or of any earlier accepted tap on any row, is ignored.
     */
    private long lastClickTime = System.currentTimeMillis();

    public MissionAdapter(Context context, List<Mission> missionList) {
        this.context = context;
        this.missionList = missionList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mission, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder item = (ViewHolder) holder;
        item.onBind(position);
    }

    @Override
    public int getItemCount() {
        return missionList == null ? 0 : missionList.size();
    }

    class ViewHolder extends BaseViewHolder {

        private TextView tvTitle;
        private TextView tvBonusText;
        private MissionProgress missionProgress;
        private TextView tvPoint;
        private ImageView ivPoint;
        private ImageView ivStamp;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvBonusText = itemView.findViewById(R.id.tv_bonus_text);
            tvPoint = itemView.findViewById(R.id.tv_point);
            missionProgress = itemView.findViewById(R.id.mission_progress);
            ivPoint = itemView.findViewById(R.id.iv_point);
            ivStamp = itemView.findViewById(R.id.iv_stamp);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            // A null entry skips all binding, including the click listener.
            final Mission mission = missionList.get(position);
            if (mission == null) {
                return;
            }

            tvTitle.setText(mission.getTitle());
            tvBonusText.setText(String
                    .format(context.getResources()
                            .getString(R.string.mission_bonus_text_format)
                    , mission.getPoint()));

            if (mission.getNoPointGet()) {
                ivStamp.setVisibility(View.VISIBLE);
                ivPoint.setImageResource(R.drawable.ic_available_mission);
                tvPoint.setText(String.format(context.getResources()
                        .getString(R.string.mission_point_format), mission.getPoint()));
            } else {
                ivStamp.setVisibility(View.INVISIBLE);
                // Example: with a target count of 5, a result count of 5 or more shows the collect
                // state, while a result count of 3 shows the point amount.
                if (mission.getResultCnt() >= mission.getCnt()) {
                    ivPoint.setImageResource(R.drawable.ic_get_mission);
                    tvPoint.setText(context.getResources()
                            .getString(R.string.mission_get_bonus_point));
                } else {
                    ivPoint.setImageResource(R.drawable.ic_available_mission);
                    tvPoint.setText(String.format(context.getResources()
                            .getString(R.string.mission_point_format)
                            , mission.getPoint()));
                }
            }

            missionProgress.setData(mission);

            // The listener is set again on every bind so that it captures the mission now shown in
            // this recycled holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The debounce runs before the other checks, so even a tap that is later
                    // ignored restarts the 300 ms window.
                    if (avoidDuplicateClick()) return;

                    if (mission.getNoPointGet()) {
                        return;
                    }

                    // The listener field is read at tap time, so setOnItemClickListener also takes
                    // effect for rows bound earlier.
                    if (listener == null) {
                        return;
                    }

                    // Example: a target count of 5 with a result count of 5 passes true, and a
                    // result count of 4 passes false.
                    if (mission.getResultCnt() >= mission.getCnt()) {
                        listener.onItemClicked(mission, true);
                    } else {
                        listener.onItemClicked(mission, false);
                    }


                }
            });

        }

        @Override
        protected void clear() {

        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(Mission mission, boolean isCompleted);
    }

    private boolean avoidDuplicateClick() {
        // check if clicked within 300 ms ago or not, if yes, do nothing
        long currentTime = System.currentTimeMillis();
        // A tap exactly 300 ms after the last accepted one is accepted; only accepted taps move
        // the timestamp.
        if (currentTime - lastClickTime < 300) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }
}
