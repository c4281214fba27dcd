/*
 * Shows the job choices from Define.Settings.JOB as a two-column grid for FemaleSearchActivity
 * and, on OK, reports the chosen job's value, key and grid position to that activity before
 * popping the back stack. newInstance stores the preselected position, onCreate recovers it from
 * the arguments, and bindData builds the list and marks that position. Item clicks from the
 * adapter update currentJob, currentKey and currentPos, and the clear label is selected while an
 * item is selected.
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

public class FemaleSearchJobFragment extends BaseSupportFragment implements View.OnClickListener, FemaleSearchKeyAdapter.OnItemClickListener{

    private List<FemaleSearchKey> femaleSearchKeyList = new ArrayList<>();
    private RecyclerView rcSearchItem;
    private TextView tvTitle;
    private TextView tvOk;
    private TextView tvClear;
    private FemaleSearchKeyAdapter mAdapter;

    /**
     * Set by newInstance, or in onCreate from getContext() when the field was lost on recreation;
     * the OK callback is only made when it is a FemaleSearchActivity.
     */
    private Context context;
    /**
     * Values sent back on OK; an empty job and key 0 mean no job, and currentPos stays -1 until an
     * item is preselected or clicked.
     */
    private String currentJob = "";
    private int currentKey = 0;
    private int currentPos = -1;

    private static final String KIND = "job";
    private static final String GENDER = "w";
    private static final String ARG_CURRENT_POS = "current_pos";

    /**
     * A currentPos of -1 means no job is preselected. The position is also kept in the arguments
     * bundle so it survives recreation.
     */
    public static FemaleSearchJobFragment newInstance(Context context, int currentPos) {

        Bundle args = new Bundle();

        FemaleSearchJobFragment fragment = new FemaleSearchJobFragment();
        args.putInt(ARG_CURRENT_POS, currentPos);
        fragment.setArguments(args);
        fragment.context = context;
        fragment.currentPos = currentPos;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getContext();
        }
        if (getArguments() != null) {
            // The arguments value wins; the field only serves as the default when the key is
            // absent.
            currentPos = getArguments().getInt(ARG_CURRENT_POS, currentPos);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_female_search_dialog, container, false);
    }

    @Override
    public void initView(View view) {
        rcSearchItem = view.findViewById(R.id.rc_search_item);
        tvTitle = view.findViewById(R.id.tv_title);
        tvOk = view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        tvOk.setSelected(true);
        tvClear = view.findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tvTitle.setText(context.getResources().getString(R.string.female_search_job));
        mAdapter = new FemaleSearchKeyAdapter(context, femaleSearchKeyList);
        mAdapter.setOnItemClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        rcSearchItem.setLayoutManager(gridLayoutManager);
        rcSearchItem.setAdapter(mAdapter);
        bindData();
    }

    private void bindData() {
        // The list follows the iteration order of Define.Settings.JOB, so a stored position
        // selects whatever entry sits at that index. The third argument counts from 1, e.g. the
        // first entry gets 1, while currentPos counts from 0.
        int i = 1;
        for (Map.Entry<Integer, String> entry : Define.Settings.JOB.entrySet()) {
            femaleSearchKeyList.add(new FemaleSearchKey(entry.getValue(), entry.getKey(), i));
            i++;
        }
        if (currentPos != -1 && femaleSearchKeyList.get(currentPos) != null) {
            femaleSearchKeyList.get(currentPos).setSelected(true);
            currentJob = femaleSearchKeyList.get(currentPos).getValue();
            currentKey = femaleSearchKeyList.get(currentPos).getKey();
            tvClear.setSelected(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear:
                // The clear label acts only while it is selected, which bindData, onItemClicked
                // and clearAllSelection keep in step with the list.
                if (tvClear.isSelected()) {
                    clearAllSelection();
                }
                break;
            case R.id.tv_ok:
                if (context instanceof FemaleSearchActivity) {
                    ((FemaleSearchActivity) context).setJob(currentJob, currentKey, currentPos);
                }
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClicked(String value, boolean isChecked) {

    }

    @Override
    public void onItemClicked(String value, int key, int position, boolean isChecked) {
        if (currentPos != -1 && currentPos != position) {
            femaleSearchKeyList.get(currentPos).setSelected(false);
            femaleSearchKeyList.get(position).setSelected(true);
        }
        if (isChecked) {
            currentJob = value;
            currentKey = key;

        } else {
            currentJob = "";
            currentKey = 0;
        }
        currentPos = position;

        // Computed from the list flags rather than from isChecked, so the clear label follows the
        // actual selection state.
        if (checkItemSelected()) {
            tvClear.setSelected(true);
        } else {
            tvClear.setSelected(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAllClicked(String value, boolean isChecked) {

    }

    /**
     * Resets all flags and the job value and key; currentPos keeps its value.
     */
    private void clearAllSelection() {
        for (FemaleSearchKey femaleSearchKey : femaleSearchKeyList) {
            femaleSearchKey.setSelected(false);
        }
        currentJob = "";
        currentKey = 0;
        tvClear.setSelected(false);
        mAdapter.notifyDataSetChanged();
    }

    private boolean checkItemSelected() {
        boolean checked = false;
        for (int i = 0; i < femaleSearchKeyList.size(); i++) {
            if (femaleSearchKeyList.get(i) != null && femaleSearchKeyList.get(i).isSelected()) {
                checked = true;
                break;
            }
        }
        return checked;
    }
}
