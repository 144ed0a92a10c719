/*
 * Lists the current user's ordered goods, fetched once when the fragment initialises, and passes
 * the tapped item to an OnOrderClickListener. The listener must be set through
 * setOnOrderClickListener before initData runs, because initData hands it to the adapter. setData
 * works only after initData has created the adapter. Each row shows the image, hospital, title,
 * struck-through hospital price and online price.
 */
package com.live.tobebeauty.fragment.circledetail

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.blankj.utilcode.util.SpanUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.OrderCommodityEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

class AddFromOrderFragment : XFragment<DPresent>() {
    /**
     * Created in initData; reading it earlier throws because the property is still uninitialised.
     */
    lateinit var adapter: AddRecAdapter
    lateinit var clickListener: OnOrderClickListener

    override fun getLayoutId(): Int = R.layout.fragment_add_order

    override fun newP(): IPresent? = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        adapter = AddRecAdapter(context)
        // Reading clickListener here needs setOnOrderClickListener to have been called first.
        adapter.clickListener = clickListener

        view!!.findViewById<XRecyclerView>(R.id.addOrderRec).verticalLayoutManager(context)
        view!!.findViewById<XRecyclerView>(R.id.addOrderRec).adapter = XRecyclerAdapter<OrderCommodityEntity.OrderGoodsListBean>(adapter)


        getCommoditys()
    }

    fun setOnOrderClickListener(clickListener: OnOrderClickListener) {
        this.clickListener = clickListener
    }

    fun setData(dataList: List<OrderCommodityEntity.OrderGoodsListBean>) {
        adapter.setData(dataList)
    }


    class AddRecAdapter(context: Context) : SimpleRecAdapter<OrderCommodityEntity.OrderGoodsListBean, AddRecAdapter.ViewHolder>(context) {
        lateinit var clickListener: OnOrderClickListener

        override fun getLayoutId(): Int = R.layout.item_circle_add_good_rec

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.itemView) {
            ILFactory.getLoader().loadNet(findViewById<ImageView>(R.id.itemAddSelectGoodImg), data[position].goods_img)
            findViewById<TextView>(R.id.itemAddSelectGoodHospital).text = data[position].hospital_name
            // The hospital price gets a ¥ prefix and a strikethrough, so hospital_price 200 shows
            // a crossed-out ¥200 beside the plain online price.
            findViewById<TextView>(R.id.itemAddSelectGoodOriginPrice).text = SpanUtils().append("¥" + data[position].hospital_price).setStrikethrough().create()
            findViewById<TextView>(R.id.itemAddSelectGoodTitle).text = data[position].goods_name
            findViewById<TextView>(R.id.itemAddSelectGoodPrice).text = "¥" + data[position].online_price

            // A new listener is set on each bind. It captures this bind's position, reads data at
            // that position when tapped and passes the bean to OnResult.
            holder.itemView.setOnClickListener {
                if (clickListener != null) {
                    clickListener.OnResult(data[position])
                }
            }
        }

        override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

        class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
    }

    fun getCommoditys() {
        Api.format(this,
                Api.commonApi.getCommodityStructure(Preferences.getUserID()))
                .subscribe(object : ApiSubscriber<OrderCommodityEntity>() {
                    override fun onNext(t: OrderCommodityEntity?) {
                        // The list is filled only when result equals REQUEST_SUCCESS; the !! then
                        // requires order_goods_list to be non-null.
                        if (Api.REQUEST_SUCCESS == t?.result) {
                            adapter.setData(t?.order_goods_list!!)
                        }
                    }

                    override fun onFail(error: NetError) {
                        // Failures go to judgeError with no empty view or retry action.
                        Api.judgeError(error)
                    }
                })
    }

    interface OnOrderClickListener {
        /**
         * Receives the tapped order item.
         */
        fun OnResult(commodity: OrderCommodityEntity.OrderGoodsListBean)
    }
}
