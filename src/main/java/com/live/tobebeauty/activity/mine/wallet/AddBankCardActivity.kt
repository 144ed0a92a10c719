/*
 * Collects a bank card number and a cardholder name and submits them as a new bank account for the
 * current user. As the number is typed, it is checked for length and check digit. A valid number
 * is looked up with BankInfoUtil to fill in the bank name and set cardtype; an invalid one clears
 * both. The submit button relies on that shared state: it sends the request only when the name
 * passes Kits.noEmpty and cardtype is non-empty. The activity closes once the server accepts the
 * card.
 */
package com.live.tobebeauty.activity.mine.wallet

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import cn.droidlover.xdroidmvp.kits.Kits
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.live.tobebeauty.R
import com.live.tobebeauty.entity.Entity
import com.live.tobebeauty.net.Api
import com.live.tobebeauty.util.Preferences
import com.nanchen.bankcardutil.BankInfoUtil
import com.nanchen.bankcardutil.ContentWithSpaceEditText

class AddBankCardActivity : XActivity<DPresent>() {

    /**
     * Card type of the last number that passed checkBankCard. It is empty whenever the current
     * input is invalid, and an empty value blocks submission.
     */
    var cardtype = ""
    override fun getLayoutId(): Int = R.layout.activity_add_bank_card

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<ContentWithSpaceEditText>(R.id.addBankcardNo).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The field shows the digits grouped with spaces, so the spaces are removed before
                // validation and lookup.
                val cardNumber = s.toString().replace(" ", "")
                if (s.toString().length > 0 && checkBankCard(cardNumber)) {
                    val bankinfoUtil = BankInfoUtil(cardNumber)
                    findViewById<TextView>(R.id.addBankcardBank).setText(bankinfoUtil.bankName)
                    cardtype = bankinfoUtil.cardType
                } else {
                    findViewById<TextView>(R.id.addBankcardBank).setText("")
                    cardtype = ""
                }
            }

        })
        findViewById<Button>(R.id.addBankcardGo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (Kits.noEmpty(this@AddBankCardActivity, findViewById<EditText>(R.id.addBankcardName))) {
                    if (cardtype == null || cardtype.length == 0) {
                        ToastUtils.showShort("请输入正确的银行卡号")
                    } else {
                        addCard()
                    }
                }
            }
        })
    }

    fun addCard() {
        // The bank name is read back from the label filled by the lookup, and the card number is
        // sent without its spaces.
        val p = mutableMapOf<String, String>(
                Pair("user_id", Preferences.getUserID()),
                Pair("bank_name", findViewById<TextView>(R.id.addBankcardBank).text.toString()),
                Pair("bank_card_no", findViewById<ContentWithSpaceEditText>(R.id.addBankcardNo).text.toString().replace(" ", "")),
                Pair("card_type", cardtype),
                Pair("user_bank_name", findViewById<EditText>(R.id.addBankcardName).text.toString())
        )
        Api.format(this, Api.getCommonApi().addUserBank(p))
                .subscribe(object : ApiSubscriber<Entity>() {
                    override fun onNext(t: Entity?) {
                        // The toast and finish happen only for a response Api.judge accepts;
                        // otherwise the user stays on the form.
                        if (Api.judge(t)) {
                            ToastUtils.showShort("已添加银行卡")
                            finish()
                        }
                    }

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }
                })
    }

    fun checkBankCard(bankCard: String): Boolean {
        val bit: Char
        // Only numbers of 15 to 19 digits can pass. The last digit must then equal the check digit
        // computed from all the digits before it.
        if (bankCard.length < 15 || bankCard.length > 19) {
            return false
        } else {
            bit = getBankCardCheckCode(bankCard.substring(0, bankCard.length - 1))
            if (bit == 'N') {
                return false
            }
            return bankCard[bankCard.length - 1] == bit
        }
    }

    /**
     * 从不含校验位的银行卡卡号采用 Luhm 校验算法获得校验位
     */
    fun getBankCardCheckCode(nonCheckCodeBankCard: String?): Char {
        if ((nonCheckCodeBankCard == null) || (nonCheckCodeBankCard.trim { it <= ' ' }.isEmpty())
                || !nonCheckCodeBankCard.matches("\\d+".toRegex())) {
            //如果传的不是数据返回N
            return 'N'
        }
        val chs = nonCheckCodeBankCard.trim { it <= ' ' }.toCharArray()
        var luhmSum = 0
        // Walks from the rightmost digit leftwards, with j counting positions from that end. Every
        // even position (0, 2, 4 and so on) is doubled, and a two-digit product is reduced to its
        // digit sum, e.g. 8 becomes 16, which becomes 7.
        var i = chs.size - 1
        var j = 0
        while (i >= 0) {
            var k = chs[i] - '0'
            if (j % 2 == 0) {
                k *= 2
                k = k / 10 + k % 10
            }
            luhmSum += k
            i--
            j++
        }
        // Returns the digit that brings the total up to a multiple of 10. For 7992739871 the sum
        // is 67, so 10 - 7 = 3 is added to the code of '0', giving '3'.
        return if ((luhmSum % 10 == 0)) '0' else (10 - luhmSum % 10 + '0'.toInt()).toChar()
    }

    override fun newP(): IPresent? = DPresent()
}
