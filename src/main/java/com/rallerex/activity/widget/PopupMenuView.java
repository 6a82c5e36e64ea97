/*
 * Presents a list of strings as a text label that opens a value picker when tapped. bindItems
 * stores the items and event and shows the first item. A click builds a fresh ValuePickerPopup
 * from those items with the stored offset and gravity. The chosen entry becomes the label text,
 * and its index is sent to DataCenter under the bound event. bindItems must run before the first
 * click, since onClick reads items.
 */
package com.rallerex.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.widget.picker.ValuePickerListener;
import com.xiuba.lib.widget.picker.ValuePickerPopup;

import java.util.List;

public class PopupMenuView extends TextView implements OnClickListener, ValuePickerListener<Object> {
    private List<String> items;
    private DataEvent event;
    /**
     * Gravity passed to the picker view; it stays 0 until resetGravity sets it to centred.
     */
    private int gravity;
    /**
     * Offset passed unchanged to the picker view on each click.
     */
    private int offset;

    public PopupMenuView(Context context) {
        super(context);
        this.setupView();
    }

    public PopupMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupView();
    }

    private void setupView() {
        // The text size is applied in raw pixels taken from the dimension resource, so it is not
        // scaled a second time.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.popup_menu_text_size));
        this.setTextColor(Color.parseColor("#ffdddddd"));
        this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xml_indicator_btn, 0);
        this.setBackgroundResource(R.drawable.xml_pressed_bg);
        this.setMinimumHeight(this.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height));
        this.setCompoundDrawablePadding(this.getResources().getDimensionPixelSize(R.dimen.rank_menu_padding_indicator));
        int paddingLeft = this.getResources().getDimensionPixelSize(R.dimen.rank_menu_padding_left);
        int paddingRight = this.getResources().getDimensionPixelSize(R.dimen.rank_menu_padding_right);
        int paddingVertical = this.getResources().getDimensionPixelSize(R.dimen.rank_menu_padding_height);
        this.setPadding(paddingLeft, paddingVertical, paddingRight, paddingVertical);
        this.setOnClickListener(this);
    }

    public final void resetGravity() {
        this.gravity = Gravity.CENTER;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * items must hold at least one entry, because the first is shown as the initial text and an
     * empty list throws here. The event is the DataEvent later notified with the selected
     * index.
     */
    public final void bindItems(List<String> items, DataEvent event) {
        this.items = items;
        this.event = event;
        this.setText(items.get(0));
    }

    @Override
    public void onClick(View view) {
        // A new popup is created on every click, so offset, gravity and items set after the last
        // click take effect on the next one.
        ValuePickerPopup popup = new ValuePickerPopup<>(this.getContext(), this);
        popup.setFocusable(true);
        popup.getPickerView().setOffset(this.offset);
        popup.getPickerView().setGravity(this.gravity);
        popup.getPickerView().setValues(RechargeLauncher.toValueItems(this.items));
        popup.show(this);
    }

    @Override
    public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int index, String text, String title, long id, Object object) {
        this.setText(text);
        // Listeners of the bound event receive the picked position in items, not the text.
        DataCenter.getInstance().notifyDataChanged(this.event, index);
        popupWindow.dismiss();
    }
}
