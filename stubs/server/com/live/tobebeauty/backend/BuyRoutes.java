/* Stand-in backend: the Buy tab's lists (goods by tag, hospitals, doctors, flash sales, group buys, ads), hospital, doctor and goods pages, cart, collect and coupon paths. */
package com.live.tobebeauty.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static com.live.tobebeauty.backend.BackendServer.done;
import static com.live.tobebeauty.backend.BackendServer.fail;
import static com.live.tobebeauty.backend.BackendServer.money;
import static com.live.tobebeauty.backend.BackendServer.now;
import static com.live.tobebeauty.backend.BackendServer.num;
import static com.live.tobebeauty.backend.BackendServer.ok;
import static com.live.tobebeauty.backend.BackendServer.page;

class BuyRoutes {
    static final String[] SCORES = {"", "_envir", "_major", "_service", "_effect"};

    static void register(BackendServer s) {
        // tab goods or case, under the tag's subtree ("0" or "": every tag)
        s.on("get_tag_index_down", p -> {
            Set<String> tags = ShopRoutes.subtree(s, p.get("tag_id"));
            if (!"case".equals(p.get("tab"))) return ok(page(goodsList(s, p, p.get("goods_sort_id"), g -> tags.contains(str(g.get("tag_id")))), p.get("page")));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.table("cases")) {
                if (!ShopRoutes.anyIn(c.get("tag_ids"), tags) || !caseInCity(s, c, p.get("city_name"))) continue;
                Map<String, Object> row = CaseRoutes.caseRow(s, c, p.get("user_id"));
                row.put("likes", likesOf(s, c));
                rows.add(row);
            }
            rows.sort("5".equals(p.get("case_sort_id")) ? Comparator.comparing((Map<String, Object> r) -> (Integer) r.get("likes")).reversed()
                    : Comparator.comparing((Map<String, Object> r) -> str(r.get("create_time"))).reversed());
            return ok(page(rows, p.get("page")));
        });
        // hospital_korea 1: public hospitals' famous doctors, 2: Korean hospitals
        s.on("get_goods_category_index", p -> ok(page(goodsList(s, p, p.get("hospital_korea_sort_id"), g -> {
            Map<String, Object> h = s.find("hospitals", "hospital_id", g.get("hospital_id"));
            return h != null && str(p.get("hospital_korea")).equals(h.get("hospital_korea")) && inTag(s, g.get("tag_id"), p.get("tag_id"));
        }), p.get("page"))));
        s.on("get_hospital_index", p -> {
            double lat = num(p.get("lat")), lng = num(p.get("lng"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> h : s.table("hospitals"))
                if (sameCity(p.get("city_name"), h.get("city_name")) && inTag(s, h.get("tag_ids"), p.get("tag_id"))) {
                    Map<String, Object> row = owner(s, "hospital", h);
                    row.put("distance", Math.hypot(num(h.get("lat")) - lat, num(h.get("lng")) - lng));
                    rows.add(row);
                }
            String sort = str(p.get("hospital_sort_id"));
            if (sort.equals("2") && !str(p.get("lat")).isEmpty()) rows.sort(Comparator.comparing(r -> (Double) r.get("distance")));
            else rows.sort(byNum(sort.equals("3") ? "hospital_case_num" : "hospital_order_num"));
            return ok(page(rows, p.get("page")));
        });
        s.on("get_doctor_index", p -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> d : s.table("doctors")) {
                Map<String, Object> h = s.find("hospitals", "hospital_id", d.get("hospital_id"));
                if (sameCity(p.get("city_name"), h.get("city_name")) && inTag(s, d.get("tag_ids"), p.get("tag_id"))) rows.add(owner(s, "doctor", d));
            }
            rows.sort(byNum("2".equals(p.get("doctor_sort_id")) ? "doctor_case_num" : "doctor_order_num"));
            return ok(page(rows, p.get("page")));
        });
        // type 1: on sale now, 0: starting later
        s.on("get_seckill_goods", p -> ok(page(activeGoods(s, p, "is_seckill"), p.get("page"))));
        s.on("get_group_goods", p -> ok(page(activeGoods(s, p, "is_group"), p.get("page"))));
        s.on("get_hospital_detail_type", p -> ownerDetail(s, p, "hospital"));
        s.on("get_doctor_detail_type", p -> ownerDetail(s, p, "doctor"));
        s.on("get_hospital_brief_html", p -> html(s.find("hospitals", "hospital_id", p.get("hospital_id"))));
        s.on("get_doctor_brief_html", p -> html(s.find("doctors", "doctor_id", p.get("doctor_id"))));
        // the banner ad's page
        s.on("get_ad_detail", p -> {
            Map<String, Object> ad = s.find("ads", "id", p.get("ad_id"));
            if (ad == null) return fail("广告不存在");
            Map<String, Object> data = new LinkedHashMap<>(ad);
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : str(ad.get("goods_ids")).split(",")) {
                Map<String, Object> g = s.find("goods", "goods_id", id);
                if (g != null) list.add(ShopRoutes.goods(s, g));
            }
            data.put("list", list);
            return ok(data);
        });
        s.on("get_goods_detail_single", p -> {
            Map<String, Object> g = s.find("goods", "goods_id", p.get("goods_id"));
            if (g == null) return fail("商品不存在");
            history(s, p.get("user_id"), "0", g.get("goods_id"));
            Map<String, Object> m = ok(null);
            m.put("detail", goodsDetail(s, g, str(p.get("user_id"))));
            return m;
        });
        s.on("get_goods_assess", p -> assess(s, p, "evaluate", a -> str(p.get("goods_id")).equals(a.get("goods_id"))));
        s.on("get_goods_case", p -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.table("cases"))
                if (ShopRoutes.anyIn(c.get("goods_ids"), new HashSet<>(Arrays.asList(str(p.get("goods_id")))))) rows.add(0, CaseRoutes.caseRow(s, c, p.get("user_id")));
            return ok(page(rows, p.get("page")));
        });
        s.on("get_goods_activity_group_list", p -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> gr : openGroups(s, p.get("goods_activity_id"))) {
                Map<String, Object> row = group(s, gr);
                Map<String, Object> h = s.find("hospitals", "hospital_id", s.find("goods", "goods_id", gr.get("goods_id")).get("hospital_id"));
                row.put("hospital_name", h.get("hospital_name"));
                row.put("hospital_head_img", h.get("hospital_head_img"));
                rows.add(row);
            }
            return ok(page(rows, p.get("page")));
        });
        // the same goods and spec again adds to its count
        s.on("add_to_cart", p -> {
            if (loggedOut(p)) return fail("请先登录");
            Map<String, Object> g = s.find("goods", "goods_id", p.get("goods_id"));
            if (g == null || s.find("specs", "spec_id", p.get("spec_id")) == null) return fail("请选择规格");
            int n = Math.max(1, BackendServer.parseInt(p.get("goods_num")));
            for (Map<String, Object> c : s.table("cart"))
                if (p.get("user_id").equals(c.get("user_id")) && p.get("spec_id").equals(c.get("spec_id"))) {
                    c.put("goods_num", String.valueOf(BackendServer.parseInt(str(c.get("goods_num"))) + n));
                    return ok(new ArrayList<>());
                }
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"user_id", "goods_id", "spec_id"}) row.put(k, p.get(k));
            row.put("goods_num", String.valueOf(n));
            row.put("is_seckill", seckillNow(g) ? "1" : "0");
            s.insert("cart", "cart_id", row);
            return ok(new ArrayList<>());
        });
        s.on("add_collect_goods", p -> {
            if (loggedOut(p)) return fail("请先登录");
            for (String id : str(p.get("goods_ids")).split(",")) s.collect(p.get("user_id"), "goods", id);
            return ok(new ArrayList<>());
        });
        s.on("delete_collect_goods", p -> s.uncollect(p.get("user_id"), "goods", p.get("goods_id")) ? ok(new ArrayList<>()) : fail("未收藏该商品"));
        s.on("get_user_coupon_admin", p -> {
            if (loggedOut(p)) return fail("请先登录");
            if (s.find("coupon_admin", "coupon_admin_id", p.get("coupon_admin_id")) == null) return fail("优惠券不存在");
            if (received(s, p.get("user_id"), p.get("coupon_admin_id"))) return fail("您已领取过该优惠券");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_id", p.get("user_id"));
            row.put("coupon_admin_id", p.get("coupon_admin_id"));
            row.put("is_used", "0");
            s.insert("user_coupons", "user_coupon_id", row);
            return done("领取成功");
        });
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static boolean loggedOut(Map<String, String> p) {
        return str(p.get("user_id")).isEmpty() || "0".equals(p.get("user_id"));
    }

    /** An empty city or 全国 means any; "杭州市" matches "杭州". */
    static boolean sameCity(String want, Object have) {
        String w = str(want).replaceAll("市$", "");
        return w.isEmpty() || w.equals("全国") || w.equals(str(have).replaceAll("市$", ""));
    }

    static boolean inTag(BackendServer s, Object tagIds, String tagId) {
        return str(tagId).isEmpty() || ShopRoutes.anyIn(tagIds, ShopRoutes.subtree(s, tagId));
    }

    static Comparator<Map<String, Object>> byNum(String key) {
        return Comparator.comparing((Map<String, Object> r) -> num(r.get(key))).reversed();
    }

    static boolean caseInCity(BackendServer s, Map<String, Object> c, String city) {
        for (String id : str(c.get("goods_ids")).split(",")) {
            Map<String, Object> g = s.find("goods", "goods_id", id);
            if (g != null && ShopRoutes.inCity(s, g, city)) return true;
        }
        return str(city).isEmpty();
    }

    static int likesOf(BackendServer s, Map<String, Object> c) {
        int n = 0;
        for (Map<String, Object> d : s.where("dynamics", d -> str(c.get("case_id")).equals(d.get("case_id"))))
            n += s.where("likes", l -> "dynamic".equals(l.get("type")) && str(d.get("id")).equals(l.get("id"))).size();
        return n;
    }

    /** Goods rows kept by the city, price range, activity filters and keep; sort 2: most ordered, 3: cheapest. */
    static List<Map<String, Object>> goodsList(BackendServer s, Map<String, String> p, String sort, Predicate<Map<String, Object>> keep) {
        List<String> filters = new ArrayList<>();
        for (String id : str(p.get("goods_filter_id")).split(",")) {
            Map<String, Object> f = s.find("goods_filters", "goods_filter_id", id);
            if (f != null) filters.add(str(f.get("goods_filter_type")));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : s.table("goods")) {
            double price = num(g.get("online_price"));
            if (!keep.test(g) || !ShopRoutes.inCity(s, g, p.get("city_name"))) continue;
            if (!str(p.get("goods_start_price")).isEmpty() && price < num(p.get("goods_start_price"))) continue;
            if (!str(p.get("goods_end_price")).isEmpty() && price > num(p.get("goods_end_price"))) continue;
            if (filters.stream().anyMatch(f -> !"1".equals(g.get(f)))) continue;
            rows.add(ShopRoutes.goods(s, g));
        }
        if ("2".equals(sort)) rows.sort(byNum("order_num"));
        if ("3".equals(sort)) rows.sort(Comparator.comparing(r -> num(r.get("online_price"))));
        return rows;
    }

    static boolean seckillNow(Map<String, Object> g) {
        return "1".equals(g.get("is_seckill")) && str(g.get("active_begin_time")).compareTo(now()) <= 0 && ShopRoutes.active(g);
    }

    /** Flash-sale or group goods of the city: type 1 running now, 0 not yet begun. */
    static List<Map<String, Object>> activeGoods(BackendServer s, Map<String, String> p, String flag) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : s.table("goods")) {
            if (!"1".equals(g.get(flag)) || !ShopRoutes.active(g)) continue;
            boolean begun = str(g.get("active_begin_time")).compareTo(now()) <= 0;
            if (begun != "1".equals(p.get("type")) || !ShopRoutes.inCity(s, g, p.get("city"))) continue;
            Map<String, Object> row = ShopRoutes.goods(s, g);
            Map<String, Object> spec = s.find("specs", "goods_id", g.get("goods_id"));
            int stock = BackendServer.parseInt(str(spec.get("stock"))), saled = 0;
            for (Map<String, Object> o : s.where("orders", o -> str(g.get("goods_id")).equals(o.get("goods_id")))) saled += BackendServer.parseInt(str(o.get("goods_num")));
            row.put("stock", String.valueOf(stock));
            row.put("saled", String.valueOf(saled));
            row.put("saled_rate", String.valueOf(stock == 0 ? 0 : saled * 100 / stock));
            row.put("active_user_num", g.get("group_size"));
            List<Map<String, Object>> open = openGroups(s, g.get("goods_activity_id"));
            int buying = 0;
            for (Map<String, Object> gr : open) buying += str(gr.get("user_ids")).split(",").length;
            row.put("buying_num", String.valueOf(buying));
            if (!open.isEmpty()) {
                Map<String, Object> first = group(s, open.get(0));
                first.put("members", first.remove("group_user_list"));
                row.put("groups", first);
            }
            rows.add(row);
        }
        return rows;
    }

    /** Groups of the activity still open: not full and not closed. */
    static List<Map<String, Object>> openGroups(BackendServer s, Object activityId) {
        return s.where("groups", gr -> str(activityId).equals(gr.get("goods_activity_id")) && str(gr.get("group_close_time")).compareTo(now()) > 0
                && str(gr.get("user_ids")).split(",").length < BackendServer.parseInt(str(gr.get("group_size"))));
    }

    /** A group as the lists read it: its members (captain first) and the room left. */
    static Map<String, Object> group(BackendServer s, Map<String, Object> gr) {
        Map<String, Object> row = new LinkedHashMap<>(gr);
        List<Map<String, Object>> users = new ArrayList<>();
        String[] ids = str(gr.get("user_ids")).split(",");
        for (int i = 0; i < ids.length; i++) {
            Map<String, Object> u = s.find("users", "user_id", ids[i]);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("group_id", gr.get("group_id"));
            m.put("user_id", ids[i]);
            m.put("nickname", u.get("nickname"));
            m.put("head_img", u.get("head_img"));
            m.put("is_captain", i == 0 ? "1" : "0");
            users.add(m);
        }
        row.put("group_user_list", users);
        row.put("group_currnet_room_size", String.valueOf(ids.length));
        row.put("group_left_room_size", String.valueOf(BackendServer.parseInt(str(gr.get("group_size"))) - ids.length));
        return row;
    }

    static List<Map<String, Object>> goodsOf(BackendServer s, String kind, Object id) {
        return s.where("goods", g -> str(id).equals(g.get(kind + "_id")));
    }

    static List<Map<String, Object>> assessOf(BackendServer s, List<Map<String, Object>> goods) {
        Set<Object> ids = new HashSet<>();
        for (Map<String, Object> g : goods) ids.add(g.get("goods_id"));
        return s.where("assessments", a -> ids.contains(a.get("goods_id")));
    }

    /** A hospital or doctor as its list and page read it: scores, counts, tags and its goods. */
    static Map<String, Object> owner(BackendServer s, String kind, Map<String, Object> o) {
        Map<String, Object> row = new LinkedHashMap<>(o);
        List<Map<String, Object>> goods = goodsOf(s, kind, o.get(kind + "_id"));
        Set<String> goodsIds = new HashSet<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : goods) {
            goodsIds.add(str(g.get("goods_id")));
            Map<String, Object> item = new LinkedHashMap<>();
            for (String k : new String[]{"goods_id", "goods_name", "online_price"}) item.put(k, g.get(k));
            list.add(item);
        }
        Map<String, Object> h = s.find("hospitals", "hospital_id", o.get("hospital_id"));
        row.put("hospital_name", h.get("hospital_name"));
        row.put(kind + "_head_img", o.get(kind.equals("doctor") ? "head_img" : "hospital_head_img"));
        row.put(kind + "_background_img", str(o.get("background_img")));
        row.put(kind + "_brief", o.get("brief"));
        row.put(kind.equals("doctor") ? "attestation" : "hospital_attestation", "1");
        row.put(kind + "_score", score(assessOf(s, goods), kind).get(kind + "_score"));
        row.put(kind + "_order_num", o.get("order_num"));
        row.put(kind + "_case_num", String.valueOf(s.where("cases", c -> ShopRoutes.anyIn(c.get("goods_ids"), goodsIds)).size()));
        row.put("goods_total", String.valueOf(goods.size()));
        row.put("tag_list", ShopRoutes.tagNames(s, o.get("tag_ids")));
        row.put("goods_list", list);
        return row;
    }

    /** Average scores of the assessments under prefix (hospital, doctor or evaluate). */
    static Map<String, Object> score(List<Map<String, Object>> assess, String prefix) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : SCORES) {
            double sum = 0;
            for (Map<String, Object> a : assess) sum += num(a.get("evaluate_score" + k));
            m.put(prefix + "_score" + k, String.format(Locale.ROOT, "%.1f", assess.isEmpty() ? 0 : sum / assess.size()));
        }
        return m;
    }

    /** Assessments kept by keep, newest first, with the average scores and the counts of their order tags. */
    static Map<String, Object> assess(BackendServer s, Map<String, String> p, String prefix, Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> all = s.where("assessments", keep), rows = new ArrayList<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> a : all) {
            Map<String, Object> row = new LinkedHashMap<>(a);
            Map<String, Object> u = s.find("users", "user_id", a.get("user_id"));
            row.put("nickname", u.get("nickname"));
            row.put("head_img", u.get("head_img"));
            row.putIfAbsent("evaluate_append_list", new ArrayList<>());
            rows.add(0, row);
            for (String t : str(a.get("order_tag_ids")).split(",")) if (!t.isEmpty()) counts.merge(t, 1, Integer::sum);
        }
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Map<String, Object> t = new LinkedHashMap<>(s.find("order_tags", "order_tag_id", e.getKey()));
            t.put("order_tag_count", String.valueOf(e.getValue()));
            tags.add(t);
        }
        Map<String, Object> m = ok(page(rows, p.get("page")));
        m.put("score", score(all, prefix));
        m.put("order_tag", tags);
        return m;
    }

    /** Hospital or doctor page by type: 0 header, 1 goods, 2 cases (and the user's history), 3 assessments, 4 brief, 5 doctors. */
    static Object ownerDetail(BackendServer s, Map<String, String> p, String kind) {
        String id = p.get(kind + "_id");
        Map<String, Object> o = s.find(kind + "s", kind + "_id", id);
        if (o == null) return fail("不存在");
        List<Map<String, Object>> goods = goodsOf(s, kind, id), rows = new ArrayList<>();
        Set<String> goodsIds = new HashSet<>();
        for (Map<String, Object> g : goods) goodsIds.add(str(g.get("goods_id")));
        switch (str(p.get("type"))) {
            case "1":
                for (Map<String, Object> g : goods) rows.add(ShopRoutes.goods(s, g));
                break;
            case "2":
                if ("0".equals(p.get("page"))) history(s, p.get("user_id"), kind.equals("doctor") ? "3" : "2", id);
                for (Map<String, Object> c : s.table("cases"))
                    if (ShopRoutes.anyIn(c.get("goods_ids"), goodsIds)) rows.add(0, CaseRoutes.caseRow(s, c, p.get("user_id")));
                break;
            case "3":
                return assess(s, p, kind, a -> goodsIds.contains(a.get("goods_id")));
            case "5":
                for (Map<String, Object> d : s.where("doctors", d -> id.equals(d.get("hospital_id")))) rows.add(owner(s, "doctor", d));
                break;
            default:
                Map<String, Object> m = ok(new ArrayList<>());
                m.put(kind + "_info", java.util.Collections.singletonList(owner(s, kind, o)));
                m.put("score", score(assessOf(s, goods), kind));
                return m;
        }
        return ok(page(rows, p.get("page")));
    }

    static String html(Map<String, Object> o) {
        return o == null ? null : "<html><body><p>" + o.get("brief") + "</p></body></html>";
    }

    /** A page opened by a logged-in user moves to the top of their history of that type. */
    static void history(BackendServer s, String user, String type, Object id) {
        if (str(user).isEmpty() || "0".equals(user)) return;
        s.table("history").removeIf(h -> user.equals(h.get("user_id")) && type.equals(h.get("type")) && str(id).equals(h.get("id")));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("user_id", user);
        row.put("type", type);
        row.put("id", str(id));
        row.put("create_time", now());
        s.table("history").add(row);
    }

    static boolean received(BackendServer s, Object user, Object couponId) {
        return !s.where("user_coupons", c -> str(user).equals(c.get("user_id")) && str(couponId).equals(c.get("coupon_admin_id"))).isEmpty();
    }

    /** The goods page: specs with their deposit (a tenth) and rest, activities, hospital, doctor, coupons, score. */
    static Map<String, Object> goodsDetail(BackendServer s, Map<String, Object> g, String me) {
        Map<String, Object> d = ShopRoutes.goods(s, g);
        Map<String, Object> h = s.find("hospitals", "hospital_id", g.get("hospital_id")), doc = s.find("doctors", "doctor_id", g.get("doctor_id"));
        List<Map<String, Object>> specs = new ArrayList<>();
        for (Map<String, Object> sp : s.where("specs", sp -> str(g.get("goods_id")).equals(sp.get("goods_id")))) {
            Map<String, Object> row = new LinkedHashMap<>(sp);
            double price = num(sp.get("spec_price"));
            row.put("online_price", money(price));
            row.put("hospital_price", money(price * num(g.get("hospital_price")) / num(g.get("online_price"))));
            row.put("goods_advance_money", money(price / 10));
            row.put("goods_final_money", money(price - price / 10));
            row.put("goods_cover", str(g.get("goods_img")).split(",")[0]);
            specs.add(row);
        }
        d.put("goods_spec_price", specs);
        d.put("goods_spec_show_online_price", g.get("online_price"));
        d.put("goods_spec_show_hospital_price", g.get("hospital_price"));
        d.put("goods_spec_show_discount", money(num(g.get("online_price")) / num(g.get("hospital_price"))));
        for (String k : new String[]{"is_very", "is_safe", "is_case_reward"}) d.put(k, "1");
        double active = num(g.get("active_price"));
        Map<String, Object> act = new LinkedHashMap<>();
        for (String k : new String[]{"goods_activity_id", "goods_id", "active_end_time", "online_price", "group_size"}) act.put(k, g.get(k));
        act.put("spec_id", d.get("spec_id"));
        act.put("active_price", g.get("active_price"));
        act.put("active_advance_money", money(active / 10));
        act.put("active_final_money", money(active - active / 10));
        if (seckillNow(g)) d.put("is_seckill_activity", act);
        if ("1".equals(g.get("is_group")) && ShopRoutes.active(g)) {
            List<Map<String, Object>> groups = new ArrayList<>();
            int users = 0;
            for (Map<String, Object> gr : openGroups(s, g.get("goods_activity_id"))) {
                groups.add(group(s, gr));
                users += str(gr.get("user_ids")).split(",").length;
            }
            act.put("group_list", groups);
            act.put("already_group_user_num", String.valueOf(users));
            d.put("is_group_activity", act);
        }
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (Map<String, Object> c : s.where("coupon_admin", c -> str(g.get("hospital_id")).equals(c.get("hospital_id")))) {
            Map<String, Object> row = new LinkedHashMap<>(c);
            row.put("use_amount", c.get("reach_price"));
            row.put("is_recive_coupon", received(s, me, c.get("coupon_admin_id")) ? "1" : "0");
            coupons.add(row);
        }
        d.put("coupon_admin_list", coupons);
        d.put("hospital_info", h);
        Map<String, Object> docInfo = new LinkedHashMap<>(doc);
        docInfo.put("doctor_tag_list", owner(s, "doctor", doc).get("tag_list"));
        d.put("doctor_info", docInfo);
        d.put("hospital_brief", java.util.Collections.singletonMap("hospital_brief", h.get("brief")));
        d.put("doctor_brief", java.util.Collections.singletonMap("doctor_brief", doc.get("brief")));
        List<Map<String, Object>> assess = s.where("assessments", a -> str(g.get("goods_id")).equals(a.get("goods_id")));
        d.put("score", assess.isEmpty() ? "" : score(assess, "evaluate").get("evaluate_score"));
        d.put("evaluate_num", String.valueOf(assess.size()));
        d.put("is_collect", s.collected(me, "goods", g.get("goods_id")) ? "1" : "0");
        return d;
    }
}
