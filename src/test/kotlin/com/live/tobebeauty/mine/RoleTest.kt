/*
 * Covers the broker (apply_type 2) and shop manager (apply_type 3) roles reached from Mine:
 * filling in and validating the application forms, routing each entry by the stored application
 * status, a signed user's earnings and team dashboards, and a failing status request. Tests seed
 * or rewrite the server's applies, benefits and team tables directly, then read applies, users and
 * wallet_log back to check what the app sent. The mine helper waits until Preferences holds the
 * same broker and manager statuses as the applies rows before it taps an entry, so routing is
 * judged on the current account. thisMonth and lastMonth come from the clock, so seeded rows
 * always fall into the months the dashboards show.
 */
package com.live.tobebeauty.mine

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.mine.broker.BrokerActivity
import com.live.tobebeauty.activity.mine.broker.BrokerDetailActivity
import com.live.tobebeauty.activity.mine.broker.NewBrokerActivity
import com.live.tobebeauty.activity.mine.manager.ManagerActivity
import com.live.tobebeauty.activity.mine.manager.ManagerDetailActivity
import com.live.tobebeauty.activity.mine.manager.NewManagerActivity
import com.live.tobebeauty.activity.mine.wallet.EarningsCostDetailActivity
import com.live.tobebeauty.activity.other.StatusActivity
import com.live.tobebeauty.answering
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.click
import com.live.tobebeauty.confirmDialog
import com.live.tobebeauty.grantMedia
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.login
import com.live.tobebeauty.mineTab
import com.live.tobebeauty.opened
import com.live.tobebeauty.texts
import com.live.tobebeauty.until
import com.live.tobebeauty.util.Preferences
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RoleTest {
    private lateinit var server: BackendServer
    private val now = Calendar.getInstance()
    /**
     * Calendar.MONTH is zero-based, hence the +1, and %02d pads it: month index 0 gives -01, which
     * matches the year-month prefix of the seeded create_time values.
     */
    private val thisMonth = String.format("%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)
    /**
     * A separate Calendar is stepped back one month; in January, add also moves the year back, so
     * lastMonth is still a valid month.
     */
    private val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.let { String.format("%d-%02d", it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1) }

    @Before
    fun start() {
        server = backend()
        grantMedia()
    }

    /** The status of the logged-in user's application of type (2 broker, 3 manager) that the stand-in holds, if any (with none, Mine keeps what it had). */
    private fun state(type: String) = server.where("applies") { it["user_id"] == Preferences.userID && it["apply_type"] == type }.firstOrNull()?.get("status")

    /** Logs in, opens the Mine tab and, once it has the stand-in's application states, taps the broker or manager entry. */
    private fun mine(phone: String, entry: Int) = mineTab(phone).also { main ->
        until { state("2") in listOf(null, Preferences.broker) && state("3") in listOf(null, Preferences.manager) }
        // Tapping only after the wait makes the entry route on this account's statuses and not on
        // values Preferences kept from an earlier login.
        main.click(entry)
    }

    /**
     * Rewrites, in place, the status of the user's first application of the given type; if there
     * is no such row, the [0] throws.
     */
    private fun status(user: String, type: String, status: String) {
        server.where("applies") { it["user_id"] == user && it["apply_type"] == type }[0]["status"] = status
    }

    /**
     * Opens the date row, sets the date on the DatePickerDialog and confirms. Month 4 is
     * zero-based, so the forms send 1995-5-20, with no zero padding. The cast fails if the click
     * showed any other kind of dialog.
     */
    private fun birthday(form: android.app.Activity, id: Int) {
        form.click(id)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(1995, 4, 20)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(200)
    }

    @Test
    fun aUserAppliesToBeABrokerAndWaitsForSigning() {
        val main = mine("13800000001", R.id.myBrokerLinear)
        val intro = main.opened<BrokerActivity>()
        // Starting the form also finishes the intro screen, as the next assertion checks.
        intro.click(R.id.brokerGo)
        val form = intro.opened<NewBrokerActivity>()
        assertTrue(intro.isFinishing)
        form.findViewById<EditText>(R.id.newBrokerName).setText("张小美")
        form.findViewById<EditText>(R.id.newBrokerPhone).setText("13800000001")
        form.click(R.id.newBrokerSexLinear)
        // Sex wheel index 0 is saved as 女 in the application row checked below.
        pick(0)
        form.click(R.id.newBrokerLiveLinear)
        pick(0, 0)
        form.findViewById<EditText>(R.id.newBrokerEditText).setText("三年美容顾问经验")
        birthday(form, R.id.newBrokerBirthday)
        // Every text field is filled by now, so the only complaint left is the missing life photo.
        form.click(R.id.newBrokerGo)
        assertEquals("请至少上传1张个人生活照", lastToast())
        // the picker needs storage and camera, not the microphone
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        // The activity is its own nine-photo delegate; calling its add callback directly starts
        // the picker, which pickPhoto then answers.
        form.onClickAddNinePhotoItem(null, null, 0, arrayListOf())
        form.pickPhoto()
        // the preview keeps the photos left selected there
        form.onClickAddNinePhotoItem(null, null, 0, arrayListOf())
        // A second photo is added and then preview keeps only the first, so the grid holds one
        // photo when the form is sent.
        form.pickPhoto("more.jpg")
        val grid = form.findViewById<BGASortableNinePhotoLayout>(R.id.newBrokerBGA)
        form.preview(grid, grid.data[0])
        form.click(R.id.newBrokerGo)
        // Four applications are seeded, so a fifth row means the submission reached the server;
        // that row is read back at index 4.
        until { server.table("applies").size == 5 }
        until { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogDefaultTitle) != null }
        assertEquals("您已申请成为经纪人!", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogDefaultTitle).text.toString())
        confirmDialog()
        assertTrue(form.isFinishing)
        val apply = server.table("applies")[4]
        // Status 1 is the pending state that the StatusActivity below shows as 待签约.
        assertEquals(listOf("1", "2", "1", "张小美", "女", "1995-5-20", "三年美容顾问经验"), listOf("user_id", "apply_type", "status", "id_name", "sex", "birth_time", "resume").map { apply[it] })
        assertTrue(apply["live_place"].toString().isNotBlank())
        // [^,]+ allows no comma, so life_img must hold exactly one uploaded URL under oss/files/;
        // the photo dropped in the preview was not sent.
        assertTrue(apply["life_img"].toString().matches(Regex(server.base() + "oss/files/[^,]+\\.jpg")))
        // back on Mine the entry now shows the pending state
        main.click(R.id.mainBuy)
        main.click(R.id.mainMine)
        until { Preferences.broker == "1" }
        main.click(R.id.myBrokerLinear)
        val pending = main.opened<StatusActivity>()
        // texts gives the screen's texts in order: role title, status, message and button label.
        assertEquals(listOf("美丽经纪人", "待签约", "您的申请资料已提交, 待审核签约中", "重新申请"), pending.texts())
    }

    @Test
    fun aUserAppliesToBeAShopManager() {
        val main = mine("13800000001", R.id.myManagerLinear)
        val intro = main.opened<ManagerActivity>()
        intro.click(R.id.managerGo)
        val form = intro.opened<NewManagerActivity>()
        // The manager form takes name, phone, shop name, address and description as text, then the
        // birthday through the date dialog.
        listOf(R.id.newManagerName to "张小美", R.id.newManagerPhone to "13800000001", R.id.newManagerShop to "小美美妆", R.id.newManagerAdress to "杭州市西湖区1号",
            R.id.newManagerEditText to "社区美妆店").forEach { (id, text) -> form.findViewById<EditText>(id).setText(text) }
        birthday(form, R.id.newManagerBirthdayLinear)
        form.click(R.id.newManagerGo)
        until { server.table("applies").size == 5 }
        val apply = server.table("applies")[4]
        assertEquals(listOf("3", "1", "小美美妆", "杭州市西湖区1号", "社区美妆店", "1995-5-20"), listOf("apply_type", "status", "shop_name", "shop_addr", "shop_desc", "birth_time").map { apply[it] })
        // The manager form posts to add_user_apply_shop, and that is the last request made.
        assertEquals("add_user_apply_shop", server.requests.last()["path"])
    }

    @Test
    fun theApplicationFormsNameEachMissingField() {
        // Only a login is needed here; both forms are built directly, without going through Mine.
        login()
        /** The toasts of the form's go button, each field filled in after its toast. */
        fun missing(form: android.app.Activity, go: Int, vararg fields: Pair<Int, String>) = fields.map { (id, text) ->
            form.click(go)
            lastToast().also { form.findViewById<TextView>(id).text = text }
        }
        val broker = org.robolectric.Robolectric.buildActivity(NewBrokerActivity::class.java).setup().get()
        // Each press of go shows a toast naming the first empty field, and missing then fills that
        // field. The list is therefore the order in which the form checks its fields. The
        // picker-backed rows (sex, live place, birthday) are filled by setting their TextView
        // text, which bypasses the dialogs.
        assertEquals(listOf("姓名", "手机号", "性别", "居住地", "个人简历", "出生日期"), missing(broker, R.id.newBrokerGo, R.id.newBrokerName to "张小美",
            R.id.newBrokerPhone to "13800000001", R.id.newBrokerSex to "女", R.id.newBrokerLive to "浙江省  杭州市", R.id.newBrokerEditText to "简历", R.id.newBrokerBirthday to "1995-5-20"))
        val manager = org.robolectric.Robolectric.buildActivity(NewManagerActivity::class.java).setup().get()
        assertEquals(listOf("姓名", "手机号", "店铺名称", "店铺地址", "店铺介绍", "出生日期"), missing(manager, R.id.newManagerGo, R.id.newManagerName to "张小美",
            R.id.newManagerPhone to "13800000001", R.id.newManagerShop to "小美美妆", R.id.newManagerAdress to "杭州", R.id.newManagerEditText to "介绍", R.id.newManagerBirthday to "1995-5-20"))
        // No rejected form sends an add_user_apply request of either kind.
        assertFalse(server.requests.any { it["path"].toString().startsWith("add_user_apply") })
    }

    @Test
    fun mineRoutesOnTheApplicationState() {
        // user 3: broker waiting for signing, manager contract ended
        var main = mine("13800000003", R.id.myBrokerLinear)
        // User 3's broker application is seeded as pending.
        assertEquals("待签约", main.opened<StatusActivity>().findViewById<TextView>(R.id.statusTitle).text.toString())
        main.click(R.id.myManagerLinear)
        val ended = main.opened<StatusActivity>()
        assertEquals(listOf("美丽店长", "已解约", "您的合约已解除, 如有疑问请提交申诉\n或致电客服: 4000000000", "提交申诉"), ended.texts())
        ended.click(R.id.statusRe)
        // Both the ended and expired states lead back to the intro screen of the matching role.
        assertEquals(ManagerActivity::class.java.name, shadowOf(ended).nextStartedActivity.component!!.className)
        // Setting user 3's broker status to 2 turns that entry into the expired state, which has a
        // renewal button.
        status("3", "2", "2")
        // mine logs in again, so Mine reloads the changed row before the tap.
        main = mine("13800000003", R.id.myBrokerLinear)
        val expired = main.opened<StatusActivity>()
        assertEquals(listOf("已到期", "申请续约"), listOf(R.id.statusTitle, R.id.statusRe).map { expired.findViewById<TextView>(it).text.toString() })
        expired.click(R.id.statusRe)
        assertEquals(BrokerActivity::class.java.name, shadowOf(expired).nextStartedActivity.component!!.className)
        // user 2: a signed broker and manager gets the dashboards
        main = mine("13800000002", R.id.myBrokerLinear)
        main.opened<BrokerDetailActivity>()
        main.click(R.id.myManagerLinear)
        main.opened<ManagerDetailActivity>()
        // after the broker logs out, a user with no application is offered one
        Preferences.logout()
        mine("13800000001", R.id.myBrokerLinear).opened<BrokerActivity>()
    }

    @Test
    fun anotherAccountReadsItsOwnApplicationState() {
        // User 2 opens the broker dashboard first, so the second login has to replace the statuses
        // cached from it.
        mine("13800000002", R.id.myBrokerLinear).opened<BrokerDetailActivity>()
        // user 1 logs in over user 2 without a logout: it has no application
        mine("13800000001", R.id.myBrokerLinear).opened<BrokerActivity>()
    }

    @Test
    fun aRefusedApplicationStateDoesNotBreakMine() {
        // Errors that no subscriber handles go to RxJava's global handler; collecting them lets
        // the test require that there were none.
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            // Inside this block, every user_is_apply answer is a failure result with null data.
            server.answering("user_is_apply", { """{"result":"failure","msg":"系统繁忙","data":null}""" }) {
                mineTab("13800000002")
                // At least two refused status requests must have been made, plus 500 ms for their
                // handling, before the error list is checked.
                until { server.requests.count { it["path"] == "user_is_apply" } >= 2 }
                settle(500)
                assertEquals(emptyList<Throwable>(), errors)
            }
        } finally {
            // Resetting to null in finally restores the default handler even when an assertion
            // fails, so later tests are not affected.
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    /**
     * Seeds user 2's earnings for one role: two days this month, one settled (estimate 380.00) and
     * one not (600.00), and one settled day last month (100.00). It also adds team rows: a client
     * this month, a client last month and a broker this month.
     */
    private fun seedEarnings(role: String) {
        fun day(d: String, clients: String, deals: String, paid: String, estimate: String, settled: String) =
            server.table("benefits").add(linkedMapOf<String, Any>("user_id" to "2", "apply_type" to role, "create_time" to "$d 10:00:00", "new_client_num" to clients,
                "pay_times" to deals, "total_pay_price" to paid, "estimate_price" to estimate, "is_settled" to settled))
        day("$thisMonth-01", "2", "1", "3800.00", "380.00", "1")
        day("$thisMonth-02", "1", "2", "6000.00", "600.00", "0")
        day("$lastMonth-15", "1", "1", "1000.00", "100.00", "1")
        fun member(kind: String, id: String, month: String) =
            server.table("team").add(linkedMapOf<String, Any>("user_id" to "2", "apply_type" to role, "kind" to kind, "member_id" to id, "create_time" to "$month-03 09:00:00"))
        member("client", "1", thisMonth)
        member("client", "3", lastMonth)
        member("broker", "3", thisMonth)
    }


    /**
     * Reads the nine earnings figures in the same order as the dashboard assertions list them.
     */
    private fun earnings(view: View) = listOf(R.id.earningsRestMoney, R.id.earningsCost, R.id.earningsGain, R.id.earnAllEarn, R.id.earnCaseNum, R.id.earnClickNum,
        R.id.earnPayNum, R.id.earnSettledPrice, R.id.earnYetEarn).map { view.findViewById<TextView>(it).text.toString() }

    @Test
    fun theBrokerDashboardShowsEarningsAndCustomers() {
        seedEarnings("2")
        val main = mine("13800000002", R.id.myBrokerLinear)
        val dash = main.opened<BrokerDetailActivity>()
        // Fragment views in order, earnings first and then customers; mapNotNull skips fragments
        // that have no view.
        val (earn, clients) = dash.supportFragmentManager.fragments.mapNotNull { it.view }
        // These values follow from the seed: 1080.00 is all three estimates, 480.00 the two
        // settled ones (380+100) and 980.00 this month's estimates. The two 3s are this month's
        // new clients (2+1) and deals (1+2); 9800.00 is this month's paid amounts, 380.00 is
        // settled and 600.00 is not yet settled.
        until { earnings(earn) == listOf("1080.00", "0.00", "480.00", "980.00", "3", "3", "9800.00", "380.00", "600.00") }
        assertEquals(listOf("1080.00", "0.00", "480.00", "980.00", "3", "3", "9800.00", "380.00", "600.00"), earnings(earn))
        (earn.findViewById<ViewGroup>(R.id.earnTab).getChildAt(1)).performClick()
        until { earn.findViewById<TextView>(R.id.earnAllEarn).text.toString() == "100.00" }
        assertEquals("100.00", earn.findViewById<TextView>(R.id.earnAllEarn).text.toString())
        // the detail: a title row, then the month's days
        earn.findViewById<View>(R.id.earnDetail).performClick()
        val detail = dash.opened<EarningsCostDetailActivity>()
        // The 15 texts are five headers plus five cells for each of this month's two days; last
        // month's day is not listed.
        until { detail.findViewById<View>(R.id.earnRec).texts().size == 15 }
        assertEquals(listOf("日期", "新增客数", "成交客数", "成交金额", "预估收益", "1", "2", "1", "3800.00", "380.00", "2", "1", "2", "6000.00", "600.00"),
            detail.findViewById<View>(R.id.earnRec).texts())
        // settled earnings go to the wallet
        earn.findViewById<View>(R.id.earningsToWallet).performClick()
        until { lastToast() == "已转入钱包" }
        assertEquals("已转入钱包", lastToast())
        until { earn.findViewById<TextView>(R.id.earningsGain).text.toString() == "0.00" }
        assertEquals("0.00", earn.findViewById<TextView>(R.id.earningsGain).text.toString())
        // Only the settled 480.00 moves to the wallet balance and into a wallet_log entry, so the
        // second transfer below finds nothing left.
        assertEquals("480.00", server.find("users", "user_id", "2")!!["account_money_num"])
        assertEquals("480.00", server.table("wallet_log").last()["amount"])
        earn.findViewById<View>(R.id.earningsToWallet).performClick()
        until { lastToast() == "暂无可转入的收益" }
        assertEquals("暂无可转入的收益", lastToast())
        // customers of this month, with the month counts
        until { clients.findViewById<TextView>(R.id.employeeTotal).text.toString() == "2" && clients.findViewById<View>(R.id.employeeRec).texts().contains("小美") }
        // There are 2 clients in total, one joined last month and one this month; the list shows
        // only this month's client.
        assertEquals(listOf("2", "1", "1"), listOf(R.id.employeeTotal, R.id.employeeLastMonth, R.id.employeeThisMonth).map { clients.findViewById<TextView>(it).text.toString() })
        val people = clients.findViewById<View>(R.id.employeeRec).texts()
        assertTrue(people.contains("小美"))
        assertFalse(people.contains("Lily"))
    }

    @Test
    fun theManagerDashboardShowsEarningsBrokersAndCustomers() {
        seedEarnings("3")
        val main = mine("13800000002", R.id.myManagerLinear)
        val dash = main.opened<ManagerDetailActivity>()
        // The manager dashboard has three fragments, in this order: earnings, brokers, customers.
        val (earn, brokers, clients) = dash.supportFragmentManager.fragments.mapNotNull { it.view }
        // The same seed under apply_type 3 gives the same 980.00 for this month.
        until { earn.findViewById<TextView>(R.id.earnAllEarn).text.toString() == "980.00" }
        assertEquals("980.00", earn.findViewById<TextView>(R.id.earnAllEarn).text.toString())
        earn.findViewById<View>(R.id.earnDetail).performClick()
        // The manager's detail page is started with the type extra set to 2.
        assertEquals(2, shadowOf(dash).nextStartedActivity.getIntExtra("type", 0))
        earn.findViewById<View>(R.id.earningsToWallet).performClick()
        // The transfer again moves the settled 480.00 into user 2's balance.
        until { server.find("users", "user_id", "2")!!["account_money_num"] == "480.00" }
        assertEquals("480.00", server.find("users", "user_id", "2")!!["account_money_num"])
        assertEquals("经纪人总数", brokers.findViewById<TextView>(R.id.employeeTotalText).text.toString())
        until { brokers.findViewById<View>(R.id.employeeRec).texts().contains("Lily") && clients.findViewById<View>(R.id.employeeRec).texts().contains("小美") }
        assertTrue(brokers.findViewById<View>(R.id.employeeRec).texts().contains("Lily"))
        assertEquals("客户总数", clients.findViewById<TextView>(R.id.employeeTotalText).text.toString())
        assertTrue(clients.findViewById<View>(R.id.employeeRec).texts().contains("小美"))
        // "全部" lists every broker, not just this month's
        brokers.findViewById<View>(R.id.employeeSelectPerson).performClick()
        // The only seeded broker joined this month, so after the switch the this-month count is 1.
        until { brokers.findViewById<TextView>(R.id.employeeThisMonth).text.toString() == "1" }
        assertEquals("1", brokers.findViewById<TextView>(R.id.employeeThisMonth).text.toString())
    }
}
