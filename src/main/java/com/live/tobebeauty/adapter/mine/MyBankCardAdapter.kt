/*
 * Lists the user's bank cards in item_bankcard rows. Each row shows the bank name, logo, card type
 * and the tail of the card number, over a background picked by the bank name. A long press opens a
 * confirmation dialog. Confirming sends a delete request for that card's id, and only a successful
 * reply removes the card from the list and redraws it. A failed request goes to Api.judgeError and
 * leaves the list unchanged.
 */
package com.live.tobebeauty.adapter.mine

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.view.dialog.NurseDialog
import kotlinx.android.synthetic.main.item_bankcard.view.*
import org.jetbrains.anko.backgroundResource

class MyBankCardAdapter(context: Context) : SimpleRecAdapter<CircleListEntity.DataBean, MyBankCardAdapter.ViewHolder>(context) {
    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    override fun getLayoutId(): Int {
        return R.layout.item_bankcard
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            itemBankName.text = data[position].bank_name
            // Shows the last 4 characters of the card number.
            itemBankNo.text = data[position].bank_card_no.takeLast(4)
            ILFactory.getLoader().loadNet(itemBankCardIcon, data[position].bank_logo)
            itemBankType.text = data[position].card_type
            // Three exact bank-name strings each map to their own drawable. Any other name,
            // including a null name, falls to the default background.
            when (data[position].bank_name) {
                "中国银行" -> itemBankCardBackground.backgroundResource = R.drawable.chinabankback
                "农业银行" -> itemBankCardBackground.backgroundResource = R.drawable.agriculturalbankofchinaback
                "工商银行" -> itemBankCardBackground.backgroundResource = R.drawable.icbcback
                else -> {
                    itemBankCardBackground.backgroundResource = R.drawable.hangzhoubankbackground
                }
            }
            // The dialog is built fresh on every long press, with a confirm action that deletes
            // and a cancel action that has no listener. It is created with isShowNurse(false).
            setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(p0: View?): Boolean {
                    NurseDialog.Builder(this@MyBankCardAdapter.context)
                            .setTitle("是否删除这张银行卡?")
                            .setConfirm("删除", object : View.OnClickListener {
                                override fun onClick(p0: View?) {
                                    // The card object is captured before the request, and
                                    // data.remove(card) later removes it by identity rather than
                                    // by index. This still removes the right entry if the list has
                                    // shifted by the time the reply arrives.
                                    val card = data[position]
                                    Api.format(Api.getCommonApi().deleteUserBank(data[position].id))
                                            .subscribe(object : ApiSubscriber<Entity>() {
                                                override fun onFail(error: NetError) {
                                                    Api.judgeError(error)
                                                }

                                                override fun onNext(t: Entity?) {
                                                    // Api.judge decides whether the reply counts as
                                                    // success. When it does not, the card stays in the
                                                    // list. notifyDataSetChanged redraws every row
                                                    // rather than animating a single removal.
                                                    if (Api.judge(t)) {
                                                        data.remove(card)
                                                        notifyDataSetChanged()
                                                    }
                                                }
                                            })
                                }
                            })
                            .setCancel("取消", null)
                            .isShowNurse(false)
                            .create()
                            .show()
                    // Returning true consumes the long press, so a click is not also delivered to
                    // the row.
                    return true
                }
            })
        }
    }

    fun deleteCard(id: String) {

    }

}
