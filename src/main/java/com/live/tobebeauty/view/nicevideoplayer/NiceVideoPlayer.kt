/*
 * Wraps a platform VideoView in a frame that hosts a controller overlay, and registers with the
 * shared manager so that starting one player releases the one that was playing. The usual order is
 * setUp with a url, then setController, then start, which usually comes from the controller's tap.
 * Each start builds a fresh VideoView under the controller, and release tears it down so the
 * player is idle again. The controller hears of each change through onLoading, onPlaying, onIdle
 * and onFullScreen. Full screen moves this view into the activity's content frame and remembers
 * where it came from so it can be put back.
 */
package com.live.tobebeauty.view.nicevideoplayer

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView

/**
 * Inline video player on Android's VideoView: the controller sits on top, a tap starts it, and
 * only one player plays at a time (NiceVideoPlayerManager).
 */
class NiceVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var url: String? = null
    private var headers: Map<String, String>? = null
    private var controller: TxVideoPlayerController? = null
    private var videoView: VideoView? = null
    /** Parent, index and layout params to return to when leaving full screen. */
    private var home: Triple<ViewGroup, Int, ViewGroup.LayoutParams>? = null

    /**
     * Idle means no VideoView exists: before the first start and after release. The controller's
     * tap checks this to choose between start and pause.
     */
    val isIdle get() = videoView == null
    val isFullScreen get() = home != null

    init {
        setBackgroundColor(Color.BLACK)
    }

    /** Only the platform MediaPlayer (type 111) is built in, so there is nothing to switch. */
    fun setPlayerType(type: Int) {}

    fun setUp(url: String, headers: Map<String, String>?) {
        // Changing the url of the player that is playing stops it first, so the old video does not
        // keep running under the new setup.
        if (NiceVideoPlayerManager.instance().currentNiceVideoPlayer === this) NiceVideoPlayerManager.instance().releaseNiceVideoPlayer()
        this.url = url
        this.headers = headers
    }

    fun setController(controller: TxVideoPlayerController) {
        // Removing the previous controller keeps a single overlay in the frame.
        this.controller?.let { removeView(it) }
        this.controller = controller
        controller.player = this
        addView(controller, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun start() {
        // Without a url, start does nothing and leaves the manager unchanged.
        val url = url ?: return
        NiceVideoPlayerManager.instance().setCurrent(this)
        val view = VideoView(context)
        videoView = view
        // Index 0 puts the video below the controller, so the overlay stays on top and keeps
        // receiving taps.
        addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        view.setOnPreparedListener { controller?.onPlaying(true) }
        // Completion and errors both go through the manager, which clears its current player and
        // calls release, so the controller shows its idle state again. Returning true marks the
        // error as handled, so the platform does not also report completion.
        view.setOnCompletionListener { NiceVideoPlayerManager.instance().releaseNiceVideoPlayer() }
        view.setOnErrorListener { _, _, _ ->
            NiceVideoPlayerManager.instance().releaseNiceVideoPlayer()
            true
        }
        // Headers can only be passed with a Uri, so the form with headers parses the url.
        if (headers == null) view.setVideoPath(url) else view.setVideoURI(Uri.parse(url), headers)
        view.start()
        controller?.onLoading()
    }

    fun togglePause() {
        val view = videoView ?: return
        if (view.isPlaying) view.pause() else view.start()
        // The controller gets the state read after the toggle; pausing a playing video reports
        // false, which shows the play mark.
        controller?.onPlaying(view.isPlaying)
    }

    fun release() {
        videoView?.let {
            it.stopPlayback()
            removeView(it)
        }
        videoView = null
        // Leaving full screen during release means a released player is back in its own parent.
        exitFullScreen()
        controller?.onIdle()
    }

    fun enterFullScreen() {
        val parent = parent as? ViewGroup ?: return
        var c = context
        // A view can be built with a wrapped context, so the wrappers are unwound to reach the
        // hosting activity. Without an activity, or without a parent, full screen does nothing.
        while (c !is Activity && c is ContextWrapper) c = c.baseContext
        val content = (c as? Activity)?.findViewById<ViewGroup>(android.R.id.content) ?: return
        // The old parent, index and params are saved before moving, because moveTo detaches this
        // view and its place would otherwise be lost.
        home = Triple(parent, parent.indexOfChild(this), layoutParams)
        moveTo(content, -1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        controller?.onFullScreen(true)
    }

    fun exitFullScreen(): Boolean {
        // Returns false when not in full screen, which tells the manager's back handling whether
        // it used the press.
        val (parent, index, params) = home ?: return false
        home = null
        moveTo(parent, index, params)
        controller?.onFullScreen(false)
        return true
    }

    /** Re-parenting drops the video surface, so playback resumes from the same position afterwards. */
    private fun moveTo(parent: ViewGroup, index: Int, params: ViewGroup.LayoutParams) {
        // Both values are read before detaching. For example, at 12 s while playing, the video
        // seeks back to 12 s after the move and starts again.
        val playing = videoView?.isPlaying ?: false
        val position = videoView?.currentPosition ?: 0
        (this.parent as ViewGroup).removeView(this)
        parent.addView(this, index, params)
        videoView?.seekTo(position)
        if (playing) videoView?.start()
    }
}
