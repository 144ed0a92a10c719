/*
 * Presenter bound to ModifyUserActivity, with one sex-update method taking a string.
 */
package com.live.tobebeauty.present

import cn.droidlover.xdroidmvp.mvp.XPresent
import com.live.tobebeauty.activity.setting.ModifyUserActivity

class ModifyUserPresent:XPresent<ModifyUserActivity>() {

    fun updateSex(sex:String){

    }
}
