/*
 * Lists profile settings as rows, each with an icon, a title and the chosen value, and lets the
 * user pick a value through a FormButton picker. Binding a row looks up the setting's parameter in
 * the static Define.MyProfie.ME map to preselect its value. Both that preselection and later picks
 * write the chosen key into the static Define.MyProfie.ME_PARAM map under the same parameter.
 * Because of this, binding a row can change ME_PARAM even before the user takes any action.
 */
package com.renvalin.fateyandroid.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.custom.model.FormButton;
import com.renvalin.fateyandroid.custom.model.ProfileSetting;
import com.renvalin.fateyandroid.utils.Define;

import java.util.List;

public class ProfileSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * May be null, in which case getItemCount reports no rows; entries may also be null.
     */
    private List<ProfileSetting> profileSettings;
    private long lastClickTime = System.currentTimeMillis();

    public ProfileSettingAdapter(Context context, List<ProfileSetting> profileSetting) {
        this.context = context;
        this.profileSettings = profileSetting;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_setting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return profileSettings == null ? 0 : profileSettings.size();
    }

    /**
     * The setting and formButton fields are replaced on each onBind, so the picker and onSelected
     * act on the most recently bound setting.
     */
    class ViewHolder extends BaseViewHolder implements FormButton.OnFormButtonSelectListener {

        private RelativeLayout rlItemBound;
        private ImageView icCategory;
        private TextView tvCategory;
        private TextView tvSelection;
        private ProfileSetting setting;
        private FormButton formButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icCategory = itemView.findViewById(R.id.ic_category);
            tvCategory = itemView.findViewById(R.id.tv_category);
            tvSelection = itemView.findViewById(R.id.tv_selection);
            rlItemBound = itemView.findViewById(R.id.rl_item_setting);
        }

        @Override
        protected void clear() {}

        @Override
        public void onBind(int position) {
            super.onBind(position);
            setting = profileSettings.get(position);
            // A null entry clears the row click and returns early, so the recycled row keeps the
            // other views from its earlier binding.
            if (setting == null) {
                rlItemBound.setOnClickListener(null);
                return;
            }
            // setIcon returns 0 for unlisted parameters, and then the icon is cleared.
            if (setIcon(setting.getParameter()) != 0) {
                icCategory.setImageResource(setIcon(setting.getParameter()));
            } else {
                icCategory.setImageDrawable(null);
            }
            tvCategory.setText(setting.getTitle());

            // A new FormButton is built on every bind from the setting's values and title and is
            // given tvSelection as its text view, which is cleared so a recycled row shows no old
            // value when ME has no entry.
            formButton = new FormButton(context, setting.getValues(), setting.getTitle());
            formButton.textView = tvSelection;
            formButton.setOnFormButtonSelectListener(this);
            tvSelection.setText("");

            // Only a stored value for this parameter preselects an option; getIndex maps that
            // value to an index, and a negative index leaves ME_PARAM unchanged.
            if (Define.MyProfie.ME.get(setting.getParameter()) != null) {
                String tempValue = Define.MyProfie.ME.get(setting.getParameter());
                formButton.currentIndex = formButton.getIndex(tempValue);
                formButton.update(formButton.currentIndex);
                //For request.
                if (formButton.currentIndex >= 0) {
                    Define.MyProfie.ME_PARAM.put(setting.getParameter(), formButton.getCurrentKey());
                }
            }

            // The listener reads the holder's setting and formButton fields at click time, so it
            // uses the latest binding.
            rlItemBound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    formButton.showPicker(setting.getTitle());
                }
            });
        }

        /**
         * Profile setting item annotation from parameter.
         * @param parameter
         * String parameter.
         * @return
         * Icon respond with parameter.
         * Return 0 if no icon is found.
         */
        private int setIcon(String parameter) {
            int result = 0;
            // A switch on a String throws NullPointerException for null, so the parameter must not
            // be null; unlisted strings fall through with result 0.
            switch (parameter){
                case "opt1":
                    result = R.drawable.ic_older_fill;
                    break;
                case "opt2":
                    result = R.drawable.ic_type_fill;
                    break;
                case "opt3":
                    result = R.drawable.ic_style_fill;
                    break;
                case "opt4":
                    result = R.drawable.ic_want_to_do_fill;
                    break;
                case "opt6":
                    result = R.drawable.ic_time_fill;
                    break;
                case "opt7":
                    result = R.drawable.ic_fetish_fill;
                    break;
                case "opt8":
                    result = R.drawable.ic_sm_fill;
                    break;
                case "blood":
                    result = R.drawable.icon_heart_fill;
                    break;
                case "region":
                    result = R.drawable.ic_pin_fill;
                    break;
                case "job":
                    result = R.drawable.icon_job_fill;
                    break;
            }
            return result;
        }

        @Override
        public void onSelected(String key, String value) {
            Define.MyProfie.ME_PARAM.put(setting.getParameter(), key);
        }
    }
}
