/*
 * Shows the chosen TagSearch items as rows, each with its tag name and a delete image. Only the
 * delete image listens for taps. A tap on it passes the row's adapter position to imgDeleteClick
 * on the listener set through setOnItemTagSearchChooseClick. setNotClick(true) suspends this for
 * every row. The list passed to the constructor is the one read for counting and binding.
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

public class TagSearchChooseAdapter extends RecyclerView.Adapter<TagSearchChooseAdapter.ViewHolder> {

    private Context context;
    /**
     * When true, delete taps are ignored before any position or view id is read. Starts false.
     */
    private boolean isNotClick = false;
    private List<TagSearch> tagSearchChooseList;
    private OnItemTagSearchChooseClick onItemTagSearchChooseClick;

    public TagSearchChooseAdapter(Context context, List<TagSearch> tagSearchChooseList) {
        this.context = context;
        this.tagSearchChooseList = tagSearchChooseList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_search_choose_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagSearchChooseAdapter.ViewHolder holder, int position) {
        // Only the name is written here. The delete image keeps its layout appearance and only
        // needs its click listener, which the ViewHolder constructor sets.
        holder.tvTagChoose.setText(tagSearchChooseList.get(position).getTagName());
    }

    @Override
    public int getItemCount() {
        return tagSearchChooseList.size();
    }

    public void setNotClick(boolean notClick) {
        isNotClick = notClick;
    }

    public void setOnItemTagSearchChooseClick(OnItemTagSearchChooseClick onItemTagSearchChooseClick) {
        this.onItemTagSearchChooseClick = onItemTagSearchChooseClick;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgDeleteTag;
        private TextView tvTagChoose;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imgDeleteTag = itemView.findViewById(R.id.imgDeleteTag);
            this.tvTagChoose = itemView.findViewById(R.id.tvTagSearchChoose);
            // The listener goes on the delete image, not on itemView, so taps on the name or
            // elsewhere in the row do nothing.
            imgDeleteTag.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (isNotClick) return;
            // Read at tap time, so the position matches the row's current place in the adapter
            // rather than where it was first bound.
            int position = getAdapterPosition();
            // Branches on the id of the view that was tapped. Only imgDeleteTag registers this
            // listener, so its case is the one that runs.
            switch (v.getId()) {
                case R.id.imgDeleteTag:
                    // With no listener set, the delete tap does nothing.
                    if (onItemTagSearchChooseClick != null) {
                        onItemTagSearchChooseClick.imgDeleteClick(position);
                    }
                    break;
            }

        }
    }

    /**
     * Receives the adapter position of the row whose delete image was tapped.
     */
    public interface OnItemTagSearchChooseClick {
        void imgDeleteClick(int position);
    }

}
