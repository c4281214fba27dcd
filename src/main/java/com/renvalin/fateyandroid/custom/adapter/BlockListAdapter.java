/*
 * Backs a ListView of blocked members, showing each one's handle and circle-cropped avatar with a
 * delete control. Rows reuse the recycled view and the holder stored in its tag, and a tap on
 * delete reports only the row position to the OnClickDeleteBlock callback, which decides what to
 * remove.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.network.model.MemberData;

import java.util.List;

public class BlockListAdapter extends BaseAdapter {
    private Context context;
    private List<MemberData> blockList;
    private OnClickDeleteBlock onClickDeleteBlock;
    public BlockListAdapter(Context context, List<MemberData> blockList, OnClickDeleteBlock onClickDeleteBlock) {
        this.context = context;
        this.blockList = blockList;
        this.onClickDeleteBlock = onClickDeleteBlock;
    }

    @Override
    public int getCount() {
        return blockList.size();
    }

    @Override
    public Object getItem(int position) {
        return blockList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the adapter offers no stable ids.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MemberData obj = blockList.get(position);
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; the holder rides on the
        // view's tag so the view lookups run once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_block_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtUserName.setText(obj.getHandle());

        Glide.with(context).load(obj.getPicName()).apply(RequestOptions.circleCropTransform()).into(holder.ivUserAvatar);

        // Replaced on each call, so a recycled row reports its current position rather than the
        // one it was created for.
        holder.tvDeleteBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDeleteBlock.onClickDelete(position);
            }
        });

        return convertView;
    }

    public interface OnClickDeleteBlock {
        /**
         * Receives the tapped row's position in blockList.
         */
        void onClickDelete(int pos);
    }

    class ViewHolder {
        private TextView txtUserName;
        private ImageView ivUserAvatar;
        private TextView tvDeleteBlock;

        public ViewHolder(View view) {
            txtUserName = (TextView) view.findViewById(R.id.tv_user_name);
            ivUserAvatar = (ImageView) view.findViewById(R.id.iv_user_avatar);
            tvDeleteBlock = (TextView) view.findViewById(R.id.tv_delete);
        }
    }
}
