/*
 * Shows a three-column grid of address search keys grouped by region, lets the user pick items
 * from only one region at a time, and hands the chosen keys back to the search screen. bindData
 * fills one flat list in a fixed order: per region, a full-width group row, a full-width "select
 * all this area" header row, then the one-column item rows. The click callbacks change the
 * selected flags on that list. checkItemSelected then rebuilds two comma-joined strings from it:
 * item keys for the search and list positions for restoring the selection later. OK passes both,
 * plus the current region, to FemaleSearchActivity and pops this fragment off the back stack.
 */
package com.renvalin.fateyandroid.fragment.femalelist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

public class FemaleSearchAddressFragment extends BaseSupportFragment implements View.OnClickListener, FemaleSearchKeyAdapter.OnItemClickListener {

    /**
     * Used for string lookups and as the target of the OK result. It is set directly by
     * newInstance, or taken from getContext() in onCreate when that field is empty.
     */
    private Context context;
    private RecyclerView rcSearchItem;
    private FemaleSearchKeyAdapter mAdapter;
    /**
     * Flat backing list shared with the adapter; every selection change mutates these objects in
     * place and then notifies the adapter. Its order defines the positions stored in selectedPos.
     */
    private List<FemaleSearchKey> femaleSearchKeyList = new ArrayList<>();
    private TextView tvOk;
    private TextView tvClear;
    /**
     * Parent label of the region that currently holds the selection; an empty string means no
     * region has been chosen yet.
     */
    private String currentRegion = "";
    /**
     * Comma-separated indices into femaleSearchKeyList, for example "2,3" for the first two rows
     * after the first region's header.
     */
    private String selectedPos = "";
    /**
     * Comma-separated keys of the selected item rows, in list order; this is what is sent to the
     * search screen.
     */
    private String searchParam = "";

    private static final String COMMA = ",";
    /**
     * Bundle key for the saved positions string, so a recreated fragment can restore the selection
     * in onCreate.
     */
    private static final String ARG_SELECTED_POS = "selected_pos";

    // View types of the search key rows
    private static final int TYPE_VIEW_GROUP = 111;
    private static final int TYPE_VIEW_EMPTY_HEADER = 222;
    private static final int TYPE_VIEW_ITEM = 333;

