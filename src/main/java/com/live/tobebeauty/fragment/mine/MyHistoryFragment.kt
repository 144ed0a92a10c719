/*
 * Shows one category of the signed-in user's browsing history in a pull-to-refresh list, chosen by
 * the "type" argument. initData builds the adapter for that category and wires refresh and
 * load-more to getData, which sends the request to the matching loader. Each loader sends the user
 * ID and page number, then lets Api.judgeList decide whether the response replaces or extends the
 * list. The adapter is created only for the type read at setup, so the argument must not change
 * while the fragment lives.
 */
package com.live.tobebeauty.fragment.mine

import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.live.tobebeauty.R
import com.live.tobebeauty.adapter.buy.BuyCommodityAdapter
import com.live.tobebeauty.adapter.buy.BuyDoctorAdapter
import com.live.tobebeauty.adapter.buy.BuyHospitalAdapter
import com.live.tobebeauty.adapter.cases.CaseListAdapter
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.CommodityEntity
import com.live.tobebeauty.entity.DoctorListEntity
import com.live.tobebeauty.entity.HospitalListEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import kotlinx.android.synthetic.main.fragment_my_collect.*

class MyHistoryFragment: XFragment<DPresent>(){
    override fun getLayoutId(): Int {
        return R.layout.fragment_my_collect
    }
    // Only the adapter for the current "type" argument is assigned; the other three stay
    // uninitialized, and reading one throws UninitializedPropertyAccessException.
    lateinit var doctorAdapter: BuyDoctorAdapter
    lateinit var caseAdapter: CaseListAdapter
    lateinit var commodityAdapter: BuyCommodityAdapter
    lateinit var hospitalAdapter: BuyHospitalAdapter
    // Zero-based page index sent to the server: refresh resets it to 0, and each load-more raises
    // it before the request.
    var page = 0
    var type = 0

    override fun initData(savedInstanceState: Bundle?) {
        collectRec.verticalLayoutManager(context)
        // "type" argument: 0 goods, 1 cases, 2 hospitals, 3 doctors
        when(arguments.get("type")){
            0->{
                commodityAdapter = BuyCommodityAdapter(context)
                // Goods and cases share the thin secondColor divider; hospitals and doctors below
                // use a thicker grayshade dp10 gap.
                collectRec.horizontalDivider(R.color.secondColor,R.dimen.divider)
                collectRec.adapter = XRecyclerAdapter<BuyCommodityAdapter.ViewHolder>(commodityAdapter)
            }
            1->{
                caseAdapter = CaseListAdapter(context)
                collectRec.horizontalDivider(R.color.secondColor,R.dimen.divider)
                collectRec.adapter = XRecyclerAdapter<CaseListAdapter.ViewHolder>(caseAdapter)
            }
            2->{
                hospitalAdapter = BuyHospitalAdapter(context)
                collectRec.horizontalDivider(R.color.grayshade,R.dimen.dp10)
                collectRec.adapter = XRecyclerAdapter<BuyHospitalAdapter.ViewHolder>(hospitalAdapter)
            }
            3->{
                doctorAdapter = BuyDoctorAdapter(context)
                collectRec.horizontalDivider(R.color.grayshade,R.dimen.dp10)
                collectRec.adapter = XRecyclerAdapter<BuyDoctorAdapter.ViewHolder>(doctorAdapter)
            }
        }
        collectRefresh.setOnRefreshListener {
            // Load-more is turned back on here so paging can resume after a refresh, even if it
            // was switched off earlier.
            collectRefresh.setEnableLoadmore(true)
            page = 0
            getData(page)
        }
        collectRefresh.setOnLoadmoreListener {
            // After a refresh page is 0, so the first load-more asks for page 1 and the second for
            // page 2.
            page ++
            getData(page)
        }
        // This fires the refresh listener above, so the first load also goes through it with page
        // 0.
        collectRefresh.autoRefresh()
    }

    override fun newP(): IPresent? {
        return DPresent()
    }

