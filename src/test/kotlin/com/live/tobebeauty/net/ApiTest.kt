/*
 * Checks the Api helpers against the backend. judge and judgeList sort a parsed answer into
 * success, refusal, refresh or load-more and drive an EmptyView and a SmartRefreshLayout.
 * judgeError turns a failed call into a toast plus a retry button. Every request goes through
 * call, which subscribes via Api.format and waits until either onNext or onFail fires. The last
 * test writes answer entities with Java serialization to check that their nested bean classes can
 * travel as Serializable extras.
 */
package com.live.tobebeauty.net

import android.view.View
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.live.tobebeauty.backend
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.FirstRedPackEntity
import com.live.tobebeauty.entity.OrderCommodityEntity
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.until
import com.live.tobebeauty.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /**
     * A getter, so each use reads the application of the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend()
    }

    /**
     * Returns whichever of answer or error arrived; the other stays null.
     */
    private fun <T : cn.droidlover.xdroidmvp.net.IModel> call(flow: Flowable<T>): Pair<T?, NetError?> {
        var answer: T? = null
        var error: NetError? = null
        Api.format(flow).subscribe(object : ApiSubscriber<T>() {
            override fun onNext(t: T) { answer = t }
            override fun onFail(e: NetError) { error = e }
        })
        until { answer != null || error != null }
        return answer to error
    }

    /**
     * Fetches one page of the hot feed for a type and user, dropping any error, so a failed call
     * gives null.
     */
    private fun feed(type: String, page: Int, user: String = "1") =
        call(Api.commonApi.getHot(mapOf("user_id" to user, "page" to page.toString(), "type" to type))).first

    @Test
    fun judgeTellsSuccessFromTheServersRefusal() {
        val empty = EmptyView(context)
        val ok = call(Api.commonApi.login(mapOf("telephone" to "13800000001", "password" to "123456"))).first
        // A successful answer is judged true and hides the empty view.
        assertTrue(Api.judge(ok, empty))
        assertEquals(View.GONE, empty.visibility)

        val refused = call(Api.commonApi.login(mapOf("telephone" to "13800000001", "password" to "654321"))).first
        // A refused login is judged false, toasts the server's message and shows the empty view.
        assertFalse(Api.judge(refused, empty))
        assertEquals("密码错误", lastToast())
        assertEquals(View.VISIBLE, empty.visibility)
    }

    @Test
    fun judgeListPagesAndEmptyFirstPage() {
        val empty = EmptyView(context)
        val refresh = SmartRefreshLayout(context, null)
        // 12 posts: a full first page keeps load-more on, the short second page turns it off
        assertEquals(Api.CONNECT.REFRESH, Api.judgeList(0, empty, feed("2", 0), refresh))
        assertTrue(refresh.isEnableLoadmore)
        // Page 1 is judged as load-more and, being short, turns loading more off.
        assertEquals(Api.CONNECT.LOADMORE, Api.judgeList(1, empty, feed("2", 1), refresh))
        assertFalse(refresh.isEnableLoadmore)
        // user 4 follows nobody and has no posts: an empty first page shows the empty view
        assertEquals(Api.CONNECT.REFRESH, Api.judgeList(0, empty, feed("3", 0, "4"), refresh))
        assertEquals(View.VISIBLE, empty.visibility)
        // a refused answer is an error with the server's message
        val refused: Entity? = call(Api.commonApi.login(mapOf("telephone" to "nobody", "password" to "123456"))).first
        assertEquals(Api.CONNECT.ERROR, Api.judgeList(0, empty, refused, refresh))
        assertEquals("账号不存在", lastToast())
    }

    @Test
    fun judgeErrorShowsTheFailureAndARetry() {
        val empty = EmptyView(context)
        // a path the server does not serve fails as a network error
        val error = call<CircleListEntity>(Api.getSecApi().getHot()).second!!
        var retried = false
        // retried records whether the empty view's button calls the retry listener.
        Api.judgeError(error, empty, View.OnClickListener { retried = true })
        // The toast carries the HTTP 404 status of the failed call.
        assertTrue(lastToast()!!.contains("404"))
        assertEquals(View.VISIBLE, empty.visibility)
        empty.findViewById<View>(com.live.tobebeauty.R.id.empty_button).performClick()
        assertTrue(retried)
    }

    @Test
    fun answersKeptAsSerializableExtrasSerializeWithTheirNestedBeans() {
        val pack = call(Api.commonApi.getFirstRedpack("1")).first!!
        assertEquals("1", pack.data.exist)
        // Each list holds one nested bean, so writeObject walks into the nested classes; any class
        // that is not Serializable throws NotSerializableException and fails the test.
        val goods = OrderCommodityEntity().apply {
            tag_goods_list = listOf(OrderCommodityEntity.TagGoodsListBean().apply { tag_goods = listOf(OrderCommodityEntity.TagGoodsListBean.TagGoodsBean()) })
            order_goods_list = listOf(OrderCommodityEntity.OrderGoodsListBean())
        }
        // The output goes to a buffer that is thrown away; the test only requires that no
        // exception is thrown.
        listOf(pack, goods).forEach { ObjectOutputStream(ByteArrayOutputStream()).writeObject(it) }
    }
}
