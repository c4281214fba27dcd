/*
 * Shows a list of text messages in a RecyclerView, one TextView row per string. A null list gives
 * zero rows, and the bind step hides the text if the list is null.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;

import java.util.List;

public class CallingMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    private List<String> message;

    public CallingMessageAdapter(Activity context, List<String> message) {
        this.context = context;
        this.message = message;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the activity context held by the adapter; attachToRoot is false because
        // the RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_calling_massage, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (message != null) {
            // Each bind makes the text visible again, since a recycled row may have been hidden.
            String messageAtPos = message.get(position);
            ((ViewHolder) holder).tvMessage.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).tvMessage.setText(messageAtPos);

        } else {
            ((ViewHolder) holder).tvMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (message != null) {
            return message.size();
        }
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMessage;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tv_calling_message);
        }
    }
}