    /**
     * The context is stored on the instance, and the positions go both into the field and into the
     * arguments. After recreation, only the arguments survive.
     */
    public static FemaleSearchAddressFragment newInstance(Context context, String selectedPos) {
        Bundle args = new Bundle();
        args.putString(ARG_SELECTED_POS, selectedPos);
        FemaleSearchAddressFragment fragment = new FemaleSearchAddressFragment();
        fragment.setArguments(args);
        fragment.context = context;
        fragment.selectedPos = selectedPos;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context set by newInstance is lost when the system recreates the fragment, so fall
        // back to the attached one. getTextFrom needs it to be non-null.
        if (context == null) {
            context = getContext();
        }
        // Arguments override the field; a missing value becomes an empty string, which bindData
        // treats as "nothing to restore".
        if (getArguments() != null) {
            selectedPos = getArguments().getString(ARG_SELECTED_POS, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_female_search_dialog, container, false);
    }

    @Override
    public void initView(View view) {
        rcSearchItem = view.findViewById(R.id.rc_search_item);
        tvOk = view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        // OK always looks selected; only the clear button's selected state changes, following
        // whether anything is chosen.
        tvOk.setSelected(true);
        tvClear = view.findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The adapter gets the same list instance, so later add and setSelected calls show up
        // after notifyDataSetChanged without passing a new list.
        mAdapter = new FemaleSearchKeyAdapter(context, femaleSearchKeyList);
        mAdapter.setOnItemClickListener(this);
        // Three columns. Group and header rows span all three, so each starts its own line, and
        // items fill three per line.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (mAdapter.getItemViewType(position)) {
                    case TYPE_VIEW_GROUP:
                    case TYPE_VIEW_EMPTY_HEADER:
                        // region + header
                        return 3;
                    case TYPE_VIEW_ITEM:
                        // item
                        return 1;
                    default:
                        // Only reached if the adapter reports a view type outside the three
                        // constants above.
                        return -1;
                }
            }
        });
        rcSearchItem.setLayoutManager(gridLayoutManager);
        rcSearchItem.setAdapter(mAdapter);
        // Runs after the adapter is attached so the final notifyDataSetChanged redraws the filled
        // list. It also relies on tvClear already being set by initView, because checkItemSelected
        // touches it.
        bindData();
    }

    /**
     * Builds the rows in a fixed order and then restores any selection from selectedPos. Positions
     * are list indices, so inserting or reordering rows here changes which rows a saved string
     * points to. Example: the first region occupies indices 0 (group), 1 (header) and 2 to 8
     * (items). The second region starts at index 9, with its items at 11 to 17.
     */
    private void bindData() {
        // Arguments are parent region label, display text, search key (-1 for non-item rows), and
        // view type; item rows take a fifth number. Group and header rows share the parent label
        // with their items, and the region-wide loops below match on that label.
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_hokaido), getTextFrom(R.string.female_search_address_hokaido), -1, TYPE_VIEW_GROUP));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_hokaido), getTextFrom(R.string.female_search_select_all_this_area), -1, TYPE_VIEW_EMPTY_HEADER));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_hokaido), getTextFrom(R.string.female_search_address_hokaido_1), 1, TYPE_VIEW_ITEM, 1));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_hokaido), getTextFrom(R.string.female_search_address_hokaido_2), 2, TYPE_VIEW_ITEM, 2));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_hokaido), getTextFrom(R.string.female_search_address_hokaido_3), 3, TYPE_VIEW_ITEM, 3));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_hokaido), getTextFrom(R.string.female_search_address_hokaido_4), 5, TYPE_VIEW_ITEM, 4));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_hokaido), getTextFrom(R.string.female_search_address_hokaido_5), 4, TYPE_VIEW_ITEM, 5));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_hokaido), getTextFrom(R.string.female_search_address_hokaido_6), 6, TYPE_VIEW_ITEM, 6));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_hokaido), getTextFrom(R.string.female_search_address_hokaido_7), 7, TYPE_VIEW_ITEM, 7));

        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kanto), getTextFrom(R.string.female_search_address_kanto), -1, TYPE_VIEW_GROUP));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kanto), getTextFrom(R.string.female_search_select_all_this_area), -1, TYPE_VIEW_EMPTY_HEADER));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kanto), getTextFrom(R.string.female_search_address_kanto_1), 8, TYPE_VIEW_ITEM, 1));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kanto), getTextFrom(R.string.female_search_address_kanto_2), 9, TYPE_VIEW_ITEM, 2));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kanto), getTextFrom(R.string.female_search_address_kanto_3), 10, TYPE_VIEW_ITEM, 3));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kanto), getTextFrom(R.string.female_search_address_kanto_4), 11, TYPE_VIEW_ITEM, 4));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kanto), getTextFrom(R.string.female_search_address_kanto_5), 12, TYPE_VIEW_ITEM, 5));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kanto), getTextFrom(R.string.female_search_address_kanto_6), 13, TYPE_VIEW_ITEM, 6));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kanto), getTextFrom(R.string.female_search_address_kanto_7), 14, TYPE_VIEW_ITEM, 7));

        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chubu), getTextFrom(R.string.female_search_address_chubu), -1, TYPE_VIEW_GROUP));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chubu), getTextFrom(R.string.female_search_select_all_this_area), -1, TYPE_VIEW_EMPTY_HEADER));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chubu), getTextFrom(R.string.female_search_address_chubu_1), 15, TYPE_VIEW_ITEM, 1));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chubu), getTextFrom(R.string.female_search_address_chubu_2), 16, TYPE_VIEW_ITEM, 2));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chubu), getTextFrom(R.string.female_search_address_chubu_3), 17, TYPE_VIEW_ITEM, 3));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chubu), getTextFrom(R.string.female_search_address_chubu_4), 18, TYPE_VIEW_ITEM, 4));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chubu), getTextFrom(R.string.female_search_address_chubu_5), 19, TYPE_VIEW_ITEM, 5));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chubu), getTextFrom(R.string.female_search_address_chubu_6), 20, TYPE_VIEW_ITEM, 6));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chubu), getTextFrom(R.string.female_search_address_chubu_7), 21, TYPE_VIEW_ITEM, 7));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chubu), getTextFrom(R.string.female_search_address_chubu_8), 22, TYPE_VIEW_ITEM, 8));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chubu), getTextFrom(R.string.female_search_address_chubu_9), 23, TYPE_VIEW_ITEM, 9));

        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kinki), getTextFrom(R.string.female_search_address_kinki), -1, TYPE_VIEW_GROUP));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kinki), getTextFrom(R.string.female_search_select_all_this_area), -1, TYPE_VIEW_EMPTY_HEADER));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kinki), getTextFrom(R.string.female_search_address_kinki_1), 24, TYPE_VIEW_ITEM, 1));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kinki), getTextFrom(R.string.female_search_address_kinki_2), 25, TYPE_VIEW_ITEM, 2));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kinki), getTextFrom(R.string.female_search_address_kinki_3), 29, TYPE_VIEW_ITEM, 3));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kinki), getTextFrom(R.string.female_search_address_kinki_4), 30, TYPE_VIEW_ITEM, 4));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kinki), getTextFrom(R.string.female_search_address_kinki_5), 26, TYPE_VIEW_ITEM, 5));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kinki), getTextFrom(R.string.female_search_address_kinki_6), 27, TYPE_VIEW_ITEM, 6));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kinki), getTextFrom(R.string.female_search_address_kinki_7), 28, TYPE_VIEW_ITEM, 7));

        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chugoku), getTextFrom(R.string.female_search_address_chugoku), -1, TYPE_VIEW_GROUP));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chugoku), getTextFrom(R.string.female_search_select_all_this_area), -1, TYPE_VIEW_EMPTY_HEADER));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chugoku), getTextFrom(R.string.female_search_address_chugoku_1), 33, TYPE_VIEW_ITEM, 1));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chugoku), getTextFrom(R.string.female_search_address_chugoku_2), 34, TYPE_VIEW_ITEM, 2));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chugoku), getTextFrom(R.string.female_search_address_chugoku_3), 31, TYPE_VIEW_ITEM, 3));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chugoku), getTextFrom(R.string.female_search_address_chugoku_4), 32, TYPE_VIEW_ITEM, 4));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_chugoku), getTextFrom(R.string.female_search_address_chugoku_5), 35, TYPE_VIEW_ITEM, 5));

        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_shikoku), getTextFrom(R.string.female_search_address_shikoku), -1, TYPE_VIEW_GROUP));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_shikoku), getTextFrom(R.string.female_search_select_all_this_area), -1, TYPE_VIEW_EMPTY_HEADER));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_shikoku), getTextFrom(R.string.female_search_address_shikoku_1), 37, TYPE_VIEW_ITEM, 1));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_shikoku), getTextFrom(R.string.female_search_address_shikoku_2), 36, TYPE_VIEW_ITEM, 2));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_shikoku), getTextFrom(R.string.female_search_address_shikoku_3), 38, TYPE_VIEW_ITEM, 3));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_shikoku), getTextFrom(R.string.female_search_address_shikoku_4), 39, TYPE_VIEW_ITEM, 4));

        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kyushu), getTextFrom(R.string.female_search_address_kyushu), -1, TYPE_VIEW_GROUP));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kyushu), getTextFrom(R.string.female_search_select_all_this_area), -1, TYPE_VIEW_EMPTY_HEADER));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kyushu), getTextFrom(R.string.female_search_address_kyushu_1), 40, TYPE_VIEW_ITEM, 1));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kyushu), getTextFrom(R.string.female_search_address_kyushu_2), 41, TYPE_VIEW_ITEM, 2));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kyushu), getTextFrom(R.string.female_search_address_kyushu_3), 42, TYPE_VIEW_ITEM, 3));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kyushu), getTextFrom(R.string.female_search_address_kyushu_4), 44, TYPE_VIEW_ITEM, 4));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kyushu), getTextFrom(R.string.female_search_address_kyushu_5), 43, TYPE_VIEW_ITEM, 5));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kyushu), getTextFrom(R.string.female_search_address_kyushu_6), 45, TYPE_VIEW_ITEM, 6));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kyushu), getTextFrom(R.string.female_search_address_kyushu_7), 46, TYPE_VIEW_ITEM, 7));
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_kyushu), getTextFrom(R.string.female_search_address_kyushu_8), 47, TYPE_VIEW_ITEM, 8));

        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_other), getTextFrom(R.string.female_search_address_other), -1, TYPE_VIEW_GROUP));
        // The last region has a group row and a single item with key 100 but no header row.
        // switchAllItemButton finds nothing to toggle there, and isAllItemSelected depends only on
        // this one item.
        femaleSearchKeyList.add(new FemaleSearchKey(getTextFrom(R.string.female_search_address_other), getTextFrom(R.string.female_search_address_other), 100, TYPE_VIEW_ITEM));

        // Each comma piece must be a decimal index within the list, or Integer.valueOf or get will
        // throw.
        if (!TextUtils.isEmpty(selectedPos)) {
            String posArray[] = selectedPos.split(COMMA);
            for (String pos : posArray) {
                // Example: "11,13" marks the first and third items of the second region, whose
                // keys are 8 and 10.
                if (femaleSearchKeyList.get(Integer.valueOf(pos)) != null) {
                    femaleSearchKeyList.get(Integer.valueOf(pos)).setSelected(true);
                    if (TextUtils.isEmpty(currentRegion)) {
                        // Only the first restored position sets the region, matching the rule that
                        // the selection lives in one region.
                        currentRegion = femaleSearchKeyList.get(Integer.valueOf(pos)).getParent();
                    }
                }
            }
            // Re-syncs the region's "select all" header with its items, then rebuilds searchParam
            // and selectedPos from the flags just set.
            if (!TextUtils.isEmpty(currentRegion)) {
                if (isAllItemSelected(currentRegion)) {
                    switchAllItemButton(currentRegion, true);
                } else {
                    switchAllItemButton(currentRegion, false);
                }
                checkItemSelected();
            }
        }
        // A single redraw after all rows and restored flags are in place.
        mAdapter.notifyDataSetChanged();
    }

    private String getTextFrom(int id) {
        // Requires context to be non-null; see onCreate.
        return context.getResources().getString(id);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                // The result only reaches the activity when the stored context is a
                // FemaleSearchActivity. The fragment is popped either way, so any other host just
                // closes the picker.
                if (context instanceof FemaleSearchActivity) {
                    ((FemaleSearchActivity) context).setAddress(searchParam, selectedPos, currentRegion);
                }
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_clear:
                // tvClear is selected only while checkItemSelected has found at least one chosen
                // item, so clearing an empty selection does nothing.
                if (tvClear.isSelected()) {
                    clearAllSelection();
                }
                break;
        }
    }

    @Override
    public void onItemClicked(String s, int i, int i1, boolean b) {

    }

    @Override
    public void onAllClicked(String region, boolean state) {
        // Sets every row of the region to the state, header and group rows included, not just the
        // items.
        setAllItemSelected(region, state);
        // Enforces one region at a time: picking "select all" in a new region drops the whole
        // previous region, including its header.
        if (!TextUtils.isEmpty(currentRegion) && !currentRegion.equals(region)) {
            setAllItemSelected(currentRegion, false);
        }
        currentRegion = region;
        checkItemSelected();
    }

    @Override
    public void onItemClicked(String region, boolean b) {
        // Same single-region rule as onAllClicked. The clicked item's own flag is read from the
        // list below, not from the boolean argument.
        if (!TextUtils.isEmpty(currentRegion) && !currentRegion.equals(region)) {
            setAllItemSelected(currentRegion, false);
        }
        currentRegion = region;
        // Keeps the header in step with the items: it turns on once the last item in the region is
        // selected and off as soon as one is not.
        if (isAllItemSelected(region)) {
            switchAllItemButton(region, true);
        } else {
            switchAllItemButton(region, false);
        }
        checkItemSelected();
    }

    /**
     * Resets every row's flag and both result strings, and marks the clear button unselected so
     * further clear clicks are ignored. currentRegion is left as it was.
     */
    private void clearAllSelection() {
        for (FemaleSearchKey item : femaleSearchKeyList) {
            item.setSelected(false);
        }
        searchParam = "";
        selectedPos = "";
        // The adapter receives an empty region, the same value checkItemSelected passes when
        // nothing is selected.
        mAdapter.setParrent("");
        tvClear.setSelected(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Matches rows only by parent label, so group, header and item rows of that region all change;
     * the adapter is notified once after the loop.
     */
    private void setAllItemSelected(String region, boolean state) {
        for (int i = 0; i < femaleSearchKeyList.size(); i++) {
            if (femaleSearchKeyList.get(i) != null && femaleSearchKeyList.get(i).getParent().equals(region)) {
                femaleSearchKeyList.get(i).setSelected(state);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only item rows are checked, so header and group flags do not affect the answer. A region
     * with no item rows returns true.
     */
    private boolean isAllItemSelected(String region) {
        for (int i = 0; i < femaleSearchKeyList.size(); i++) {
            if (femaleSearchKeyList.get(i) != null && femaleSearchKeyList.get(i).getParent().equals(region)
                    && femaleSearchKeyList.get(i).getViewType().intValue() == TYPE_VIEW_ITEM && !femaleSearchKeyList.get(i).isSelected()) {
                return false;
            }
        }
        // Reached when no item in the region is unselected.
        return true;
    }

    /**
     * Changes only the region's header row; each region in bindData has at most one, so the loop
     * stops at the first match and a region without a header is left as is.
     */
    private void switchAllItemButton(String region, boolean status) {
        for (int i = 0; i < femaleSearchKeyList.size(); i++) {
            if (femaleSearchKeyList.get(i) != null && femaleSearchKeyList.get(i).getParent().equals(region)
                    && femaleSearchKeyList.get(i).getViewType().intValue() == TYPE_VIEW_EMPTY_HEADER) {
                femaleSearchKeyList.get(i).setSelected(status);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Rebuilds the results from scratch on each call, so they always reflect the current flags.
     * For example, selected rows at indices 11 and 13 give searchParam "8,10" and selectedPos
     * "11,13". Header and group rows are skipped even when selected.
     */
    private void checkItemSelected() {
        String selectedItem = "";
        String selectedPosA = "";
        for (int i = 0; i < femaleSearchKeyList.size(); i++) {
            // Only item rows count; group and header rows carry key -1 and must not reach the
            // search string.
            if (femaleSearchKeyList.get(i) != null && femaleSearchKeyList.get(i).getViewType().intValue() == TYPE_VIEW_ITEM
                    && femaleSearchKeyList.get(i).isSelected()) {
                if (TextUtils.isEmpty(selectedItem)) {
                    selectedItem = selectedItem.concat(femaleSearchKeyList.get(i).getKey().toString());
                    selectedPosA = selectedPosA.concat(String.valueOf(i));
                } else {
                    selectedItem = selectedItem.concat(COMMA).concat(femaleSearchKeyList.get(i).getKey().toString());
                    selectedPosA = selectedPosA.concat(COMMA).concat(String.valueOf(i));
                }
            }
        }
        // This flag gates the clear action in onClick.
        if (!TextUtils.isEmpty(selectedItem)) {
            tvClear.setSelected(true);
        } else {
            tvClear.setSelected(false);
        }
        // Both strings are replaced even when empty, so an all-unselected state sends empty values
        // on OK.
        searchParam = selectedItem;
        selectedPos = selectedPosA;
        // With items selected, the adapter is given currentRegion; otherwise it gets an empty
        // string.
        if (!TextUtils.isEmpty(selectedItem)) {
            mAdapter.setParrent(currentRegion);
        } else {
            mAdapter.setParrent("");
        }
    }
}
