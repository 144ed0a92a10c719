/* Stand-in for cn.addapp pickers (not served): SinglePicker's pick listener. */
package cn.addapp.pickers.listeners;

public interface OnItemPickListener<T> {
    void onItemPicked(int index, T item);
}
