/* Stand-in for bankcardutil (com.nanchen.bankcardutil, not served): bank and card type from a few BIN prefixes. */
package com.nanchen.bankcardutil;

public class BankInfoUtil {
    private static final String[][] BINS = {
            {"622202", "中国工商银行", "借记卡"}, {"622848", "中国农业银行", "借记卡"},
            {"621700", "中国建设银行", "借记卡"}, {"601382", "中国银行", "借记卡"},
            {"622260", "交通银行", "借记卡"}, {"622588", "招商银行", "借记卡"}, {"622575", "招商银行", "信用卡"}};
    private String bankName = "", cardType = "";

    public BankInfoUtil(String cardNumber) {
        for (String[] bin : BINS) {
            if (cardNumber.startsWith(bin[0])) {
                bankName = bin[1];
                cardType = bin[2];
            }
        }
    }

    public String getBankName() { return bankName; }

    public String getCardType() { return cardType; }
}
