/* Stand-in backend: the cart, the order pages, orders, red packs and payment. */
package com.live.tobebeauty.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.live.tobebeauty.backend.BackendServer.decode;
import static com.live.tobebeauty.backend.BackendServer.fail;
import static com.live.tobebeauty.backend.BackendServer.money;
import static com.live.tobebeauty.backend.BackendServer.now;
import static com.live.tobebeauty.backend.BackendServer.num;
import static com.live.tobebeauty.backend.BackendServer.ok;
import static com.live.tobebeauty.backend.BackendServer.row;

@SuppressWarnings("unchecked")
class PayRoutes {
    static void register(BackendServer s) {
        s.on("get_user_cart", p -> ok(groups(s, cartLines(s, c -> p.get("user_id").equals(c.get("user_id"))))));
        s.on("edit_cart_goods_num", p -> {
            Map<String, Object> c = s.find("cart", "cart_id", p.get("cart_ids"));
            if (c == null || !p.get("user_id").equals(c.get("user_id"))) return fail("购物车里没有这件商品");
            c.put("goods_num", p.get("goods_nums"));
            return ok(new ArrayList<>());
        });
        s.on("delete_user_cart", p -> {
            List<String> ids = Arrays.asList(p.get("cart_ids").split(","));
            s.table("cart").removeIf(c -> p.get("user_id").equals(c.get("user_id")) && ids.contains(c.get("cart_id")));
            return ok(new ArrayList<>());
        });
        s.on("cart_to_order_page", p -> {
            List<String> ids = Arrays.asList(p.get("cart_ids").split(","));
            return orderPage(s, p.get("user_id"), cartLines(s, c -> p.get("user_id").equals(c.get("user_id")) && ids.contains(c.get("cart_id"))));
        });
        s.on("immediate_to_order_page", p -> orderPage(s, p.get("user_id"),
                Collections.singletonList(line(s, p.get("goods_id"), p.get("spec_id"), p.get("goods_num"), seckill(s, p.get("goods_id")), false))));
        s.on("cart_to_order", p -> {
            List<Map<String, Object>> items = BackendServer.GSON.fromJson(decode(p.get("goods_list")), List.class);
            for (Map<String, Object> i : items) {
                Map<String, Object> c = s.find("cart", "cart_id", i.get("cart_id"));
                i.put("seckill", c != null && "1".equals(c.get("is_seckill")));
            }
            Object answer = order(s, p, items);
            for (Map<String, Object> i : items) s.table("cart").removeIf(c -> c.get("cart_id").equals(i.get("cart_id")));
            return answer;
        });
        s.on("immediate_to_order", p -> {
            Map<String, Object> i = new LinkedHashMap<>(p);
            // a group buy is priced at the goods' activity price as the goods page shows it, a flash sale in full
            i.put("group", "1".equals(p.get("is_type_group")));
            i.put("seckill", !"1".equals(p.get("is_type_group")) && seckill(s, p.get("goods_id")));
            return order(s, p, Collections.singletonList(i));
        });
        s.on("account_money_callback", p -> {
            List<Map<String, Object>> orders = unpaid(s, p);
            if (orders.isEmpty()) return fail("订单不存在或已支付");
            Map<String, Object> user = s.find("users", "user_id", p.get("user_id"));
            if (String.valueOf(user.get("pay_passwd")).isEmpty() || !String.valueOf(user.get("pay_passwd")).equals(p.get("pay_passwd"))) return fail("支付密码验证失败");
            double total = 0, balance = num(user.get("account_money_num"));
            for (Map<String, Object> o : orders) total += num(o.get("pay_price"));
            if (total > balance + 0.001) return fail("余额不足");
            user.put("account_money_num", money(balance - total));
            for (Map<String, Object> o : orders) {
                o.put("order_status", "1".equals(o.get("is_type_group")) ? "1" : "2");
                o.put("payment_method", "余额");
                o.put("order_code", String.valueOf(10000000 + new java.util.Random().nextInt(90000000)));
                if ("1".equals(o.get("is_type_group"))) join(s, o);
            }
            walletLog(s, p.get("user_id"), "4", total, "消费", orders.get(0).get("goods_name"));
            return ok(new LinkedHashMap<>());
        });
        s.on("order_to_alipay", p -> payRequest(s, p, true));
        s.on("order_to_wxpay", p -> payRequest(s, p, false));
        // is_used 1: unused (with a price: those that reach it), 2: used (with a price: unused ones that do not reach it)
        s.on("get_user_packet", p -> {
            double price = num(p.get("price"));
            boolean unused = "1".equals(p.get("is_used"));
            return ok(packets(s, p.get("user_id"), k -> price > 0 ? "0".equals(k.get("is_used")) && unused == num(k.get("use_amount")) <= price
                    : unused == "0".equals(k.get("is_used"))));
        });
    }

