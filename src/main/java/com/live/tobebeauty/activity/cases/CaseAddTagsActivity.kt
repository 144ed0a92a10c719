/*
 * Shows a category list beside a panel of that category's subgroups, each a flow of selectable
 * leaf tags, with the current picks as removable chips on top. The selection lives in
 * AddRecAdapter's selectTags and selectTagIDs lists, seeded from the "tags" and "tagIds" intent
 * extras. Both adapters and the chip row change it by casting their view context back to this
 * activity. Tag data comes from Preferences.tagList when it is non-empty, otherwise from
 * getTagStructure("add_case"). Confirming returns both lists with RESULT_OK and needs at least one
 * id.
 */
package com.live.tobebeauty.activity.cases

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import co.lujun.androidtagview.TagView

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.TagEntity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.tagview.OnTagClickListener
import com.live.tobebeauty.view.tagview.Tag

import kotlinx.android.synthetic.main.activity_case_add_tags.*
import kotlinx.android.synthetic.main.item_case_add_tags_rec.view.*
import kotlinx.android.synthetic.main.item_circle_add_good_list.view.*

/**
 * Lets the user pick up to three tags for a case, grouped by category.
 */
class CaseAddTagsActivity : XActivity<DPresent>() {

    lateinit var listAdapter: AddListAdapter
    lateinit var recAdapter: AddRecAdapter


    override fun initData(savedInstanceState: Bundle?) {
        listAdapter = AddListAdapter(this)
        recAdapter = AddRecAdapter(this)
        // An empty string means no prior selection; splitting "" would give a one-element list
        // holding an empty id, which the size check below would count as a pick.
        if (intent.getStringExtra("tagIds") != "") {
            recAdapter.selectTagIDs = intent.getStringExtra("tagIds").split(",").toMutableList()
        }
        // The names and ids are used as parallel lists: chip removal deletes the same index from
        // both.
        recAdapter.selectTags = intent.getStringArrayListExtra("tags")
        addTagsList.verticalLayoutManager(this)
        addTagsList.adapter = XRecyclerAdapter<TagEntity.DataBean>(listAdapter)
        addTagsRec.verticalLayoutManager(this)
        addTagsRec.adapter = XRecyclerAdapter<TagEntity.DataBean.Tag2Bean>(recAdapter)
        getTagsNav.setRightTextClickListener {
            if (recAdapter.selectTagIDs.size == 0) {
                ToastUtils.showShort("请至少选择一个标签")
            } else {
                // putStringArrayListExtra needs ArrayList, hence the casts on the selection lists.
                setResult(Activity.RESULT_OK, Intent()
                        .putStringArrayListExtra("tags", recAdapter.selectTags as ArrayList<String>?)
                        .putStringArrayListExtra("tagIds", recAdapter.selectTagIDs as ArrayList<String>?))
                finish()
            }
        }
        initChips(recAdapter.selectTags)
        // The empty view stays up until getTags has data, and it is hidden on either path.
        addTagsEmpty.show(true)
        getTags()
    }

