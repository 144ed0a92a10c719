/*
 * Binds saved "gank" articles into list rows showing a cover image, title, theme name and
 * formatted time. Each row's comment button opens a popup with like, comment and forward actions
 * for that article. While delete mode is on, each row also shows a delete button that removes the
 * saved article on the server and then from the local list. Tapping a row opens the article detail
 * screen.
 */
package com.live.tobebeauty.adapter.circle

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.live.tobebeauty.R
import com.live.tobebeauty.activity.circle.GankDetailActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.entity.CircleListEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.CommonUtil
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.ReplyView

import kotlinx.android.synthetic.main.item_circle_gank.view.*
import org.jetbrains.anko.startActivity

class GankAdapter(context:Context):SimpleRecAdapter<CircleListEntity.DataBean,GankAdapter.ViewHolder>(context) {

    /**
     * Toggling delete mode redraws every row through notifyDataSetChanged, so all delete buttons
     * appear or disappear at once.
     */
    var isDelete: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * When true, the comment button is hidden on rows bound from then on.
     */
    var isOther:Boolean = false
    var onReplyListener: OnReplyListener? = null

    override fun getLayoutId(): Int = R.layout.item_circle_gank

    override fun newViewHolder(itemView: View): ViewHolder = ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView){
            if (isDelete){
                itemGankDelete.visibility = View.VISIBLE
            }else{itemGankDelete.visibility = View.GONE}

            itemGankTime.text = CommonUtil.formatTime(data[position].create_time)
            itemGankDelete.setOnClickListener {
                // Sends the current user's id and this item's id. The row is removed from data
                // only after the server replies with success. Failures go to Api.judgeError and
                // leave the list unchanged.
                Api.format(Api.commonApi.deleteCollectGank(Preferences.userID,data[position].id)).subscribe(object :ApiSubscriber<Entity>(){
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: Entity?) {
                        this@GankAdapter.data.removeAt(position)
                        this@GankAdapter.notifyDataSetChanged()
                    }

                })
            }
            CommonUtil.initPopShow(context,itemGankComment,object :CommonUtil.OnPopClickListener{
                override fun OnPopShow(like: CheckBox, comment: LinearLayout, forward: LinearLayout, pop: PopupWindow) {
                    // The checked state is set before the listener is attached. This way restoring
                    // the saved state does not send a like request.
                    like.isChecked = data[position].is_like == "1"
                    like.setOnCheckedChangeListener { compoundButton, isChecked ->
                        CommonUtil.likeHotGank(data[position].admin_article_id,data[position].user_id
                                ,CommonUtil.LIKE.GANK)
                        // Stores the new state locally, so the checkbox shows the right state the
                        // next time the popup opens.
                        data[position].is_like = if (isChecked) "1" else "0"
                    }
                    comment.setOnClickListener {
                        // Users who are not logged in are sent to the login screen instead of a
                        // reply popup. The action popup is dismissed in both cases.
                        if (Preferences.isLogin()){
                            CommonUtil.initReplyPop(context,itemGankComment,data[position].admin_article_id,
                                    ReplyView.REPLYTYPE.GANK)
                        }else{
                            context.startActivity<LoginActivity>()
                        }
                        pop.dismiss()
                    }
                    forward.setOnClickListener {
                        // Casts context to Activity, so the adapter must be created with an
                        // Activity context. Otherwise tapping forward throws a ClassCastException.
                        CommonUtil.initSharePop(context as Activity,CommonUtil.SHARETYPE.GANK,
                                data[position].admin_article_id,data[position].article_title,
                                data[position].article_content)
                        pop.dismiss()
                    }
                }

            })

            ILFactory.getLoader().loadNet(itemGankImg,data[position].article_cover_img)
            itemGankTitle.text = data[position].article_title
            itemGankLabel.text = data[position].theme_name
            if (isOther){
                itemGankComment.visibility = View.GONE
            }
            holder.itemView.setOnClickListener {
                // Passes the article id and the row position to the detail screen.
                this@GankAdapter.context.startActivity<GankDetailActivity>("gankId" to data[position].admin_article_id
                        , "position" to position)
            }
        }
    }

    interface OnReplyListener{
        fun onReply(dynamic_id:String)
    }

    class ViewHolder(itemView: View?) :RecyclerView.ViewHolder(itemView)

}
