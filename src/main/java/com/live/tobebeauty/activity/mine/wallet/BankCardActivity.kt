/*
 * Lists the current user's saved bank cards, and the navigation bar's right text opens
 * AddBankCardActivity. The list is fetched in onResume rather than initData. It is therefore
 * loaded on first display and loaded again when the user returns from the add screen. Cards are
 * drawn overlapping, through a negative bottom offset on every item except the last.
 */
package com.live.tobebeauty.activity.mine.wallet

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.mine.MyBankCardAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.NavigationBar

import org.jetbrains.anko.startActivity

class BankCardActivity : XActivity<DPresent>() {
    lateinit var adapter: MyBankCardAdapter
    override fun getLayoutId(): Int = R.layout.activity_bank_card

    override fun initData(savedInstanceState: Bundle?) {
        adapter = MyBankCardAdapter(this)
        findViewById<XRecyclerView>(R.id.bankcardRec).verticalLayoutManager(this)
        findViewById<XRecyclerView>(R.id.bankcardRec).setAdapter(XRecyclerAdapter(adapter))
        findViewById<XRecyclerView>(R.id.bankcardRec).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every item but the last gets a bottom offset of -220 pixels, so the next item is
                // drawn over its lower part. The last item keeps its full height.
                if (parent?.getChildLayoutPosition(view)!! != adapter.getDataSource().size - 1) {
                    outRect?.bottom = -220
                }
            }

        })
        findViewById<NavigationBar>(R.id.bankcardNav).setRightTextClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity<AddBankCardActivity>()
            }

        })
    }

    override fun onResume() {
        super.onResume()
        getBank()
    }

    /**
     * Replaces the adapter data only when Api.judge accepts the response; otherwise the cards
     * already shown stay.
     */
    fun getBank() {
        Api.format(this, Api.getCommonApi().getUserBank(Preferences.getUserID()))
                .subscribe(object : ApiSubscriber<CircleListEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: CircleListEntity?) {
                        if (Api.judge(t)) {
                            adapter.setData(t?.data)
                        }
                    }

                })
    }

    override fun newP(): IPresent? = DPresent()

}
