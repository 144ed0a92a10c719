/*
 * Lets the user edit the insured person's ID card number, name and phone for one order item and
 * return them to the caller. The item arrives as a Serializable "data" extra and prefills the
 * three fields. The confirm button is enabled only while the agreement box is checked. The licence
 * link opens a web page titled with the agreement name.
 */
package com.live.tobebeauty.activity.buy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.WebViewActivity
import com.live.tobebeauty.entity.ConfirmOrderEntity

import kotlinx.android.synthetic.main.activity_fill_in_policy.*

import org.jetbrains.anko.internals.AnkoInternals

class FillInPolicyActivity : XActivity<DPresent>() {

    override fun getLayoutId() = R.layout.activity_fill_in_policy

    class FillinEntity {
        var title = ""
        var content = ""
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The cast fails if the "data" extra is missing or is not this bean type.
        val data = intent.extras.getSerializable("data") as ConfirmOrderEntity.GoodListBean.GoodsListBean
        fillinAgree.setOnCheckedChangeListener { _, state ->
            if (state) {
                fillinGo.setBackgroundColor(resources.getColor(R.color.defaultColor))
                fillinGo.setEnabled(true)
            } else {
                fillinGo.setBackgroundColor(resources.getColor(R.color.gray))
                fillinGo.setEnabled(false)

            }
        }
        fillinNo.setText(data.safe_id_card)
        fillinName.setText(data.safe_name)
        fillinPhone.setText(data.safe_telephone)
        fillinGo.setOnClickListener {
            val editTexts = arrayOf<TextView>(fillinName, fillinNo, fillinPhone)
            // If the check fails, nothing is written and the screen stays open.
            if (Kits.noEmpty(this, *editTexts)) {
                data.safe_id_card = fillinNo.text.toString()
                data.safe_name = fillinName.text.toString()
                data.safe_telephone = fillinPhone.text.toString()
                // putExtras copies every extra the caller sent, and then "data" replaces the
                // original bean with the edited one.
                setResult(Activity.RESULT_OK, Intent().putExtras(intent).putExtra("data", data))
                finish()
            }
        }
        fillinLicence.setOnClickListener {
            AnkoInternals.internalStartActivity(this, WebViewActivity::class.java, arrayOf(Pair("title", "投保协议")))
        }
    }


    override fun newP(): IPresent? = DPresent()
}
