/*
 * Lists the user's red packets for one usage state in a recycler view, with a footer that opens
 * the usage-instructions web page. initData wires up the adapter and then calls getRedPack.
 * getRedPack requests the packets using the fragment's arguments. For unused packets, it also
 * shows the first packet's amount in the summary bar.
 */
package com.live.tobebeauty.fragment.buy

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.other.WebViewActivity
import com.live.tobebeauty.adapter.buy.UseRedpackAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import kotlinx.android.synthetic.main.fragment_useredpack.*
import org.jetbrains.anko.support.v4.startActivity

class UseRedpackFragment : XFragment<DPresent>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_useredpack
    }

    // Redpacket states, sent as "is_used"
    val UNUSE:Int=1
    val USED:Int=2

    lateinit var adapter:UseRedpackAdapter

    /**
     * Copied into the adapter only once, in initData, so set it before the view is created; later
     * changes affect only the summary bar's visibility in getRedPack.
     */
    var isSelect=false

    override fun initData(savedInstanceState: Bundle?) {
        adapter= UseRedpackAdapter(context)

        val bottom = TextView(context)
        bottom.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bottom.setPadding(0, 100, 0, 100)
        bottom.gravity = Gravity.CENTER
        bottom.text = "红包使用说明"
        bottom.setOnClickListener {
            startActivity<WebViewActivity>("title" to "红包使用说明")
        }

        useRedpackRec.verticalLayoutManager(context)
        useRedpackRec.setAdapter(XRecyclerAdapter(adapter))
        useRedpackRec.addFooterView(bottom)

        // Arguments must hold "type"; the same value is sent as the is_used request parameter, so
        // it is expected to be UNUSE or USED.
        adapter.type = arguments.getInt("type")
        adapter.isSelect = isSelect

        getRedPack()
    }

    fun getRedPack(){
        val map= mutableMapOf<String,String>()
        map["user_id"]= Preferences.userID
        map["is_used"]= arguments.getInt("type").toString()
        // A missing price defaults to 0.0 and is sent as the string "0.0".
        map["price"]= arguments.getDouble("price",0.0).toString()
        Api.format(this, Api.commonApi.getUserRedpacket(map))
                .subscribe(object :ApiSubscriber<CircleListEntity>(){
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: CircleListEntity?) {
                        // The adapter receives the list before the bar checks below, whatever its
                        // size.
                        if (Api.judge(t)){
                            adapter.setData(t?.data)
                            if (t?.data!=null&&t?.data!!.size==0){
                                useRedpackLinear.visibility= View.GONE
                                return
                            }
                            // Example: type 1 with isSelect false and two packets leaves the bar
                            // visible, showing ¥ followed by the first packet's amount. With
                            // isSelect true the bar is hidden, but the price text is still set.
                            // For USED lists the bar's visibility is left unchanged.
                            if (arguments.getInt("type")==UNUSE) {
                                useRedpackLinear.visibility=View.VISIBLE
                                if (isSelect){
                                    useRedpackLinear.visibility=View.GONE
                                }
                                useRedpackPrice.text="¥${t?.data?.get(0)?.amount}"
                            }
                        }
                    }
                })
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

}
