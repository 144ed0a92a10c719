/*
 * Drives the wallet, coupon, red-pack, coin, bank-card and case-earnings screens under Robolectric
 * against the BackendServer from backend(). Each test checks what a screen shows, the toasts it
 * raises, the activities it starts, and the requests and table rows the server ends up with. Most
 * tests seed server tables, open a screen through mine(), and then wait with until for the
 * asynchronous answers. The assertion after each until repeats its condition, so the value is
 * checked even once the waiting stops.
 */
package com.live.tobebeauty.wallet

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.HospitalDetailActivity
import com.live.tobebeauty.activity.cases.CasePublishActivity
import com.live.tobebeauty.activity.mine.order.MyOrderActivity
import com.live.tobebeauty.activity.mine.wallet.AddBankCardActivity
import com.live.tobebeauty.activity.mine.wallet.BankCardActivity
import com.live.tobebeauty.activity.other.WebViewActivity
import com.live.tobebeauty.answering
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.screenText
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.buy.all
import com.live.tobebeauty.buy.coupon
import com.live.tobebeauty.buy.next
import com.live.tobebeauty.buy.packets
import com.live.tobebeauty.buy.pick
import com.live.tobebeauty.buy.startedClass
import com.live.tobebeauty.buy.text
import com.live.tobebeauty.click
import com.live.tobebeauty.dialog
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.login
import com.live.tobebeauty.mineTab
import com.live.tobebeauty.shows
import com.live.tobebeauty.until
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * Set before each test; tests add rows to its tables and read back its requests and rows
     * through this field.
     */
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
    }

    /** A screen of the Mine tab's first grid, as the logged-in user opens it. */
    private fun mine(entry: String, phone: String = "13800000001"): Activity {
        val main = mineTab(phone)
        (main.all(R.id.itemGuideTitle).first { (it as TextView).text == entry }.parent as View).performClick()
        return main.next()
    }

    /**
     * The text of each fragment's view, in fragment-manager order; the coupon and red-pack tests
     * unpack it as the unused page, then the used one. The view!! fails on a fragment that has no
     * view yet.
     */
    private fun pages(a: Activity) = (a as FragmentActivity).supportFragmentManager.fragments.map { screenText(it.view!!) }

    @Test
    fun theWalletShowsBalanceCountsAndLinks() {
        server.coupon("1", "100", "1000")
        server.packets("1")
        val wallet = mine("我的钱包")
        until { listOf(R.id.walletRestMoney, R.id.walletCost, R.id.walletGain, R.id.walletCouponNumber, R.id.walletRedpackNumber, R.id.walletCoinNumber,
            R.id.walletBankcardNumber).map { wallet.text(it) } == listOf("500.00", "500.00", "0.00", "1张", "1个", "100枚", "0张") }
        assertEquals(listOf("500.00", "500.00", "0.00", "1张", "1个", "100枚", "0张"), listOf(R.id.walletRestMoney, R.id.walletCost, R.id.walletGain,
            R.id.walletCouponNumber, R.id.walletRedpackNumber, R.id.walletCoinNumber, R.id.walletBankcardNumber).map { wallet.text(it) })
        wallet.click(R.id.walletBankcard)
        assertEquals("银行卡暂未开通", lastToast())
        // The bank-card entry only raises a toast and starts no screen.
        assertEquals(null, wallet.startedClass())
        wallet.click(R.id.walletPickup)
        // The withdraw screen is handed the shown balance as its "money" extra.
        assertEquals("500.00", shadowOf(wallet).nextStartedActivity.getStringExtra("money"))
    }

    @Test
    fun theWalletLogGoesByKindAndMonth() {
        val wallet = mine("我的钱包")
        wallet.click(R.id.walletDetail)
        val log = wallet.next()
        until { log.shows("充值支付宝") && log.shows("+1000.00") && log.shows("-500.00") }
        assertTrue(log.shows("充值支付宝") && log.shows("+1000.00") && log.shows("-500.00"))
        log.click(R.id.walletLogType)
        pick("只看充值")
        until { log.shows("+1000.00") && !log.shows("-500.00") }
        assertTrue(log.shows("+1000.00"))
        assertFalse(log.shows("-500.00"))
        log.click(R.id.walletLogDate)
        // The type filter from the earlier pick stays in force when the month changes.
        pick("2026", "09")
        assertEquals("2026年09月", log.text(R.id.walletLogDate))
        until { !log.shows("+1000.00") }
        assertFalse(log.shows("+1000.00"))
        // The last request carries both the picked year and month and type "2", the filter chosen
        // earlier.
        assertEquals(mapOf("year" to "2026", "month" to "09", "type" to "2"), server.requests.last().filterKeys { it in setOf("year", "month", "type") })
    }

    @Test
    fun withdrawNeedsAccountAndNameAndLowersTheBalance() {
        val wallet = mine("我的钱包")
        until { wallet.text(R.id.walletRestMoney) == "500.00" }
        wallet.click(R.id.walletPickup)
        val pickup = wallet.next()
        // Each pass taps Go with the next field still empty and checks its toast, then fills that
        // field, so after the loop both the account and the name are set.
        for ((id, toast) in listOf(R.id.pickupAccount to "请输入支付宝账号", R.id.pickupName to "请输入真实姓名")) {
            pickup.click(R.id.pickupGo)
            assertEquals(toast, lastToast())
            pickup.findViewById<EditText>(id).setText("小美")
        }
        // 600 is more than the 500.00 balance, so the server refuses it.
        pickup.findViewById<EditText>(R.id.pickupMoney).setText("600")
        pickup.click(R.id.pickupGo)
        until { lastToast() == "余额不足" }
        assertEquals("余额不足", lastToast())
        // Withdraw-all fills in the whole balance, 500.00.
        pickup.click(R.id.pickupPickupAll)
        assertEquals("500.00", pickup.text(R.id.pickupMoney))
        pickup.click(R.id.pickupGo)
        until { lastToast() == "提现申请已提交" }
        assertEquals("提现申请已提交", lastToast())
        assertTrue(pickup.isFinishing)
        // 500.00 minus the 500.00 withdrawn leaves "0.00" for user 1, and the request is logged as
        // a type "1" wallet row.
        assertEquals("0.00", server.find("users", "user_id", "1")["account_money_num"])
        assertEquals("1", server.table("wallet_log").last()["type"])
    }

    @Test
    fun topUpNeedsAnAmountAndAMethodAndStaysUnpaid() {
        val wallet = mine("我的钱包")
        wallet.click(R.id.walletCharge)
        val charge = wallet.next()
        val price = charge.findViewById<EditText>(R.id.chargePrice)
        charge.click(R.id.payGo)
        assertEquals("请输入充值金额", lastToast())
        price.setText("0")
        charge.click(R.id.payGo)
        price.setText("100")
        charge.click(R.id.payGo)
        assertEquals("请选择一种支付方式", lastToast())
        // Each method is tapped and then Go is tapped again, so one charge request is sent per
        // method, Alipay first.
        for (method in listOf(R.id.payAliLinear, R.id.payWxLinear)) {
            charge.click(method)
            charge.click(R.id.payGo)
        }
        until { server.requests.any { it["path"] == "order_to_refund_wx" } }
        val charges = server.requests.filter { it["path"]!!.startsWith("order_to_refund") }
        // Both requests carry the entered 100, in the order the methods were tapped.
        assertEquals(listOf("order_to_refund_alipay" to "100", "order_to_refund_wx" to "100"), charges.map { it["path"] to it["price"] })
        assertFalse(charge.isFinishing)
        // The payment never completes, so the screen stays open and the balance stays 500.00.
        assertEquals("500.00", server.find("users", "user_id", "1")["account_money_num"])
    }

    @Test
    fun myCouponsAreUnusedOrUsedAndOpenTheirHospital() {
        server.coupon("1", "100", "1000")
        server.coupon("2", "30", "0", used = "1")
        val wallet = mine("我的钱包")
        wallet.click(R.id.walletCoupon)
        val coupons = wallet.next()
        // The first page holds the unused coupon made with 100 and 1000, the second the used one
        // made with 0.
        until { pages(coupons).let { (unused, used) -> unused.contains("满1000元可用") && used.contains("任意价格可用") } }
        val (unused, used) = pages(coupons)
        // The doubled backslash is the Kotlin escape for one backslash in the shown period.
        assertTrue(unused.containsAll(listOf("100", "满1000元可用", "有效期:2026\\08\\01-2030\\01\\01", "去使用")))
        assertFalse(unused.contains("任意价格可用"))
        // The used page shows the threshold text of the coupon made with 0 and has no use button.
        assertTrue(used.contains("任意价格可用") && !used.contains("去使用"))
        coupons.all(R.id.itemCouponTouse)[0].performClick()
        val hospital = shadowOf(coupons).nextStartedActivity
        assertEquals(HospitalDetailActivity::class.java.name, hospital.component!!.className)
        // Tapping the first use button opens HospitalDetailActivity with hospitalId "1".
        assertEquals("1", hospital.getStringExtra("hospitalId"))
    }

    @Test
    fun bankCardsShowTheirLastFourDigitsAndTwoQuickDeletesDropTheirOwn() {
        // 16, 14 and 19 digits
        val cards = listOf("6222020000001234", "62220200005678", "6222020000000009012").mapIndexed { i, no -> mapOf("id" to "${i + 1}", "bank_name" to "中国银行", "bank_card_no" to no) }.toMutableList()
        // Both routes are answered from cards, so a delete's removeIf changes what a later
        // get_user_bank_card returns.
        server.answering("get_user_bank_card", { BackendServer.ok(cards) }) {
            server.answering("delete_user_bank_card", { p -> cards.removeIf { it["id"] == p["id"] }; BackendServer.ok(ArrayList<Any>()) }) {
                login()
                val screen = Robolectric.buildActivity(BankCardActivity::class.java).setup().get()
                val shown = { screen.all(R.id.itemBankNo).map { (it as TextView).text.toString() } }
                // Only the last four digits are shown, whatever the length: "…1234", "…5678" and
                // "…9012".
                until { shown() == listOf("1234", "5678", "9012") }
                // the first two cards, both asked before either answer is in
                for (i in 0..1) {
                    var row = screen.all(R.id.itemBankNo)[i]
                    // Walks up from the number's TextView to the direct child of the RecyclerView,
                    // the row that takes the long click.
                    while (row.parent !is RecyclerView) row = row.parent as View
                    row.performLongClick()
                    dialog().findViewById<View>(R.id.dialogDefaultConfirm).performClick()
                }
                // One card left on the server and fewer than three rows on screen means both
                // deletes have been answered.
                until { cards.size == 1 && shown().size < 3 }
                settle(500)
                // After settling, only the third card remains, so each answer removed its own row
                // and not one that shifted into its position.
                assertEquals(listOf("9012"), shown())
            }
        }
    }

    @Test
    fun myRedPacksAreUnusedOrUsed() {
        server.packets("1")
        val wallet = mine("我的钱包")
        wallet.click(R.id.walletRedpack)
        val packs = wallet.next()
        until { pages(packs).let { (unused, used) -> unused.contains("通用红包") && used.contains("首单红包") } }
        val (unused, used) = pages(packs)
        assertTrue(unused.contains("通用红包") && !unused.contains("首单红包"))
        assertTrue(used.contains("首单红包") && !used.contains("通用红包"))
    }

    @Test
    fun eCoinsShowCountLogAndWaysToEarn() {
        // A spending row of 20 coins, added to the rows already in the log.
        server.table("coin_log").add(mutableMapOf<String, Any>("user_id" to "1", "type" to "3", "e_coin" to "20", "reason" to "下单抵扣", "create_date" to "2026-09-01 09:00:00"))
        val wallet = mine("我的钱包")
        wallet.click(R.id.walletCoin)
        val coins = wallet.next()
        // Six texts are two log rows of three texts each: reason, date and signed amount.
        until { coins.text(R.id.coinCoin) == "100" && screenText(coins.findViewById(R.id.coinDetailRec)).size == 6 }
        assertEquals("100", coins.text(R.id.coinCoin))
        // The added row comes first, its timestamp cut to the date and its amount shown with a
        // minus sign.
        assertEquals(listOf("下单抵扣", "2026-09-01", "-20", "注册奖励", "2026-08-01", "+100"), screenText(coins.findViewById(R.id.coinDetailRec)))
        coins.click(R.id.coinInviteLinear)
        val invite = shadowOf(coins).nextStartedActivity
        // The class and the title are compared as one pair.
        assertEquals(WebViewActivity::class.java.name to "邀请好友", invite.component!!.className to invite.getStringExtra("title"))
        coins.click(R.id.coinAssessLinear)
        assertEquals(MyOrderActivity::class.java.name, coins.startedClass())
        coins.click(R.id.coinCaseLinear)
        assertEquals(CasePublishActivity::class.java.name, coins.startedClass())
    }

    @Test
    fun caseEarningsByMonthWithDetailAndIntoTheWallet() {
        val day = Calendar.getInstance()
        val today = SimpleDateFormat("yyyy-MM-dd").format(day.time)
        // One row is dated today and one a month earlier, so each falls in a different month tab.
        day.add(Calendar.MONTH, -1)
        val lastMonth = SimpleDateFormat("yyyy-MM-dd").format(day.time)
        for ((date, read) in listOf(today to "10", lastMonth to "7"))
            server.table("case_benefits").add(mutableMapOf<String, Any>("user_id" to "2", "case_id" to "1", "date" to date, "read_num" to read, "pay_price" to "0",
                "pay_times" to "0", "estimate_price" to "5.00", "settled" to "0"))
        // The rows belong to user 2, so the screen is opened with that user's phone.
        val earn = mine("案例收益", "13800000002")
        // The current month shows the row read 10 times and its estimate of 5.00.
        until { listOf(R.id.earnAllEarn, R.id.earnCaseNum, R.id.earnClickNum).map { earn.text(it) } == listOf("5.00", "2", "10") }
        assertEquals(listOf("5.00", "2", "10"), listOf(R.id.earnAllEarn, R.id.earnCaseNum, R.id.earnClickNum).map { earn.text(it) })
        earn.findViewById<android.view.ViewGroup>(R.id.earnTab).getChildAt(1).performClick()
        // The second tab switches to last month, whose row was read 7 times.
        until { earn.text(R.id.earnClickNum) == "7" }
        assertEquals("7", earn.text(R.id.earnClickNum))
        earn.click(R.id.earnTabCalendar)
        pick("2026", "10")
        until { earn.text(R.id.earnAllEarn) == "50.80" && earn.text(R.id.earningsRestMoney) == "76.00" }
        // For the picked month, settled 38.00 plus not yet settled 12.80 gives the 50.80 total.
        assertEquals(listOf("50.80", "180", "2", "38.00", "12.80"), listOf(R.id.earnAllEarn, R.id.earnClickNum, R.id.earnPayNum, R.id.earnSettledPrice,
            R.id.earnYetEarn).map { earn.text(it) })
        assertEquals(listOf("76.00", "0.00", "76.00"), listOf(R.id.earningsRestMoney, R.id.earningsCost, R.id.earningsGain).map { earn.text(it) })
        earn.click(R.id.earningsToWallet)
        until { lastToast() == "已转入钱包" }
        assertEquals("已转入钱包", lastToast())
        until { earn.text(R.id.earningsGain) == "0.00" }
        // The transfer moves the 76.00 from gain to cost on screen.
        assertEquals(listOf("76.00", "0.00"), listOf(R.id.earningsCost, R.id.earningsGain).map { earn.text(it) })
        // The same 76.00 ends up as user 2's wallet balance on the server.
        assertEquals("76.00", server.find("users", "user_id", "2")["account_money_num"])

        earn.click(R.id.earningsDetail)
        val detail = earn.next()
        detail.click(R.id.earnTime)
        pick("2026", "10")
        // a header row, then one row a day: 3 October has 120 clicks, 12 October 60
        until { detail.all(R.id.itemEarnClick).map { (it as TextView).text.toString() }.take(4) == listOf("点击数", "0", "0", "120") }
        val rows = detail.all(R.id.itemEarnClick).map { (it as TextView).text.toString() }
        assertEquals(listOf("点击数", "0", "0", "120"), rows.take(4))
        // With the header at index 0, index n is day n of the month, so rows[12] is day 12.
        assertEquals("60", rows[12])
        detail.click(R.id.earnCase)
        pick("埋线双眼皮一个月")
        until { detail.all(R.id.itemEarnClick).map { (it as TextView).text.toString() }.let { listOf(it[3], it[12]) } == listOf("0", "60") }
        val byCase = detail.all(R.id.itemEarnClick).map { (it as TextView).text.toString() }
        // After a case is picked, day 3 drops to 0 while day 12 stays at 60, so the 120 clicks
        // came from another case.
        assertEquals(listOf("0", "60"), listOf(byCase[3], byCase[12]))
    }

    @Test
    fun aCardNumberEditedIntoAWrongOneIsRefused() {
        login()
        val add = Robolectric.buildActivity(AddBankCardActivity::class.java).setup().get()
        val number = add.findViewById<EditText>(R.id.addBankcardNo)
        number.setText("6222020000000007")
        // The bank name fills in from the number as it is typed.
        assertEquals("中国工商银行", add.text(R.id.addBankcardBank))
        number.setText("6222020000000001")
        add.findViewById<EditText>(R.id.addBankcardName).setText("小美")
        add.click(R.id.addBankcardGo)
        assertEquals("请输入正确的银行卡号", lastToast())
        // The number is checked as it stands when Go is tapped, so no add request reaches the
        // server.
        assertFalse(server.requests.any { it["path"] == "add_user_bank_card" })
    }

    // an error thrown while an answer is handled goes to RxJavaPlugins, which on a device ends the app
    @Test
    fun aPeriodTheServerHasNoFiguresForLeavesTheAppUp() {
        val crashes = mutableListOf<Throwable>()
        // Errors are collected here instead of going to the default handler.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            // An empty list stands for a period with no figures.
            server.answering("user_case_benefit", { BackendServer.ok(ArrayList<Any>()) }) {
                mine("案例收益", "13800000002")
                until { server.requests.any { it["path"] == "user_case_benefit" } }
                settle(500)
            }
        } finally {
            // Passing null restores RxJava's default handling, so later tests are not affected,
            // even when this one fails.
            RxJavaPlugins.setErrorHandler(null)
        }
        // An empty list means no error reached RxJavaPlugins while the answer was handled.
        assertEquals(listOf<Throwable>(), crashes)
    }
}
