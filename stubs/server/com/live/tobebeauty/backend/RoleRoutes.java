/* Stand-in backend: broker (apply_type 2) and shop-manager (3) applications, earnings and customers. */
package com.live.tobebeauty.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.live.tobebeauty.backend.BackendServer.done;
import static com.live.tobebeauty.backend.BackendServer.fail;
import static com.live.tobebeauty.backend.BackendServer.money;
import static com.live.tobebeauty.backend.BackendServer.now;
import static com.live.tobebeauty.backend.BackendServer.num;
import static com.live.tobebeauty.backend.BackendServer.ok;

class RoleRoutes {
    static void register(BackendServer s) {
        // a new application (or a renewal) waits for signing: status "1"
        Function<Map<String, String>, Object> apply = p -> {
            Map<String, Object> a = mine(s, p.get("user_id"), p.get("apply_type"));
            if (a == null) a = s.insert("applies", "apply_id", Collections.singletonMap("cost_saved", "0.00"));
            a.putAll(p);
            a.put("status", "1");
            a.put("create_time", now());
            return done("申请已提交");
        };
        s.on("add_user_apply", apply);
        s.on("add_user_apply_shop", apply);
        s.on("get_broker_cost_benefit", p -> ok(Collections.singletonList(benefit(s, p, "2"))));
        s.on("get_manager_cost_benefit", p -> ok(Collections.singletonList(benefit(s, p, "3"))));
        s.on("get_broker_cost_benefit_detail", p -> ok(month(s, p, "benefits", "2", null)));
        s.on("get_manager_cost_benefit_detail", p -> ok(month(s, p, "benefits", "3", null)));
        s.on("get_broker_client", p -> ok(Collections.singletonList(team(s, p, "2", "client"))));
        s.on("get_manager_client", p -> ok(Collections.singletonList(team(s, p, "3", "client"))));
        s.on("get_manager_broker", p -> ok(Collections.singletonList(team(s, p, "3", "broker"))));
    }

    /** user_save_money type 1 broker / 2 manager: the settled cost earnings not yet taken go to the balance. */
    static Object saveEarnings(BackendServer s, Map<String, String> p) {
        String role = "1".equals(p.get("type")) ? "2" : "3";
        Map<String, Object> a = mine(s, p.get("user_id"), role);
        double balance = a == null ? 0 : total(s, p.get("user_id"), role, true) - num(a.get("cost_saved"));
        if (balance <= 0) return fail("暂无可转入的收益");
        a.put("cost_saved", money(num(a.get("cost_saved")) + balance));
        Map<String, Object> u = s.find("users", "user_id", p.get("user_id"));
        u.put("account_money_num", money(num(u.get("account_money_num")) + balance));
        PayRoutes.walletLog(s, p.get("user_id"), "3", balance, "", "1".equals(p.get("type")) ? "经纪人收益转入" : "店长收益转入");
        return done("已转入钱包");
    }

    static Map<String, Object> mine(BackendServer s, String user, String role) {
        List<Map<String, Object>> rows = s.where("applies", a -> String.valueOf(user).equals(a.get("user_id")) && String.valueOf(role).equals(a.get("apply_type")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Rows of table for the user's role created in the asked month (all when no year is given). */
    static List<Map<String, Object>> month(BackendServer s, Map<String, String> p, String table, String role, String kind) {
        String y = p.get("year"), m = p.get("month");
        String prefix = y == null || y.isEmpty() ? "" : String.format("%s-%02d", y, BackendServer.parseInt(m));
        return s.where(table, r -> p.get("user_id").equals(r.get("user_id")) && role.equals(r.get("apply_type"))
                && (kind == null || kind.equals(r.get("kind"))) && String.valueOf(r.get("create_time")).startsWith(prefix));
    }

    /** The month's cost earnings (benefits rows: one a day) with the running totals. */
    static Map<String, Object> benefit(BackendServer s, Map<String, String> p, String role) {
        double estimate = 0, paid = 0, settled = 0;
        int clients = 0, deals = 0;
        for (Map<String, Object> r : month(s, p, "benefits", role, null)) {
            estimate += num(r.get("estimate_price"));
            paid += num(r.get("total_pay_price"));
            if ("1".equals(r.get("is_settled"))) settled += num(r.get("estimate_price"));
            clients += BackendServer.parseInt(String.valueOf(r.get("new_client_num")));
            deals += BackendServer.parseInt(String.valueOf(r.get("pay_times")));
        }
        Map<String, Object> a = mine(s, p.get("user_id"), role);
        double saved = a == null ? 0 : num(a.get("cost_saved"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("cost_total_income", money(total(s, p.get("user_id"), role, false)));
        d.put("cost_saved", money(saved));
        d.put("cost_balance", money(total(s, p.get("user_id"), role, true) - saved));
        d.put("estimate_price", money(estimate));
        d.put("client_num", String.valueOf(clients));
        d.put("deal_client_num", String.valueOf(deals));
        d.put("total_pay_price", money(paid));
        d.put("settled_price", money(settled));
        d.put("yet_price", money(estimate - settled));
        return d;
    }

    static double total(BackendServer s, String user, String role, boolean settledOnly) {
        double sum = 0;
        for (Map<String, Object> r : s.where("benefits", r -> String.valueOf(user).equals(r.get("user_id")) && role.equals(r.get("apply_type"))))
            if (!settledOnly || "1".equals(r.get("is_settled"))) sum += num(r.get("estimate_price"));
        return sum;
    }

    /** Customers (or a manager's brokers) from the team table: counts and the asked month's people. */
    static Map<String, Object> team(BackendServer s, Map<String, String> p, String role, String kind) {
        Map<String, String> all = new LinkedHashMap<>(p);
        all.put("year", "");
        Map<String, String> last = new LinkedHashMap<>(p);
        // no year asked ("全部"): last month is the one before this month
        boolean any = p.get("year") == null || p.get("year").isEmpty();
        int y = any ? java.time.LocalDate.now().getYear() : BackendServer.parseInt(p.get("year")), m = any ? java.time.LocalDate.now().getMonthValue() : BackendServer.parseInt(p.get("month"));
        last.put("year", String.valueOf(m == 1 ? y - 1 : y));
        last.put("month", String.valueOf(m == 1 ? 12 : m - 1));
        List<Map<String, Object>> rows = month(s, p, "team", role, kind);
        List<Object> people = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> u = s.find("users", "user_id", r.get("member_id"));
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("user_id", u.get("user_id"));
            CircleRoutes.user(s, c, u.get("user_id"), "");
            c.put("create_date", String.valueOf(r.get("create_time")).split(" ")[0]);
            c.put("is_attention", CircleRoutes.follows(s, p.get("user_id"), u.get("user_id")) ? "1" : "0");
            people.add(c);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total_client_num", String.valueOf(month(s, all, "team", role, kind).size()));
        d.put("client_num", String.valueOf(rows.size()));
        d.put("last_month_client_num", String.valueOf(month(s, last, "team", role, kind).size()));
        d.put("clients", people);
        return d;
    }
}
