/*
 * Shows a two-level tag picker as a dropdown: a left list of top-level tags and a right list of
 * the chosen tag's second-level tags, each row carrying its third-level tags as chips. init must
 * run before the popup is shown; it builds both adapters, links them by listeners and fills them
 * from Preferences.tagList with the first entry preselected. A left click sends that entry and its
 * tag_2 list to the right adapter. Any right-side click starts BuyAllActivity with the clicked tag
 * as "tagData", then dismisses the popup.
 */
package com.live.tobebeauty.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import co.lujun.androidtagview.TagView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyAllActivity
import com.live.tobebeauty.entity.TagEntity
import com.live.tobebeauty.util.Preferences
import kotlinx.android.synthetic.main.item_circle_add_good_list.view.*
import kotlinx.android.synthetic.main.popupwindow_tag.view.*
import kotlinx.android.synthetic.main.popupwindow_tag_right_item.view.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class TagPopupWindow : PopupWindow() {

    lateinit var leftAdapter: LeftAdapter
    lateinit var rightAdapter: RightAdapter


    /**
     * Preferences.tagList must hold at least one entry, because the first one is preselected by
     * index.
     */
    fun init(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.popupwindow_tag, null)

        leftAdapter = LeftAdapter(context)
        rightAdapter = RightAdapter(context)

        // Left clicks only replace the right list's content; the popup stays open.
        leftAdapter.onClickTagListener = object : LeftAdapter.OnClickLeftTag {
            override fun OnClick(data: List<TagEntity.DataBean.Tag2Bean>, currentTag: TagEntity.DataBean) {
                rightAdapter.currentTag = currentTag
                rightAdapter.setData(data)
            }
        }

        // Each right-side click opens BuyAllActivity and then calls this, so navigation closes the
        // picker.
        rightAdapter.onClickTagListener = object : RightAdapter.OnClickRightTag {
            override fun OnClick() {
                dismiss()
            }
        }

        with(view) {
            popupLeftTag.verticalLayoutManager(context)
            popupRightTag.verticalLayoutManager(context)

            popupLeftTag.adapter = XRecyclerAdapter(leftAdapter)
            popupRightTag.adapter = XRecyclerAdapter(rightAdapter)
        }


        // The right side starts with the first tag's children, which matches LeftAdapter's initial
        // select of 0.
        val data = Preferences.tagList

        leftAdapter.setData(data)
        rightAdapter.setData(data[0].tag_2)
        rightAdapter.currentTag = data[0]

        contentView = view
        // Only the width is fixed here; the height is set in each showAsDropDown call.
        width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    // The popup fills the screen below the anchor
    override fun showAsDropDown(anchor: View) {
        val visibleFrame = Rect()
        anchor.getGlobalVisibleRect(visibleFrame)
        // The visible rect is in screen coordinates, so for a 1920-pixel-high screen and an anchor
        // whose visible bottom is 300, the height becomes 1620.
        height = anchor.resources.displayMetrics.heightPixels - visibleFrame.bottom

        super.showAsDropDown(anchor)
    }

    /**
     * Same height rule as the single-argument form; xoff and yoff are only passed on to the
     * superclass and do not change the height.
     */
    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        val visibleFrame = Rect()
        anchor.getGlobalVisibleRect(visibleFrame)
        height = anchor.resources.displayMetrics.heightPixels - visibleFrame.bottom

        super.showAsDropDown(anchor, xoff, yoff)
    }

    class LeftAdapter(context: Context) : SimpleRecAdapter<TagEntity.DataBean, LeftAdapter.ViewHolder>(context) {

        var onClickTagListener: OnClickLeftTag? = null

        /**
         * Index of the highlighted row, compared with position on every bind to pick the row's
         * background and text color.
         */
        private var select = 0

        override fun getLayoutId() = R.layout.item_circle_add_good_list

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            with(holder.itemView) {
                // Row 0 shows a fixed label instead of its tag_name, but a click still sends
                // data[0] like any other row.
                if (position == 0) {
                    itemAddSelectCat.text = "全部项目"
                    itemAddSelectCat.setOnClickListener {
                        // A click on the row that is already selected does nothing; otherwise
                        // notifyDataSetChanged rebinds every row so the old highlight is cleared.
                        if (select != position) {
                            select = position
                            onClickTagListener?.OnClick(data[position].tag_2, data[position])
                            notifyDataSetChanged()
                        }
                    }
                } else {
                    itemAddSelectCat.text = data.get(position).tag_name
                    itemAddSelectCat.setOnClickListener {
                        if (select != position) {
                            select = position
                            onClickTagListener?.OnClick(data[position].tag_2, data[position])
                            notifyDataSetChanged()
                        }
                    }
                }

                if (select == position) {
                    itemAddSelectCat.backgroundResource = R.drawable.bg_add_select_list
                    itemAddSelectCat.textColor = context.resources.getColor(R.color.defaultColor)
                } else {
                    // Opaque white replaces any drawable left over from a selected row.
                    itemAddSelectCat.backgroundColor = Color.WHITE
                    itemAddSelectCat.textColor = context.resources.getColor(R.color.primary_text)
                }
            }
        }

        override fun newViewHolder(itemView: View) = ViewHolder(itemView)


        class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

        interface OnClickLeftTag {
            fun OnClick(data: List<TagEntity.DataBean.Tag2Bean>, currentTag: TagEntity.DataBean)
        }
    }

    class RightAdapter(context: Context) : SimpleRecAdapter<TagEntity.DataBean.Tag2Bean, RightAdapter.ViewHolder>(context) {

        /**
         * Set by init and by left clicks; the "all" entry reads it with !!, so it must be set
         * before that entry can be clicked.
         */
        var currentTag: TagEntity.DataBean? = null

        var onClickTagListener: OnClickRightTag? = null

        override fun getLayoutId() = R.layout.popupwindow_tag_right_item

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            with(holder.itemView) {
                // Only row 0 shows the "all" entry, which opens BuyAllActivity with the parent
                // top-level tag instead of a second-level one.
                if (position == 0) {
                    itemCaseAddTagsTitleAll.visibility = View.VISIBLE
                    itemCaseAddTagsTitleAll.setOnClickListener {
                        context.startActivity<BuyAllActivity>("tagData" to currentTag!!)
                        onClickTagListener?.OnClick()
                    }
                } else {
                    itemCaseAddTagsTitleAll.visibility = View.GONE
                }

                // A second-level tag with an empty name hides its title, but its chips are still
                // shown.
                itemCaseAddTagsTitle.visibility = if (data[position].tag_name.isEmpty()) View.GONE else View.VISIBLE
                itemCaseAddTagsTitle.text = data[position].tag_name
                itemCaseAddTagsTitle.setOnClickListener {
                    context.startActivity<BuyAllActivity>("tagData" to data[position])
                    onClickTagListener?.OnClick()
                }


                // Recycled rows keep the chips from their last bind, so they are cleared before
                // the new ones are set.
                itemCaseAddTagsFlow.removeAllTags()

                var list: ArrayList<String>? = arrayListOf()

                data[position].tag_3.forEach {
                    list?.add(it.tag_name)
                }

                itemCaseAddTagsFlow.tags = list

                itemCaseAddTagsFlow.setOnTagClickListener(object : TagView.OnTagClickListener {
                    override fun onTagLongClick(position: Int, text: String?) {
                    }

                    override fun onTagCrossClick(position: Int) {
                    }

                    // p is the chip's index within this row's tag_3, while position is the row
                    // index captured from onBindViewHolder; e.g. the third chip in row 2 sends
                    // data[2].tag_3[2].
                    override fun onTagClick(p: Int, text: String?) {
                        context.startActivity<BuyAllActivity>("tagData" to data[position].tag_3.get(p))
                        onClickTagListener?.OnClick()
                    }
                })

            }
        }

        override fun newViewHolder(itemView: View) = ViewHolder(itemView)

        class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

        interface OnClickRightTag {
            fun OnClick()
        }
    }
}