    static List<Map<String, Object>> cartLines(BackendServer s, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> c : s.where("cart", test)) {
            Map<String, Object> l = line(s, c.get("goods_id"), c.get("spec_id"), c.get("goods_num"), "1".equals(c.get("is_seckill")), false);
            l.put("cart_id", c.get("cart_id"));
            lines.add(l);
        }
        return lines;
    }

    static boolean seckill(BackendServer s, Object goodsId) {
        Map<String, Object> g = s.find("goods", "goods_id", goodsId);
        return "1".equals(g.get("is_seckill")) && ShopRoutes.active(g);
    }

    /** A goods line as the cart and order pages read it: a flash sale is paid in full now; else (a group buy at its activity price) 10 % now, the rest at the hospital. */
    static Map<String, Object> line(BackendServer s, Object goodsId, Object specId, Object count, boolean seckill, boolean group) {
        Map<String, Object> g = s.find("goods", "goods_id", goodsId), spec = s.find("specs", "spec_id", specId);
        double price = num(seckill || group ? g.get("active_price") : spec.get("spec_price")), advance = seckill ? price : Math.round(price * 10) / 100.0;
        int off = (int) (price / 50), premium = (int) (price / 100);
        return row("goods_id", goodsId, "spec_id", specId, "goods_num", String.valueOf(count), "goods_name", g.get("goods_name"),
                "spec_name", spec.get("spec_name"), "goods_img", String.valueOf(g.get("goods_img")).split(",")[0], "hospital_id", g.get("hospital_id"),
                "goods_advance_money", money(advance), "goods_final_money", money(price - advance), "is_have_full_price", seckill ? "0" : "1",
                "full_price_discount", String.valueOf(off), "full_price_desc", "全款支付每件立减" + off + "元",
                "goods_support_secure", seckill ? "0" : "1", "secure_discount", String.valueOf(premium), "secure_desc", "安心整形险 " + premium + "元");
    }

    static List<Map<String, Object>> groups(BackendServer s, List<Map<String, Object>> lines) {
        Map<Object, Map<String, Object>> byHospital = new LinkedHashMap<>();
        for (Map<String, Object> l : lines)
            ((List<Object>) byHospital.computeIfAbsent(l.get("hospital_id"), h -> row("hospital_id", h,
                    "hospital_name", s.find("hospitals", "hospital_id", h).get("hospital_name"), "goods_list", new ArrayList<>())).get("goods_list")).add(l);
        return new ArrayList<>(byHospital.values());
    }

    /** The order page: lines by hospital with the user's coupons of that hospital that the goods reach, red packs the deposit of goods not on flash sale reaches, E-coins. */
    static Object orderPage(BackendServer s, String userId, List<Map<String, Object>> lines) {
        List<Map<String, Object>> groups = groups(s, lines);
        double deposit = 0;
        for (Map<String, Object> g : groups) {
            double goods = 0;
            for (Map<String, Object> l : (List<Map<String, Object>>) g.get("goods_list")) {
                double n = num(l.get("goods_num"));
                goods += n * (num(l.get("goods_advance_money")) + num(l.get("goods_final_money")));
                if ("1".equals(l.get("is_have_full_price"))) deposit += n * num(l.get("goods_advance_money"));
            }
            double reach = goods;
            g.put("user_coupon_list", coupons(s, userId, c -> "0".equals(c.get("is_used")) && g.get("hospital_id").equals(c.get("hospital_id")) && num(c.get("use_amount")) <= reach));
        }
        double price = deposit;
        int coins = (int) num(s.find("users", "user_id", userId).get("e_coin_num"));
        Map<String, Object> m = ok(null);
        m.put("good_list", groups);
        m.put("red_pack_list", packets(s, userId, k -> "0".equals(k.get("is_used")) && price > 0 && num(k.get("use_amount")) <= price));
        m.put("e_coin_num", row("e_coin_num", String.valueOf(coins), "e_coin_num_to_amount", money(coins / 10.0), "e_coin_num_times", "1"));
        return m;
    }

    /** The user's coupons joined with their kind: coupon_id is the user's coupon. */
    static List<Map<String, Object>> coupons(BackendServer s, String userId, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : s.where("user_coupons", u -> userId.equals(u.get("user_id")))) {
            Map<String, Object> c = new LinkedHashMap<>(s.find("coupon_admin", "coupon_admin_id", u.get("coupon_admin_id")));
            c.putAll(u);
            c.put("coupon_id", u.get("user_coupon_id"));
            c.put("use_amount", c.get("reach_price"));
            c.putIfAbsent("create_time", now());
            if (test.test(c)) rows.add(c);
        }
        return rows;
    }

    static List<Map<String, Object>> packets(BackendServer s, String userId, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : s.where("user_packets", u -> userId.equals(u.get("user_id")))) {
            Map<String, Object> k = new LinkedHashMap<>(s.find("red_packet_admin", "red_packet_admin_id", u.get("red_packet_admin_id")));
            k.putAll(u);
            if (test.test(k)) rows.add(k);
        }
        return rows;
    }

    /** Makes one unpaid order a line: the deposit (or the whole price less its discount) and insurance, less the coupons, red pack and E-coins. */
    static Object order(BackendServer s, Map<String, String> p, List<Map<String, Object>> items) {
        String userId = p.get("user_id"), tempSn = "T" + System.nanoTime();
        Map<String, Object> user = s.find("users", "user_id", userId);
        double coins = num(p.get("e_coin_num_to_amount"));
        if (coins > num(user.get("e_coin_num")) / 10 + 0.001) return fail("E美币不足");
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> i : items) {
            Map<String, Object> l = line(s, i.get("goods_id"), i.get("spec_id"), i.get("goods_num"), (Boolean) i.get("seckill"), Boolean.TRUE.equals(i.get("group")));
            double n = num(l.get("goods_num")), adv = num(l.get("goods_advance_money")), fin = num(l.get("goods_final_money"));
            boolean whole = "1".equals(i.get("is_full_price")), insured = "1".equals(i.get("is_goods_support_secure"));
            double off = whole ? n * num(l.get("full_price_discount")) : 0, premium = insured ? num(l.get("secure_discount")) : 0;
            double online = n * adv + (whole ? n * fin - off : 0) + premium;
            Map<String, Object> o = row("order_sn", "", "user_id", userId, "order_status", "0", "goods_id", l.get("goods_id"), "spec_id", l.get("spec_id"),
                    "goods_num", l.get("goods_num"), "amount", l.get("goods_num"), "goods_name", l.get("goods_name"), "goods_img", l.get("goods_img"),
                    "hospital_id", l.get("hospital_id"), "hospital_name", s.find("hospitals", "hospital_id", l.get("hospital_id")).get("hospital_name"),
                    "is_have_full_price", l.get("is_have_full_price"), "is_full_price", whole ? "1" : "2", "goods_price", money(n * (adv + fin)),
                    "online_price", money(online), "final_price", money(whole ? 0 : n * fin), "full_price_discount_price", money(off),
                    "insurance_price", money(premium), "insurance_person", insured ? i.get("safe_name") : "", "coupon_id", i.get("coupon_id"),
                    "coupon_price", "0.00", "redpacket_price", "0.00", "e_coin_price", "0.00", "pay_price", money(online),
                    "contact_phone", p.get("telephone"), "order_message", p.get("order_message"), "case_id", p.get("case_id"),
                    "is_type_group", p.getOrDefault("is_type_group", "0"), "is_captain", p.getOrDefault("is_captain", "0"), "group_id", p.getOrDefault("group_id", "0"),
                    "goods_activity_id", p.getOrDefault("goods_activity_id", "0"), "payment_method", "", "pay_temp_sn", tempSn, "create_time", now());
            orders.add(o);
        }
        for (Map<String, Object> o : orders) {
            Map<String, Object> c = s.find("user_coupons", "user_coupon_id", o.get("coupon_id"));
            if (c == null || !userId.equals(c.get("user_id")) || !"0".equals(c.get("is_used"))) continue;
            c.put("is_used", "1");
            take(orders, k -> o.get("coupon_id").equals(k.get("coupon_id")), num(s.find("coupon_admin", "coupon_admin_id", c.get("coupon_admin_id")).get("amount")), "coupon_price");
        }
        Map<String, Object> pack = s.find("user_packets", "red_packet_id", p.get("red_packet_id"));
        if (pack != null && userId.equals(pack.get("user_id")) && "0".equals(pack.get("is_used"))) {
            pack.put("is_used", "1");
            take(orders, k -> true, num(s.find("red_packet_admin", "red_packet_admin_id", pack.get("red_packet_admin_id")).get("amount")), "redpacket_price");
        }
        if (coins > 0) {
            take(orders, k -> true, coins, "e_coin_price");
            user.put("e_coin_num", money(num(user.get("e_coin_num")) - coins * 10));
            s.table("coin_log").add(row("user_id", userId, "type", "3", "e_coin", String.valueOf((int) (coins * 10)), "reason", "下单抵扣", "create_date", now()));
        }
        List<Object> detail = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> o : orders) {
            Map<String, Object> saved = s.insert("orders", "order_id", o);
            saved.put("order_sn", "SN" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + saved.get("order_id"));
            saved.put("pre_pay_price", saved.get("pay_price"));
            saved.put("e_coin_num", String.valueOf(Math.round(num(saved.get("e_coin_price")) * 10)));
            total += num(saved.get("pay_price"));
            detail.add(row("order_id", saved.get("order_id"), "order_sn", saved.get("order_sn"), "pre_pay_price", saved.get("pay_price"),
                    "goods_id", saved.get("goods_id"), "goods_name", saved.get("goods_name")));
        }
        Map<String, Object> m = ok(null);
        m.put("orders", row("detail", detail, "pay_temp_sn", tempSn, "total_money", money(total)));
        return m;
    }

    /** A paid group order: a captain's opens a group of the goods until its activity ends, a joiner's joins theirs; a full group's orders are to be used. */
    static void join(BackendServer s, Map<String, Object> o) {
        Map<String, Object> g = s.find("goods", "goods_id", o.get("goods_id")), gr = s.find("groups", "group_id", o.get("group_id"));
        if ("1".equals(o.get("is_captain"))) {
            gr = s.insert("groups", "group_id", row("goods_id", o.get("goods_id"), "goods_activity_id", g.get("goods_activity_id"), "group_size", g.get("group_size"),
                    "user_ids", o.get("user_id"), "create_time", now(), "group_close_time", g.get("active_end_time")));
            o.put("group_id", gr.get("group_id"));
        } else gr.put("user_ids", gr.get("user_ids") + "," + o.get("user_id"));
        Object id = gr.get("group_id");
        if (String.valueOf(gr.get("user_ids")).split(",").length >= BackendServer.parseInt(String.valueOf(gr.get("group_size"))))
            for (Map<String, Object> m : s.where("orders", k -> id.equals(k.get("group_id")) && "1".equals(k.get("is_type_group")))) m.put("order_status", "2");
    }

    /** Takes the amount off the pay price of the orders that pass the test, in turn, none below 0, noting it under field. */
    static void take(List<Map<String, Object>> orders, Predicate<Map<String, Object>> test, double amount, String field) {
        for (Map<String, Object> o : orders) {
            if (!test.test(o)) continue;
            double d = Math.min(amount, num(o.get("pay_price")));
            o.put(field, money(num(o.get(field)) + d));
            o.put("pay_price", money(num(o.get("pay_price")) - d));
            amount -= d;
        }
    }

    /** The user's unpaid orders of one payment: all of a submit (pay_temp_sn) or one (order_sn). */
    static List<Map<String, Object>> unpaid(BackendServer s, Map<String, String> p) {
        String temp = p.getOrDefault("pay_temp_sn", ""), sn = p.getOrDefault("order_sn", "");
        return s.where("orders", o -> p.get("user_id").equals(o.get("user_id")) && "0".equals(o.get("order_status"))
                && (temp.isEmpty() ? sn.equals(o.get("order_sn")) : temp.equals(o.get("pay_temp_sn"))));
    }

    static Object payRequest(BackendServer s, Map<String, String> p, boolean ali) {
        List<Map<String, Object>> orders = unpaid(s, p);
        if (orders.isEmpty()) return fail("订单不存在或已支付");
        double total = 0;
        for (Map<String, Object> o : orders) total += num(o.get("pay_price"));
        return ok(payment(ali, String.valueOf(orders.get(0).get("order_sn")), total));
    }

    /** What a payment service is handed: an Alipay order string or the WeChat Pay fields. */
    static Map<String, Object> payment(boolean ali, String sn, double total) {
        if (ali) return row("content", "out_trade_no=" + sn + "&total_amount=" + money(total));
        return row("prepay_id", sn, "nonce_str", Long.toHexString(System.nanoTime()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "package_value", "Sign=WXPay");
    }

    static void walletLog(BackendServer s, String userId, String type, double amount, String prefix, Object name) {
        s.table("wallet_log").add(row("user_id", userId, "type", type, "amount", money(amount), "profit", "2".equals(type) || "3".equals(type) ? "0" : "1",
                "type_prefix", prefix, "type_name", name, "create_time", now()));
    }
}
