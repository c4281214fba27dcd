/*
 * Lists banners in a RecyclerView, loading each banner's image with Glide from its body and
 * opening its link on tap. setData caps the list before notifying, and each bind resets both the
 * image and the click listener, so a recycled row never keeps an earlier banner's picture or
 * target. Links marked for the web view open the in-app banner page, links marked for the external
 * browser open the extracted address with ACTION_VIEW, and all other links are viewed exactly as
 * given.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.webview.BannerWebViewActivity;
import com.renvalin.fateyandroid.custom.model.BannerModel;
import com.renvalin.fateyandroid.utils.Define;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ViewHolder> {
    private Context context;
    private List<BannerModel> bannerModels;

    public BannerAdapter(Context context, List<BannerModel> bannerModels) {
        this.context = context;
        this.bannerModels = bannerModels;
    }

    /**
     * Keeps at most MAX_ITEM_IN_BANNER_LIST items; with a cap of 5, a list of 8 keeps the first 5.
     * subList returns a view backed by the given list, so later changes to that list show through.
     */
    public void setData(List<BannerModel> bannerModels) {
        if (bannerModels.size() > Define.MAX_ITEM_IN_BANNER_LIST) {
            this.bannerModels = bannerModels.subList(0, Define.MAX_ITEM_IN_BANNER_LIST);
        } else {
            this.bannerModels = bannerModels;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_my_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(bannerModels.get(position));
    }

    @Override
    public int getItemCount() {
        return bannerModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivBanner;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivBanner = itemView.findViewById(R.id.iv_banner);
        }

        private void bind(final BannerModel data) {
            // A null or empty body clears any pending Glide load and the drawable, so the row
            // shows nothing instead of a recycled image.
            if (data.getBody() != null && !data.getBody().isEmpty()) {
                Glide.with(context).load(data.getBody()).into(ivBanner);
            } else {
                Glide.with(context).clear(ivBanner);
                ivBanner.setImageDrawable(null);
            }
            ivBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (data.getLink().contains("fatey://webview")) {
                        intent = new Intent(context, BannerWebViewActivity.class);
                        intent.putExtra("link", data.getUrlFromLink());
                        // The banner's name is passed as the raw title, which
                        // BannerWebViewActivity trims itself.
                        intent.putExtra("title", data.getName());
                    } else if (data.getLink().contains("fatey://safari")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrlFromLink()));
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(data.getLink()));
                    }
                    context.startActivity(intent);
                }
            });

        }
    }
}
