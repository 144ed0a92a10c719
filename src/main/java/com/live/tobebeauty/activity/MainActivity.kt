/*
 * Builds the main screen from four tab fragments that are added once into mainFrame and afterwards
 * only shown or hidden, so each keeps its state while another tab is on screen. The radio group
 * mainTab decides which fragment is visible through the tabs map. A city picked in the popup is
 * saved to Preferences and pushed to three of the fragments. Start-up asks the presenter for
 * filters, the first red pack and the location, and the location is asked for again once
 * permission request 2333 is granted.
 */
package com.live.tobebeauty.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R
import com.live.tobebeauty.fragment.index.BuyFragment
import com.live.tobebeauty.fragment.index.CaseFragment
import com.live.tobebeauty.fragment.index.CircleFragment
import com.live.tobebeauty.fragment.index.MineFragment
import com.live.tobebeauty.present.MainPresent
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.CityPopupWindow

import kotlinx.android.synthetic.main.activity_main.*

/**
 * Hosts the four tabs, switched with show/hide. PayResultActivity comes back with jumptobuy=true
 * to select the Buy tab; a login comes back here too (singleTop) and reloads the circle feeds.
 */
class MainActivity : XActivity<MainPresent>() {

    val buyFragment = BuyFragment()
    val caseFragment = CaseFragment()
    val circleFragment = CircleFragment()
    val mineFragment = MineFragment()
    // Keys are mainTab's radio button ids, so the checked-change listener finds the fragment to
    // show by comparing each key with the checked id.
    private val tabs by lazy { mapOf(R.id.mainBuy to buyFragment, R.id.mainCase to caseFragment, R.id.mainCircle to circleFragment, R.id.mainMine to mineFragment) }

    override fun getLayoutId(): Int = R.layout.activity_main
    override fun newP(): MainPresent = MainPresent()

    override fun initData(savedInstanceState: Bundle?) {
        val transaction = supportFragmentManager.beginTransaction()
        // Every fragment is added and hidden in one transaction, and only Buy is then shown, so
        // Buy is the starting page whatever button the layout checks.
        tabs.values.forEach { transaction.add(R.id.mainFrame, it).hide(it) }
        transaction.show(buyFragment).commit()
        mainTab.setOnCheckedChangeListener { _, checkedId ->
            val show = supportFragmentManager.beginTransaction()
            // Shows the fragment whose id matches and hides the other three; an id missing from
            // the map would leave all four hidden.
            tabs.forEach { (id, fragment) -> if (id == checkedId) show.show(fragment) else show.hide(fragment) }
            show.commit()
        }
        p.getFilter()
        p.getFirstRedPack()
        p.locate()
    }

    fun showCityPop(view: View) {
        val pop = CityPopupWindow()
        pop.init(this, Preferences.city)
        pop.onClickCityListener = object : CityPopupWindow.OnClickCityListener {
            override fun onClick(city: String) {
                Preferences.city = city
                // The fragments get the name with every 市 removed, so 广州市 becomes 广州, while
                // Preferences keeps the full name as picked.
                buyFragment.setCity(city.replace("市", ""))
                caseFragment.setCity(city.replace("市", ""))
                circleFragment.setCity(city.replace("市", ""))
            }
        }
        pop.showAsDropDown(view)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Retries locate only when every result of request 2333 is a grant; an empty results array
        // also passes all().
        if (requestCode == 2333 && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) p.locate()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Checking mainBuy fires the tab listener, which swaps the fragments; the circle refresh
        // runs on every new intent, whatever extras it carries.
        if (intent.getBooleanExtra("jumptobuy", false)) mainBuy.isChecked = true
        circleFragment.refresh()
    }
}
