/*
 * Hosts the case tab: a city label, search, publish and "all cases" buttons, and a tabbed pager of
 * CaseListFragment pages. initData fills the city label, wires the buttons, starts two
 * asynchronous requests and shows the empty placeholder. The filter request stores an OtherEntity
 * in data, which the all-cases button forwards; until it arrives that button only shows a toast.
 * The tag request stores a TagEntity, builds one list page per tag and hides the placeholder. A
 * failed request goes to Api.judgeError and leaves the placeholder showing.
 */
package com.live.tobebeauty.fragment.index

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.util.Pair
import android.view.View
import android.widget.TextView

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.cases.CaseAllActivity
import com.live.tobebeauty.activity.cases.CasePublishActivity
import com.live.tobebeauty.activity.other.SearchActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.entity.OtherEntity
import com.live.tobebeauty.entity.TagEntity
import com.live.tobebeauty.fragment.cases.CaseListFragment
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import kotlinx.android.synthetic.main.fragment_case.*

import org.jetbrains.anko.startActivity

class CaseFragment: XFragment<DPresent>(){
    /**
     * Stays null until getFilter gets a successful response; the caseAll click handler checks it
     * before opening CaseAllActivity.
     */
    var data: OtherEntity? = null

    /**
     * Set only by a successful tag response, right before initFragment reads it.
     */
    var tabTagData: TagEntity? = null

    /**
     * Request code that onActivityResult matches for a picked city.
     */
    private val SELECT_CITY = 3

    override fun initData(savedInstanceState: Bundle?) {
        // Drops every "市" character from the stored city, so "X市" is shown as "X".
        caseCity.text = Preferences.city.replace("市", "")

        setListener()

        getFilter()

        getTabTags()

        // Both requests are asynchronous, so the placeholder appears before either callback runs
        // and stays until getTabTags succeeds.
        caseEmpty.show(true)
    }

    private fun setListener() {
        caseSearch.setOnClickListener {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("type", "案例")
            // The search view is the shared element of the transition, under the name "search".
            val option = ActivityOptionsCompat.makeSceneTransitionAnimation(context, Pair<View, String>(caseSearch, "search"))
            startActivity(intent, option.toBundle())
        }

        // The cast requires the host activity to be MainActivity, which shows the city popup
        // anchored at this view.
        caseCity.setOnClickListener { view ->
            (activity as MainActivity).showCityPop(view)
        }

        casePublish.setOnClickListener {
            if (!Preferences.isLogin()) {
                activity.startActivity<LoginActivity>()
            }else {
                // userLevel is a string parsed to Int; only levels 2 and above may publish, and
                // lower levels get a toast.
                if (Preferences.userLevel.toInt() >= 2) {
                    activity.startActivity<CasePublishActivity>()
                }else {
                    ToastUtils.showShort("只有vip2以上的用户才能发布案例, 请去完善信息提升等级吧~")
                }
            }
        }

        caseAll.setOnClickListener {
            if (data == null) ToastUtils.showShort("还在加载数据哦, 请稍等~")
            else {
                val intent = Intent()
                intent.setClass(context, CaseAllActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("data", data)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }

    fun setCity(city: String) {
        // When context is null the fragment is detached, so the synthetic view lookup is skipped.
        if (context != null) {
            caseCity.text = city
        }
    }

    fun initFragment() {
        // Names and ids are filled in the same order, so index i pairs a tab title with its tagId;
        // a null tabTagData or tag list yields an empty pager.
        var tabs = ArrayList<String>()
        var tabsId = ArrayList<String>()
        tabTagData?.data?.forEach {
            tabs.add(it.tag_name)
            tabsId.add(it.tag_id)
        }

        val fragments = ArrayList<Fragment>()
        for (i in 0 until tabs.size) {
            val fragment = CaseListFragment()
            val bundle = Bundle()
            bundle.putString("tagId", tabsId[i])
            fragment.arguments = bundle
            fragments.add(fragment)
        }

        caseViewPager.adapter = XFragmentAdapter(childFragmentManager, fragments, tabs.toTypedArray())
        // Keeps up to four pages on each side alive, so switching tabs does not rebuild their
        // lists.
        caseViewPager.offscreenPageLimit = 4
        // Runs after the adapter is set, because the tab strip takes its titles from it.
        caseTab.setViewPager(caseViewPager)
    }

    fun getFilter() {
        Api.format(this, Api.commonApi.getCaseFliterData())
                .subscribe(object: ApiSubscriber<OtherEntity>(){
                    override fun onNext(t: OtherEntity?) {
                        // Any result other than REQUEST_SUCCESS leaves data unchanged.
                        if (Api.REQUEST_SUCCESS == t?.result) {
                            data = t
                        }
                    }
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }
                })
    }

    fun getTabTags() {
        Api.format(this, Api.commonApi.getTagStructure(""))
                .subscribe(object : ApiSubscriber<TagEntity>(){
                    override fun onNext(t: TagEntity?) {
                        if (Api.REQUEST_SUCCESS == t?.result) {
                            tabTagData = t
                            // Each successful response rebuilds every page and replaces the
                            // adapter.
                            initFragment()

                            caseEmpty.hide()
                        }
                    }
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, a cancelled result or a null intent are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_CITY) {
            data?.let {
                val city = data.getStringExtra("picked_city")
                view!!.findViewById<TextView>(R.id.circleCity).text = city
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_case
    }

    override fun newP(): IPresent? {
        return DPresent()
    }
}