    fun getData(page:Int){
        // Dispatches on the argument itself, not on the type field; a value other than 0 to 3
        // fetches nothing and leaves the list empty.
        when(arguments.get("type")){
            0->{
                getCommodity(page)
            }
            1->{
                getCase(page)
            }
            2->{
                getHospital(page)
            }
            3->{
                getDoctor(page)
            }
        }
    }
    fun getCommodity(page: Int){
        // The page travels as a string, so page 2 is sent as "2".
        Api.format(this, Api.commonApi.getUserGoodsHistory(Preferences.getUserID(),page.toString()))
                .subscribe(object : ApiSubscriber<CommodityEntity>() {
                    override fun onFail(error: NetError) {
                        // Errors go to the shared error handler with the empty view and a no-op
                        // click listener, so tapping the empty view does nothing.
                        Api.judgeError(error,collectEmpty,View.OnClickListener {  })
                    }

                    override fun onNext(data: CommodityEntity?) {
                        // judgeList gets the requested page, the empty view, the response and the
                        // refresh layout. It returns a CONNECT value: REFRESH replaces the list,
                        // LOADMORE appends, and any other result leaves the adapter untouched.
                        val connect = Api.judgeList(page,collectEmpty,data,collectRefresh)
                        when(connect){
                            // A null response gives null here.
                            Api.CONNECT.REFRESH -> commodityAdapter.setData(data?.data)
                            Api.CONNECT.LOADMORE -> commodityAdapter.addData(data?.data)
                            else -> {}
                        }
                    }
                })
    }
    fun getCase(page:Int){
        // Same request and response flow as getCommodity, but for case history, filling
        // caseAdapter.
        Api.format(this, Api.commonApi.getUserCaseHistory(Preferences.getUserID(),page.toString()))
                .subscribe(object :ApiSubscriber<CircleListEntity>(){
                    override fun onFail(error: NetError){
                        Api.judgeError(error,collectEmpty,View.OnClickListener {  })
                    }
                    override fun onNext(data: CircleListEntity?){
                        val connect = Api.judgeList(page,collectEmpty,data,collectRefresh)
                        when(connect){
                            Api.CONNECT.REFRESH -> caseAdapter.setData(data?.data)
                            Api.CONNECT.LOADMORE -> caseAdapter.addData(data?.data)
                            else -> {}
                        }
                    }

                })
    }
    fun getHospital(page: Int){
        // Same flow for hospital history; the result fills hospitalAdapter, which exists only when
        // the argument is 2.
        Api.format(this, Api.commonApi.getUserHospitalHistory(Preferences.getUserID(),page.toString()))
                .subscribe(object : ApiSubscriber<HospitalListEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error,collectEmpty,View.OnClickListener {  })
                    }

                    override fun onNext(data: HospitalListEntity?) {
                        val connect = Api.judgeList(page,collectEmpty,data,collectRefresh)
                        when(connect){
                            Api.CONNECT.REFRESH -> hospitalAdapter.setData(data?.data)
                            Api.CONNECT.LOADMORE -> hospitalAdapter.addData(data?.data)
                            else -> {}
                        }
                    }
                })
    }
    fun getDoctor(page: Int){
        // Same flow for doctor history; the result fills doctorAdapter, which exists only when the
        // argument is 3.
        Api.format(this, Api.commonApi.getUserDoctorHistory(Preferences.getUserID(),page.toString()))
                .subscribe(object : ApiSubscriber<DoctorListEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error,collectEmpty,View.OnClickListener {  })
                    }

                    override fun onNext(data: DoctorListEntity?) {
                        val connect = Api.judgeList(page,collectEmpty,data,collectRefresh)
                        when(connect){
                            // On refresh the doctor list is replaced with the newest page 0
                            // results.
                            Api.CONNECT.REFRESH -> doctorAdapter.setData(data?.data)
                            Api.CONNECT.LOADMORE -> doctorAdapter.addData(data?.data)
                            else -> {}
                        }
                    }
                })
    }

}
