/*
 * Opens a full-screen camera view, saves the captured photo, or the first frame of a recorded
 * video, as a JPEG in the app cache directory, and passes the result on. A photo either opens
 * CirclePublishActivity with its path or, when the caller asked for no jump, is returned as the
 * activity result. A video always opens CirclePublishActivity with the video path and the frame
 * path. The camera view is resumed and paused along with the activity.
 */
package com.live.tobebeauty.activity.circle

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View

import com.blankj.utilcode.util.ImageUtils
import com.cjt2325.cameralibrary.JCameraView
import com.cjt2325.cameralibrary.listener.ClickListener
import com.cjt2325.cameralibrary.listener.ErrorListener
import com.cjt2325.cameralibrary.listener.JCameraListener
import com.live.tobebeauty.R
import com.live.tobebeauty.util.StatusBarUtil

import java.io.File

import org.jetbrains.anko.startActivity

class CameraActivity : AppCompatActivity() {

    lateinit private var jCameraView: JCameraView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        // The capture mode comes from the caller's "currentType" extra, with 259 used when that
        // extra is absent; needJump defaults to true.
        val type = intent.getIntExtra("currentType",259)
        val needJump = intent.getBooleanExtra("needJump",true)
        StatusBarUtil.setTranslucent(this)
        jCameraView = findViewById<View>(R.id.jcameraview) as JCameraView
        //设置视频保存路径
        jCameraView.setSaveVideoPath(cacheDir.path)
        jCameraView.setFeatures(type)
        jCameraView.setMediaQuality(2000000)
        jCameraView.setErrorLisenter(object : ErrorListener {
            override fun onError() {
                //错误监听
                Log.i("CJT", "open camera error")
            }

            override fun AudioPermissionError() {
                Log.i("CJT", "AudioPermissionError")
            }
        })
        //JCameraView监听
        jCameraView.setJCameraLisenter(object : JCameraListener {
            override fun captureSuccess(bitmap: Bitmap?) {
                //获取图片bitmap
                val capture = File(cacheDir.path+"/"+SystemClock.currentThreadTimeMillis()+".jpg")
                // If saving fails, nothing is passed on and the camera screen stays open.
                if (ImageUtils.save(bitmap,capture,Bitmap.CompressFormat.JPEG,true)){
                    if (needJump){
                        startActivity<CirclePublishActivity>("images" to arrayListOf(capture.absolutePath))
                        finish()
                    }else{
                        // The result reuses the launching intent, adding a one-path list under
                        // "images" to the extras it already has.
                        setResult(Activity.RESULT_OK,intent.putExtra("images",arrayListOf(capture.absolutePath)))
                        finish()
                    }
                }
                Log.i("JCameraView", "bitmap = " + bitmap?.width)
            }

            override fun recordSuccess(url: String, firstFrame: Bitmap) {
                //获取视频路径
                val first = File(cacheDir.path+"/"+SystemClock.currentThreadTimeMillis()+".jpg")
                // Unlike a photo, a recording ignores needJump and always goes to the publish
                // screen once the frame is saved.
                if (ImageUtils.save(firstFrame,first,Bitmap.CompressFormat.JPEG,true)){
                    startActivity<CirclePublishActivity>("video" to url, "firstFrame" to first.absolutePath)
                    finish()
                }
                Log.i("CJT", "url = " + url)
            }
        })
        // The left control closes the screen without setting a result.
        jCameraView.setLeftClickListener(object : ClickListener {
            override fun onClick() {
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        jCameraView.onResume()
    }

    override fun onPause() {
        super.onPause()
        jCameraView.onPause()
    }
}
