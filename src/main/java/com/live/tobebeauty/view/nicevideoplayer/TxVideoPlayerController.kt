/*
 * Draws the overlay a NiceVideoPlayer hosts and turns taps into calls on that player: a tap on the
 * overlay starts an idle player or toggles pause, and the corner label switches full screen. The
 * player calls back onIdle, onLoading, onPlaying and onFullScreen, and these only change what is
 * visible. player is set by the player's setController; until then, taps do nothing.
 */
package com.live.tobebeauty.view.nicevideoplayer

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * The player's overlay: cover image and title until playback starts, a play mark while idle or
 * paused, and a full-screen toggle. A tap starts, pauses or resumes the player.
 */
class TxVideoPlayerController(context: Context) : FrameLayout(context) {

    var player: NiceVideoPlayer? = null
    private val cover = ImageView(context)
    private val title = TextView(context)
    private val play = ImageView(context)
    private val full = TextView(context)

    init {
        cover.scaleType = ImageView.ScaleType.CENTER_CROP
        // Children are added in the order cover, title, play mark, label, so each later one draws
        // over the cover.
        addView(cover, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        title.setTextColor(Color.WHITE)
        title.setPadding(20, 20, 20, 20)
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        play.setImageResource(android.R.drawable.ic_media_play)
        addView(play, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        full.setTextColor(Color.WHITE)
        full.setPadding(20, 20, 20, 20)
        addView(full, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.RIGHT))
        // Sets the label's starting text; the player updates it on entering or leaving full
        // screen.
        onFullScreen(false)
        full.setOnClickListener { player?.let { if (it.isFullScreen) it.exitFullScreen() else it.enterFullScreen() } }
        // The label has its own listener, so a tap on it switches full screen without also
        // pausing.
        setOnClickListener { player?.let { if (it.isIdle) it.start() else it.togglePause() } }
    }

    fun setTitle(text: String) {
        title.text = text
    }

    /**
     * Lets callers load the cover picture into the view that shows before playback.
     */
    fun imageView(): ImageView = cover

    fun onIdle() {
        cover.visibility = View.VISIBLE
        title.visibility = View.VISIBLE
        play.visibility = View.VISIBLE
    }

    fun onLoading() {
        play.visibility = View.GONE
    }

    fun onPlaying(playing: Boolean) {
        // Once playback has started, the cover and title stay hidden through pauses; only onIdle
        // brings them back.
        cover.visibility = View.GONE
        title.visibility = View.GONE
        play.visibility = if (playing) View.GONE else View.VISIBLE
    }

    fun onFullScreen(fullScreen: Boolean) {
        full.text = if (fullScreen) "退出全屏" else "全屏"
    }
}
