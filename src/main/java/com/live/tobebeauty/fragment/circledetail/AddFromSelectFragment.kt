/*
 * Lets the user pick a goods item: a side list of tags chooses which goods are fetched, and a
 * paged, pull-to-refresh goods list shows them. initData fills the tag list, makes the first shown
 * tag current and loads page 0. Tag clicks and the refresh and load-more gestures change the
 * shared tagId and page fields, then call getGoodsByTag again. Its subscriber either replaces or
 * extends the goods list, and a tap on a goods row hands that item to the OnOrderClickListener.
 */
package com.live.tobebeauty.fragment.circledetail

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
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
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.entity.TagEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class AddFromSelectFragment : XFragment<DPresent>() {
    /**
     * Callback that receives the goods item the user taps.
     */
    interface OnOrderClickListener {
        fun OnResult(commodity: CommodityEntity.DataBean)
    }
    private lateinit var listAdapter: AddListAdapter
    private lateinit var recAdapter: AddRecAdapter
    /**
     * Tag whose goods are loaded; set from the first shown tag in initData and replaced when
     * another tag is clicked.
     */
    var tagId=""
    /**
     * Zero-based page index, sent to the server as text; a refresh resets it to 0 and each
     * load-more adds one.
     */
    var page=0
    /**
     * initData reads this, so setOnOrderClickListener must run before the view is set up, or the
     * lateinit access throws.
     */
    lateinit var clickListener: OnOrderClickListener
    override fun getLayoutId(): Int = R.layout.fragment_add_select
    override fun newP(): IPresent? = DPresent()
    override fun initData(savedInstanceState: Bundle?) {
        recAdapter= AddRecAdapter(getContext())
        listAdapter= AddListAdapter(getContext(),this)
        recAdapter.clickListener = clickListener
        view!!.findViewById<XRecyclerView>(R.id.addSelectRec).verticalLayoutManager(context)
        view!!.findViewById<XRecyclerView>(R.id.addSelectList).verticalLayoutManager(context)
        view!!.findViewById<XRecyclerView>(R.id.addSelectList).adapter = XRecyclerAdapter(listAdapter)
        view!!.findViewById<XRecyclerView>(R.id.addSelectRec).adapter= XRecyclerAdapter(recAdapter)
        // the first tag is skipped
        listAdapter.setData(Preferences.tagList.subList(1,Preferences.tagList.size))
        // The two lines above need Preferences.tagList to hold at least two tags: subList needs
        // one, and dataSource[0] needs one left after the skip. Index 0 matches the list adapter's
        // starting select of 0, so the highlighted tag and the loaded tag agree.
        tagId = listAdapter.dataSource[0].tag_id
        getGoodsByTag()
        view!!.findViewById<SmartRefreshLayout>(R.id.addSelectRefresh).setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // The page is raised before the request, so getGoodsByTag asks for the next one;
                // after pages 0 and 1 have loaded, this requests 2.
                this@AddFromSelectFragment.page++
                getGoodsByTag()
            }
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                this@AddFromSelectFragment.page=0
                getGoodsByTag()
            }
        })
    }

    fun  setOnOrderClickListener(clickListener: OnOrderClickListener){
        this.clickListener=clickListener
    }
    /**
     * Fetches one page of goods; tagId and page are read when the call is built, so callers set
     * them first.
     */
    fun getGoodsByTag(){
        Api.format(this,Api.commonApi.getGoodsByTag(tagId,page.toString()))
            .subscribe(object : ApiSubscriber<CommodityEntity>(){
                override fun onFail(error: NetError) {
                    // A failed load-more gives its page back and ends, so the next load-more asks
                    // for that page again.
                    if (page > 0) page--
                    this@AddFromSelectFragment.view!!.findViewById<SmartRefreshLayout>(R.id.addSelectRefresh).finishLoadmore()
                    Api.judgeError(error)
                }

                override fun onNext(t: CommodityEntity?) {
                    // Api.judgeList gets the page, the response and the refresh layout; its result
                    // picks the action: REFRESH swaps in the data, LOADMORE appends it, and any
                    // other result leaves the list as it is.
                    when(Api.judgeList(page,null,t,this@AddFromSelectFragment.view!!.findViewById(R.id.addSelectRefresh))){
                        Api.CONNECT.REFRESH ->{
                            recAdapter.setData(t?.data)
                        }
                        Api.CONNECT.LOADMORE ->{
                            recAdapter.addData(t?.data)
                        }
                        else -> {

                        }
                    }
                }
            })
    }

    class AddRecAdapter(context: Context): SimpleRecAdapter<CommodityEntity.DataBean, AddRecAdapter.ViewHolder>(context) {
        lateinit var clickListener: OnOrderClickListener
        class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

        override fun getLayoutId(): Int = R.layout.item_circle_add_good_rec
        /**
         * Binds one goods row: image, hospital name, the struck-through hospital price and the
         * online price, both prices prefixed with ¥.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            with(holder.itemView){
                ILFactory.getLoader().loadNet(findViewById(R.id.itemAddSelectGoodImg),data[position].goods_img)
                findViewById<TextView>(R.id.itemAddSelectGoodHospital).text=data[position].hospital_name
                findViewById<TextView>(R.id.itemAddSelectGoodOriginPrice).text= SpanUtils().append("¥"+data[position].hospital_price).setStrikethrough().create()
                findViewById<TextView>(R.id.itemAddSelectGoodTitle).text=data[position].goods_name
                findViewById<TextView>(R.id.itemAddSelectGoodPrice).text="¥"+data[position].online_price
                // The click reports the item at the position this row was last bound with.
                holder.itemView.setOnClickListener({
                    if(clickListener!=null)
                        clickListener.OnResult(data[position])
                })
            }
        }

        override fun newViewHolder(itemView: View): ViewHolder =ViewHolder(itemView)

    }
    /**
     * Tag list that keeps one row highlighted and, on a click, points the fragment at the chosen
     * tag.
     */
    class AddListAdapter(context: Context,fragment: AddFromSelectFragment): SimpleRecAdapter<TagEntity.DataBean, AddListAdapter.ViewHolder>(context) {
        class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
        var fragment:AddFromSelectFragment=fragment
        override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

        override fun getLayoutId(): Int = R.layout.item_circle_add_good_list
        /**
         * Index of the highlighted tag; starts at 0 to match the tag loaded first in initData.
         */
        private var select=0
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            with(holder.itemView){
                if(select==position){
                    findViewById<TextView>(R.id.itemAddSelectCat).setBackgroundResource(R.drawable.bg_add_select_list)
                    findViewById<TextView>(R.id.itemAddSelectCat).textColor=context.resources.getColor(R.color.defaultColor)
                }
                else{
                    findViewById<TextView>(R.id.itemAddSelectCat).backgroundColor=Color.WHITE
                    findViewById<TextView>(R.id.itemAddSelectCat).textColor=context.resources.getColor(R.color.primary_text)
                }
                findViewById<TextView>(R.id.itemAddSelectCat).text=data[position].tag_name
                findViewById<TextView>(R.id.itemAddSelectCat).setOnClickListener({
                    // A click on the tag already selected does nothing, so the same goods are not
                    // reloaded.
                    if(select!=position){
                        select=position
                        fragment.page=0
                        fragment.tagId=data[position].tag_id
                        // autoRefresh starts the layout's refresh, which runs onRefresh: page goes
                        // back to 0 and getGoodsByTag loads the new tag's first page.
                        fragment.view!!.findViewById<SmartRefreshLayout>(R.id.addSelectRefresh).autoRefresh()
                        // Rebinds every row so the old tag loses its highlight and the new one
                        // gets it.
                        notifyDataSetChanged()
                    }
                })
            }
        }

    }
}
