/*
 * Builds a shop home screen from a presenter held in p. initData sets up four recycler lists, a
 * fixed four-entry guide grid and the listeners. It then requests the tab tags and index data, and
 * draws any tags already cached in Preferences.tagList straight away. updateUI fills the banner
 * and lists from a ShopIndexEntity, and initGuide1 takes a tag list that initTab splits into
 * ten-tag ViewPager pages with a radio-button indicator. Scrolling fades the nav bar from
 * transparent to solid red over the first 142dp.
 */
package com.live.tobebeauty.fragment.index

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.util.Pair
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton

import cn.bingoogolapple.bgabanner.BGABanner
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.log.XLog
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.buy.BuyAllActivity
import com.live.tobebeauty.activity.buy.BuyDoctorActivity
import com.live.tobebeauty.activity.buy.BuyFamousDoctorActivity
import com.live.tobebeauty.activity.buy.BuyHospitalActivity
import com.live.tobebeauty.activity.buy.BuyKoreaActivity
import com.live.tobebeauty.activity.buy.ShopCarActivity
import com.live.tobebeauty.activity.buy.TodayActivity
import com.live.tobebeauty.activity.buy.TogetherActivity
import com.live.tobebeauty.activity.other.AdActivity
import com.live.tobebeauty.activity.other.SearchActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.adapter.buy.BuyGuideAdapter
import com.live.tobebeauty.adapter.buy.BuyRecommendAdapter
import com.live.tobebeauty.adapter.buy.BuyTodayAdapter
import com.live.tobebeauty.adapter.buy.BuyWeekAdapter
import com.live.tobebeauty.entity.GuideEntity
import com.live.tobebeauty.entity.ShopIndexEntity
import com.live.tobebeauty.entity.TagEntity
import com.live.tobebeauty.fragment.buy.BuyGuide1Fragment
import com.live.tobebeauty.present.BuyFragmentPresent
import com.live.tobebeauty.util.Preferences

import kotlinx.android.synthetic.main.fragment_shop.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColor

/**
 * The presenter p is the BuyFragmentPresent built by newP, and every data request in this class
 * goes through it.
 */
class BuyFragment : XFragment<BuyFragmentPresent>() {

    private val SELECT_CITY = 3
    /**
     * These adapters are lateinit and are only assigned in initData, so updateUI or initGuide must
     * not run before it.
     */
    lateinit var guide2Adapter: BuyGuideAdapter
    lateinit var todayAdapter: BuyTodayAdapter
    lateinit var weekAdapter: BuyWeekAdapter
    lateinit var commodityAdapter: BuyRecommendAdapter

    override fun initData(savedInstanceState: Bundle?) {

        //region 初始化
        guide2Adapter = BuyGuideAdapter(getContext())
        todayAdapter = BuyTodayAdapter(getContext())
        weekAdapter = BuyWeekAdapter(getContext())
        commodityAdapter = BuyRecommendAdapter(getContext())

        // Four columns, one row for the four fixed entries that initGuide supplies.
        buyGuide2Rec.gridLayoutManager(getContext(), 4)
        buyGuide2Rec.setAdapter(XRecyclerAdapter(guide2Adapter))
        buyTodayRec.horizontalLayoutManager(context)
        buyTodayRec.verticalDivider(R.color.white, R.dimen.dp5)
        buyTodayRec.setAdapter(XRecyclerAdapter(todayAdapter))
        buyWeekRec.horizontalLayoutManager(context)
        buyWeekRec.verticalDivider(R.color.white, R.dimen.dp5)
        buyWeekRec.setAdapter(XRecyclerAdapter(weekAdapter))
        buyCommodityRec.verticalLayoutManager(context)
        buyCommodityRec.horizontalDivider(R.color.divider, R.dimen.dp5)
        buyCommodityRec.setAdapter(XRecyclerAdapter(commodityAdapter))
        // The stored city is shown with every occurrence of the character 市 removed; setCity later
        // shows its argument unchanged.
        buyCity.text = Preferences.city.replace("市", "")
        initGuide()
        setListener()
        //endregion

        //region 获取数据
        p.getShopTab()
        p.getIndex()
        buyRefresh.setOnRefreshListener {
            p.getIndex()
        }
        // Cached tags are drawn at once; the cast requires the stored list to actually be a
        // MutableList.
        if (Preferences.tagList.isNotEmpty()) initTab(Preferences.tagList as MutableList<TagEntity.DataBean>)
        //endregion
    }

