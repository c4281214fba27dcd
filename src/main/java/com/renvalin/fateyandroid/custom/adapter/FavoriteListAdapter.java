/*
 * Shows a list of members in a RecyclerView as rows followed by any number of footer views.
 * Positions below the member list size are member rows bound by the inner ViewHolder. Positions at
 * or past that size map to footers, at index position minus list size, and each footer is hosted
 * in a fresh FrameLayout held by FooterViewHolder. Each row fills name, age and region, avatar,
 * call icons, review count and rating, a login badge, a newbie icon, an unread marker and a rank
 * ribbon from its MemberData. Tapping the rating opens the review video screen for that member;
 * tapping the row opens the detail screen for the whole list at that index, for a result.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleDetailActivity;
import com.renvalin.fateyandroid.activity.ReviewVideoActivity;
import com.renvalin.fateyandroid.custom.view.SquareImageView;
import com.renvalin.fateyandroid.data.network.model.MemberData;
import com.renvalin.fateyandroid.utils.RLog;
import com.renvalin.fateyandroid.utils.StringUtil;
import com.renvalin.fateyandroid.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FavoriteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * View type codes returned by getItemViewType and tested again in onCreateViewHolder.
   */
  public static final int TYPE_ITEM = 111;
  public static final int TYPE_FOOTER = 222;
  private Activity context;
  private String category;

  private List<MemberData> femaleList;
  /**
   * Footer views in display order; addFooter keeps duplicates out, so each view appears at most
   * once.
   */
  List<View> footers = new ArrayList<>();
  /**
   * Minutes since last login below which the online background is shown instead of the plain login
   * background.
   */
  private static final int MINUTE_LOGIN_THRESHOLD = 60;

  public FavoriteListAdapter(Activity context, String category, List<MemberData> femaleList) {
    this.context = context;
    this.category = category;
    this.femaleList = femaleList;
  }

  /**
   * After the add, the new footer's adapter position is member count plus footer count minus one;
   * with 10 members and no footers, the first footer lands at position 10.
   */
  public void addFooter(View footer) {
    if (!footers.contains(footer)) {
      footers.add(footer);
      notifyItemInserted(femaleList.size() + footers.size() - 1);
    }
  }

  public void removeFooter(View footer) {
    if (footers.contains(footer)) {
      // The position must be taken before removal, because indexOf no longer finds the footer once
      // it is removed. Detaching it from its parent lets the same view be added again later.
      notifyItemRemoved(femaleList.size() + footers.indexOf(footer));
      footers.remove(footer);
      if (footer.getParent() != null) {
        ((ViewGroup) footer.getParent()).removeView(footer);
      }
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    if (viewType == TYPE_ITEM) {
      View view = LayoutInflater.from(viewGroup.getContext())
          .inflate(R.layout.item_female_list, viewGroup, false);
      return new ViewHolder(view);
    }
    // Footer container; FooterViewHolder replaces these layout params with its own.
    FrameLayout frameLayout = new FrameLayout(viewGroup.getContext());
    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    return new FooterViewHolder(frameLayout);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof ViewHolder) {
      ((ViewHolder) viewHolder).onBind(position);
    } else if (viewHolder instanceof FooterViewHolder) {
      // With 10 members, position 11 maps to footers.get(1).
      View footer = footers.get(position - femaleList.size());
      try {

        ((FooterViewHolder) viewHolder).base.removeAllViews();
        // A View can have only one parent and addView throws if it already has one, so the footer
        // is detached from whatever holder showed it before.
        if (footer.getParent() != null) {
          ((ViewGroup) footer.getParent()).removeView(footer);
        }
        ((FooterViewHolder) viewHolder).base.addView(footer);
      } catch (Exception e) {
        // A failure is only logged, which can leave this footer holder empty.
        RLog.d(e);
      }
    }
  }

  @Override public int getItemCount() {
    // A null member list counts as zero rows, so only footers are shown.
    return femaleList == null ? footers.size() : femaleList.size() + footers.size();
  }

  @Override public int getItemViewType(int position) {
    // Member rows come first, so any position at or past the list size is a footer.
    if (position >= femaleList.size()) {
      return TYPE_FOOTER;
    }

    return TYPE_ITEM;
  }

  public static class FooterViewHolder extends RecyclerView.ViewHolder {

    FrameLayout base;

    /**
     * Expects the FrameLayout built in onCreateViewHolder. It swaps the MATCH_PARENT height for
     * WRAP_CONTENT, keeps full width and centers the footer horizontally.
     */
    FooterViewHolder(View v) {
      super(v);
      base = (FrameLayout) v;
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
      base.setLayoutParams(layoutParams);
    }
  }

  /**
   * Inner, not static, so it reads the adapter's femaleList, context and category.
   */
  class ViewHolder extends BaseViewHolder {

    private TextView tvName, tvHitokoto, tvAge, tvRatingCountFemale, tvLoginInfo;
    private SquareImageView ivAvatar;
    private ImageView ivNewbie, ivUnreadMsg, ivRibbon, notifyCallVoiceActive, notifyCallVideoActive;
    private RatingBar ratingBarFemale;
    private RelativeLayout lnReview;
    private View viewRating;
    private LinearLayout lnTelInfo;

    public ViewHolder(View itemView) {
      super(itemView);

      lnTelInfo = (LinearLayout) itemView.findViewById(R.id.lnTelInfo);
      lnReview = (RelativeLayout) itemView.findViewById(R.id.lnReview);
      notifyCallVoiceActive = (ImageView) itemView.findViewById(R.id.notify_call_voice_active);
      notifyCallVideoActive = (ImageView) itemView.findViewById(R.id.notify_call_video_active);
      tvLoginInfo = (TextView) itemView.findViewById(R.id.tvLoginInfo);
      tvHitokoto = (TextView) itemView.findViewById(R.id.tvHitokoto);

      tvName = (TextView) itemView.findViewById(R.id.tvName);
      tvAge = (TextView) itemView.findViewById(R.id.tvAge);
      ivAvatar = (SquareImageView) itemView.findViewById(R.id.ivAvatar);
      ivNewbie = (ImageView) itemView.findViewById(R.id.ivNewbie);
      ivUnreadMsg = (ImageView) itemView.findViewById(R.id.iv_unread_msg);
      ivRibbon = (ImageView) itemView.findViewById(R.id.iv_ribbon);
      ratingBarFemale = (RatingBar) itemView.findViewById(R.id.ratingBarFemale);
      tvRatingCountFemale = (TextView) itemView.findViewById(R.id.tvRatingCountFemale);
      viewRating = itemView.findViewById(R.id.viewRating);
    }

    @Override public void onBind(final int currentIndex) {
      super.onBind(currentIndex);

      // Member rows come before footers, so the adapter position is also the list index.
      final MemberData female = femaleList.get(currentIndex);
      tvHitokoto.setText(StringUtil.fromHtml(female.getHitokoto()));
      tvName.setText(female.getHandle());
      // For age 25 this is "25", then the age label resource, then "/" and the region.
      String info = female.getAge() + context.getString(R.string.age) + "/" + female.getRegion();
      tvAge.setText(info);
      Glide.with(context)
          .load(female.getPicName())
          .apply(new RequestOptions().placeholder(R.drawable.female_default))
          .into(ivAvatar);

      lnTelInfo.setVisibility(View.VISIBLE);
      notifyCallVoiceActive.setVisibility(female.getCallVoiceActive() ? View.VISIBLE : View.GONE);
      notifyCallVideoActive.setVisibility(female.getCallVideoActive() ? View.VISIBLE : View.GONE);

      viewRating.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // The uid is cast to long so the extra is stored as a long value.
          context.startActivity(new Intent(context, ReviewVideoActivity.class).putExtra("uid", (long) female.getUid()));
        }
      });

      // Expects the review map to hold Double values under both "cnt" and "rating". A count of
      // zero hides the whole review block.
      double count = (double) female.getReview().get("cnt");
      if (count == 0) {
        lnReview.setVisibility(View.GONE);
      } else {
        lnReview.setVisibility(View.VISIBLE);
      }
      // The "#0" pattern prints no fraction digits, so a count of 12.0 becomes "(12)".
      DecimalFormat formatter = new DecimalFormat("#0");
      final String strCount = "(" + formatter.format(count) + ")";
      tvRatingCountFemale.setText(strCount);
      // The cast truncates toward zero, so a rating of 4.7 shows 4 stars.
      int rating = (int) (double) female.getReview().get("rating");
      ratingBarFemale.setRating(rating);
      Date loginDate = female.convertLoginDate();
      if (loginDate != null) {
        Calendar lastLogin = Calendar.getInstance();
        Calendar currCal = Calendar.getInstance();
        lastLogin.setTime(loginDate);
        // Milliseconds from the last login to now. A login 45 minutes ago gives 45 < 60 and the
        // online background. A login exactly 60 minutes ago, or any future date where diff is
        // negative, gets the plain login background.
        long diff = currCal.getTimeInMillis() - lastLogin.getTimeInMillis();

        // Online badge only when the last login lies within the threshold
        if (diff >= 0 && TimeUnit.MILLISECONDS.toMinutes(diff) < MINUTE_LOGIN_THRESHOLD) {
          tvLoginInfo.setBackground(context.getResources().getDrawable(R.drawable.bg_online_status));
        } else {
          tvLoginInfo.setBackground(context.getResources().getDrawable(R.drawable.bg_login_info));
        }
        tvLoginInfo.setVisibility(View.VISIBLE);
        tvLoginInfo.setText(Utils.generateLoginTimeStamp(context, loginDate));
      } else {
        tvLoginInfo.setVisibility(View.GONE);
      }

      // Only a newface value of 1 shows the newbie icon.
      if (female.getNewface() == 1) {
        ivNewbie.setVisibility(View.VISIBLE);
      } else {
        ivNewbie.setVisibility(View.GONE);
      }

      // The listener captures currentIndex at bind time and rebinding replaces it, so the index
      // matches the member shown.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent intent =
              FemaleDetailActivity.newInstance(context, category, (ArrayList) femaleList, currentIndex);
          intent.putExtra("is_from", 111);
          // Request code 2 goes back to the hosting activity's onActivityResult.
          context.startActivityForResult(intent, 2);
        }
      });

      Integer read = female.getReadReply();
      // Only a readReply of exactly 0 shows the unread marker; null or any other value hides it.
      if (read != null && read == 0) {
        ivUnreadMsg.setVisibility(View.VISIBLE);
      } else {
        ivUnreadMsg.setVisibility(View.GONE);
      }
      processRibbon(female, ivRibbon);
    }

    @Override protected void clear() {

    }

    /**
     * Ranks 1 to 3 of a known type show that type's image; any other rank hides the view, as does
     * a null rank. A null ribbon map, a null type or an unknown type hide the view too.
     */
    private void processRibbon(MemberData female, ImageView view) {
      // Hidden first, so every early return and every unmatched type or rank leaves the view
      // hidden on a recycled row.
      view.setVisibility(View.GONE);
      HashMap<String, Object> ribbon = female.getRibbon();
      if (ribbon != null) {
        String type = (String) ribbon.get("type");
        // The rank is expected as a Double. intValue truncates it, so 2.9 counts as rank 2.
        Double rank = (Double) ribbon.get("rank");
        if (rank == null) {
          view.setVisibility(View.GONE);
        } else {
          int iRank = rank.intValue();
          if (type == null) {
            return;
          }
          switch (type) {
            case "point":
              switch (iRank) {
                case 1:
                  view.setImageResource(R.drawable.favorite1th_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 2:
                  view.setImageResource(R.drawable.favorite2nd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 3:
                  view.setImageResource(R.drawable.favorite3rd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                default:
                  view.setVisibility(View.GONE);
                  break;
              }
              break;
            case "follower":
              switch (iRank) {
                case 1:
                  view.setImageResource(R.drawable.follower1th_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 2:
                  view.setImageResource(R.drawable.follower2nd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 3:
                  view.setImageResource(R.drawable.follower3rd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                default:
                  view.setVisibility(View.GONE);
                  break;
              }
              break;
            case "newcomer_bronze":
              switch (iRank) {
                case 1:
                  view.setImageResource(R.drawable.bronze1th_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 2:
                  view.setImageResource(R.drawable.bronze2nd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 3:
                  view.setImageResource(R.drawable.bronze3rd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                default:
                  view.setVisibility(View.GONE);
                  break;
              }
              break;
            case "newcomer_silver":
              switch (iRank) {
                case 1:
                  view.setImageResource(R.drawable.silver1th_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 2:
                  view.setImageResource(R.drawable.silver2nd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 3:
                  view.setImageResource(R.drawable.silver3rd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                default:
                  view.setVisibility(View.GONE);
                  break;
              }
              break;
            case "newcomer_gold":
              switch (iRank) {
                case 1:
                  view.setImageResource(R.drawable.gold1th_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 2:
                  view.setImageResource(R.drawable.gold2nd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 3:
                  view.setImageResource(R.drawable.gold3rd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                default:
                  view.setVisibility(View.GONE);
                  break;
              }
              break;
            case "blog":
              switch (iRank) {
                case 1:
                  view.setImageResource(R.drawable.blog1th_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 2:
                  view.setImageResource(R.drawable.blog2nd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 3:
                  view.setImageResource(R.drawable.blog3rd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                default:
                  view.setVisibility(View.GONE);
                  break;
              }
              break;
            case "tphone":
              switch (iRank) {
                case 1:
                  view.setImageResource(R.drawable.time1th_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 2:
                  view.setImageResource(R.drawable.time2nd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                case 3:
                  view.setImageResource(R.drawable.time3rd_small);
                  view.setVisibility(View.VISIBLE);
                  break;
                default:
                  view.setVisibility(View.GONE);
                  break;
              }
              break;
            default:

              break;
          }
        }
      }
    }
  }
}
