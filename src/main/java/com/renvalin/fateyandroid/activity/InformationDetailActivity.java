/*
 * Shows one notice passed in the intent as the serializable extra "notice_item": its title in the
 * toolbar, its modification date, its body text and an optional banner image. initView binds the
 * views and initData fills them from the notice. The toolbar back button and the system Back key
 * both finish with the finish animation.
 */
package com.renvalin.fateyandroid.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.network.model.InformationData;
import com.renvalin.fateyandroid.utils.StringUtil;

import java.util.Date;

public class InformationDetailActivity extends BaseAppCompatActivity {

    private TextView tvDate;
    private TextView tvBody;
    private ImageView ivBanner;

    @Override
    public void initView() {
        setContentView(R.layout.activity_information_detail);
        applyStartAnimation();

        tvDate = (TextView)findViewById(R.id.tvInformationDetailDate);
        ivBanner = (ImageView)findViewById(R.id.ivInformationDetailBanner);
        tvBody = (TextView)findViewById(R.id.tvInformationDetailBody);
    }

    @Override
    public void initData() {

        // The extra must be present, because the notice is dereferenced on the next line without a
        // check.
        InformationData noticeItem = (InformationData)getIntent().getSerializableExtra("notice_item");
        String title;
        if(noticeItem.getTitle() != null && !noticeItem.getTitle().isEmpty()){
            title = noticeItem.getTitle();
        } else {
            // An empty or missing title falls back to the default title resource.
            title = getString(R.string.notice_detail_title);
        }
        getFateyToolbar().hideBackButton().setTitleByString(title).showBackButton().setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                applyFinishAnimation();
            }
        });

        // Set date of notice
        Date date = new Date(noticeItem.getModifyDate() * 1000L);
        // getModifyDate is treated as seconds since the epoch and scaled to milliseconds above
        // (for example, 60 becomes 60000), then formatted as year, month, day, hour and minute.
        String textDate = StringUtil.convertDateToString(date, "yyyy年MM月dd日 HH:mm");
        tvDate.setText(textDate);

        // Set body
        if(noticeItem.getBody() != null){

            // check if body is web content, then parse it
            if(noticeItem.getBody().contains("<br>")){
                // The body is parsed as HTML only if it contains "<br>"; HTML without that tag is
                // shown as raw text with its tags.
                tvBody.setText(StringUtil.fromHtml(noticeItem.getBody()));
            } else {
                tvBody.setText(noticeItem.getBody());
            }
        }

        // Set banner
        if(noticeItem.getPicName() != null && !noticeItem.getPicName().isEmpty()){
            // The picture name is handed to Glide as the load source; without it the banner is
            // hidden instead of left empty.
            Glide.with(this).load(noticeItem.getPicName()).into(ivBanner);
        } else {
            ivBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The finish animation is applied after finish() to match the toolbar back button.
        finish();
        applyFinishAnimation();
    }
}