    override fun onResume() {
        super.onResume()
        // The cart count is fetched on every resume, and only for a logged-in user.
        if (Preferences.isLogin)
            p.getCartNum()
    }

    fun updateUI(data: ShopIndexEntity) {
        // This also ends the refresh indicator after the first, non-pull load.
        buyRefresh.finishRefresh()
        // Each banner view is cast to ImageView and each item to AppAdPageListBean, so other types
        // would throw ClassCastException.
        buyBanner.setAdapter(object : BGABanner.Adapter<View, Any> {
            override fun fillBannerItem(bgaBanner: BGABanner?, view: View, any: Any?, i: Int) {
                ILFactory.getLoader().loadNet(view as ImageView, (any as ShopIndexEntity.AppAdPageListBean).img_url)
                view.setOnClickListener { this@BuyFragment.startActivity<AdActivity>("ad_id" to any.id) }
            }
        })
        // The empty second list gives the banner no tip texts.
        buyBanner.setData(data.app_ad_page_list, ArrayList())
        todayAdapter.setData(data.seckill_list)
        weekAdapter.setData(data.group_list)
        commodityAdapter.setData(data.user_like_list)
    }

    //region 事件设置
    fun setListener() {
        // The nav starts fully transparent to match the scrollY <= 0 state.
        buyNav.backgroundColor = Color.argb(0, 255, 255, 255)
        // The fade distance is in pixels, for example 142dp at density 3 is 426px.
        val height = ConvertUtils.dp2px(142f).toFloat()
        Glide.with(this@BuyFragment).load(R.drawable.shopping_cart).into(buyCar)
        //设置滚动背景改变
        buyScroll.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->

            if (scrollY <= 0) {
                Glide.with(this@BuyFragment).load(R.drawable.shopping_cart).into(buyCar)
                buyCity.textColor = Color.WHITE
                buyNav.backgroundColor = Color.argb(0, 255, 255, 255)
                buyCarNum.backgroundResource = R.drawable.bg_radius_solid_300_red
                buyCarNum.textColor = Color.WHITE
            } else if (scrollY >= height) {
                buyCarNum.backgroundResource = R.drawable.bg_radius_300_solid_white
                buyCarNum.textColor = resources.getColor(R.color.defaultColor)
                buyNav.backgroundColor = Color.argb(255, 227, 52, 67)
                buyCity.textColor = Color.WHITE
                Glide.with(this@BuyFragment).load(R.drawable.shopping_cart).into(buyCar)
            } else {
                // Alpha grows linearly with scroll; with height 426 and scrollY 213, 255*213/426 =
                // 127.5, which truncates to 127.
                buyNav.backgroundColor = Color.argb((255f * scrollY / height).toInt(), 227, 52, 67)
            }
            XLog.a(scrollY.toString())
        }
        buySearch.setOnClickListener {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("type", "商品")
            // This is a shared-element transition keyed by the name "search" on the search box.
            val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(this.context, Pair<View, String>(buySearch, "search"))
            startActivity(intent, compat.toBundle())
        }
        buyShowMore.setOnClickListener {
            // tag_id "0" is the same sentinel that initGuide1 gives its prepended all-items entry.
            this@BuyFragment.startActivity<BuyAllActivity>("tagData" to TagEntity.DataBean().apply { tag_id = "0";tag_name = "全部项目" })
        }
        buyCarLinear.setOnClickListener {
            // Logged-out users go to login instead of the cart.
            if (!Preferences.isLogin) this@BuyFragment.startActivity<LoginActivity>()
            else this@BuyFragment.startActivity<ShopCarActivity>()
        }
        buyTodayLinear.setOnClickListener {
            this@BuyFragment.startActivity<TodayActivity>()
        }
        buyTogetherLinear.setOnClickListener {
            this@BuyFragment.startActivity<TogetherActivity>()
        }
        // The cast means this fragment must be hosted in MainActivity.
        buyCity.setOnClickListener { v -> (activity as MainActivity).showCityPop(v) }
    }

    fun setCity(city: String) {
        // Without a context the fragment is detached, and the synthetic view lookups and the
        // reload are skipped.
        if (null != getContext()) {
            buyCity.text = city
            p.getIndex()
        }

    }

    fun initGuide1(data: MutableList<TagEntity.DataBean>?) {
        if (data == null) return
        // The all-items entry is inserted at index 0, so it occupies the first cell of the first
        // page.
        data.add(0, TagEntity.DataBean().apply { tag_id = "0";tag_name = "全部项目" ;cover_img = "http://cdn.example/upload_images/all_items.png?W94H94"})
        // Afterward every tag has a non-empty tag_2, holding at least one blank Tag2Bean.
        data.forEach { if (it.tag_2.isEmpty()) it.tag_2 = arrayListOf(TagEntity.DataBean.Tag2Bean()) }
        // When the cache already held tags, initData drew pages from them, and this fresh list is
        // only stored for the next start.
        if (Preferences.tagList.isEmpty()) initTab(data)
        // Stored after the check above, so on the first load the pages are drawn here.
        Preferences.tagList = data
    }

    fun initTab(data: MutableList<TagEntity.DataBean>) {
        val guideFragmnets = ArrayList<Fragment>()
        // This is the number of full ten-tag pages, using integer division.
        val guidesize = data.size / 10
        for (i in 0 until guidesize) {
            val guideFragment = BuyGuide1Fragment()
            guideFragment.setList(data.subList(i * 10, i * 10 + 10))
            guideFragmnets.add(guideFragment)
        }
        // For example, 23 tags give two full pages and a remainder of 3, so there are three pages
        // of 10, 10 and 3.
        val guideExtraSize = data.size % 10
        // The remainder tags get a page of their own.
        if (guideExtraSize != 0) {
            val guideFragment = BuyGuide1Fragment()
            guideFragment.setList(data.subList(guidesize * 10, guidesize * 10 + guideExtraSize))
            guideFragmnets.add(guideFragment)
        }

        // This equals the number of fragments added above, which keeps indicator buttons and pages
        // one-to-one.
        val page = if (guideExtraSize == 0) guidesize else guidesize + 1

        for (i in 0 until page) {
            val radiobutton = RadioButton(context)
            // The dot is 7dp square, while the 30 side margins are raw pixels.
            radiobutton.layoutParams = LinearLayout.LayoutParams(ConvertUtils.dp2px(7f), ConvertUtils.dp2px(7f)).apply { setMargins(30, 0, 30, 0) }
            radiobutton.buttonDrawable = null
            radiobutton.backgroundResource = R.drawable.radiobutton_select
            // The id equals the page index, which lets buyIndicator.check(position) select the
            // matching dot.
            radiobutton.id = i
            buyIndicator.addView(radiobutton)
        }
        // With no tags there are no pages, so the indicator is hidden instead of checking a
        // nonexistent id 0.
        if (page == 0) buyIndicator.visibility = View.GONE
        else buyIndicator.check(0)
        // Pages are hosted by the child fragment manager with an empty titles array.
        buyGuide1.adapter = XFragmentAdapter(childFragmentManager, guideFragmnets, arrayOf())
        buyGuide1.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the dot indicator in step with swipes.
            override fun onPageSelected(position: Int) {
                buyIndicator.check(position)
            }
        })
    }

    fun initGuide() {
        // Each entry pairs an icon, a label and the activity class that BuyGuideAdapter receives.
        val guide2list = arrayListOf(
                GuideEntity(R.drawable.hospital, "医院榜单", BuyHospitalActivity::class.java),
                GuideEntity(R.drawable.doctor, "医生榜单", BuyDoctorActivity::class.java),
                GuideEntity(R.drawable.famousdoctors, "公立名医", BuyFamousDoctorActivity::class.java),
                GuideEntity(R.drawable.korea, "韩国直达", BuyKoreaActivity::class.java)
        )
        guide2Adapter.setData(guide2list)
    }
    //endregion

    override fun getLayoutId(): Int {
        // The synthetic view properties used above resolve against this layout.
        return R.layout.fragment_shop
    }

    /**
     * Called by the base class to create the presenter exposed as p.
     */
    override fun newP(): IPresent? {
        return BuyFragmentPresent()
    }
}
