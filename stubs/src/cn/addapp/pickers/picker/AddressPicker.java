/* Stand-in for cn.addapp pickers (not served): linked province/city(/county) wheels for OnLinkageListener. */
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.entity.Area;
import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnLinkageListener;

public class AddressPicker extends WheelPicker {
    private final List<Province> provinces;
    private boolean hideCounty;
    private OnLinkageListener listener;
    private NumberPicker provinceWheel, cityWheel, countyWheel;
    private int p, c, k;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setHideCounty(boolean hide) { hideCounty = hide; }
    public void setOnLinkageListener(OnLinkageListener listener) { this.listener = listener; }

    @Override
    NumberPicker[] wheels() {
        provinceWheel = new NumberPicker(context);
        cityWheel = new NumberPicker(context);
        countyWheel = new NumberPicker(context);
        provinceWheel.setOnValueChangedListener((w, o, n) -> { p = n; c = 0; k = 0; refresh(); });
        cityWheel.setOnValueChangedListener((w, o, n) -> { c = n; k = 0; refresh(); });
        countyWheel.setOnValueChangedListener((w, o, n) -> k = n);
        refresh();
        return hideCounty ? new NumberPicker[]{provinceWheel, cityWheel}
                : new NumberPicker[]{provinceWheel, cityWheel, countyWheel};
    }

    private void refresh() {
        fill(provinceWheel, names(provinces), p);
        fill(cityWheel, names(provinces.get(p).getCities()), c);
        fill(countyWheel, names(city().getCounties()), k);
    }

    private City city() {
        List<City> cities = provinces.get(p).getCities();
        return cities.isEmpty() ? new City() : cities.get(c);
    }

    private static List<String> names(List<? extends Area> areas) {
        List<String> names = new ArrayList<>();
        for (Area a : areas) names.add(a.getAreaName());
        return names;
    }

    @Override
    void onConfirm() {
        List<County> counties = city().getCounties();
        // With hideCounty set, or when the city has no counties, this stub hands the listener an
        // empty County whose id and name are null, whereas the library passes null for the county
        // when it is hidden.
        County county = hideCounty || counties.isEmpty() ? new County() : counties.get(k);
        if (listener != null) listener.onAddressPicked(provinces.get(p), city(), county);
    }
}