    // Replaces the whole chip row from the given list and attaches a fresh listener each time.
    fun initChips(selectTags: MutableList<String>) {
        addTagsFlow.setTags(selectTags)
        addTagsFlow.setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagLongClick(position: Int, text: String?) {
            }

            override fun onTagClick(position: Int, text: String?) {
            }

            // With names [A, B] and ids [1, 2], crossing chip 1 leaves [A] and [1]. The refresh
            // then redraws the flows so B is no longer marked, and the chips are rebuilt.
            override fun onTagCrossClick(position: Int) {
                recAdapter.selectTags.removeAt(position)
                recAdapter.selectTagIDs.removeAt(position)
                recAdapter.notifyDataSetChanged()
                initChips(recAdapter.selectTags)
            }
        })
    }


    override fun getLayoutId(): Int

            = R.layout.activity_case_add_tags

    override fun newP(): IPresent?

            = DPresent()

    /**
     * 获取
     */
    fun getTags() {
        // The copy lets removeAt drop an entry without changing Preferences.tagList itself.
        var tags = ArrayList<TagEntity.DataBean>()
        tags.addAll(Preferences.tagList)
        if (!tags.isEmpty()) {
            // The cached path always drops the first category, while the network path drops it
            // only when its tag_id is "1000".
            tags.removeAt(0)
            listAdapter.setData(tags)
            recAdapter.setData(tags[0]?.tag_2)
            // The same tag_2 list is set a second time 100 ms later on the current thread's
            // looper.
            Handler().postDelayed({
                recAdapter.setData(tags[0].tag_2)
            }, 100)
            addTagsEmpty.hide()
        } else {

            Api.format(this, Api.commonApi.getTagStructure("add_case"))
                    .subscribe(object : ApiSubscriber<TagEntity>() {

                        override fun onFail(error: NetError) {
                            Api.judgeError(error)
                        }


                        override fun onNext(t: TagEntity?) {
                            if (Api.judge(t)) {
                                if (t?.data?.get(0)?.tag_id == "1000") {
                                    t?.data?.removeAt(0)
                                }
                                listAdapter.setData(t?.data)
                                recAdapter.setData(t?.data?.get(0)?.tag_2)
                                Handler().postDelayed({
                                    recAdapter.setData(t?.data?.get(0)?.tag_2)
                                }, 100)
                                addTagsEmpty.hide()
                            }
                        }
                    })
        }


    }


    class AddListAdapter(context: Context) : SimpleRecAdapter<TagEntity.DataBean, AddListAdapter.ViewHolder>(context) {
        /**
         * Index of the highlighted category; 0 matches the first category that getTags loads into
         * the right panel.
         */
        var select = 0

        class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

        override fun getLayoutId() =
                R.layout.item_circle_add_good_list

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemView = holder.itemView
            // Only the row at select gets the highlight background and colour, and every other row
            // is reset, because rows are recycled.
            if (select == position) {
                itemView.itemAddSelectCat.setBackgroundResource(R.drawable.bg_add_select_list)
                itemView.itemAddSelectCat.setTextColor(itemView.context.getResources().getColor(R.color.defaultColor))
            } else {
                itemView.itemAddSelectCat.setBackgroundColor(Color.parseColor("#ffffff"))
                itemView.itemAddSelectCat.setTextColor(itemView.context.getResources().getColor(R.color.primary_text))
            }
            itemView.itemAddSelectCat.text = data[position].tag_name
            itemView.itemAddSelectCat.setOnClickListener {
                // Tapping the category already shown does nothing. Any other row switches the
                // right panel and redraws every row to move the highlight.
                if (select != position) {
                    select = position
                    (itemView.context as CaseAddTagsActivity).recAdapter.setData(data[position].tag_2)
                    (itemView.context as CaseAddTagsActivity).recAdapter.setData(data[position].tag_2)
                    notifyDataSetChanged()
                }
            }
        }

        override fun newViewHolder(itemView: View): ViewHolder {
            return ViewHolder(itemView)
        }
    }


    // Owns the selection state for the whole screen; the activity reads and edits selectTags and
    // selectTagIDs directly.
    class AddRecAdapter(context: Context) : SimpleRecAdapter<TagEntity.DataBean.Tag2Bean, AddRecAdapter.ViewHolder>(context) {
        var selectTags = mutableListOf<String>()
        var selectTagIDs = mutableListOf<String>()

        class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

        override fun getLayoutId() =
                R.layout.item_case_add_tags_rec

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemView = holder.itemView
            itemView.itemCaseAddTagsTitle.text = data[position].tag_name
            val tags = ArrayList<String>()
            val tagIds = ArrayList<String>()
            // Clears leftover tags from a recycled row before adding this row's tags.
            itemView.itemCaseAddTagsFlow.removeAllTags()
            for (i in 0..data[position].tag_3.size - 1) {
                tags.add(data[position].tag_3[i].tag_name)
                tagIds.add(data[position].tag_3[i].tag_id)
                // An incoming id marks its tag as selected by index in selectPositions, and adds
                // the tag's name if absent, so ids passed in without names still get a chip.
                if (selectTagIDs.contains(data[position].tag_3[i].tag_id)) {
                    if (!selectTags.contains(data[position].tag_3[i].tag_name)) {
                        selectTags.add(data[position].tag_3[i].tag_name)
                    }
                    itemView.itemCaseAddTagsFlow.selectPositions.add(i.toString())
                }
            }
            itemView.itemCaseAddTagsFlow.addTags(tags.toTypedArray())
            itemView.itemCaseAddTagsFlow.setOnTagClickListener(object : OnTagClickListener {
                // Here position is the tag's index within this row's flow, not the adapter
                // position, so tagIds[position] is that tag's id.
                override fun onTagClick(position: Int, tag: Tag): Boolean {
                    if (selectTags.contains(tag.text)) {
                        selectTags.remove(tag.text)
                        selectTagIDs.remove(tagIds[position])
                    } else {
                        // at most three tags can be selected
                        if (selectTags.size == 3) {
                            return false
                        }
                        selectTags.add(tag.text)
                        selectTagIDs.add(tagIds[position])
                    }
                    (itemView.context as CaseAddTagsActivity).initChips(selectTags)
                    return true
                }

            })
        }

        override fun newViewHolder(itemView: View): ViewHolder {
            return ViewHolder(itemView)
        }
    }

}
