/*
 * Drives a single-choice form field: it keeps an ordered table of key/value string pairs, shows
 * the values in a number picker dialog, and writes the chosen value into a TextView. Constructors
 * fill the table through setMap or setHashMap; showPicker opens the dialog, and its OK handler
 * calls update, which records currentIndex, sets the text and notifies the select listener. The
 * textView field has to be assigned before update runs, and context must be an AppCompatActivity
 * for showPicker.
 */
package com.renvalin.fateyandroid.custom.model;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.view.DialogBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * FormButton is a model for business logic relate to an item of form.
 */
public class FormButton {
    public TextView textView;
    public Context context;
    public String[] values;
    /**
     * Each row is {key, value}; values mirrors column 1 in the same order, so one index names the
     * same row in both.
     */
    public String[][] map;
    /**
     * -1 means nothing chosen yet; update stores whatever index it is given, even one out of
     * range.
     */
    public int currentIndex = -1;
    private String tag;
    public DialogBuilder.NumberPickerDialog picker;

    public interface OnFormButtonSelectListener {
        public void onSelected(String key, String value);
    }

    private OnFormButtonSelectListener onFormButtonSelectListener;

    /**
     * Constructor.
     *
     * @param context context.
     * @param values  values.
     */
    public FormButton(Context context, String[][] values) {
        this.setMap(values);
        this.context = context;
    }

    public FormButton(Context context, String[][] values, String tag) {
        this.setMap(values);
        this.context = context;
        this.tag = tag;
    }

    /**
     * Row order follows the map's iteration order, so a LinkedHashMap keeps insertion order while
     * a HashMap may not.
     */
    public FormButton(Context context, Map<Integer, String> values, String tag) {
        this.setHashMap(values);
        this.context = context;
        this.tag = tag;
    }

    public FormButton(Context context, LinkedHashMap<Integer, String> values, String tag) {
        this.setHashMap(values);
        this.context = context;
        this.tag = tag;
    }

    public void setOnFormButtonSelectListener(OnFormButtonSelectListener onFormButtonSelectListener) {
        this.onFormButtonSelectListener = onFormButtonSelectListener;
    }

    public void setMap(String[][] map) {
        this.map = map;
        // values is rebuilt on every call so its length always matches the new map; each row needs
        // at least two entries or the loop throws.
        this.values = new String[map.length];
        for(int i = 0; i < map.length; i ++) {
            this.values[i] = map[i][1];
        }
    }

    public void setHashMap(Map<Integer, String> maps) {
        String[][] formatMaps = new String[maps.size()][2];
        int i = 0;
        for (Map.Entry<Integer, String> entry : maps.entrySet()) {
            // Integer keys become strings, e.g. entry 3 -> "A" turns into the row {"3", "A"}.
            formatMaps[i][0] = entry.getKey().toString();
            formatMaps[i][1] = entry.getValue();
            i++;
        }

        this.setMap(formatMaps);
    }

    public void showPicker(String tag) {
        if (context == null) {
            return;
        }
        // A negative currentIndex, such as the initial -1, opens the picker on the first row.
        int currentSelected = currentIndex < 0 ? 0 : currentIndex;
        // The picker range 0..values.length-1 matches the row indexes, so the picked Integer can
        // go straight to update.
        picker = DialogBuilder.buildNumberPickerDialog(currentSelected,
                0, this.values.length - 1,
                values, new DialogBuilder.OnClickListener() {
                    @Override
                    public void onOkClick(Object selectedValue) {
                        update(((Integer) selectedValue));
                        // The OK handler closes the dialog itself after the choice has been
                        // applied.
                        picker.dismiss();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
        // The cast to AppCompatActivity reaches its fragment manager; any other context type fails
        // with ClassCastException.
        picker.show((
                (AppCompatActivity) context
        ).getSupportFragmentManager(), tag);
    }

    /**
     * Update value by index.
     *
     * @param i index.
     */
    public void update(int i) {
        if (context == null) {
            return;
        }
        // currentIndex is stored before the range check, so an out-of-range index clears the text
        // yet stays current.
        currentIndex = i;
        if (i < 0 || i >= this.map.length) {
            textView.setText("");
        } else {
            // Only the "bloodForm" tag appends the blood_character suffix to the text; the
            // listener still receives the bare value.
            if (tag != null && tag.equals("bloodForm")) {
                textView.setText(getValue(i) + context.getString(R.string.blood_character));
            } else {
                textView.setText(getValue(i));
            }

            // The listener fires only for in-range indexes, never when the text is cleared.
            if (this.onFormButtonSelectListener != null) {
                this.onFormButtonSelectListener.onSelected(getKey(i), getValue(i));
            }
        }
    }

    public String getCurrentKey() {
        // With currentIndex at -1 or out of range this throws ArrayIndexOutOfBoundsException, so
        // call it only after a valid update.
        return getKey(currentIndex);
    }

    /**
     * Get key by index.
     *
     * @param index index.
     *
     * @return key.
     */
    public String getKey(int index) {
        return this.map[index][0];
    }

    /**
     * Get value by index.
     *
     * @param index index.
     *
     * @return value.
     */
    public String getValue(int index) {
        return this.map[index][1];
    }

    /**
     * Get value by key.
     *
     * @param key key.
     *
     * @return value.
     */
    public String getValue(String key) {
        // Linear scan returning the first matching row; an unknown key yields an empty string
        // rather than null.
        for (String[] map : this.map) {
            if (map[0].equals(key)) {
                return map[1];
            }
        }
        return "";
    }

    /**
     * Get index by value.
     *
     * @param value value.
     *
     * @return index.
     */
    public int getIndex(String value) {
        // Compares values in row order, so duplicate values resolve to the earliest row; -1 when
        // nothing matches.
        for (int idx = 0; idx < this.map.length; idx ++) {
            if (this.getValue(idx).equals(value)) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Get index by key.
     *
     * @param key key
     *
     * @return index.
     */
    public int getIndexForKey(String key) {
        // Same first-match scan over keys, returning -1 when the key is absent.
        for (int idx = 0; idx < this.map.length; idx ++) {
            if (this.getKey(idx).equals(key)) {
                return idx;
            }
        }
        return -1;
    }
}
