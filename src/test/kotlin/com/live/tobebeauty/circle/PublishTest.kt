/*
 * Drives publishing from the Circle tab under Robolectric against an in-process BackendServer,
 * then checks the dynamics table and the feeds. It covers three sources: a photo from the camera
 * screen, photos from the picker together with a case and goods, and a video picked through a
 * content provider. Videos answers every query with the single row held in its companion, which a
 * test sets before each pick. start() makes a fresh server and grants media permissions.
 * publishVia opens the publish dialog and chooses a source, and publish fills the text, taps the
 * navigation bar's right text and settles.
 */
package com.live.tobebeauty.circle

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.circle.AddCasesActivity
import com.live.tobebeauty.activity.circle.AddGoodsActivity
import com.live.tobebeauty.activity.circle.CameraActivity
import com.live.tobebeauty.activity.circle.CircleDetailActivity
import com.live.tobebeauty.activity.circle.CirclePublishActivity
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.backend.screenText
import com.live.tobebeauty.backend.settle
import com.live.tobebeauty.buy.sees
import com.live.tobebeauty.click
import com.live.tobebeauty.dialog
import com.live.tobebeauty.grantMedia
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.login
import com.live.tobebeauty.receive
import com.live.tobebeauty.tab
import com.live.tobebeauty.until
import com.live.tobebeauty.view.NavigationBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/** The system's video list: one row, as set by the test. */
class Videos : ContentProvider() {
    /**
     * Returning true lets Robolectric register the provider.
     */
    override fun onCreate() = true
    /**
     * Ignores uri, projection and selection and always returns one row with the columns _data,
     * duration, _size and _id. The row must therefore hold four values in that order.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_data", "duration", "_size", "_id")).apply { addRow(row) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /**
         * Shared by all queries and never reset by this class, so each pick sets it before the
         * dialog asks for the video.
         */
        var row = arrayOf<Any>()
    }
}

