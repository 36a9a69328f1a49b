/*
 * Each show makes a fresh PopupWindow around the one shared view and rebinds the confirm button to
 * it, so confirm dismisses only the newest popup. The onScreenListener field is read when an event
 * fires, so setOnScreenListener can be called before or after showing.
 */
package com.vellatra.eschool.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vellatra.eschool.R;
import com.vellatra.eschool.interfaces.OnScreenListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter popup: settlement (part-time only), sex and other, and a confirm button. The view is
 * inflated once, so reopening the popup shows the last choices.
 *
 * Callbacks: sex and other fire when their choice changes ("不限" gives ""); confirm fires
 * areas (the city shown, if any), settlements (the checked settlements), then done, and closes.
 */
public class ScreenWindows {

    private Context context;
    /**
     * Inflated on the first show and kept from then on; null until then.
     */
    private View view;
    /**
     * The city of the latest show, which the confirm button reads; null means no city line and an
     * empty areas list.
     */
    private String city;
    private OnScreenListener onScreenListener;

    public ScreenWindows(Context context) {
        this.context = context;
    }

    public void showPopupWindow(View mParentView, boolean isPartTime, String city) {
        this.city = city;
        if (view == null) {
            initView();
        }
        TextView tvCity = view.findViewById(R.id.tvScreen_city);
        // A null city hides the line instead of showing the label with "null".
        if (city == null) {
            tvCity.setVisibility(View.GONE);
        } else {
            tvCity.setVisibility(View.VISIBLE);
            tvCity.setText("当前城市：" + city);
        }
        // The settlement section shows only for part-time filters; getSettlements gets the same
        // flag.
        view.findViewById(R.id.lyScreen_settlement).setVisibility(isPartTime ? View.VISIBLE : View.GONE);

        final PopupWindow popupWindow = new PopupWindow();
        // The view is reused, so it is taken out of the last popup first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the back key close the popup; outside touch together with the background
        // drawable lets a tap outside close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_popupwindow));
        // Set on every show, so the new listener replaces the old one and captures this popup and
        // this isPartTime.
        view.findViewById(R.id.btnScreen_confirm).setOnClickListener(v -> {
            if (onScreenListener != null) {
                List<String> areas = new ArrayList<>();
                // this.city is read at tap time, which gives the city of the latest show.
                if (this.city != null) {
                    areas.add(this.city);
                }
                onScreenListener.areas(areas);
                onScreenListener.settlements(getSettlements(isPartTime));
                onScreenListener.done();
            }
            popupWindow.dismiss();
        });
        popupWindow.showAsDropDown(mParentView);
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_screen, null, false);
        RadioGroup rgSex = view.findViewById(R.id.rgScreen_sex);
        RadioGroup rgOther = view.findViewById(R.id.rgScreen_other);
        // Set once here, because the radio groups live as long as the shared view.
        rgSex.setOnCheckedChangeListener((group, checkedId) -> {
            if (onScreenListener != null) {
                onScreenListener.sex(checkedText(group, checkedId, R.id.rbScreen_sex_all));
            }
        });
        rgOther.setOnCheckedChangeListener((group, checkedId) -> {
            if (onScreenListener != null) {
                onScreenListener.other(checkedText(group, checkedId, R.id.rbScreen_other_all));
            }
        });
    }

    /**
     * The text of the checked button, or "" for the "不限" button.
     */
    private String checkedText(RadioGroup group, int checkedId, int allId) {
        // The all button is matched by id, not by text, and gives "".
        if (checkedId == allId) {
            return "";
        }
        RadioButton button = group.findViewById(checkedId);
        return button.getText().toString();
    }

    /**
     * Returns an empty list when isPartTime is false, even if boxes were checked on an earlier
     * part-time show.
     */
    private List<String> getSettlements(boolean isPartTime) {
        List<String> list = new ArrayList<>();
        if (isPartTime) {
            LinearLayout items = view.findViewById(R.id.lyScreen_settlement_items);
            for (int i = 0; i < items.getChildCount(); i++) {
                // Every child of the settlement items layout must be a CheckBox, or this cast
                // fails.
                CheckBox checkBox = (CheckBox) items.getChildAt(i);
                if (checkBox.isChecked()) {
                    list.add(checkBox.getText().toString());
                }
            }
        }
        return list;
    }

    public void setOnScreenListener(OnScreenListener onScreenListener) {
        this.onScreenListener = onScreenListener;
    }
}
