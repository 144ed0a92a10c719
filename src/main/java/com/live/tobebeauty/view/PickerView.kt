/*
 * Builds and immediately shows three wheel-style pickers from the cn.addapp library: a
 * single-column string list, an address picker with the county column hidden, and a year-month-day
 * date picker. Each function creates a fresh picker, turns looping off and wheel mode on, attaches
 * the caller's listener and calls show(). The caller gets the chosen value only through that
 * listener. No state is kept between calls.
 */
package com.live.tobebeauty.view

import android.app.Activity

import cn.addapp.pickers.listeners.OnItemPickListener
import cn.addapp.pickers.listeners.OnLinkageListener
import cn.addapp.pickers.picker.AddressPicker
import cn.addapp.pickers.picker.DatePicker
import cn.addapp.pickers.picker.SinglePicker

import com.live.tobebeauty.util.CommonUtil

import java.util.ArrayList
import java.util.Calendar

object PickerView {

    fun customPicker(context: Activity, arrayList: ArrayList<String>,listener: OnItemPickListener<String>){
        val picker = SinglePicker(context,arrayList)
        picker.setCanLoop(false)
        picker.lineVisible = true
        picker.shadowVisible = true
        picker.setTextSize(16)
        // The first list entry starts out selected, so the list should hold at least one item.
        picker.selectedIndex = 0
        picker.setWheelModeEnable(true)
        picker.setWeightEnable(true)
        picker.weightWidth = 1f
        picker.setSelectedTextColor(0xFF279BAA.toInt())
        picker.setUnSelectedTextColor(0xFF999999.toInt())
        picker.setOnItemPickListener(listener)
        picker.show()
    }

    fun addressPicker(context: Activity,listener: OnLinkageListener){

        val picker = AddressPicker(context, CommonUtil.addCity(context))
        picker.setCanLoop(false)
        // Only the upper address levels are offered because the county column is dropped.
        picker.setHideCounty(true)
        picker.setTextSize(16)
        picker.setWheelModeEnable(true)
        picker.setOnLinkageListener(listener)
        picker.show()

    }

    fun datePicker(context: Activity,pickerListener: DatePicker.OnYearMonthDayPickListener){

        val picker = DatePicker(context)
        picker.setCanLoop(false)
        picker.setWheelModeEnable(true)
        picker.setTopPadding(15)
        // The range covers three whole years around today. For current year Y it runs from Y-1/1/1
        // to Y+1/12/31.
        picker.setRangeStart(Calendar.getInstance().get(Calendar.YEAR)-1,1,1)
        picker.setRangeEnd(Calendar.getInstance().get(Calendar.YEAR)+1,12,31)
        // Calendar.MONTH is zero-based, the picker's months start at 1
        picker.setSelectedItem(Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH)+1,Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
        picker.setWeightEnable(true)
        picker.setOnDatePickListener( pickerListener)
        picker.show()
    }

}
