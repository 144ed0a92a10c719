/*
 * Checks, under Robolectric, that Preferences treats a stored profile as the logged-in user until
 * logout, and that the profile it reads belongs to the current account.
 */
package com.live.tobebeauty.util

import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    @Test
    fun keepsTheLoggedInProfileUntilLogout() {
        backend()
        // The check starts from a logged-out state, before any profile is set.
        assertFalse(Preferences.isLogin)
        val profile = Entity.DataBean()
        profile.telephone = "13800000001"
        profile.user_id = "1"
        profile.nickname = "小美"
        profile.password = "E1DB6F0379E148A24BE84916D1457BD0"
        Preferences.setUserProfile(profile)

        assertTrue(Preferences.isLogin())
        assertEquals("1", Preferences.getUserID())
        assertEquals("小美", Preferences.userName)
        assertEquals("小美", Preferences.getUserProfile().nickname)

        Preferences.logout()
        assertFalse(Preferences.isLogin)
        // After logout the ID reads as "0" and the nickname as an empty string, not null.
        assertEquals("0", Preferences.userID)
        assertEquals("", Preferences.userProfile.nickname)
    }

    @Test
    fun anAccountWithNoStoredProfileReadsAnEmptyOne() {
        backend()
        Preferences.setUserProfile(Entity.DataBean().apply { telephone = "13800000001"; user_id = "1"; nickname = "小美" })
        // Switching the account to a phone with no stored profile gives an empty nickname, so a
        // profile is read per account.
        Preferences.userAccount = "13800000002"
        assertEquals("", Preferences.userProfile.nickname)
    }
}
