/*
 * Shows paged search results for one category, chosen by the integer "type" argument from 0 to 6,
 * in a pull-to-refresh list. initData builds the list adapter for that category and hooks refresh
 * and load-more to getData. getData fills a shared query map with page, city and keyword, then
 * hands off to the one search method for the same type. Each search method adds its category flag,
 * sends the request bound to this fragment, and replaces or extends its adapter's rows depending
 * on Api.judgeList. Nothing is requested until startSearch has stored a non-empty keyword.
 */
package com.live.tobebeauty.fragment

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.BuyCommodityAdapter
import com.live.tobebeauty.adapter.buy.BuyDoctorAdapter
import com.live.tobebeauty.adapter.buy.BuyHospitalAdapter
import com.live.tobebeauty.adapter.cases.CaseListAdapter
import com.live.tobebeauty.adapter.circle.GankAdapter
import com.live.tobebeauty.adapter.circle.HotFollowAdapter
import com.live.tobebeauty.adapter.mine.MyFollowAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.entity.DoctorListEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.HospitalListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.view_include_rec.*

/**
 * 搜索结果界面
 */
class SearchResultFragment: XFragment<DPresent>() {
    // Only the adapter matching the "type" argument is created in initData and the rest stay
    // uninitialized. This holds because getData dispatches on the same type and reaches just the
    // matching search method.
    lateinit var commodityAdapter: BuyCommodityAdapter  //商品适配器
    lateinit var hotfollowAdapter: HotFollowAdapter   //热门关注图文
    lateinit var caseAdapter: CaseListAdapter   //病例适配器
    lateinit var gankAdapter: GankAdapter   //奇闻干货适配器
    lateinit var hospitalAdapter: BuyHospitalAdapter    //医院适配器
    lateinit var doctorAdapter: BuyDoctorAdapter    //专家适配器
    lateinit var userAdapter: MyFollowAdapter   //用户适配器

    override fun getLayoutId(): Int {
        return R.layout.view_include_rec
    }

