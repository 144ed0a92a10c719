/*
 * An input bar inflated from view_input for posting either a top-level comment or a reply to a
 * comment. Two properties choose the request: `from` picks the endpoint (CIRCLE or GANK) and
 * `type` picks COMMENT or REPLY. Callers set the target with setComment or setReply before the
 * user taps send. The send handler checks login and non-empty text, then builds a form map and
 * subscribes to the API call. On success it notifies the listener and puts the bar back in comment
 * mode.
 */
package com.live.tobebeauty.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences

import org.jetbrains.anko.startActivity

class ReplyView : LinearLayout {

    private lateinit var editText: EditText
    private lateinit var send: TextView
    private lateinit var cancel: TextView

    /**
     * JvmName renames the generated setter so it does not clash with the explicit
     * setListener(OnPublishListener?) below, which has the same JVM signature.
     */
    @set:JvmName("setListenerProperty")
    var listener : OnPublishListener? = null
    fun setListener(listener: OnPublishListener?) { this.listener = listener }

    /**
     * toUserName is only used to build the reply hint in setReply.
     */
    var toUserId = ""
    var toUserName = ""
    //文章id
    var dynamicId =""
    //评论id
    var dynamic_comment_id =""

    /**
     * The setter is renamed for the same reason as listener, to avoid a clash with setFrom.
     */
    @set:JvmName("setFromProperty")
    var from : REPLYTYPE = REPLYTYPE.CIRCLE
    fun setFrom(from: REPLYTYPE) { this.from = from }

    /**
     * The setter is renamed to avoid a clash with setType.
     */
    @set:JvmName("setTypeProperty")
    var type : REPLYTYPE = REPLYTYPE.COMMENT
    fun setType(type: REPLYTYPE) { this.type = type }

    constructor(context: Context) : super(context){
        init()
    }
    constructor(context: Context,attributeSet: AttributeSet?):super(context,attributeSet){
        init()
    }

    constructor(context: Context,attributeSet: AttributeSet?,defStyleAttr: Int):super(context,attributeSet,defStyleAttr){
        init()
    }

    fun init(){
        // With attachToRoot true, the layout is added as children of this LinearLayout, and the
        // findViewById calls search those children.
        var view = LayoutInflater.from(context).inflate(R.layout.view_input,this,true)
        editText = view.findViewById(R.id.inputEdit)
        send = view.findViewById(R.id.inputGo)
        cancel = view.findViewById(R.id.inputCancel)

        // This no-argument overload wires the click handlers and is unrelated to
        // setListener(OnPublishListener?).
        setListener()
    }

    /**
     * Only ever makes cancel visible; passing false leaves its current visibility unchanged.
     */
    fun setIsCancel(isCance:Boolean){
        if(isCance){
            cancel.visibility = View.VISIBLE
        }
    }

    fun setListener(){
        send.setOnClickListener {
            if (Preferences.isLogin){
                var string = editText.text.toString()
                if(string.isNotEmpty()){
                    // A `from` of COMMENT or REPLY falls to else and sends nothing.
                    when (from) {
                        REPLYTYPE.CIRCLE -> publishHotReply(string)
                        REPLYTYPE.GANK -> publishGankReply(string)
                        else -> {}
                    }
                }else{
                    ToastUtils.showShort("请输入评论内容")
                }
            }else{
                // Without a login the typed text stays in the field and LoginActivity opens with
                // needNewTask=false.
                context.startActivity<LoginActivity>("needNewTask" to false)
            }
        }

        // Cancel hides the whole bar, not just the keyboard or text.
        cancel.setOnClickListener { visibility = View.GONE }
    }

    fun publishHotReply(content:String){

        val map = mutableMapOf<String,String>()

        // The keys depend on type. COMMENT posts to dynamicId as the current user, and REPLY
        // targets dynamic_comment_id and toUserId. Any other type subscribes with an empty map.
        when(type){
            REPLYTYPE.COMMENT ->{
                map.put("dynamic_id",dynamicId)
                map.put("user_id",Preferences.getUserID())
                map.put("dynamic_comment_content",content)
            }
            REPLYTYPE.REPLY ->{
                map.put("dynamic_comment_id",dynamic_comment_id)
                map.put("from_user_id",Preferences.getUserID())
                map.put("to_user_id",toUserId)
                map.put("reply_content",content)
            }
            else -> {}
        }

        DialogMaker.showProgressDialog(context)


        Api.format(Api.commonApi.publishDynamicComment(map = map))
                .subscribe(object : ApiSubscriber<Entity>(){
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: Entity?) {
                        listener?.onPublish()
                        //让它失去焦点
                        editText.setText("")
                        editText.setHint("说点什么吧..")
                        editText.clearFocus()

                        // Returns to comment mode so the next send is top-level unless setReply is
                        // called again. dynamicId is kept.
                        type = REPLYTYPE.COMMENT
                        ToastUtils.showShort(t?.msg)
                        DialogMaker.dismissProgressDialog()
                    }
                })
    }

    fun publishGankReply(content:String){

        val map = mutableMapOf<String,String>()

        when(type){
            REPLYTYPE.COMMENT ->{
                // Same shape as publishHotReply but with article keys, so dynamicId holds the
                // article id here.
                map.put("admin_article_id",dynamicId)
                map.put("user_id",Preferences.getUserID())
                map.put("admin_article_comment_content",content)            }
            REPLYTYPE.REPLY ->{
                map.put("admin_article_comment_id",dynamic_comment_id)
                map.put("from_user_id",Preferences.getUserID())
                map.put("to_user_id",toUserId)
                map.put("reply_content",content)
            }
            else -> {}
        }

        DialogMaker.showProgressDialog(context)


        Api.format(Api.commonApi.publishGankComment(map = map))
                .subscribe(object : ApiSubscriber<Entity>(){
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: Entity?) {
                        listener?.onPublish()
                        //让它失去焦点
                        editText.setText("")
                        editText.setHint("说点什么吧..")
                        editText.clearFocus()

                        type = REPLYTYPE.COMMENT
                        ToastUtils.showShort(t?.msg)
                        DialogMaker.dismissProgressDialog()
                    }
                })
    }

    fun setComment(dynamic_id:String){
        type = REPLYTYPE.COMMENT
        dynamicId = dynamic_id
        editText.setHint("说点什么吧..")
    }

    /**
     * Switches to reply mode and shows the target user's name in the hint. The comment id and user
     * id are kept until the next successful send or judgeScroll.
     */
    fun setReply(dynamic_comment_id:String,to_user_id : String,to_user_name:String){
        type = REPLYTYPE.REPLY

        this.dynamic_comment_id = dynamic_comment_id

        toUserId = to_user_id
        toUserName = to_user_name

        editText.setHint("回复 $toUserName:")
    }

    /**
     * Drops a pending reply. In reply mode it clears the text and returns to comment mode, and in
     * comment mode it leaves the typed text alone.
     */
    fun judgeScroll(){
        if(type == REPLYTYPE.REPLY){
            type = REPLYTYPE.COMMENT
            editText.setText("")
            editText.setHint("说点什么吧..")
        }
    }

    /**
     * COMMENT and REPLY are values for type, while GANK and CIRCLE are values for from.
     */
    enum class REPLYTYPE{
        COMMENT,
        REPLY,
        GANK,
        CIRCLE
    }

    interface OnPublishListener{
        fun onPublish()
    }
}
