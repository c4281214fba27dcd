/*
 * Feeds a list of members to an AdapterView as cards inflated from favorite_wizard_item, reusing
 * each row view's ViewHolder through its tag. Each card first shows a shared default avatar,
 * decoded and cropped once in the constructor. ViewHolder.setData then fills name, age, region,
 * job and message, and loads the member's picture as a bitmap. That bitmap replaces the default
 * after cropping, but only if the holder still shows the same member.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.utils.Utils;

import java.util.List;


public class FavoriteWizardAdapter extends ArrayAdapter<MemberData> {

  public List<MemberData> femaleList;
  public Context context;
  public Bitmap iconDefault;

  public FavoriteWizardAdapter(Context context, int resource, List<MemberData> collection) {
    super(context, resource, collection);
    this.femaleList = collection;
    this.context = context;

    // Decoded and cropped once, then shared by every row, so getView never decodes the resource
    // again.
    iconDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.female_default_square);
    iconDefault = Utils.getCroppedBitmap(iconDefault, 800);

  }

  @Override
  public int getCount() {
    return femaleList.size();
  }

  @Override
  public long getItemId(int position) {
    // The position itself serves as the row id, so ids are not stable when the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder viewHolder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.favorite_wizard_item, parent, false);

      viewHolder = new ViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // Reset before binding so a recycled view does not keep the previous member's picture while
    // the new one loads.
    viewHolder.ivAvatar.setImageBitmap(iconDefault);
    viewHolder.setData(context, femaleList.get(position));

    return convertView;
  }

  public static class ViewHolder {

    public ImageView ivAvatar;

    public TextView tvName;
    public TextView tvAge;
    public TextView tvRegion;
    public TextView tvJob;
    public TextView tvMessage;

    /**
     * The member bound most recently. The image callback compares against it and drops a bitmap
     * that arrives after this recycled holder was rebound to someone else.
     */
    private MemberData boundMember;

    public static LinearLayout background;

    public ViewHolder(View itemView) {
      ivAvatar = (ImageView) itemView.findViewById(R.id.ivFavorCardAvatar);

      tvName = (TextView) itemView.findViewById(R.id.tvFavorCardName);
      tvAge = (TextView) itemView.findViewById(R.id.tvFavorCardAge);
      tvRegion = (TextView) itemView.findViewById(R.id.tvFavorCardRegion);
      tvJob = (TextView) itemView.findViewById(R.id.tvFavorCardBlood);
      tvMessage = (TextView) itemView.findViewById(R.id.tvFavorCardMessage);
    }

    public void setData(final Context context, final MemberData female) {
      boundMember = female;
      tvName.setText(female.getHandle());

      String sAgeBlood =
          String.format(context.getString(R.string.favor_card_age_format), female.getAge(), female.getOther().get("血液型"));
      tvAge.setText(sAgeBlood);

      tvRegion.setText(female.getRegion());
      // String.valueOf turns a missing map entry into the text "null" instead of throwing.
      tvJob.setText(String.valueOf(female.getOther().get("職業")));
      tvMessage.setText(female.getHitokoto());

      // A SimpleTarget is not tied to the ImageView, so Glide does not cancel an earlier load when
      // the row is reused; the boundMember check covers that case.
      Glide.with(context).asBitmap().load(female.getPicName()).into(new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
          if (bitmap != null && boundMember == female) {
            Bitmap bitmapRounded = Utils.getCroppedBitmap(bitmap, 450);
            ivAvatar.setImageBitmap(bitmapRounded);
          }
        }
      });
    }
  }
}
