/*
 * Shows category names from a TreeMap as selectable tags, one per entry in ascending key order. A
 * row's list position is matched to the map's values for its label and to its keys for the id sent
 * to the listener. selectedPos marks the one highlighted row, and a tap moves that highlight
 * before it reports the tapped entry's key. A null map shows no rows.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Keys are ids and values are labels; row i is the i-th entry in ascending key order, e.g.
     * {3:"Drama", 7:"Action"} puts "Drama" at row 0 and "Action" at row 1.
     */
    private TreeMap<Integer, String> categoryList;
    /**
     * Index of the highlighted row, not a map key; it starts at the first row.
     */
    private int selectedPos = 0;
    private CategorySelectionListener categorySelectionListener;
    private static final String TAG = CategoryAdapter.class.getSimpleName();

    /**
     * Only stores the index, so rows already on screen keep their old highlight until they are
     * rebound.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    /**
     * Replaces the whole map and redraws every row; selectedPos is kept as it was, even if the new
     * map has fewer entries.
     */
    public void setCategoryList(TreeMap<Integer, String> categoryList) {
        this.categoryList = categoryList;
        notifyDataSetChanged();
    }

    public CategoryAdapter(TreeMap<Integer, String> categoryList, CategorySelectionListener categorySelectionListener) {
        this.categoryList = categoryList;
        this.categorySelectionListener = categorySelectionListener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_tag, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
        // Selected state is set on every bind so that a recycled view does not keep the highlight
        // of the row it showed before.
        holder.itemView.setSelected(selectedPos == position);

        // Copies the values into a list on each bind so that a row position can index the
        // TreeMap's key order.
        holder.tvTag.setText(new ArrayList<>(categoryList.values()).get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is redrawn before selectedPos changes so that it loses its
                // highlight, then the new row is redrawn to gain it.
                notifyItemChanged(selectedPos);
                selectedPos = position;
                notifyItemChanged(selectedPos);
                // Sends the key at the row's position, not the position: with keys {3, 7}, tapping
                // row 1 reports 7. The position is the one captured when the row was bound.
                if (categorySelectionListener != null)
                    categorySelectionListener.onCategorySelected(Integer.parseInt(categoryList.keySet().toArray()[position].toString()));
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "categoryList size : " + (categoryList != null ? categoryList.size() : 0));
        return categoryList != null ? categoryList.size() : 0;
    }


    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvTag;

        CategoryViewHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tvTagName);

        }
    }


    public interface CategorySelectionListener {
        void onCategorySelected(int categoryPosition);
    }
}
