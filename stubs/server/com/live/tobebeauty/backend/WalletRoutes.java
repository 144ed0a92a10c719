/* Stand-in backend: the wallet, its log, withdraw and top-up, coupons, E-coins and case earnings. */
package com.live.tobebeauty.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.live.tobebeauty.backend.BackendServer.done;
import static com.live.tobebeauty.backend.BackendServer.fail;
import static com.live.tobebeauty.backend.BackendServer.money;
import static com.live.tobebeauty.backend.BackendServer.num;
import static com.live.tobebeauty.backend.BackendServer.ok;
import static com.live.tobebeauty.backend.BackendServer.row;

class WalletRoutes {
    static void register(BackendServer s) {
        s.on("get_user_wallet_info", p -> {
            String me = p.get("user_id");
            Map<String, Object> user = s.find("users", "user_id", me);
            return ok(Collections.singletonList(row("money", user.get("account_money_num"),
                    "coupon_num", String.valueOf(s.where("user_coupons", c -> me.equals(c.get("user_id")) && "0".equals(c.get("is_used"))).size()),
                    "redpack_num", String.valueOf(s.where("user_packets", c -> me.equals(c.get("user_id")) && "0".equals(c.get("is_used"))).size()),
                    "coin_num", String.valueOf((int) num(user.get("e_coin_num"))),
                    "bankcard_num", String.valueOf(s.where("bank_cards", c -> me.equals(c.get("user_id"))).size()),
                    "cumulative_consumption", money(sum(s, "wallet_log", l -> me.equals(l.get("user_id")) && "4".equals(l.get("type")), "amount")),
                    "cumulative_revenue", money(sum(s, "wallet_log", l -> me.equals(l.get("user_id")) && "3".equals(l.get("type")), "amount")))));
        });
        // type 0 all, 1 withdraw, 2 top-up, 3 earnings, 4 spending; a blank year/month means every month
        s.on("get_user_wallet_log", p -> {
            String month = p.get("year").isEmpty() ? "" : String.format("%s-%02d", p.get("year"), BackendServer.parseInt(p.get("month")));
            List<Map<String, Object>> rows = s.where("wallet_log", l -> p.get("user_id").equals(l.get("user_id"))
                    && String.valueOf(l.get("create_time")).startsWith(month) && ("0".equals(p.get("type")) || p.get("type").equals(l.get("type"))));
            rows.sort(Comparator.comparing((Map<String, Object> l) -> String.valueOf(l.get("create_time"))).reversed());
            return ok(BackendServer.page(rows, p.get("page")));
        });
        s.on("pickup_money", p -> {
            Map<String, Object> user = s.find("users", "user_id", p.get("user_id"));
            double amount = num(p.get("money")), balance = num(user.get("account_money_num"));
            if (amount <= 0) return fail("请输入提现金额");
            if (amount > balance + 0.001) return fail("余额不足");
            user.put("account_money_num", money(balance - amount));
            PayRoutes.walletLog(s, p.get("user_id"), "1", amount, "提现到支付宝", p.get("ali_account"));
            return done("提现申请已提交");
        });
        s.on("order_to_refund_alipay", p -> charge(p, true));
        s.on("order_to_refund_wx", p -> charge(p, false));
        // is_used 1: unused, 2: used
        s.on("get_user_coupon", p -> ok(PayRoutes.coupons(s, p.get("user_id"), c -> "1".equals(p.get("is_used")) == "0".equals(c.get("is_used")))));
        s.on("get_user_icon_num", p -> ok(Collections.singletonList(row("e_coin_num",
                String.valueOf((int) num(s.find("users", "user_id", p.get("user_id")).get("e_coin_num")))))));
        s.on("user_coin_log", p -> {
            List<Map<String, Object>> rows = s.where("coin_log", l -> p.get("user_id").equals(l.get("user_id")));
            rows.sort(Comparator.comparing((Map<String, Object> l) -> String.valueOf(l.get("create_date"))).reversed());
            return ok(rows);
        });
        s.on("get_user_all_case", p -> ok(s.where("cases", c -> p.get("user_id").equals(c.get("user_id")))));
        s.on("user_case_benefit", p -> {
            String me = p.get("user_id"), month = month(p);
            Predicate<Map<String, Object>> mine = b -> me.equals(b.get("user_id")), inMonth = mine.and(b -> String.valueOf(b.get("date")).startsWith(month));
            double income = sum(s, "case_benefits", mine.and(b -> "1".equals(b.get("settled"))), "estimate_price");
            double saved = num(s.find("users", "user_id", me).get("case_saved"));
            return ok(Collections.singletonList(row("estimate_price", money(sum(s, "case_benefits", inMonth, "estimate_price")),
                    "case_num", String.valueOf(s.where("cases", c -> me.equals(c.get("user_id"))).size()),
                    "total_read_num", String.valueOf((int) sum(s, "case_benefits", inMonth, "read_num")),
                    "pay_times", String.valueOf((int) sum(s, "case_benefits", inMonth, "pay_times")),
                    "settled_price", money(sum(s, "case_benefits", inMonth.and(b -> "1".equals(b.get("settled"))), "estimate_price")),
                    "yet_price", money(sum(s, "case_benefits", inMonth.and(b -> !"1".equals(b.get("settled"))), "estimate_price")),
                    "total_income", money(income), "case_saved", money(saved), "case_balance", money(income - saved))));
        });
        // one row a day of the month, for one case or all
        s.on("get_user_case_benefit_detail", p -> {
            String month = month(p), caseId = p.getOrDefault("case_id", "");
            List<Object> days = new ArrayList<>();
            int last = new GregorianCalendar(BackendServer.parseInt(p.get("year")), BackendServer.parseInt(p.get("month")) - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= last; d++) {
                String day = String.format("%s-%02d", month, d);
                Predicate<Map<String, Object>> test = b -> p.get("user_id").equals(b.get("user_id")) && day.equals(b.get("date")) && (caseId.isEmpty() || caseId.equals(b.get("case_id")));
                days.add(row("total_read_num", String.valueOf((int) sum(s, "case_benefits", test, "read_num")), "estimate_price", money(sum(s, "case_benefits", test, "estimate_price")),
                        "total_pay_price", money(sum(s, "case_benefits", test, "pay_price")), "pay_times", String.valueOf((int) sum(s, "case_benefits", test, "pay_times"))));
            }
            return ok(days);
        });
        // type 1 broker / 2 manager: the roles' cost earnings; other types: the user's case earnings
        s.on("user_save_money", p -> "1".equals(p.get("type")) || "2".equals(p.get("type")) ? RoleRoutes.saveEarnings(s, p) : saveCaseEarnings(s, p));
    }

