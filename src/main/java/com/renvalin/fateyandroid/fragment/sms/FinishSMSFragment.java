/*
 * Final screen of the SMS flow, reached after a code is accepted: it shows formatted guide text,
 * and its confirm button closes the host activity.
 */
package com.renvalin.fateyandroid.fragment.sms;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;

public class FinishSMSFragment extends BaseSupportFragment implements View.OnClickListener {
 public static FinishSMSFragment newInstance(){
     return new FinishSMSFragment() ;
 }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_finish_sms, container, false);
    }

    @Override
    public void initView(View view) {

        TextView guide = view.findViewById(R.id.tvIntroFinished);
        // The string resource holds HTML markup, which Html.fromHtml renders as styled text.
        guide.setText(Html.fromHtml(getString(R.string.auth_success_guide_1st_lbl)));

        view.findViewById(R.id.confirm_sms).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm_sms:
                // Finishing the activity ends the whole SMS flow at once, including the screens
                // kept on its back stack.
                getActivity().finish();
                break;
        }
    }
}
