/*
 * Shows a list of image urls in a swipeable pager that opens at a given index, with an "n/total"
 * counter that follows the page. startWithElement is the entry point: it puts the urls and the
 * index into the intent. When it is given a view, it gives that view the same transition name as
 * the page at the start index, so the two animate into each other. initData reads those extras
 * back, builds one ImageView per page as the pager asks for it, and loads its url through the
 * library's image loader. A tap on any page closes the screen.
 */
package com.live.tobebeauty.view.dragPreviewActivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.live.tobebeauty.R

import kotlinx.android.synthetic.main.activity_photo_browse.*

/**
 * Full-screen pager over photo urls, opened at one index; a tap closes it. When opened from a
 * view, that view grows into the first photo shown and back again if closed on the same photo.
 */
class PhotoBrowseActivity : XActivity<DPresent>() {
    override fun getLayoutId(): Int = R.layout.activity_photo_browse
    override fun newP(): DPresent? = DPresent()

    override fun initData(savedInstanceState: Bundle?) {
        // A missing list gives an empty pager and a "1/0" counter, because the index defaults to
        // 0.
        val images = intent.getStringArrayListExtra("images") ?: arrayListOf<String>()
        val index = intent.getIntExtra("index", 0)
        photoBrowsePager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            override fun isViewFromObject(view: View, any: Any) = view === any

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                // Only the page at the start index carries the shared name, so that page is the
                // one the opening view grows into and shrinks back from.
                if (position == index) ViewCompat.setTransitionName(image, TRANSITION)
                ILFactory.getLoader().loadNet(image, images[position])
                image.setOnClickListener {
                    // Every other page has no matching view to animate back to, so those pages
                    // close with a plain finish.
                    if (photoBrowsePager.currentItem == index) supportFinishAfterTransition() else finish()
                }
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) = container.removeView(any as View)
        }
        photoBrowsePager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                photoBrowseIndex.text = "${position + 1}/${images.size}"
            }
        })
        // The counter is also set here, so it is right even if no page change is reported for the
        // start page; for example, index 2 of 5 shows "3/5".
        photoBrowsePager.currentItem = index
        photoBrowseIndex.text = "${index + 1}/${images.size}"
    }

    companion object {
        private const val TRANSITION = "photo"

        fun startWithElement(activity: Activity, images: ArrayList<String>?, index: Int, sharedView: View?) {
            val intent = Intent(activity, PhotoBrowseActivity::class.java)
                    .putStringArrayListExtra("images", images)
                    .putExtra("index", index)
            if (sharedView == null) {
                activity.startActivity(intent)
            } else {
                // This name must match the one given to the page at the start index in
                // instantiateItem, or the system finds no pair to animate.
                ViewCompat.setTransitionName(sharedView, TRANSITION)
                ActivityCompat.startActivity(activity, intent,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, TRANSITION).toBundle())
            }
        }
    }
}