/** Taking a photo and publishing a post from the Circle tab's "发布". */
@RunWith(RobolectricTestRunner::class)
class PublishTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
        // Media permissions are granted up front; single tests may still deny others.
        grantMedia()
    }

    private fun MainActivity.publishVia(id: Int) {
        click(R.id.circlePublish)
        dialog().click(id)
    }

    private fun CirclePublishActivity.publish(text: String) {
        findViewById<EditText>(R.id.circlePublishContent).setText(text)
        findViewById<NavigationBar>(R.id.circlePublishNav).rightTextView.performClick()
        // The 2000 ms settle leaves time for the upload and the publish request before callers
        // check toasts or tables.
        settle(2000)
    }

    @Test
    fun theCameraHandsItsPictureToANewPost() {
        login()
        val main = tab(R.id.mainCircle)
        main.publishVia(R.id.publishDialogCamera)
        val camera = main.open<CameraActivity>()
        // Clicking the camera view takes the picture, which is handed to a new
        // CirclePublishActivity.
        camera.click(R.id.jcameraview)
        val post = camera.open<CirclePublishActivity>()
        val photo = File(post.findViewById<BGASortableNinePhotoLayout>(R.id.circlePublishBGA).data.single())
        // The picture is written as a non-empty file in the camera's cacheDir and is the grid's
        // only item.
        assertEquals(camera.cacheDir, photo.parentFile)
        assertTrue(photo.length() > 0)
    }

    @Test
    fun aPostWithPhotosACaseAndGoodsShowsInTheFollowTab() {
        login("13800000002")
        // the picker needs no microphone
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val main = tab(R.id.mainCircle)
        main.publishVia(R.id.publishDialogLocalPhoto)
        val picker = main.started { it.component?.className?.endsWith("BGAPhotoPickerActivity") == true }
        // The photo picker is asked to allow at most 9 images.
        assertEquals(9, picker.getIntExtra("EXTRA_MAX_CHOOSE_COUNT", 0))
        // A 64-byte temp file is enough for the publish screen to upload as a photo.
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(64)) }
        // Hands the picker's result back to the main screen as if the user had selected this one
        // photo.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().putStringArrayListExtra("EXTRA_SELECTED_IMAGES", arrayListOf(photo.path)))
        val post = main.open<CirclePublishActivity>()

        post.click(R.id.circlePublishAddCase)
        val cases = post.open<AddCasesActivity>()
        cases.window.decorView.row("第3条动态").performClick()
        // The case picker is confirmed through its navigation bar, while the goods picker below
        // returns on back press; both results reach the publish screen through receive.
        cases.findViewById<NavigationBar>(R.id.addGoodsNav).rightTextView.performClick()
        post.receive(cases, wait = 1000)
        assertEquals("第3条动态：术后恢复日记", post.findViewById<TextView>(R.id.circlePublishCase).text.toString())

        post.click(R.id.circlePublishAddGoods)
        val goods = post.open<AddGoodsActivity>()
        goods.window.decorView.row("全切双眼皮 自然款").performClick()
        goods.onBackPressed()
        post.receive(goods, wait = 1000)
        assertEquals("已添加1个商品", post.findViewById<TextView>(R.id.circlePublishGoods).text.toString())

        post.publish("新的日记")
        until { lastToast() == "发布成功" }
        val kept = server.table("dynamics").last()
        // The stored post keeps user "2", the text, case "1" and goods "1".
        assertEquals(listOf("2", "新的日记", "1", "1"), listOf(kept["user_id"], kept["dynamic_content"], kept["case_id"], kept["goods_ids"]))
        // The photo was uploaded and stored under the server's oss/files path.
        assertTrue((kept["imgs_url"] as String).startsWith(server.base() + "oss/files/"))
        assertEquals("发布成功", lastToast())
        main.receive(post, wait = 1000)
        // Once the publish result reaches the main screen, the pager moves to item 1, and both
        // feed 1 and feed 0 show the new post.
        assertEquals(1, main.findViewById<android.support.v4.view.ViewPager>(R.id.circleViewPager).currentItem)
        main.feed(1).sees("新的日记")
        assertTrue(screenText(main.feed(1)).any { it.contains("新的日记") })
        main.feed(0).sees("新的日记")
        assertTrue(screenText(main.feed(0)).any { it.contains("新的日记") })
    }

    @Test
    fun aPostNeedsText() {
        login()
        val post = Robolectric.buildActivity(CirclePublishActivity::class.java, Intent().putStringArrayListExtra("images", arrayListOf())).setup().get()
        post.publish("")
        assertEquals("请输入动态内容", lastToast())
        // The empty text stops the publish, so the table keeps its seeded 12 posts.
        assertEquals(12, server.table("dynamics").size)
    }

    @Test
    fun aPickedVideoMustBeAVideoOfAtMost15sAnd5MB() {
        Robolectric.setupContentProvider(Videos::class.java, "videos")
        login()
        val main = tab(R.id.mainCircle)
        // Sets the provider's row, opens the video source and returns the ACTION_PICK result
        // pointing at that row.
        fun pick(path: String, ms: Int, bytes: Long) {
            Videos.row = arrayOf(path, ms, bytes, 1)
            main.publishVia(R.id.publishDialogLocalVideo)
            val pick = main.started { it.action == Intent.ACTION_PICK }
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://videos/1")))
        }
        // 5 × 1024 × 1024 = 5,242,880 bytes, the largest size accepted.
        val mb5 = 5L * 1024 * 1024
        // A .jpg path is refused by format, even though its duration and size are within the
        // limits.
        pick("/sdcard/a.jpg", 1000, 1000)
        assertEquals("文件格式错误", lastToast())
        // 15001 ms is refused while 15000 ms passes below, so the limit is inclusive at 15 s.
        pick("/sdcard/a.mp4", 15001, 1000)
        assertEquals("视频太长", lastToast())
        // mb5 + 1024 bytes is refused, while exactly mb5 passes below.
        pick("/sdcard/a.mp4", 15000, mb5 + 1024)
        assertEquals("视频太大", lastToast())

        val clip = File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(128)) }
        // Shadow metadata and a frame for the clip's path let the publish screen build a cover
        // image from the picked video.
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96")
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96")
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0")
        ShadowMediaMetadataRetriever.addFrame(clip.path, 0, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888))
        pick(clip.path, 15000, mb5)
        val post = main.open<CirclePublishActivity>()
        assertEquals(View.VISIBLE, post.findViewById<View>(R.id.circlePublishCover).visibility)
        post.publish("短视频")
        // 13 rows: the 12 seeded plus this video post.
        until { server.table("dynamics").size == 13 }
        val kept = server.table("dynamics").last()
        assertEquals("短视频", kept["dynamic_content"])
        assertTrue((kept["video_url"] as String).endsWith(clip.name))
        // The stored post keeps the uploaded clip and a .jpg cover made from the frame.
        assertTrue((kept["video_cover_img_url"] as String).endsWith(".jpg"))
        main.feed(0).text("短视频").performClick()
        val detail = main.open<CircleDetailActivity>()
        until { detail.findViewById<View>(R.id.circleDetailVideo).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.circleDetailVideo).visibility)
    }
}
