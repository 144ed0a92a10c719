/*
 * Process-wide store of login and profile state, backed by the Prefer delegate for strings and by
 * SharedPref for maps, lists and objects. broker and manager build a new Prefer on each access,
 * with a key prefixed by the current userID, so each user ID keeps its own values. Setting
 * userProfile copies the bean's fields into the string properties, partly through saveLoginInfo,
 * then files the bean in a map keyed by userAccount; reading it looks it up by that same account.
 * The get* functions and @JvmName annotations give Java callers method-style access next to the
 * Kotlin properties.
 */
package com.live.tobebeauty.util

import android.content.Context
import android.content.SharedPreferences

import cn.droidlover.xdroidmvp.cache.Prefer
import cn.droidlover.xdroidmvp.cache.SharedPref

import com.blankj.utilcode.util.EmptyUtils
import com.live.tobebeauty.App
import com.live.tobebeauty.entity.Entity.DataBean
import com.live.tobebeauty.entity.FilterEntity
import com.live.tobebeauty.entity.TagEntity
import com.qiyukf.unicorn.api.Unicorn

object Preferences {

    /**
     * Evaluated when the object is first touched, so App.instance must already be set by then.
     */
    val ctx = App.instance

    /**
     * Returns the private preferences file named "property".
     */
    internal fun getSharedPreferences(): SharedPreferences {
        return App.instance.getSharedPreferences("property", Context.MODE_PRIVATE)
    }



    /**
     * 登录信息
     */
    private const val KEY_USER_NAME = "name"
    private const val KEY_USER_ID = "userID"
    private const val KEY_USER_IMGURL = "headImgUrl"
    private const val KEY_USER_LEVEL = "userevel"
    private const val KEY_USER_ACCOUNT = "account"
    private const val KEY_USER_COIN = "coin"
    private const val KEY_USER_PASS = "password"
    private const val KEY_USER_TOKEN = "token"
    private const val KEY_USER_MANAGER = "manager"
    private const val KEY_USER_BROKER = "broker"
    private const val KEY_USER_CITY = "city"
    private const val KEY_USER_PHONE = "phone"
    val servicePhone = "400-000-0000"

    /**
     * Renaming the getter on the JVM avoids a clash with the explicit getCity() below, which would
     * otherwise have the same signature.
     */
    @get:JvmName("cityProperty")
    var city by Prefer(ctx, KEY_USER_CITY, "杭州")
    fun getCity() = city

    @get:JvmName("userIDProperty")
    var userID by Prefer(ctx, KEY_USER_ID, "0")
    fun getUserID() = userID

    @get:JvmName("userLevelProperty")
    var userLevel by Prefer(ctx, KEY_USER_LEVEL, "")
    fun getUserLevel() = userLevel


    @get:JvmName("userHeadImgProperty")
    var userHeadImg by Prefer(ctx, KEY_USER_IMGURL, "")
    fun getUserHeadImg() = userHeadImg

    @get:JvmName("userNameProperty")
    var userName by Prefer(ctx, KEY_USER_NAME, "")
    fun getUserName() = userName

    /**
     * No JvmName is needed here, because no getUserAccount function is declared.
     */
    var userAccount by Prefer(ctx, KEY_USER_ACCOUNT, "")

    var userPassword by Prefer(ctx, KEY_USER_PASS, "")

    var e_coin_num by Prefer(ctx, KEY_USER_COIN, "0.00")

    /**
     * Login state depends only on the stored password being non-empty; a token alone does not
     * count.
     */
    fun isLogin():Boolean = EmptyUtils.isNotEmpty(userPassword)
    /**
     * Renamed for the same reason as the other getters: an isLogin() getter would clash with the
     * function above.
     */
    @get:JvmName("isLoginProperty")
    val isLogin get() = isLogin()

    var userToken by Prefer(ctx, KEY_USER_TOKEN, "")

    /**
     * The key is userID + "broker", e.g. userID "42" gives "42broker". It is rebuilt on every read
     * and write, so after userID changes this property reads the new user's value, defaulting to
     * "0".
     */
    @get:JvmName("brokerProperty")
    var broker: String
        get() = Prefer(ctx, userID + KEY_USER_BROKER, "0").getValue(this, ::broker)
        set(value) = Prefer(ctx, userID + KEY_USER_BROKER, "0").setValue(this, ::broker, value)
    fun getBroker() = broker