    /** The settled case earnings not yet taken go to the balance. */
    static Object saveCaseEarnings(BackendServer s, Map<String, String> p) {
        Map<String, Object> user = s.find("users", "user_id", p.get("user_id"));
        double saved = num(user.get("case_saved")), balance = sum(s, "case_benefits", b -> p.get("user_id").equals(b.get("user_id")) && "1".equals(b.get("settled")), "estimate_price") - saved;
        if (balance < 0.01) return fail("暂无可转入的收益");
        user.put("case_saved", money(saved + balance));
        user.put("account_money_num", money(num(user.get("account_money_num")) + balance));
        PayRoutes.walletLog(s, p.get("user_id"), "3", balance, "案例收益", "转入钱包");
        return done("已转入钱包");
    }

    static String month(Map<String, String> p) {
        return String.format("%s-%02d", p.get("year"), BackendServer.parseInt(p.get("month")));
    }

    static double sum(BackendServer s, String table, Predicate<Map<String, Object>> test, String field) {
        double total = 0;
        for (Map<String, Object> r : s.where(table, test)) total += num(r.get(field));
        return total;
    }

    /** A top-up hands the payment service the amount; the balance grows only when it is paid. */
    static Object charge(Map<String, String> p, boolean ali) {
        if (num(p.get("price")) <= 0) return fail("请输入充值金额");
        return ok(PayRoutes.payment(ali, "CZ" + p.get("user_id") + "_" + System.nanoTime(), num(p.get("price"))));
    }
}
