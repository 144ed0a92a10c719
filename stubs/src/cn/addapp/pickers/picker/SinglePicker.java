/* Stand-in for cn.addapp pickers (not served): one wheel of items; the pick goes to OnItemPickListener. */
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.listeners.OnItemPickListener;

public class SinglePicker<T> extends WheelPicker {
    private final List<T> items;
    private NumberPicker wheel;
    private int selectedIndex;
    private boolean lineVisible, shadowVisible;
    private float weightWidth;
    private OnItemPickListener<T> listener;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    public int getSelectedIndex() { return selectedIndex; }
    public void setSelectedIndex(int index) { selectedIndex = index; }
    public boolean getLineVisible() { return lineVisible; }
    public void setLineVisible(boolean visible) { lineVisible = visible; }
    public boolean getShadowVisible() { return shadowVisible; }
    public void setShadowVisible(boolean visible) { shadowVisible = visible; }
    public float getWeightWidth() { return weightWidth; }
    public void setWeightWidth(float width) { weightWidth = width; }
    /**
     * Both text colour setters are empty in this stub, so the colours passed are ignored; the
     * library applies them to the selected and unselected item text.
     */
    public void setSelectedTextColor(int color) {}
    public void setUnSelectedTextColor(int color) {}
    public void setOnItemPickListener(OnItemPickListener<T> listener) { this.listener = listener; }

    @Override
    NumberPicker[] wheels() {
        List<String> names = new ArrayList<>();
        for (T item : items) names.add(String.valueOf(item));
        wheel = new NumberPicker(context);
        fill(wheel, names, selectedIndex);
        return new NumberPicker[]{wheel};
    }

    @Override
    void onConfirm() {
        selectedIndex = wheel.getValue();
        if (listener != null && !items.isEmpty()) listener.onItemPicked(selectedIndex, items.get(selectedIndex));
    }
}
