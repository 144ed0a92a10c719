package com.live.tobebeauty.view.nicevideoplayer

/**
 * Keeps the one player that is playing; starting another releases it.
 */
class NiceVideoPlayerManager private constructor() {

    var currentNiceVideoPlayer: NiceVideoPlayer? = null
        private set

    fun setCurrent(player: NiceVideoPlayer) {
        if (currentNiceVideoPlayer !== player) {
            releaseNiceVideoPlayer()
            currentNiceVideoPlayer = player
        }
    }

    fun releaseNiceVideoPlayer() {
        val player = currentNiceVideoPlayer ?: return
        currentNiceVideoPlayer = null
        player.release()
    }

    /** True when back was used to leave full screen. */
    fun onBackPressd(): Boolean = currentNiceVideoPlayer?.exitFullScreen() ?: false

    companion object {
        private val INSTANCE = NiceVideoPlayerManager()

        fun instance() = INSTANCE
    }
}
