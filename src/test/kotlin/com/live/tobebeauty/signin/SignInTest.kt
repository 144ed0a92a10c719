/*
 * Walks the sign-in flows against a backend started fresh before each test, with no user logged
 * in: password login, binding a phone for a WX login, registration, and password reset. Screens
 * are opened by hand: a click records a start, started() takes it, and open() builds that
 * activity. Where one screen answers another, receive passes the answering screen's result back to
 * the requester for that request. SMS codes are read through code(), and sent() overwrites a
 * stored code so a typed one is surely wrong. Each flow ends by checking Preferences and the users
 * rows, and toasts show both local checks and server replies.
 */
package com.live.tobebeauty.signin

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.ListView
import android.widget.TextView
import com.live.tobebeauty.R
import com.live.tobebeauty.activity.MainActivity
import com.live.tobebeauty.activity.buy.LicenceActivity
import com.live.tobebeauty.activity.signin.BindPhoneActivity
import com.live.tobebeauty.activity.signin.Forget1Activity
import com.live.tobebeauty.activity.signin.Forget2Activity
import com.live.tobebeauty.activity.signin.LoginActivity
import com.live.tobebeauty.activity.signin.Register1Activity
import com.live.tobebeauty.activity.signin.Register2Activity
import com.live.tobebeauty.answering
import com.live.tobebeauty.backend
import com.live.tobebeauty.backend.BackendServer
import com.live.tobebeauty.click
import com.live.tobebeauty.lastToast
import com.live.tobebeauty.login
import com.live.tobebeauty.receive
import com.live.tobebeauty.startApp
import com.live.tobebeauty.started
import com.live.tobebeauty.until
import com.live.tobebeauty.util.Preferences
import com.live.tobebeauty.view.country_view.CountryActivity
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = backend()
    }

    /**
     * Builds the login screen directly, so tests reach it without going through the main screen.
     */
    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test
    fun logsInFromTheMineTab() {
        val main = startApp()
        main.click(R.id.mainMine)
        // While logged out, tapping myName opens the login screen.
        main.click(R.id.myName)
        val login = open(main.started())
        login.type(R.id.loginAccount, "小美")
        login.type(R.id.loginPassword, "123456")
        login.click(R.id.loginGo)
        // On success, login starts MainActivity and finishes itself, and userID becomes "1".
        val back = login.started()
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertEquals("1", Preferences.userID)
        // A new MainActivity built from that intent shows the logged-in nickname on Mine.
        val again = open(back)
        again.click(R.id.mainMine)
        assertEquals("小美", again.findViewById<TextView>(R.id.myName).text.toString())
    }

    @Test
    fun loginChecksTheAccountAndPassword() {
        val login = loginScreen()
        login.click(R.id.loginGo)
        // An empty account is refused locally.
        assertEquals("请输入手机号或昵称", lastToast())
        login.type(R.id.loginAccount, "13800000001")
        login.type(R.id.loginPassword, "12345")
        login.click(R.id.loginGo)
        // A five-character password is refused locally, so the toast is immediate.
        assertEquals("请检查密码", lastToast())
        login.type(R.id.loginPassword, "654321")
        login.click(R.id.loginGo)
        // A wrong six-character password reaches the server, so its toast arrives later.
        until { lastToast() == "密码错误" }
        assertEquals("密码错误", lastToast())
        assertFalse(Preferences.isLogin)
    }

    @Test
    fun aNewWeChatAccountBindsAPhoneThenLogsIn() {
        val login = loginScreen()
        login.click(R.id.loginWX)
        // The WX button starts BindPhoneActivity. request is kept so the bind result can be
        // returned to login through receive.
        val request = login.started()
        val bind = open(request) as BindPhoneActivity
        // the picked area code shows on the screen
        bind.click(R.id.bindArea)
        val pick = bind.started()
        assertEquals(CountryActivity::class.java.name, pick.component!!.className)
        // Feeds +852 back as the country picker's answer, and the area label must then show it.
        shadowOf(bind).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("countryNumber", "+852"))
        assertEquals("+852", bind.findViewById<TextView>(R.id.bindArea).text.toString())
        bind.type(R.id.bindAccount, "13900000009")
        bind.click(R.id.bindGetCode)
        // code() waits until the SMS for this number is stored, then types it.
        bind.type(R.id.bindCode, server.code("13900000009"))
        bind.click(R.id.bindNext)
        // Returns the bind screen's result to login, which completes the login asynchronously.
        login.receive(bind, request)
        until { Preferences.isLogin }
        assertEquals("weixin_user", Preferences.userName)
        assertTrue(Preferences.isLogin)
        // The new phone's row now holds the openid, so this WX account is tied to it.
        assertEquals("weixin_openid_demo", server.find("users", "telephone", "13900000009")!!["wx_openid"])
        assertEquals(MainActivity::class.java.name, login.started().component!!.className)
    }

    @Test
    fun aWeChatAccountBindsNoPhoneWithTheFixedCode() {
        val login = loginScreen()
        login.click(R.id.loginWX)
        val request = login.started()
        val bind = open(request)
        bind.type(R.id.bindAccount, "13800000001")
        bind.click(R.id.bindGetCode)
        // The stored code becomes 1234, so the 8888 typed next is surely wrong.
        server.sent("13800000001", "1234")
        bind.type(R.id.bindCode, "8888")
        bind.click(R.id.bindNext)
        login.receive(bind, request)
        until { lastToast() == "验证码验证失败" }
        assertFalse(Preferences.isLogin)
        // A null openid shows the existing user was not bound.
        assertNull(server.find("users", "telephone", "13800000001")!!["wx_openid"])
    }

    @Test
    fun bindPhoneChecksTheNumberAndCode() {
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        bind.type(R.id.bindAccount, "123")
        bind.click(R.id.bindGetCode)
        // Three digits fail the number check before any SMS request.
        assertEquals("请输入正确的号码", lastToast())
        bind.type(R.id.bindAccount, "13900000009")
        // no code typed while the code is still on its way
        val send = server.routes["send_sms"]!!
        val sent = CountDownLatch(1)
        try {
            // answering swaps in a handler that blocks for up to 10 seconds on the latch, holding
            // the SMS reply while Next is pressed.
            server.answering("send_sms", { sent.await(10, TimeUnit.SECONDS); send.apply(it) }) {
                bind.click(R.id.bindGetCode)
                bind.click(R.id.bindNext)
                // With the code box empty, Next is refused locally and the screen stays open.
                assertEquals("验证码验证失败", lastToast())
                assertFalse(bind.isFinishing)
                sent.countDown()
                // Once the send completes, the get-code button becomes disabled, and the test
                // waits for that.
                until { !bind.findViewById<TextView>(R.id.bindGetCode).isEnabled }
            }
        } finally {
            // Counting down again in finally frees a blocked handler if an assertion fails before
            // the first countDown.
            sent.countDown()
        }
    }

    @Test
    fun registersWithAPickedAreaCodeAndLogsIn() {
        val login = loginScreen()
        login.click(R.id.loginReg)
        val reg1 = open(login.started())
        reg1.click(R.id.regisArea)
        val pickRequest = reg1.started()
        val picker = open(pickRequest)
        // Typing into the search box filters the country list, and position 0 is the first match.
        picker.type(R.id.countrySearch, "香港")
        val list = picker.findViewById<ListView>(R.id.countryList)
        list.performItemClick(null, 0, 0)
        // Returns the picked area to reg1. The user row later shows it as "+852".
        reg1.receive(picker, pickRequest)
        reg1.type(R.id.regisAccount, "13900000010")
        reg1.click(R.id.regisGetCode)
        reg1.type(R.id.regisCode, server.code("13900000010"))
        reg1.click(R.id.regisNext)
        // Next opens the second step only after the code is accepted.
        val reg2 = open(reg1.started())
        reg2.type(R.id.regisNickname, "新人")
        reg2.type(R.id.regisPassword, "abcdef")
        reg2.click(R.id.regisGo)
        until { Preferences.userName == "新人" }
        val user = server.find("users", "telephone", "13900000010")!!
        assertEquals("+852", user["telephone_prefix"])
        assertEquals("新人", user["nickname"])
        assertEquals("新人", Preferences.userName)
        assertEquals(MainActivity::class.java.name, reg2.started().component!!.className)
    }

    @Test
    fun registerChecksPhoneCodeNicknameAndPassword() {
        // Built from an intent with login as its context, which skips the login click.
        val reg1 = open(Intent(loginScreen(), Register1Activity::class.java))
        reg1.type(R.id.regisAccount, "13800000001")
        reg1.click(R.id.regisGetCode)
        // An already registered number is refused by the server, so the test waits.
        until { lastToast() == "该号码已注册" }
        assertEquals("该号码已注册", lastToast())
        reg1.type(R.id.regisAccount, "13900000010")
        reg1.click(R.id.regisGetCode)
        server.sent("13900000010", "1234")
        reg1.type(R.id.regisCode, "1234")
        reg1.type(R.id.regisAccount, "13900000011")
        reg1.click(R.id.regisNext)
        // The code 1234 went to 13900000010, but the number was then changed to 13900000011, so
        // Next fails the code check.
        assertEquals("验证码验证失败", lastToast())
        // The second step is opened directly with code 8888, which is not the code sent, so the
        // local checks can pass while the server must refuse.
        val reg2 = open(Intent(reg1, Register2Activity::class.java).putExtra("phone", "13900000010").putExtra("area", "+86").putExtra("code", "8888"))
        reg2.type(R.id.regisNickname, "阿丽")
        reg2.type(R.id.regisPassword, "abcdef")
        reg2.click(R.id.regisGo)
        // A taken nickname is refused once the request is answered.
        until { lastToast() == "昵称已被注册" }
        assertEquals("昵称已被注册", lastToast())
        reg2.type(R.id.regisNickname, "新人")
        reg2.type(R.id.regisPassword, "abc")
        reg2.click(R.id.regisGo)
        until { lastToast() == "请输入至少为6位的密码" }
        assertEquals("请输入至少为6位的密码", lastToast())
        // a code other than the one sent to the phone registers nothing
        reg2.type(R.id.regisPassword, "abcdef")
        reg2.click(R.id.regisGo)
        until { lastToast() == "验证码验证失败" }
        // No user row exists for the phone, so nothing was registered.
        assertNull(server.find("users", "telephone", "13900000010"))
    }

    @Test
    fun aForgottenPasswordIsReplaced() {
        val login = loginScreen()
        login.click(R.id.loginForget)
        val forget1 = open(login.started())
        forget1.type(R.id.forgetAccount, "13800000002")
        forget1.click(R.id.forgetGetCode)
        // The code stored for the number is typed, so Next passes.
        forget1.type(R.id.forgetCode, server.code("13800000002"))
        forget1.click(R.id.forgetNext)
        val request = forget1.started()
        val forget2 = open(request)
        forget2.type(R.id.forgetPassword, "654321")
        forget2.type(R.id.forgetNewPassword, "654321")
        forget2.click(R.id.forgetGo)
        until { lastToast() == "密码修改成功" }
        assertEquals("密码修改成功", lastToast())
        // Returns forget2's result for request, and forget1 then finishes as well.
        forget1.receive(forget2, request)
        assertTrue(forget1.isFinishing)
        // Logging in with the new password shows the reset reached the server.
        login("13800000002", "654321")
        assertEquals("阿丽", Preferences.userName)
    }

    @Test
    fun forgetChecksTheCodeAndBothPasswords() {
        val forget1 = open(Intent(loginScreen(), Forget1Activity::class.java))
        forget1.type(R.id.forgetAccount, "13800000002")
        forget1.click(R.id.forgetNext)
        // With no code typed, Next is refused at once.
        assertEquals("验证码验证失败", lastToast())
        // Opened directly with code 8888, which is not the code sent for the number.
        val forget2 = open(Intent(forget1, Forget2Activity::class.java).putExtra("telephone", "13800000002").putExtra("code", "8888"))
        forget2.type(R.id.forgetPassword, "12345")
        forget2.type(R.id.forgetNewPassword, "12345")
        forget2.click(R.id.forgetGo)
        // Equal five-character passwords fail the length check.
        assertEquals("密码长度应不小于6位!", lastToast())
        forget2.type(R.id.forgetNewPassword, "123457")
        forget2.type(R.id.forgetPassword, "123456")
        forget2.click(R.id.forgetGo)
        // Passwords of valid length that differ fail the match check.
        assertEquals("密码不一致!", lastToast())
        // the fixed code resets nothing
        forget2.type(R.id.forgetPassword, "654321")
        forget2.type(R.id.forgetNewPassword, "654321")
        forget2.click(R.id.forgetGo)
        until { lastToast() == "验证码验证失败" }
        assertFalse(forget2.isFinishing)
        // The stored password still equals this fixed value, showing the refused reset wrote
        // nothing.
        assertEquals("E1DB6F0379E148A24BE84916D1457BD0", server.find("users", "telephone", "13800000002")!!["password"])
    }

    @Test
    fun theAgreementAndPrivacyPagesLoadTheirAddresses() {
        val login = loginScreen()
        val text = login.findViewById<TextView>(R.id.loginLicence).text as Spanned
        // Index 1 is the second clickable span in the licence text. It opens LicenceActivity on
        // page 1.
        text.getSpans(0, text.length, ClickableSpan::class.java)[1].onClick(login.findViewById(R.id.loginLicence))
        val licence = open(login.started()) as LicenceActivity
        assertEquals(1, licence.findViewById<ViewPager>(R.id.protectionViewPager).currentItem)
        // Each fragment's view is cast to WebView. A fragment without a view, or with another kind
        // of view, would fail here.
        val pages = licence.supportFragmentManager.fragments.map { it.view as WebView }
        until { pages.all { it.url != null } }
        // Compared as a set, so the order of the fragments does not matter.
        assertEquals(setOf(server.base() + "general/web/2", server.base() + "general/web/3"), pages.map { it.url }.toSet())
    }
}
