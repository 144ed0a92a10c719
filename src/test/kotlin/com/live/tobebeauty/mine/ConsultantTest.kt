/*
 * Drives the consultant screens reached from the Mine tab under Robolectric against an in-process
 * BackendServer. It checks the notice for a user with no consultant, the order of validation
 * toasts on the assessment and complaint forms, and the rows each form stores. consultant() opens
 * MyConsultantActivity and waits until the consultant 陈晓 is shown. The Activity.send extension
 * taps a button and waits for a given toast. In each form test, one submit is refused through
 * answering with BackendServer.fail, and the screen must stay open so the same form can be sent
 * again and store a single row.
 */
package com.live.tobebeauty.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.RatingBar
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.cases.CaseAddOrdersActivity
import com.live.tobebeauty.activity.mine.consultant.AssessConsultantActivity
import com.live.tobebeauty.activity.mine.consultant.ComplainConsultantActivity
import com.live.tobebeauty.activity.mine.consultant.MyConsultantActivity
import com.live.tobebeauty.answering
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.click
import com.live.tobebeauty.grantMedia
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.mineTab
import com.live.tobebeauty.opened
import com.live.tobebeauty.shows
import com.live.tobebeauty.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsultantTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
    }

    /**
     * Uses the default login from mineTab() and returns once the consultant's name is on screen,
     * so callers can tap that screen's entries at once.
     */
    private fun consultant(): MyConsultantActivity {
        val main = mineTab()
        main.click(R.id.myAdviserLinear)
        return main.opened<MyConsultantActivity>().also { c -> until { c.shows("陈晓") } }
    }

    /**
     * Each form check is a tap plus the toast it must raise; the wait keeps an earlier toast from
     * being taken for this one.
     */
    private fun Activity.send(id: Int, expected: String) {
        click(id)
        until { lastToast() == expected }
        assertEquals(expected, lastToast())
    }

    @Test
    fun withoutAConsultantTheUserIsTold() {
        // This user has no consultant, so opening the page only raises the notice.
        val main = mineTab("13800000003")
        main.click(R.id.myAdviserLinear)
        main.opened<MyConsultantActivity>()
        until { lastToast() == "对不起,您还没有顾问" }
        assertEquals("对不起,您还没有顾问", lastToast())
    }

    @Test
    fun assessingNeedsRatingsAnOrderAndText() {
        val page = consultant()
        assertTrue(page.shows("现居杭州    已服务36次预约"))
        page.window.decorView.tap("评价顾问")
        val assess = page.opened<AssessConsultantActivity>()
        assess.send(R.id.assessConsGo, "记得评分哦~")
        // Two of the three ratings are still refused with the same toast; all three must be set.
        listOf(R.id.assessConsTotalStar, R.id.assessConsProfession).forEach { assess.findViewById<RatingBar>(it).rating = 5f }
        assess.send(R.id.assessConsGo, "记得评分哦~")
        assess.findViewById<RatingBar>(R.id.assessConsService).rating = 4f
        assess.send(R.id.assessConsGo, "请添加相关订单")
        assess.click(R.id.assessConsAddOrder)
        val pick = shadowOf(assess).nextStartedActivityForResult
        assertEquals(CaseAddOrdersActivity::class.java.name, pick.intent.component!!.className)
        // The order picker is asked for size 1; the default of 3 only matters if the extra were
        // missing.
        assertEquals(1, pick.intent.getIntExtra("size", 3))
        // Returns goods id "4" with an empty image as the chosen order.
        shadowOf(assess).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("goodsIds", arrayListOf("4")).putStringArrayListExtra("goodsImgs", arrayListOf("")))
        assess.send(R.id.assessConsGo, "说说您对顾问的评价")
        assess.findViewById<EditText>(R.id.assessConsEditText).setText("很专业")
        // a refusal keeps the review on screen to send again
        server.answering("add_adviser_assess", { BackendServer.fail("评价失败") }) {
            assess.send(R.id.assessConsGo, "评价失败")
        }
        assertFalse(assess.isFinishing)
        assess.send(R.id.assessConsGo, "评价成功")
        val kept = server.table("adviser_assess").single()
        // Ratings are stored as float strings, so 5f becomes "5.0" and 4f becomes "4.0"; the keys
        // are read as the server names them.
        assertEquals(listOf("1", "1", "4", "很专业", "5.0", "4.0"),
            listOf("user_id", "adviser_id", "goods_ids", "content", "total_rating", "aititude_rating").map { kept[it] })
        assertTrue(assess.isFinishing)
    }

    @Test
    fun complainingNeedsTextContactAndPhoneAndUploadsThePhotos() {
        val page = consultant()
        page.window.decorView.tap("投诉顾问")
        val complain = page.opened<ComplainConsultantActivity>()
        until { complain.shows("陈晓") && complain.shows("高级美丽顾问") }
        assertTrue(complain.shows("陈晓") && complain.shows("高级美丽顾问"))
        complain.send(R.id.complainGo, "请填写投诉内容")
        complain.findViewById<EditText>(R.id.complainEditText).setText("迟到")
        // The checks run in a fixed order: content, then contact, then phone, each blocking the
        // submit until filled.
        complain.send(R.id.complainGo, "请填写联系人")
        complain.findViewById<EditText>(R.id.complainContact).setText("小美")
        complain.send(R.id.complainGo, "请填写联系电话")
        complain.findViewById<EditText>(R.id.complainTel).setText("13800000001")
        // photos picked for the complaint, without the microphone; the preview keeps those left selected there
        grantMedia()
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        // Opens the photo picker directly twice, once for each of the two photos.
        complain.onClickAddNinePhotoItem(null, null, 0, arrayListOf())
        complain.pickPhoto("p.jpg")
        complain.onClickAddNinePhotoItem(null, null, 0, arrayListOf())
        complain.pickPhoto("q.jpg")
        val grid = complain.findViewById<BGASortableNinePhotoLayout>(R.id.complainBGA)
        complain.preview(grid, grid.data[0])
        // a refusal keeps the complaint on screen to send again
        server.answering("add_adviser_complain", { BackendServer.fail("投诉失败") }) {
            complain.send(R.id.complainGo, "投诉失败")
        }
        assertFalse(complain.isFinishing)
        complain.click(R.id.complainGo)
        // The row is written before the toast, so both are awaited in turn.
        until { server.table("adviser_complaints").isNotEmpty() }
        until { lastToast() == "投诉已提交" }
        assertEquals("投诉已提交", lastToast())
        val kept = server.table("adviser_complaints").single()
        assertEquals(listOf("1", "迟到", "小美", "13800000001"), listOf("adviser_id", "content", "contact_name", "contact_phone").map { kept[it] })
        // The pattern allows no comma, so a single uploaded .jpg URL under oss/files is expected
        // after the preview.
        assertTrue(kept["desc_img"].toString().matches(Regex(server.base() + "oss/files/[^,]+\\.jpg")))
    }
}
