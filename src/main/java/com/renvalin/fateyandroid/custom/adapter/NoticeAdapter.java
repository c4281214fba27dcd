/*
 * Adapter that shows notices as cards, each with an optional thumbnail, a modification date and a
 * body text. Tapping a card opens InformationDetailActivity with that card's data passed as the
 * "notice_item" extra. updateListInfo swaps the whole list and rebinds every card.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.InformationDetailActivity;
import com.renvalin.fateyandroid.data.network.model.InformationData;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.util.Date;
import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
    private Context context;

    private List<InformationData> informationDataList;

    /**
     * Replaces the list reference; the caller's list is used directly.
     */
    public void updateListInfo(List<InformationData> informationDataList) {
        this.informationDataList = informationDataList;
        notifyDataSetChanged();
    }

    public NoticeAdapter(Context context, List<InformationData> informationDataList) {
        this.context = context;
        this.informationDataList = informationDataList;
    }

    @Override
    public NoticeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice,
                parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(informationDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return informationDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvBody, tvViewMore;
        ImageView ivThumbnail;
        CardView llContainer;
        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvNoticeItemDate);
            tvBody = (TextView) itemView.findViewById(R.id.tvNoticeItemBody);
            tvViewMore = (TextView) itemView.findViewById(R.id.tvNoticeItemViewMore);
            ivThumbnail = (ImageView) itemView.findViewById(R.id.ivThumbnail);
            llContainer = (CardView) itemView.findViewById(R.id.llContainer);
        }

        public void bind(final InformationData data) {

            // A null or empty picture name hides the image with GONE, so it takes no space;
            // otherwise Glide loads it into the view.
            if (data.getPicName() != null && !data.getPicName().isEmpty()) {
                ivThumbnail.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(data.getPicName())
                        .into(ivThumbnail);
            } else {
                ivThumbnail.setVisibility(View.GONE);
            }

            if (data.getModifyDate() != null) {
                // The date is in seconds and Date expects milliseconds, so 60 becomes 60000; the
                // pattern shows year, month, day, hour and minute.
                String dateString = StringUtil.convertDateToString(
                        new Date(data.getModifyDate() * 1000L),
                        "yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
                tvDate.setText(dateString);
            } else {
                // Clearing the text keeps a recycled card from showing a date from an earlier
                // notice.
                tvDate.setText("");
            }

            if (data.getBody() != null) {
                // Only bodies containing "<br>" are parsed as HTML; any other body is shown as
                // plain text.
                if(data.getBody().contains("<br>"))
                tvBody.setText(StringUtil.fromHtml(data.getBody()));
                else tvBody.setText(data.getBody());
            } else {
                tvBody.setText("");
            }

            // The listener is set again on every bind, so a recycled card always opens the notice
            // it currently shows.
            llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, InformationDetailActivity.class);
                    intent.putExtra("notice_item", data);
                    context.startActivity(intent);
                }
            });
        }
    }
}