    override fun initData(savedInstanceState: Bundle?) {
        viewRec.verticalLayoutManager(context)

        // A type outside 0..6 leaves the list with no adapter, and getData then sends no request
        // either.
        when(arguments.getInt("type")) {
            0 -> {
                commodityAdapter = BuyCommodityAdapter(context)
                viewRec.adapter = XRecyclerAdapter(commodityAdapter)
            }
            1 -> {
                hotfollowAdapter = HotFollowAdapter(context)
                viewRec.adapter = XRecyclerAdapter(hotfollowAdapter)
            }
            2 -> {
                caseAdapter = CaseListAdapter(context)
                viewRec.adapter = XRecyclerAdapter(caseAdapter)
            }
            3 -> {
                gankAdapter = GankAdapter(context)
                viewRec.adapter = XRecyclerAdapter(gankAdapter)
            }
            4 -> {
                hospitalAdapter = BuyHospitalAdapter(context)
                viewRec.adapter = XRecyclerAdapter(hospitalAdapter)
            }
            5 -> {
                doctorAdapter = BuyDoctorAdapter(context)
                viewRec.adapter = XRecyclerAdapter(doctorAdapter)
            }
            6 -> {
                userAdapter = MyFollowAdapter(context)
                viewRec.adapter = XRecyclerAdapter(userAdapter)
            }
        }

        // Pull-down restarts at the first page and pull-up asks for the next one, so the field
        // page holds the last page requested.
        viewRefresh.setOnRefreshLoadmoreListener(object: OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                // Pre-increment: after page 0 was loaded, the first load-more requests page 1 and
                // stores 1 in page.
                getData(++page)
            }

            override fun onRefresh(refreshlayout: RefreshLayout?) {
                page = 0
                getData(page)
            }
        })
        // Starts the refresh path, and so a page-0 request, as soon as the list is set up; with no
        // keyword yet, getData simply does nothing.
        viewRefresh.autoRefresh()
    }


    // Empty until startSearch runs; getData treats an empty keyword as nothing to search.
    var keyword = ""    //关键字
    /**
    *   开始搜索
    */
    fun startSearch(keyword: String) {
        this.keyword = keyword

        // Before the view exists the synthetic lookup yields null, so the keyword is only stored
        // here and the autoRefresh in initData uses it later.
        if (viewRefresh != null)
            viewRefresh.autoRefresh()
    }


    // One map is reused for every request. Each call overwrites page, location, keywords and the
    // flag, but keys are never removed, so a user_id added by getUser stays in any later request.
    var map = mutableMapOf<String, String>()
    var page = 0
    /**
    *   获取数据
    */
    fun getData(page: Int) {
        // The parameter page shadows the field, so this sends whatever page the listener passed
        // in, for example 0 on refresh.
        if (!keyword.isNullOrEmpty()) {
            map["page"] = page.toString()
            map["location"] = Preferences.getCity()
            map["keywords"] = keyword

            // Same type-to-category mapping as initData, so each branch reaches the adapter that
            // was actually built.
            when(arguments.getInt("type")) {
                0 -> getCommodity(page) //商品
                1 -> getHot(page)   //图文
                2 -> getCase(page)  //病例
                3 -> getGank(page)  //奇闻干货
                4 -> getHospital(page)  //医院
                5 -> getDoctor(page)    //专家
                6 -> getUser(page)  //用户
            }
        }
    }

    /**
    *   搜索符合条件的商品
    */
    fun getCommodity(page: Int) {
        // Flags run one above the type: type 0 sends "1", up to type 6 sending "7" in getUser.
        map["search_category_flag"] = "1"

        // The page used in onNext is the argument this request was sent with, not the field's
        // value when the response arrives.
        Api.format(this, Api.commonApi.searchCommodity(map)).subscribe(object : ApiSubscriber<CommodityEntity>() {
            override fun onNext(t: CommodityEntity?) {
                // judgeList gets the page, the empty view, the response and the refresh layout,
                // and its result decides the outcome. REFRESH replaces the rows, LOADMORE appends
                // them, and any other result leaves the list as it was.
                when(Api.judgeList(page, viewEmpty, t, viewRefresh)) {
                    Api.CONNECT.REFRESH -> commodityAdapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> commodityAdapter.addData(t?.data)
                    else -> {}
                }
            }

            // Failures go to Api.judgeError; nothing here changes the adapter's rows.
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    /**
     *   热门关注
     */
    fun getHot(page: Int) {
        map["search_category_flag"] = "2"

        Api.format(this, Api.commonApi.searchCircle(map)).subscribe(object: ApiSubscriber<CircleListEntity>(){
            override fun onNext(t: CircleListEntity?) {
                when(Api.judgeList(page, viewEmpty, t, viewRefresh)) {
                    Api.CONNECT.REFRESH -> hotfollowAdapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> hotfollowAdapter.addData(t?.data)
                    else -> {}
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    /**
     *   病例
     */
    fun getCase(page: Int) {
        map["search_category_flag"] = "3"

        // Case results are parsed into the same CircleListEntity type as the circle search.
        Api.format(this, Api.commonApi.searchCase(map)).subscribe(object: ApiSubscriber<CircleListEntity>(){
            override fun onNext(t: CircleListEntity?) {
                when(Api.judgeList(page, viewEmpty, t, viewRefresh)) {
                    Api.CONNECT.REFRESH -> caseAdapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> caseAdapter.addData(t?.data)
                    else -> {}
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    /**
     *   奇闻干货
     */
    fun getGank(page: Int) {
        map["search_category_flag"] = "4"

        Api.format(this, Api.commonApi.searchGank(map)).subscribe(object: ApiSubscriber<CircleListEntity>(){
            override fun onNext(t: CircleListEntity?) {
                when(Api.judgeList(page, viewEmpty, t, viewRefresh)) {
                    Api.CONNECT.REFRESH -> gankAdapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> gankAdapter.addData(t?.data)
                    else -> {}
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    /**
     *   医院
     */
    fun getHospital(page: Int) {
        map["search_category_flag"] = "5"

        Api.format(this, Api.commonApi.searchHospital(map)).subscribe(object: ApiSubscriber<HospitalListEntity>(){
            override fun onNext(t: HospitalListEntity?) {
                when(Api.judgeList(page, viewEmpty, t, viewRefresh)) {
                    Api.CONNECT.REFRESH -> hospitalAdapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> hospitalAdapter.addData(t?.data)
                    else -> {}
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    /**
     *   专家
     */
    fun getDoctor(page: Int) {
        map["search_category_flag"] = "6"

        Api.format(this, Api.commonApi.searchDoctor(map)).subscribe(object: ApiSubscriber<DoctorListEntity>(){
            override fun onNext(t: DoctorListEntity?) {
                when(Api.judgeList(page, viewEmpty, t, viewRefresh)) {
                    Api.CONNECT.REFRESH -> doctorAdapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> doctorAdapter.addData(t?.data)
                    else -> {}
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    /**
     *   用户
     */
    fun getUser(page: Int) {
        map["search_category_flag"] = "7"
        // Only the user search sends the current user's ID alongside the keyword.
        map["user_id"] = Preferences.getUserID()

        // Parses into the generic Entity rather than a dedicated list entity.
        Api.format(this, Api.commonApi.searchUser(map)).subscribe(object: ApiSubscriber<Entity>(){
            override fun onNext(t: Entity?) {
                when(Api.judgeList(page, viewEmpty, t, viewRefresh)) {
                    Api.CONNECT.REFRESH -> userAdapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> userAdapter.addData(t?.data)
                    else -> {}
                }
            }

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
        })
    }

    // A plain DPresent; requests in this fragment go straight through Api.
    override fun newP(): DPresent? {
        return DPresent()
    }
}
