/*
 * Shows a list of TagSearch items as rows that display each tag's name. Taps anywhere on a row are
 * sent as the row's adapter position to the listener set through setOnItemClick. setNotClick(true)
 * turns tap handling off. The adapter keeps the caller's list itself, so its size and contents
 * drive getItemCount and binding.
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
import com.renvalin.fateyandroid.custom.model.TagSearch;

import java.util.List;

public class TagSearchAdapter extends RecyclerView.Adapter<TagSearchAdapter.ViewHolder> {

    private Context context;
    /**
     * When true, onClick returns at once, so no listener call happens. Starts false, so rows
     * respond to taps.
     */
    private boolean isNotClick = false;
    private List<TagSearch> tagSearchList;
    private OnItemClick onItemClick;

    public TagSearchAdapter(Context context, List<TagSearch> tagSearchList) {
        this.context = context;
        this.tagSearchList = tagSearchList;
    }

    public void setNotClick(boolean notClick) {
        isNotClick = notClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_search_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the tag name is bound. The position comes from RecyclerView and stays below
        // getItemCount, which is the list size.
        holder.tvTag.setText(tagSearchList.get(position).getTagName());
    }

    @Override
    public int getItemCount() {
        return tagSearchList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgTag;
        private TextView tvTag;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole row is the click target, so a tap anywhere on it reaches onClick below.
            itemView.setOnClickListener(this);
            this.imgTag = itemView.findViewById(R.id.imgTagSearch);
            this.tvTag = itemView.findViewById(R.id.tvTagSearch);
        }

        @Override
        public void onClick(View v) {
            if (isNotClick) return;
            // The position is read when the tap happens, not when the row was bound, so it follows
            // any moves made since then.
            int position = getAdapterPosition();
            // The listener is optional. If none is set, taps are simply dropped.
            if (onItemClick != null) {
                onItemClick.onItemClick(position);
            }
        }
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }
}
