/* Stand-in for cn.addapp pickers (not served): a dialog of NumberPicker wheels, base of the pickers. */
package cn.addapp.pickers.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public abstract class WheelPicker {
    protected final Context context;
    private boolean canLoop = true;

    WheelPicker(Context context) { this.context = context; }

    public void setCanLoop(boolean canLoop) { this.canLoop = canLoop; }
    /**
     * These four setters are empty in this stub, so their arguments have no effect, unlike the
     * library, where they change how the wheels are laid out and drawn.
     */
    public void setWheelModeEnable(boolean enable) {}
    public void setWeightEnable(boolean enable) {}
    public void setTextSize(int size) {}
    public void setTopPadding(int padding) {}

    abstract NumberPicker[] wheels();

    abstract void onConfirm();

    public void show() {
        LinearLayout row = new LinearLayout(context);
        for (NumberPicker w : wheels()) {
            w.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            row.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(context).setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> onConfirm())
                .show();
    }

    /** Puts items on wheel w and selects index. */
    void fill(NumberPicker w, List<String> items, int index) {
        w.setDisplayedValues(null);
        w.setMinValue(0);
        w.setMaxValue(Math.max(items.size() - 1, 0));
        w.setDisplayedValues(items.isEmpty() ? new String[]{""} : items.toArray(new String[0]));
        w.setValue(index);
        w.setWrapSelectorWheel(canLoop);
    }
}
