/*
 * Shows the type choices from Define.Settings.TYPE in a two-column grid and keeps a single
 * selection. The selection is tracked as currentPos, with -1 for none, and its value and key are
 * held in currentType and currentKey. The starting position comes from newInstance, bindData
 * pre-marks it, and the adapter's item callback moves the selection. OK passes the value, key and
 * position to FemaleSearchActivity and pops this fragment off the back stack. Clear unflags every
 * item and resets the value and key. initView must run before initData, since bindData writes to
 * tvClear.
 */
package com.renvalin.fateyandroid.fragment.femalelist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FemaleSearchActivity;
import com.renvalin.fateyandroid.custom.adapter.FemaleSearchKeyAdapter;
import com.renvalin.fateyandroid.custom.model.FemaleSearchKey;
import com.renvalin.fateyandroid.fragment.BaseSupportFragment;
import com.renvalin.fateyandroid.utils.Define;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FemaleSearchTypeFragment extends BaseSupportFragment
        implements View.OnClickListener, FemaleSearchKeyAdapter.OnItemClickListener {
    /**
     * Set by newInstance; initData falls back to the host activity when it is null.
     */
    private Context context;
    private RecyclerView rcSearchItem;
    private FemaleSearchKeyAdapter mAdapter;
    private TextView tvTitle;
    private TextView tvOk;
    private TextView tvClear;
    private List<FemaleSearchKey> femaleSearchKeyList = new ArrayList<>();
    private String currentType = "";
    private int currentKey = 0;
    /**
     * Index into femaleSearchKeyList of the chosen item; -1 means nothing is chosen.
     */
    private int currentPos = -1;
    private static final String GENDER = "w";
    private static final String KIND = "job";

    /**
     * The arguments Bundle stays empty; context and position live only in fields, so they are not
     * kept across recreation.
     */
    public static FemaleSearchTypeFragment newInstance(Context context, int currentPos) {
        Bundle args = new Bundle();
        FemaleSearchTypeFragment fragment = new FemaleSearchTypeFragment();
        fragment.setArguments(args);
        fragment.context = context;
        fragment.currentPos = currentPos;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_female_search_dialog, container, false);
    }

    @Override
    public void initView(View view) {
        rcSearchItem = (RecyclerView) view.findViewById(R.id.rc_search_item);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvOk = (TextView) view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        tvOk.setSelected(true);
        tvClear = (TextView) view.findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (context == null) context = getActivity();
        tvTitle.setText(context.getResources().getString(R.string.female_search_type));
        mAdapter = new FemaleSearchKeyAdapter(context, femaleSearchKeyList);
        mAdapter.setOnItemClickListener(this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        rcSearchItem.setLayoutManager(mLayoutManager);
        rcSearchItem.setAdapter(mAdapter);
        bindData();
    }

    private void bindData() {
        int id = 1;
        // ids run 1, 2, 3 and so on in map iteration order; the map key is kept separately as the
        // item's key.
        for (Map.Entry<Integer, String> item: Define.Settings.TYPE.entrySet()) {
            femaleSearchKeyList.add(new FemaleSearchKey(item.getValue(), item.getKey(), id));
            id++;
        }
        // A preset position fills value and key as if it had been clicked, and enables Clear.
        if (currentPos != -1 && femaleSearchKeyList.get(currentPos) != null) {
            femaleSearchKeyList.get(currentPos).setSelected(true);
            currentType = femaleSearchKeyList.get(currentPos).getValue();
            currentKey = femaleSearchKeyList.get(currentPos).getKey();
            tvClear.setSelected(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_clear:
                if (tvClear.isSelected()) clearAllSelection();
                break;

            case R.id.tv_ok:
                // The result is delivered only when the context is a FemaleSearchActivity.
                if (context instanceof FemaleSearchActivity)
                    ((FemaleSearchActivity) context).setType(currentType, currentKey, currentPos);
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onItemClicked(String value, int key, int pos, boolean isSelected) {
        // Single selection: move the selection from the previous item to the clicked one
        if (currentPos != -1 && currentPos != pos) {
            // Example: with 3 chosen, clicking 1 unflags item 3 and flags item 1; clicking the
            // item that is already chosen skips this block.
            femaleSearchKeyList.get(currentPos).setSelected(false);
            femaleSearchKeyList.get(pos).setSelected(true);
        }

        // The value and key follow the clicked item's new state; a deselect resets them to "" and
        // 0, while currentPos still records the clicked position.
        if (isSelected) {
            currentType = value;
            currentKey = key;
        } else {
            currentType = "";
            currentKey = 0;
        }
        currentPos = pos;
        if (checkItemSelected()) {
            tvClear.setSelected(true);
        } else {
            tvClear.setSelected(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAllClicked(String value, boolean isSelected) {

    }

    @Override
    public void onItemClicked(String value, boolean isSelected) {

    }

    /**
     * Resets value and key to their empty values but leaves currentPos unchanged.
     */
    private void clearAllSelection() {
        for (FemaleSearchKey key: femaleSearchKeyList) {
            key.setSelected(false);
        }
        currentType = "";
        currentKey = 0;
        tvClear.setSelected(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true at the first flagged item, and false when none is flagged or the list is empty.
     */
    private boolean checkItemSelected() {
        for (int i = 0; i < femaleSearchKeyList.size(); i++) {
            if (femaleSearchKeyList.get(i) != null &&  femaleSearchKeyList.get(i).isSelected()) return true;
        }
        return false;
    }
}
