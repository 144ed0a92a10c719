/* Stand-in backend: the user's orders by status, refunds, after-sale and assessments. */
package com.live.tobebeauty.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.live.tobebeauty.backend.BackendServer.done;
import static com.live.tobebeauty.backend.BackendServer.fail;
import static com.live.tobebeauty.backend.BackendServer.now;
import static com.live.tobebeauty.backend.BackendServer.ok;
import static com.live.tobebeauty.backend.BackendServer.row;

class OrderRoutes {
    static void register(BackendServer s) {
        // type: 0 all, 1 to pay, 2 group pending, 3 to use, 4 to assess, 5 refund / after-sale
        s.on("get_user_order", p -> {
            List<Map<String, Object>> rows = s.where("orders", o -> String.valueOf(o.get("user_id")).equals(p.get("user_id")) && listed(p.get("type"), o));
            rows.sort(Comparator.comparing(o -> String.valueOf(o.get("create_time")), Comparator.reverseOrder()));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : BackendServer.page(rows, p.get("page"))) out.add(order(s, o));
            return ok(out);
        });
        s.on("cancel_order", p -> {
            Map<String, Object> o = s.find("orders", "order_id", p.get("order_id"));
            if (o == null || !"0".equals(o.get("order_status"))) return fail("订单不可取消");
            s.table("orders").remove(o);
            return done("订单已取消");
        });
        s.on("finish_order", p -> step(s, p, "2", "3", "已确认使用"));
        s.on("refund", p -> step(s, p, "2", "4", "退款申请已提交", "refund_reason", p.get("reason"), "refund_message", p.get("message"),
                "refund_status", "0", "refund_price", price(s, p), "refund_act_price", price(s, p), "refund_time", now()));
        s.on("cancel_refund", p -> step(s, p, "4", "2", "已取消退款", "refund_status", ""));
        s.on("aftermarket", p -> step(s, p, "3", "6", "售后申请已提交", "aftermarket_type", p.get("aftermarket_type"), "aftermarket_message", p.get("aftermarket_message"),
                "rights_evidence", p.get("aftermarket_img"), "contact_name", p.get("contact"), "contact_phone", p.get("tel"), "aftermarket_status", "0", "aftermarket_time", now()));
        s.on("cancel_aftermarket", p -> step(s, p, "6", "3", "已取消售后", "aftermarket_status", ""));
        // type 0: the refund, 1: the after-sale request; create_time is when it was asked for
        s.on("get_refund_after_detail", p -> {
            Map<String, Object> o = s.find("orders", "order_id", p.get("order_id"));
            if (o == null) return fail("订单不存在");
            Map<String, Object> d = order(s, o);
            d.put("create_time", d.get("0".equals(p.get("type")) ? "refund_time" : "aftermarket_time"));
            return ok(Collections.singletonList(d));
        });
        s.on("get_is_chase", p -> {
            Map<String, Object> first = s.find("assessments", "order_id", p.get("order_id"));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("is_chase", first == null ? "0" : "1");
            d.put("evaluate_score", first == null ? "" : first.get("evaluate_score"));
            return ok(Collections.singletonList(d));
        });
        // the first assessment of an order carries the scores; later ones are follow-ups in its evaluate_append_list
        s.on("update_order_evaluate", p -> {
            Map<String, Object> o = s.find("orders", "order_id", p.get("order_id"));
            if (o == null || !"3".equals(o.get("order_status"))) return fail("订单不可评价");
            Map<String, Object> first = s.find("assessments", "order_id", p.get("order_id"));
            if (first == null && p.get("evaluate_score") == null) return fail("请先评分");
            if (first != null) {
                @SuppressWarnings("unchecked")
                List<Object> chases = (List<Object>) first.computeIfAbsent("evaluate_append_list", k -> new ArrayList<>());
                long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(String.valueOf(first.get("create_time")).substring(0, 10)), java.time.LocalDate.now());
                chases.add(row("id", String.valueOf(chases.size() + 1), "oeid", first.get("oeid"), "chase_day", String.valueOf(days),
                        "evaluate_content", p.get("content"), "evaluate_append_imgs", p.get("imgs"), "create_time", now()));
                return done("评价成功");
            }
            Map<String, Object> a = new LinkedHashMap<>(p);
            a.put("evaluate_content", a.remove("content"));
            a.put("evaluate_imgs", a.remove("imgs"));
            a.put("create_time", now());
            s.insert("assessments", "oeid", a);
            o.put("evaluate", "1");
            return done("评价成功");
        });
    }

    static boolean listed(String type, Map<String, Object> o) {
        String st = String.valueOf(o.get("order_status"));
        switch (String.valueOf(type)) {
            case "0": return true;
            case "1": return st.equals("0");
            case "2": return st.equals("1");
            case "3": return st.equals("2");
            case "4": return st.equals("3") && !"1".equals(o.get("evaluate"));
            case "5": return Arrays.asList("4", "5", "6", "7").contains(st);
            default: return false;
        }
    }

    /** The order row with the goods, spec and hospital it names filled in where the row lacks them, its price breakdown and its group. */
    static Map<String, Object> order(BackendServer s, Map<String, Object> o) {
        Map<String, Object> d = new LinkedHashMap<>(o);
        Map<String, Object> g = s.find("goods", "goods_id", o.get("goods_id"));
        Map<String, Object> spec = s.find("specs", "spec_id", o.get("spec_id"));
        Map<String, Object> h = s.find("hospitals", "hospital_id", o.get("hospital_id"));
        fill(d, "goods_name", g == null ? null : g.get("goods_name"));
        fill(d, "goods_img", g == null ? null : g.get("goods_img"));
        fill(d, "goods_price", spec == null ? null : spec.get("spec_price"));
        fill(d, "hospital_name", h == null ? null : h.get("hospital_name"));
        fill(d, "amount", o.get("goods_num"));
        d.put("cost_price", prices(d, "商品金额", "goods_price", "安心整形险", "insurance_price"));
        d.put("discount_price", prices(d, "全款立减", "full_price_discount_price", "美券", "coupon_price", "红包", "redpacket_price", "E美币", "e_coin_price"));
        Map<String, Object> gr = s.find("groups", "group_id", o.get("group_id"));
        if (gr != null && "1".equals(o.get("is_type_group"))) {
            Map<String, Object> group = BuyRoutes.group(s, gr);
            group.put("users", group.remove("group_user_list"));
            d.put("group_detail", group);
        }
        return d;
    }

    /** Breakdown rows {price_name, price} of the named fields that hold an amount. */
    private static List<Map<String, Object>> prices(Map<String, Object> d, String... namesAndFields) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < namesAndFields.length; i += 2)
            if (BackendServer.num(d.get(namesAndFields[i + 1])) > 0) rows.add(row("price_name", namesAndFields[i], "price", "¥" + d.get(namesAndFields[i + 1])));
        return rows;
    }

    private static void fill(Map<String, Object> d, String key, Object value) {
        if ((d.get(key) == null || "".equals(d.get(key))) && value != null) d.put(key, value);
    }

    private static Object price(BackendServer s, Map<String, String> p) {
        Map<String, Object> o = s.find("orders", "order_id", p.get("order_id"));
        return o == null ? "" : o.get("pay_price");
    }

    /** Moves the order from status `from` to `to` with the given field values, else fails. */
    private static Object step(BackendServer s, Map<String, String> p, String from, String to, String msg, Object... fields) {
        Map<String, Object> o = s.find("orders", "order_id", p.get("order_id"));
        if (o == null || !from.equals(o.get("order_status"))) return fail("订单状态已变化");
        for (int i = 0; i < fields.length; i += 2) o.put((String) fields[i], fields[i + 1]);
        o.put("order_status", to);
        return done(msg);
    }
}