    @get:JvmName("managerProperty")
    var manager: String
        get() = Prefer(ctx, userID + KEY_USER_MANAGER, "0").getValue(this, ::manager)
        set(value) = Prefer(ctx, userID + KEY_USER_MANAGER, "0").setValue(this, ::manager, value)
    fun getManager() = manager


    /**
     * A null argument leaves its stored value untouched, while a non-null empty string overwrites
     * it; the exception is id, where "" becomes "0".
     */
    fun saveLoginInfo(account: String?, id: String?, token: String?, password: String?) {
        if (account != null) {
            userAccount = account
        }
        if (id != null) {
            userID = if (id.isEmpty()) "0" else id
        }
        if (token != null) {
            userToken = token
        }
        if (password != null) {
            userPassword = password
        }


    }

    /**
     * broker and manager are reset only under the current userID's keys.
     */
    fun logout() {
        broker = "0"
        manager = "0"
        // Goes through the userProfile setter, so the empty bean is filed under the current
        // userAccount.
        userProfile = DataBean()
        Unicorn.logout()
    }

    /**
     * 保存用户信息
     */
    @get:JvmName("userProfileProperty") @set:JvmName("setUserProfileProperty")
    var userProfile:DataBean
        get() {
            // A missing map, an empty map and a missing account entry all yield a new DataBean,
            // never null.
            val userMap = SharedPref.getInstance(ctx).getHashMap("userProfile")
            return if (userMap == null || userMap.size == 0)
                DataBean()
            else userMap[userAccount] as DataBean? ?: DataBean()
        }
        set(value) {
            var userMap = SharedPref.getInstance(ctx).getHashMap("userProfile")
            if (userMap == null){
                userMap = HashMap()
            }

            // Only non-null bean fields overwrite the matching string preferences.
            value.head_img?.let { userHeadImg = it }
            value.nickname?.let { userName = it }
            value.user_level?.let { userLevel = it }
            value.e_coin_num?.let { e_coin_num = it }
            /**
             * 保存其他信息
             */
            saveLoginInfo(
                    value.telephone,
                    value.user_id,
                    value.token,
                    value.password)

            // saveLoginInfo has already run, so a non-null telephone has replaced userAccount. The
            // bean is filed under that new key, e.g. telephone "123" stores it at userMap["123"].
            userMap[userAccount] = value
            SharedPref.getInstance(ctx).putHashMap("userProfile", userMap)
        }


    /**
     * 标签
     */
    @get:JvmName("tagListProperty")
    var tagList:List<TagEntity.DataBean>
        get() {
            // A missing list reads as a new empty ArrayList; the stored list is cast without
            // checking its element type.
            return SharedPref.getInstance(ctx).getList("tagList") as ArrayList<TagEntity.DataBean>? ?: ArrayList()
        }
        set(value) {
            SharedPref.getInstance(ctx).putList("tagList", value)
        }

    /**
     * 筛选标签
     */
    @get:JvmName("filterListProperty")
    var filterList: FilterEntity
        get() {
           // A missing object reads as a new FilterEntity.
           return SharedPref.getInstance(ctx).getObject("filterList") as FilterEntity? ?: FilterEntity()
        }
        set(value) {
            SharedPref.getInstance(ctx).putObject("filterList", value)
        }

    /**
     * Plain functions that give Java callers the renamed properties under conventional getter and
     * setter names.
     */
    fun getUserProfile() = userProfile
    fun setUserProfile(value: DataBean) { userProfile = value }
    fun getTagList() = tagList
    fun getFilterList() = filterList

    /**
     * 保存String
     */
    private fun saveString(key: String, value: String) {
        // A local delegated property makes a Prefer for any key, so this assignment goes through
        // Prefer under that key.
        var chche by Prefer(ctx, key, "")
        chche = value
    }

    /**
     * 获取String
     */
    private fun getString(key: String): String {
        // Reads through Prefer under the given key, with "" as the default.
        var chche by Prefer(ctx, key, "")
        return chche
    }

}
