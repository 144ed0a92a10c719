/*
 * Collects a shop manager application and submits it. The form fills a birthday through a date
 * picker and shows a live length counter for the description. Both the toolbar back button and the
 * system back key ask for confirmation before leaving. becomeManager checks the required fields,
 * packs them into a parameter map and posts it; a response accepted by judge shows a dialog whose
 * button closes the screen.
 */
package com.live.tobebeauty.activity.mine.manager

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api.commonApi
import com.live.tobebeauty.net.Api.format
import com.live.tobebeauty.net.Api.judge
import com.live.tobebeauty.net.Api.judgeError
import com.live.tobebeauty.util.Preferences.userID
import com.live.tobebeauty.view.dialog.NurseDialog

import kotlinx.android.synthetic.main.activity_new_manager.*

import java.util.Calendar
import java.util.LinkedHashMap

class NewManagerActivity : XActivity<DPresent>() {

    override fun initData(savedInstanceState: Bundle?) {

        newManagerGo.setOnClickListener { becomeManager() }

        newManagerBirthdayLinear.setOnClickListener {

            val c = Calendar.getInstance()

            // The picker starts on today's date and writes year-month-day without zero padding.
            // The listener's month is zero based, so a pick of month 0 becomes 1 in the text.
            DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->

                newManagerBirthday.text = "$year-${month + 1}-$dayOfMonth"

            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()

        }


        newManagerEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter only displays the length against 1000; it limits nothing itself.
                newManagerTextLength.text = "${s?.length}/1000字"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })


        newManagerNav.setBackClickListener {

            // Same dialog as onBackPressed. Confirming calls the superclass back handling
            // directly, so the override is not re-entered and the screen closes.
            NurseDialog.Builder(this)
                    .setTitle("放弃申请店长吗?")
                    .setConfirm("下次再说") { super.onBackPressed()  }
                    .setCancel("留下来"){}
                    .create()
                    .show()

        }


    }


    fun becomeManager() {

        // Stops without sending when Kits.noEmpty reports any of these views empty, including the
        // birthday text that only the picker fills.
        if (!Kits.noEmpty(this
                        , newManagerName
                        , newManagerPhone
                        , newManagerShop
                        , newManagerAdress
                        , newManagerEditText
                        , newManagerBirthday)) {
            return
        }

        // Keys keep their insertion order; apply_type is fixed at 3 for this request.
        val param: MutableMap<String, String> = LinkedHashMap()

        param["user_id"] = userID
        param["id_name"] = newManagerName.text.toString()
        param["telephone"] = newManagerPhone.text.toString()
        param["apply_type"] = "3"
        param["shop_name"] = newManagerShop.text.toString()
        param["shop_addr"] = newManagerAdress.text.toString()
        param["shop_desc"] = newManagerEditText.text.toString()
        param["birth_time"] = newManagerBirthday.text.toString()

        format(this, commonApi.becomeManager(param)).subscribe(object : ApiSubscriber<Entity>() {
            override fun onNext(t: Entity?) {
                if (judge(t)) {
                    // Shown only when judge accepts the response; its button finishes the
                    // activity, while failures go to judgeError instead.
                    NurseDialog.Builder(this@NewManagerActivity)
                            .isShowNurse(false)
                            .setTitle("您已申请成为店长!")
                            .setConfirm("确定") { finish() }
                            .create()
                            .show()
                }
            }

            override fun onFail(error: NetError) {
                judgeError(error)
            }
        })

    }

    override fun onBackPressed() {

        // The back key never leaves directly: only the confirm button calls super.onBackPressed(),
        // and the cancel button's handler does nothing.
        NurseDialog.Builder(this)
                .setTitle("放弃申请店长吗?")
                .setConfirm("下次再说") { super.onBackPressed() }
                .setCancel("留下来"){}
                .create()
                .show()

    }


    override fun newP(): IPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_manager
    }

}
