/*
 * Full-screen dialog that lists point prices for a voice or video call and forwards item taps and
 * close taps to one registered listener. newInstance stores the call kind and list in the fragment
 * arguments, and onCreate reads them back. onCreateView inflates the layout and finds the views,
 * then onViewCreated picks the voice or video spacing and builds the adapter. Callbacks reach the
 * host only after it calls setOnDialogListener; with no listener set, taps do nothing.
 */
package com.renvalin.fateyandroid.twilio.screen.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio;

import java.util.ArrayList;

public class PointDialog extends DialogFragment {
    private Context mContext;
    private RecyclerView recyclerView;
    private Space spaceHeaderTop, spaceFooterTop, spaceFooterBottom;
    private ImageView iconClose;
    private ListPointPriceAdapter listPointPriceAdapter;
    private TextView titleGuide;

    /**
     * Single receiver for item and close events; it stays null until the host sets it.
     */
    private OnDialogListener itemPointClickListener;


    private ArrayList<ItemPointData> listPointDetail;
    private int callKind;

    /**
     * State goes into the arguments Bundle rather than fields because arguments are kept when the
     * fragment is re-created.
     */
    public static PointDialog newInstance(int callKind, ArrayList<ItemPointData> listPointDetail) {
        PointDialog fragment = new PointDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("listPoint", listPointDetail);
        args.putInt("callKind", callKind);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing callKind falls back to 1. Any value other than the video kind gets the
            // voice layout. A missing list leaves listPointDetail null, and it is passed to the
            // adapter that way.
            callKind = bundle.getInt("callKind", 1);
            listPointDetail = bundle.getParcelableArrayList("listPoint");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_dialog, container, false);
        mContext = getActivity().getApplicationContext();
        // Stretches the window to full size and clears its background, so the inflated layout
        // alone draws the popup.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Outside touches do not dismiss, and the close icon only reports onClosePopup, so closing
        // is left to the listener.
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_list_point);
        iconClose = view.findViewById(R.id.btn_close_popup);
        spaceHeaderTop = view.findViewById(R.id.space_header_top);
        spaceFooterTop = view.findViewById(R.id.space_footer_top);
        spaceFooterBottom = view.findViewById(R.id.space_footer_bottom);
        titleGuide = view.findViewById(R.id.title_guide_container);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs here rather than in initView because the setUp methods call getView(), which
        // returns the root only after onCreateView has returned.
        if (callKind == ConstantTwilio.CallKind.VIDEO.getValueKind()) {
            setUpViewWithVideo();
        } else {
            setUpViewWithVoice();
        }

        listPointPriceAdapter = new ListPointPriceAdapter(callKind, listPointDetail);
        listPointPriceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (itemPointClickListener != null) {
                    // pos is the adapter position, forwarded unchanged.
                    itemPointClickListener.onItemPoint(pos);
                }
            }
        });

        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemPointClickListener != null) {
                    itemPointClickListener.onClosePopup();
                }
            }
        });
        recyclerView.setAdapter(listPointPriceAdapter);
    }

    /**
     * Voice layout: 32dp header space, visible footer-top space, 24dp footer bottom and a visible
     * guide title.
     */
    private void setUpViewWithVoice() {
        spaceHeaderTop.getLayoutParams().height = (int) getView().getResources().getDimension(R.dimen.common_size_32dp);
        spaceFooterTop.setVisibility(View.VISIBLE);
        spaceFooterBottom.getLayoutParams().height = (int) getView().getResources().getDimension(R.dimen.common_size_24dp);
        titleGuide.setVisibility(View.VISIBLE);
    }

    /**
     * Video layout: 24dp header space, no footer-top space, 16dp footer bottom and no guide title.
     */
    private void setUpViewWithVideo() {
        spaceHeaderTop.getLayoutParams().height = (int) getView().getResources().getDimension(R.dimen.common_size_24dp);
        spaceFooterTop.setVisibility(View.GONE);
        spaceFooterBottom.getLayoutParams().height = (int) getView().getResources().getDimension(R.dimen.common_size_16dp);
        titleGuide.setVisibility(View.GONE);
    }

    /**
     * The click handlers read the field when a tap happens, so this can be called before or after
     * the dialog is shown.
     */
    public void setOnDialogListener(OnDialogListener onDialogListenerListener) {
        this.itemPointClickListener = onDialogListenerListener;
    }


}
