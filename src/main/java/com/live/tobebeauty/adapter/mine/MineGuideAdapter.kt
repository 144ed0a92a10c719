/*
 * Shows the "mine" page shortcut grid from GuideEntity items, each with a title and an image
 * resource. A tap first checks the login state and sends logged-out users to the login screen.
 * Entries without a target class open order screens chosen by their position. Entries with a
 * target class open that class, with extras chosen by their title.
 */
package com.live.tobebeauty.adapter.mine

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.mine.order.MyOrderActivity
import com.live.tobebeauty.activity.mine.order.RefoundListActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.entity.GuideEntity
import com.live.tobebeauty.util.Preferences
import kotlinx.android.synthetic.main.item_buy_guide.view.*
import org.jetbrains.anko.startActivity

class MineGuideAdapter(context: Context) : SimpleRecAdapter<GuideEntity, MineGuideAdapter.ViewHolder>(context) {
    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    override fun getLayoutId(): Int {
        return R.layout.item_buy_guide
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            itemGuideTitle.text = data[position].title
            itemGuideImage.setImageResource(data[position].imageId)
            this.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The login check runs at click time, not at bind time, so a login made after
                    // the grid was drawn takes effect without a rebind.
                    if (Preferences.isLogin()) {
                        if (data[position].className == null) {
                            // The position picks the screen. Position 3 opens the refund list.
                            // Every other position opens MyOrderActivity with type position + 1,
                            // so position 0 sends type 1 and position 2 sends type 3.
                            if (position == 3) this@MineGuideAdapter.context.startActivity<RefoundListActivity>()
                            else this@MineGuideAdapter.context.startActivity<MyOrderActivity>(Pair("type", position + 1))
                        } else {
                            val intent = Intent(this@MineGuideAdapter.context, data[position].className)
                            // The titles are matched as exact strings. Any other title starts the
                            // target class with no extras.
                            if (data[position].title == "邀请好友")
                                intent.putExtra("title", data[position].title)
                            else if (data[position].title == "我的案例") {
                                intent.putExtra("isCase", true)
                                intent.putExtra("userID", Preferences.getUserID())
                            } else if (data[position].title == "分期") {
                                // The 分期 entry only shows a toast. The return skips startActivity,
                                // so its class is never launched.
                                ToastUtils.showShort("分期暂未开通,敬请期待")
                                return
                            }
                            this@MineGuideAdapter.context.startActivity(intent)
                        }
                    } else
                        this@MineGuideAdapter.context.startActivity<LoginActivity>()
                }
            })
        }
    }
}
