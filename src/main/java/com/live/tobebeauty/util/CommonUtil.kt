/*
 * Shared helpers for the app's screens, kept in one singleton object. They bind level badges,
 * format server time strings, size and set up video players, and show popups, bottom dialogs and
 * share sheets wired to click handlers. Several helpers send requests through
 * Api.format(...).subscribe and then react by showing toasts, storing results in Preferences or
 * posting a bus event. Actions that need an account check Preferences.isLogin first and open
 * LoginActivity instead. The fields at the top are shared state that setLike overwrites on every
 * call.
 */
package com.live.tobebeauty.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import cn.addapp.pickers.entity.City
import cn.addapp.pickers.entity.Province
import cn.droidlover.xdroidmvp.event.BusProvider
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.log.XLog
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.live.tobebeauty.App
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.buy.BuyAllActivity
import com.live.tobebeauty.activity.buy.ConfirmOrderActivity
import com.live.tobebeauty.activity.mine.UserLevelActivity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.adapter.buy.ReciveCouponAdapter
import com.live.tobebeauty.entity.CommodityDetailEntity
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.entity.ObjectEntity
import com.live.tobebeauty.event.RefreshShopCartEvent
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.view.BaseDialog
import com.live.tobebeauty.view.CounterView
import com.live.tobebeauty.view.ReplyView
import com.live.tobebeauty.view.RoundImageView
import com.live.tobebeauty.view.nicevideoplayer.NiceVideoPlayer
import com.live.tobebeauty.view.nicevideoplayer.TxVideoPlayerController
import com.live.tobebeauty.view.tagview.OnTagClickListener
import com.live.tobebeauty.view.tagview.Tag
import com.live.tobebeauty.view.tagview.TagView
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.YSFUserInfo
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.text.SimpleDateFormat
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object CommonUtil {
    /**
     * The object is a singleton, so these values last for the whole process and are shared by
     * every caller. The -1 and "0" defaults remain until setLike is first called.
     */
    var position = -1
    var isLike = "0"
    var type = -1

    /**
     * Overwrites all three shared fields together, so a reader always sees values from one call
     * and never a mix of two.
     */
    fun setLike(position: Int, isLike: String, type: Int) {
        this.position = position
        this.isLike = isLike
        this.type = type
    }


    /**
     * Loads the badge drawable for a level string into vipImageView and makes the badge open the
     * level screen. The userId default is read from Preferences at call time, so callers that show
     * another user's badge must pass that user's ID.
     */
    fun judgeVIP(context: Context, level: String?, vipImageView: ImageView, userId: String = Preferences.getUserID()) {
        // Only the exact strings "0" to "20" match a drawable. Null, padded text such as " 3" and
        // any other value fall to 0, which is passed to the loader unchanged.
        val vip: Int = when (level) {
            "0" -> R.drawable.goldno0

            "1" -> R.drawable.goldno1

            "2" -> R.drawable.goldno2

            "3" -> R.drawable.goldno3

            "4" -> R.drawable.goldno4

            "5" -> R.drawable.goldno5

            "6" -> R.drawable.goldno6

            "7" -> R.drawable.goldno7

            "8" -> R.drawable.goldno8

            "9" -> R.drawable.goldno9

            "10" -> R.drawable.goldno10

            "11" -> R.drawable.goldno11

            "12" -> R.drawable.goldno12

            "13" -> R.drawable.goldno13

            "14" -> R.drawable.goldno14

            "15" -> R.drawable.goldno15

            "16" -> R.drawable.goldno16

            "17" -> R.drawable.goldno17

            "18" -> R.drawable.goldno18

            "19" -> R.drawable.goldno19

            "20" -> R.drawable.goldno20

            else -> 0
        }
        ILFactory.getLoader().loadResource(vipImageView, vip, null)

        // Each call replaces the view's earlier click listener. The login state is checked when
        // the badge is clicked, not when it is bound.
        vipImageView.setOnClickListener {
            if (!Preferences.isLogin) {
                context.startActivity<LoginActivity>()
            } else {
                context.startActivity<UserLevelActivity>("userID" to userId)
            }
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label. The unit is chosen by integer
     * division of the elapsed milliseconds, and null or empty input returns an empty string.
     */
    @SuppressLint("SimpleDateFormat")
    fun formatTime(time: String?): String? {
        return if (time.isNullOrEmpty())
            ""
        else {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // Text that does not match the pattern makes SimpleDateFormat.parse throw
            // ParseException, and nothing here catches it. The string is read in the device's
            // default time zone.
            val previousTimes = sdf.parse(time).time
            val currentTimes = System.currentTimeMillis()
            val finalTimes = currentTimes - previousTimes
            val second = finalTimes / 1000
            val minute = second / 60
            // Every division truncates. For example, 90 s elapsed gives second=90 and minute=1, so
            // the minutes label is shown with 1. 59 s elapsed gives minute=0, so the seconds label
            // is shown with 59.
            if (minute == 0L) {
                "$second" + "秒钟前"
            } else {
                val hour = minute / 60
                if (hour == 0L) {
                    "$minute" + "分钟前"
                } else {
                    // For example, 30 hours elapsed gives day=1 and the second fixed label. 49
                    // hours gives day=2 and the third fixed label.
                    val day = hour / 24
                    if (day == 0L) {
                        "$hour" + "小时前"
                    } else if (day == 1L) {
                        "昨天"
                    } else if (day == 2L) {
                        "前天"
                    } else {
                        // Three or more whole days fall back to the first 10 characters, which are
                        // the "yyyy-MM-dd" date part of the input.
                        time?.substring(0, 10)
                    }
                }
            }
        }
    }

    /**
     * Sizes a video player to a 16:9 box that is slightly narrower than the screen, then loads the
     * cover image and attaches a fresh controller.
     */
    fun initVideo(context: Context, hotVideo: NiceVideoPlayer, videoUrl: String, videoCoverImg: String) {

        // An empty URL only hides the player. The setup below still runs, so setUp receives the
        // empty string.
        if (videoUrl.isNullOrEmpty())
            hotVideo.visibility = View.GONE
        else
            hotVideo.visibility = View.VISIBLE

        val params: ViewGroup.LayoutParams = hotVideo.layoutParams
        // For example, a 1080 px wide screen at density 3 gives 1080 - 45 = 1035 px wide and (1035
        // * 9 / 16).toInt() = 582 px tall.
        params.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(15f)
        params.height = (params.width * 9f / 16f).toInt()
        hotVideo.layoutParams = params

        val controller = TxVideoPlayerController(context)
        controller.setTitle("")
        Glide.with(context)
            .load(videoCoverImg)
            .placeholder(R.drawable.transparent_bg)
            .crossFade()
            .into(controller.imageView())
        // The player type, the URL and the controller are set in this order on every call, and the
        // call replaces any controller attached before.
        hotVideo.setPlayerType(111)
        hotVideo.setUp(videoUrl, null)
        hotVideo.setController(controller)
    }

    /**
     * Returns the milliseconds left until the given "yyyy-MM-dd HH:mm:ss" time. Empty input
     * returns 0. A time already reached returns 1, so a past deadline gives a small positive value
     * instead of 0 or a negative one.
     */
    @SuppressLint("SimpleDateFormat")
    fun countDown(time: String?): Long {
        return if (time.isNullOrEmpty())
            0
        else {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // A malformed string makes parse throw here, the same way it does in formatTime.
            val mills = (sdf.parse(time).time - System.currentTimeMillis())
            if (mills <= 0)
                1
            else
                mills
        }

    }

    /**
     * Fetches the logged-in user's profile and stores it in Preferences, so later reads from
     * Preferences see fresh values. The same user ID is sent for both parameters.
     */
    fun updateUserInfo() {
        Api.format(Api.commonApi.getUserInfo(Preferences.getUserID(), Preferences.getUserID()))
            .subscribe(object : ApiSubscriber<Entity>() {
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

                override fun onNext(t: Entity?) {
                    // Only a response that Api.judge accepts is stored. Inside it, only the first
                    // record of data is kept, and a null first record stores nothing.
                    if (Api.judge(t))
                        t?.let {
                            it.data?.let {
                                it[0]?.let {
                                    Preferences.setUserProfile(it)
                                }
                            }
                        }
                }

            })
    }

    /**
     * Sends a like for one of four kinds of target. The request always carries all four ID keys:
     * the key chosen by likeType gets id, and the other three stay as empty strings.
     */
    fun likeHotGank(id: String, toUserId: String, likeType: LIKE, listener: OnLike? = null) {
        if (!Preferences.isLogin) {
            // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start the login screen from it.
            App.getInstance().startActivity(Intent(App.getInstance(), LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            val map = mutableMapOf<String, String>()
            map["user_id"] = Preferences.getUserID()
            map["to_user_id"] = toUserId
            map["admin_article_id"] = ""
            map["dynamic_id"] = ""
            map["admin_article_comment_id"] = ""
            map["dynamic_comment_id"] = ""
            when (likeType) {
                LIKE.DYNAMIC -> map["dynamic_id"] = id
                LIKE.GANK -> map["admin_article_id"] = id
                LIKE.GANKCOMMENT -> map["admin_article_comment_id"] = id
                LIKE.DYNAMICCOMMENT -> map["dynamic_comment_id"] = id
            }
            Api.format(Api.commonApi.likeCircleGank(map))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    // The server message is shown and the listener is called for any response that
                    // reaches onNext. Unlike updateUserInfo, there is no Api.judge check, so
                    // callers must not treat like() as proof that the like was stored.
                    override fun onNext(t: ObjectEntity?) {
                        ToastUtils.showShort(t?.msg)
                        listener?.like()
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }
                })
        }

    }

    /**
     * Sets a click listener on v. Each click inflates a new small popup beside v, then passes its
     * like, comment and forward views and the popup to the callback so the caller can wire them up
     * and dismiss it.
     */
    fun initPopShow(context: Context, v: View, popClickListener: OnPopClickListener) {
        v.setOnClickListener {
            val view = LayoutInflater.from(context).inflate(R.layout.pop_comment, null)
            // The popup is 160dp by 30dp. The x and y offsets below rely on these sizes.
            val pop = PopupWindow(view, ConvertUtils.dp2px(160f), ConvertUtils.dp2px(30f))
            pop.animationStyle = R.style.CirclePopAnim
            pop.isOutsideTouchable = true
            pop.isFocusable = true
            // A transparent background is set together with outside-touchable and focusable, so a
            // touch outside the popup closes it.
            pop.setBackgroundDrawable(ColorDrawable(0))
            // The x offset of -170dp puts the popup's right edge 10dp left of v. By default
            // showAsDropDown places the popup below v. The y offset raises it by v's height and
            // then centres it. For example, with v 60 px tall and 30dp = 90 px, the offset is
            // -((90-60)/2+60) = -75, so the popup's centre lines up with v's centre.
            pop.showAsDropDown(
                v, -ConvertUtils.dp2px(170f),
                -((ConvertUtils.dp2px(30f) - v.height) / 2 + v.height)
            )

            val like = view.find<CheckBox>(R.id.commentLike)
            val comment = view.find<LinearLayout>(R.id.commentComment)
            val forward = view.find<LinearLayout>(R.id.commentRepeat)

            popClickListener.OnPopShow(like, comment, forward, pop)
        }
    }

    /**
     * Shows the spec-selection dialog and keeps the caller's map in step with the chosen spec and
     * quantity. The map is changed in place, and the caller must already have put goods_id and
     * hospital_id in it, because the buy button reads both with !!.
     */
    fun initBuyDialog(
        context: Context, dataDetail: CommodityDetailEntity.DetailBean, map: MutableMap<String,
                String>,
        caseId: String, isSecKill: Boolean = false, listener: OnSpecSelectListener
    ) {
        val goodsSpecPrice = dataDetail.goods_spec_price
        val tags = ArrayList<Tag>()
        val goodsSpecIds = ArrayList<String>()
        // tags and goodsSpecIds are built in the same order as goods_spec_price, so a tag's click
        // position indexes straight into goodsSpecPrice.
        for (spec in goodsSpecPrice) {
            tags.add(Tag(spec.spec_name, -1))
            goodsSpecIds.add(spec.spec_id)
        }
        val dialog: BaseDialog
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_buy_detail, null)
        dialog = BaseDialog(context, view)
        // The advance-payment text stays hidden until a spec tag is clicked. Until then the prices
        // shown are the product's overall figures.
        view.findViewById<TextView>(R.id.buyDetailPreyPay).visibility = View.INVISIBLE
        view.findViewById<TextView>(R.id.buyDetailPrice).text =
            dataDetail.goods_spec_show_online_price

        view.findViewById<TextView>(R.id.buyDetailOriginPrice).text =
            SpanUtils().append(" ¥" + dataDetail.goods_spec_show_hospital_price + " ")
                .setStrikethrough()
                .create()

        // goods_img holds a comma-separated list of images, and the first one is used here. A
        // string without commas is used whole.
        ILFactory.getLoader().loadNet(view.findViewById<RoundImageView>(R.id.buyDetailImage),
            dataDetail.goods_img.split(",")[0])

        view.findViewById<TagView>(R.id.buyDetailTag).setSingleSelect(true)
        view.findViewById<TagView>(R.id.buyDetailTag).addTags(tags)
        view.findViewById<TagView>(R.id.buyDetailTag).setOnTagClickListener(object :
            OnTagClickListener {
            override fun onTagClick(position: Int, tag: Tag?): Boolean {
                view.findViewById<TextView>(R.id.buyDetailPreyPay).visibility = View.VISIBLE

                view.findViewById<TextView>(R.id.buyDetailPreyPay).text = goodsSpecPrice[position]
                    .goods_advance_money
                view.findViewById<TextView>(R.id.buyDetailPrice).text = goodsSpecPrice[position]
                    .online_price

                view.findViewById<TextView>(R.id.buyDetailOriginPrice).text = SpanUtils()
                    .append(" ¥" + goodsSpecPrice[position].hospital_price + " ")
                    .setStrikethrough()
                    .create()

                ILFactory.getLoader()
                    .loadNet(
                        view.findViewById<RoundImageView>(R.id.buyDetailImage),
                        goodsSpecPrice[position].goods_cover
                    )


                // Each spec click rewrites the order fields in the map. The money fields are the
                // unit amounts times the counter's current count, turned into a string through
                // Double. For example, "100" with a count of 2 gives "200.0".
                map["user_id"] = Preferences.getUserID()
                map["spec_id"] = goodsSpecPrice[position].spec_id
                map["spec_name"] = goodsSpecPrice[position].spec_name
                map["goods_num"] =
                    view.findViewById<CounterView>(R.id.buyDetailCounter).count.toString()
                map["advance_money"] = (goodsSpecPrice[position].goods_advance_money.toDouble() *
                        view.findViewById<CounterView>(R.id.buyDetailCounter).count).toString()
                map["final_money"] = (goodsSpecPrice[position].goods_final_money.toDouble() *
                        view.findViewById<CounterView>(R.id.buyDetailCounter).count).toString()
                // The !! reads cannot fail here, because all three keys were written just above.
                listener.onSelect(map["advance_money"]!!, map["final_money"]!!, map["spec_name"]!!)

                // The buy and add-to-cart buttons are recoloured and enabled only inside a tag
                // click, so they stay in their layout state until a spec is chosen.
                view.findViewById<TextView>(R.id.buyDetailBuy).setBackgroundColor(
                    context.resources.getColor(R.color.x_red)
                )
                view.findViewById<TextView>(R.id.buyDetailBuy).isEnabled = true
                view.findViewById<TextView>(R.id.buyDetailAddCar).setBackgroundColor(
                    context.resources.getColor(R.color.defaultColor)
                )
                view.findViewById<TextView>(R.id.buyDetailAddCar).isEnabled = true

                return true
            }
        })

        // Preselects the spec already stored in the map when it is one of this product's specs.
        // Otherwise it selects the first tag. The index matches because goodsSpecIds follows the
        // tag order.
        if (goodsSpecIds.contains(map["spec_id"]))
            view.findViewById<TagView>(R.id.buyDetailTag).setSelect(goodsSpecIds.indexOf(map["spec_id"]), true)
        else
            view.findViewById<TagView>(R.id.buyDetailTag).setSelect(0, true)

        view.findViewById<CounterView>(R.id.buyDetailCounter).setCountChangeListener(object :
            CounterView.OnCountChangeListener {
            // Only goods_num is updated when the count changes. advance_money and final_money keep
            // the totals from the last spec click.
            override fun onChange(count: Int) {
                map["goods_num"] = count.toString()
            }

        })

        // The dialog stays open when this button starts ConfirmOrderActivity. It passes the
        // counter's current count directly, not the map's goods_num.
        view.findViewById<TextView>(R.id.buyDetailBuy).setOnClickListener {
            if (!Preferences.isLogin) {
                context.startActivity<LoginActivity>()
            } else {
                context.startActivity<ConfirmOrderActivity>(
                    "type" to "justbuy",
                    "spec_id" to map["spec_id"]!!,
                    "goods_id" to map["goods_id"]!!,
                    "goods_num" to view.findViewById<CounterView>(R.id.buyDetailCounter).count,
                    "hospital_id" to map["hospital_id"]!!,
                    "caseId" to caseId,
                    "isSecKill" to isSecKill
                )
            }
        }
        view.findViewById<TextView>(R.id.buyDetailAddCar).setOnClickListener {
            if (!Preferences.isLogin) {
                context.startActivity<LoginActivity>()
            } else {
                // case_id is written into the shared map only on this path, and then the whole
                // map, spec fields included, is posted as the cart request.
                map["case_id"] = caseId
                shopToOrder(map)
                dialog.dismiss()
            }
        }
        view.findViewById<ImageView>(R.id.buyDetailCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Posts the map as an add-to-cart request. On any response reaching onNext, it shows the
     * custom cart toast and then posts RefreshShopCartEvent, so that bus subscribers can reload
     * the cart.
     */
    fun shopToOrder(map: MutableMap<String, String>) {
        Api.format(Api.commonApi.addToCart(map))
            .subscribe(object : ApiSubscriber<Entity>() {
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

                override fun onNext(t: Entity?) {
                    ToastUtils.showCustomShort(
                        R.layout.toast_add_cart
                    )
                    // Clears ToastUtils' custom view right after the custom toast is shown.
                    ToastUtils.setView(null)
                    BusProvider.getBus().post(RefreshShopCartEvent())
                }
            })
    }

    /**
     * Opens the customer-service screen of the Unicorn SDK for the logged-in user. It first sets
     * the options (the user's avatar on the right side), then the user info, and only then opens
     * the activity.
     */
    fun toQiYuService(context: Context) {
        val list = ArrayList<Bean>()
        val userInfo = YSFUserInfo()
        val option = YSFOptions()
        val customize = UICustomization()
        customize.rightAvatar = Preferences.getUserHeadImg()
        option.uiCustomization = customize
        userInfo.userId = Preferences.getUserID()
        Unicorn.updateOptions(option)
        // Only key and value are set on each Bean. Android's JSONObject.put removes the mapping
        // when the value is null, so index and label, and also a null name, phone or avatar, are
        // left out of the JSON.
        list.add(Bean("real_name", Preferences.getUserName()))
        list.add(Bean("mobile_phone", Preferences.userAccount))
        list.add(Bean("avatar", Preferences.getUserHeadImg()))
        val jsonArray = JSONArray()
        for (i in list.indices) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("index", list[i].index)
                jsonObject.put("key", list[i].key)
                jsonObject.put("label", list[i].label)
                jsonObject.put("value", list[i].value)
                jsonArray.put(jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        userInfo.data = jsonArray.toString()

        Unicorn.setUserInfo(userInfo)
        // The screen title is a fixed string, and the consult source is built from three empty
        // strings.
        Unicorn.openServiceActivity(
            context,
            "顾问",
            ConsultSource("", "", "")
        )
    }

    /**
     * Shows the coupon list in a bottom dialog. The adapter is put in its RECIVIE mode and wrapped
     * in XRecyclerAdapter before data is set, so the list fills from the adapter once data
     * arrives.
     */
    fun initReciveCouponDialog(
        context: Context,
        data: List<CommodityDetailEntity.DetailBean.CouponAdminList>
    ) {
        val adapter = ReciveCouponAdapter(context)
        adapter.type = adapter.RECIVIE
        val dialog: BaseDialog
        val recive = LayoutInflater.from(context).inflate(R.layout.dialog_recive_coupon, null)
        dialog = BaseDialog(context, recive)
        recive.findViewById<XRecyclerView>(R.id.reciveCouponRec).verticalLayoutManager(context)
        recive.findViewById<XRecyclerView>(R.id.reciveCouponRec).adapter =
            XRecyclerAdapter<CommodityDetailEntity.DetailBean.CouponAdminList>(
                adapter
            )
        recive.findViewById<ImageView>(R.id.reciveCouponDismiss).setOnClickListener {
            dialog.dismiss()
        }
        adapter.data = data
        dialog.show()
    }

    /**
     * Parses the bundled city.json asset into provinces. AssetManager.open throws IOException when
     * the asset is missing, and the TypeToken keeps the generic element type for Gson.
     */
    fun addCity(context: Context): ArrayList<Province> {
        val json = cn.addapp.pickers.util.ConvertUtils.toString(context.assets.open("city.json"))
        return Gson().fromJson<ArrayList<Province>>(json, object : TypeToken<ArrayList<Province>>() {}.type)
    }

    /**
     * Parses city.json the same way as addCity, then inserts a made-up province with areaId "0" at
     * index 0. Its city list starts with a nationwide entry, also with areaId "0", followed by the
     * hot cities from the cached filter list.
     */
    fun addCityWithHotCity(context: Context): ArrayList<Province> {
        val json = cn.addapp.pickers.util.ConvertUtils.toString(context.assets.open("city.json"))
        val data: ArrayList<Province> =
            Gson().fromJson(json, object : TypeToken<ArrayList<Province>>() {}.type)
        val province = Province()
        province.areaName = "热门城市"
        val cities = ArrayList<City>()
        val common_filter = Preferences.getFilterList().common_filter
        // Each level is null-checked, so missing filter data still yields the made-up province,
        // holding only the nationwide entry.
        if (common_filter != null) {
            val city_list = common_filter.city_list
            if (city_list != null) {
                val hot_city = city_list.hot_city
                if (hot_city != null) {
                    for (hot in hot_city) {
                        val city = City()
                        city.areaName = hot.city_name
                        city.areaId = hot.city_id
                        cities.add(city)
                    }
                }
            }
        }
        val allCity = City()
        allCity.areaName = "全国"
        allCity.areaId = "0"
        // The nationwide entry is inserted at 0 after the loop, so it always comes before the hot
        // cities.
        cities.add(0, allCity)
        province.areaId = "0"
        province.cities = cities
        data.add(0, province)
        return data
    }

    /**
     * Shows the share sheet for one item. The link is a per-type prefix followed by id, and the
     * title is adjusted for some types. Every platform button shares the same UMWeb and then
     * closes the sheet.
     */
    @SuppressLint("CheckResult")
    fun initSharePop(
        context: Activity,
        type: SHARETYPE,
        id: String,
        title: String,
        content: String,
        imgurl: String = ""
    ) {
        var url = ""
        var finalTitle = title
        // WEB and EARNING go to the empty branch, so their link is just id with an empty prefix.
        when (type) {
            CommonUtil.SHARETYPE.COMMODITY -> url = "http://wx.app.example/Share/goods/id/"
            // CIRCLE adds a fixed suffix to the given title. CASE replaces the title with a fixed
            // template that embeds it, and the other types keep title unchanged.
            CommonUtil.SHARETYPE.CIRCLE -> {
                url = "http://wx.app.example/Share/dynamic/id/"
                finalTitle += "的美丽日记，变美后的人生就像开了挂~"
            }
            CommonUtil.SHARETYPE.CASE -> {
                url = "http://wx.app.example/Share/case/id/"
                finalTitle = "变美秘籍：$title，爱美就看看"
            }
            CommonUtil.SHARETYPE.GANK -> url = "http://wx.app.example/Share/article/id/"
            // For INVITE, id becomes the value of the user_id query parameter on the API base URL.
            CommonUtil.SHARETYPE.INVITE -> url = Api.API_BASE_URL + "invite_friends_home_page_register_html?user_id="
            else -> {
            }
        }
        val web = UMWeb(url + id)
        web.title = finalTitle
        web.description = content
        // An empty imgurl uses the bundled share logo as the thumbnail. Any other value is handed
        // to UMImage as an image location.
        if (imgurl.isEmpty())
            web.thumb = UMImage(context, R.drawable.share_logo)
        else
            web.thumb = UMImage(context, imgurl)

        // The callbacks only write logs, so a share's success or failure never reaches the caller.
        val umShareListener = object : UMShareListener {
            override fun onResult(platform: SHARE_MEDIA?) {
                XLog.a("result")
            }

            override fun onCancel(platform: SHARE_MEDIA?) {
                XLog.a("cancel")
            }

            override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                XLog.a("error-----" + throwable?.message)
            }

            override fun onStart(platform: SHARE_MEDIA?) {
                XLog.a("start")
            }
        }
        val share = LayoutInflater.from(context).inflate(R.layout.view_share, null)
        val wx = share.findViewById<LinearLayout>(R.id.shareWX)
        val weibo = share.findViewById<LinearLayout>(R.id.shareWeibo)
        val qq = share.findViewById<LinearLayout>(R.id.shareQQ)
        val circle = share.findViewById<LinearLayout>(R.id.shareWXCircle)
        val zone = share.findViewById<LinearLayout>(R.id.shareQZONE)
        val cancel = share.findViewById<TextView>(R.id.shareCancel)
        val copy = share.findViewById<LinearLayout>(R.id.shareCopy)
        val dialog = BaseDialog(context, share)
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        copy.setOnClickListener {
            // Copies the same link that the platform buttons share, not the title or description.
            ClipboardUtils.copyText(web.toUrl())
            ToastUtils.showShort("复制成功!")
            dialog.dismiss()
        }
        // ShareAction needs an Activity, which is why context is an Activity here and not a plain
        // Context.
        wx.setOnClickListener {
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .setCallback(umShareListener)
                .share()
            dialog.dismiss()
        }
        weibo.setOnClickListener {
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.SINA)
                .withMedia(web)
                .setCallback(umShareListener)
                .share()
            dialog.dismiss()
        }
        qq.setOnClickListener {
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.QQ)
                .withMedia(web)
                .setCallback(umShareListener)
                .share()
            dialog.dismiss()
        }
        circle.setOnClickListener {
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(umShareListener)
                .share()
            dialog.dismiss()
        }

        zone.setOnClickListener {
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.QZONE)
                .withMedia(web)
                .setCallback(umShareListener)
                .share()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Shows a full-width reply box below v for commenting on the item id. When the box reports a
     * publish, the popup is dismissed.
     */
    fun initReplyPop(context: Context, v: View, id: String, type: ReplyView.REPLYTYPE) {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_reply, null)
        val pop = PopupWindow(view, ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        view.findViewById<ReplyView>(R.id.popReply).from = type
        view.findViewById<ReplyView>(R.id.popReply).setComment(id)
        view.findViewById<ReplyView>(R.id.popReply).listener = (object : ReplyView.OnPublishListener {
            override fun onPublish() {
                pop.dismiss()
            }

        })
        pop.animationStyle = R.style.CirclePopAnim
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        pop.setBackgroundDrawable(ColorDrawable(0))
        // Uses the same y-offset formula as initPopShow, based on a 30dp height, while this
        // popup's height is wrap_content. The x offset of 0 aligns it with v's left edge.
        pop.showAsDropDown(
            v, 0,
            -((ConvertUtils.dp2px(30f) - v.height) / 2 + v.height)
        )

    }

    /**
     * Same popup as the overload above, but set up for replying to one user. from and type are
     * both set before setReply, which receives the target ID and the user being replied to.
     */
    fun initReplyPop(context: Context, v: View, id: String, toUserId: String, toUserName: String, from: ReplyView.REPLYTYPE,
                     type: ReplyView.REPLYTYPE) {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_reply, null)
        val pop = PopupWindow(view, ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        view.findViewById<ReplyView>(R.id.popReply).from = from
        view.findViewById<ReplyView>(R.id.popReply).type = type
        view.findViewById<ReplyView>(R.id.popReply).setReply(id, toUserId, toUserName)
        view.findViewById<ReplyView>(R.id.popReply).listener = (object : ReplyView.OnPublishListener {
            override fun onPublish() {
                pop.dismiss()
            }

        })
        pop.animationStyle = R.style.CirclePopAnim
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        pop.setBackgroundDrawable(ColorDrawable(0))
        pop.showAsDropDown(
            v, 0,
            -((ConvertUtils.dp2px(30f) - v.height) / 2 + v.height)
        )

    }

    // Within each top-level tag, third-level tags are checked before their second-level parent,
    // and the top-level tag itself last.
    fun jumpToBuyAll(context: Context, tagID: String) {
        // The search stops at the first match and opens BuyAllActivity with the matched tag
        // object. When no tag at any level matches, nothing is started.
        var intent = Intent()
        intent.setClass(context, BuyAllActivity::class.java)
        for (tag in Preferences.getTagList()) {
            for (tag2 in tag.tag_2) {
                for (tag3 in tag2.tag_3) {
                    if (tag3.tag_id == tagID) {
                        intent.putExtra("tagData", tag3)
                        context.startActivity(intent)
                        return
                    }
                }
                if (tag2.tag_id == tagID) {
                    intent.putExtra("tagData", tag2)
                    context.startActivity(intent)
                    return
                }
            }
            if (tag.tag_id == tagID) {
                intent.putExtra("tagData", tag)
                context.startActivity(intent)
                return
            }
        }
    }


    /**
     * One field entry for the customer-service user data. Only key and value come from the
     * constructor, and the other fields start as null.
     */
    class Bean(key: String?, value: String?) {
        var index: String? = null
        var key: String? = key
        var value: String? = value
        var label: String? = null
        var href: String? = null
        var hidden: String? = null

    }

    /**
     * Chooses the link prefix and title rule in initSharePop. WEB and EARNING have no branch of
     * their own there.
     */
    enum class SHARETYPE {
        COMMODITY,
        CIRCLE,
        CASE,
        GANK,
        WEB,
        EARNING,
        INVITE
    }

    /**
     * Chooses which of the four ID fields in likeHotGank carries the target ID.
     */
    enum class LIKE {
        DYNAMIC,
        GANK,
        GANKCOMMENT,
        DYNAMICCOMMENT
    }

    /**
     * Receives the totals for the chosen spec and count, formatted as in initBuyDialog, together
     * with the spec name. It is called on every spec click.
     */
    interface OnSpecSelectListener {
        fun onSelect(advancedMoney: String, finalMoney: String, specName: String)
    }

    interface OnLike {
        fun like()
    }

    /**
     * Gets the views of the freshly inflated popup together with the popup itself, so the
     * implementer wires the actions and decides when to dismiss.
     */
    interface OnPopClickListener {
        fun OnPopShow(like: CheckBox, comment: LinearLayout, forward: LinearLayout, pop: PopupWindow)
    }
}
