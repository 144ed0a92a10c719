/*
 * Clips the canvas to a view-sized rounded rectangle before ImageView draws, so the image and
 * padding share the rounded corners; the background is drawn before onDraw and is not clipped.
 */
package com.live.tobebeauty.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.live.tobebeauty.R

/**
 * An ImageView whose corners are rounded by R.dimen.dp5.
 */
class RoundImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private val radius = resources.getDimension(R.dimen.dp5)
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        // Rebuilt on every draw so the clip follows size changes.
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
