/*
 * Shows the register-type choices from Define.Settings.REGISTER_TYPE in a two-column grid and lets
 * the user pick at most two of them. The chosen entries are tracked as list positions in
 * currentPos. Those positions come in through newInstance, survive recreation through the
 * saved-instance bundle and are updated by the adapter's item callback. The Clear button's
 * selected state acts as its enabled flag. OK turns the positions into a display string and a key
 * string, hands them to FemaleSearchActivity and pops this fragment off the back stack. initView
 * must run before initData, since bindData writes to tvClear.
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

public class FemaleSearchRegisterTypeFragment extends BaseSupportFragment
        implements View.OnClickListener, FemaleSearchKeyAdapter.OnItemClickListener {
    /**
     * Set by newInstance; it is null after the system recreates the fragment, so onCreateView
     * falls back to the host activity.
     */
    private Context context;
    private RecyclerView rcSearchItem;
    private FemaleSearchKeyAdapter mAdapter;
    private TextView tvTitle;
    private TextView tvOk;
    private TextView tvClear;
    /**
     * Built from REGISTER_TYPE in map iteration order; an entry's index here is the position
     * stored in currentPos.
     */
    private List<FemaleSearchKey> femaleSearchKeyList = new ArrayList<>();
    private String currentType = "";
    private String currentKey = "";
    /**
     * Indices into femaleSearchKeyList in the order they were chosen, oldest first; when null,
     * item clicks and OK do nothing.
     */
    private List<Integer> currentPos = new ArrayList<>();
    private static final String COMMA = ", ";
    private static final String REGULAR_COMMA = ",";
    private static final String KEY_CURRENT_POS = "current_pos";


    /**
     * The arguments Bundle stays empty; the position list is kept by reference, so the caller's
     * list changes as the user picks.
     */
    public static FemaleSearchRegisterTypeFragment newInstance(Context context, List<Integer> currentPos) {
        Bundle args = new Bundle();
        FemaleSearchRegisterTypeFragment fragment = new FemaleSearchRegisterTypeFragment();
        fragment.setArguments(args);
        fragment.context = context;
        fragment.currentPos = currentPos;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        // Restores the positions saved by onSaveInstanceState, since the field value is lost when
        // the fragment is recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_POS)) {
            currentPos = savedInstanceState.getIntegerArrayList(KEY_CURRENT_POS);
        }
        return inflater.inflate(R.layout.fragment_female_search_dialog, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A new ArrayList is built because putIntegerArrayList takes an ArrayList, while
        // currentPos is typed only as List.
        if (currentPos != null) outState.putIntegerArrayList(KEY_CURRENT_POS, new ArrayList<>(currentPos));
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
        tvTitle.setText(context.getResources().getString(R.string.female_search_register_type));
        mAdapter = new FemaleSearchKeyAdapter(context, femaleSearchKeyList);
        mAdapter.setOnItemClickListener(this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        rcSearchItem.setLayoutManager(mLayoutManager);
        rcSearchItem.setAdapter(mAdapter);
        bindData();
    }

    private void bindData() {
        int id = 1;

        // ids run 1, 2, 3 and so on in iteration order, separate from the map keys.
        for (Map.Entry<Integer, String> item : Define.Settings.REGISTER_TYPE.entrySet()) {
            femaleSearchKeyList.add(new FemaleSearchKey(item.getValue(), item.getKey(), id));
            id++;
        }

        // Pre-marks the incoming positions; setResult rebuilds both strings from scratch before
        // anything is sent.
        if (currentPos != null) {
            for (int item : currentPos) {
                if (femaleSearchKeyList.get(item) != null) {
                    femaleSearchKeyList.get(item).setSelected(true);
                    currentType = currentType.concat(femaleSearchKeyList.get(item).getValue());
                    currentKey = currentKey.concat(femaleSearchKeyList.get(item).getKey().toString());
                }
            }
            if (currentPos.size() > 0) tvClear.setSelected(true);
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
                setResult();
                // setResult runs first so the activity holds the new selection before this
                // fragment is popped.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onItemClicked(String value, int key, int pos, boolean isSelected) {
        if (currentPos==null) return;
        if (!isSelected) {
            for (int i = 0; i < currentPos.size(); i++) {
                if (currentPos.get(i) == pos) {
                    currentPos.remove(i);
                    break;
                }
            }
        } else {
            // At most two selections; the oldest one is dropped when a third is added
            if (currentPos.size() < 2) {
                currentPos.add(pos);
            } else {
                // Example: with [0, 3] selected, clicking position 5 gives [0, 3, 5], then item 0
                // is unflagged and removed, leaving [3, 5]; only the evicted item's flag is
                // changed here.
                currentPos.add(pos);
                femaleSearchKeyList.get(currentPos.get(0)).setSelected(false);
                currentPos.remove(0);
            }
        }
        // Clear is enabled from the items' flags, not from currentPos.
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

    private void clearAllSelection() {
        for (FemaleSearchKey key : femaleSearchKeyList) {
            key.setSelected(false);
        }
        currentType = "";
        currentKey = "";
        // Empties currentPos in place; when it is the list given to newInstance, the caller sees
        // it emptied too.
        currentPos.clear();
        tvClear.setSelected(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true at the first flagged item, and false for an empty list.
     */
    private boolean checkItemSelected() {
        for (int i = 0; i < femaleSearchKeyList.size(); i++) {
            if (femaleSearchKeyList.get(i) != null && femaleSearchKeyList.get(i).isSelected()) return true;
        }
        return false;
    }

    /**
     * Joins the chosen items in selection order: values with ", " and keys with ",". Example:
     * positions [3, 1] holding values A, B and keys 4, 2 give "A, B" and "4,2"; no positions give
     * two empty strings.
     */
    private void setResult() {
        if (currentPos==null) return;

        currentType = "";
        currentKey = "";
        for (int i = 0; i < currentPos.size(); i++) {
            if (i == 0) {
                currentType = currentType.concat(femaleSearchKeyList.get(currentPos.get(0)).getValue());
                currentKey = currentKey.concat(femaleSearchKeyList.get(currentPos.get(0)).getKey().toString());
            } else {
                currentType = currentType.concat(COMMA).concat(femaleSearchKeyList.get(currentPos.get(i)).getValue());
                currentKey = currentKey.concat(REGULAR_COMMA).concat(femaleSearchKeyList.get(currentPos.get(i)).getKey().toString());
            }
        }
        // The result is delivered only when the context is a FemaleSearchActivity.
        if (context instanceof FemaleSearchActivity) {
            ((FemaleSearchActivity) context).setRegisterType(currentType, currentKey, currentPos);
        }
    }
}
