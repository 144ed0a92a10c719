/* Stand-in backend: the shop's home, tags, filters and first-order red pack paths, and the catalog joins others use. */
package com.live.tobebeauty.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.live.tobebeauty.backend.BackendServer.ok;

class ShopRoutes {
    static void register(BackendServer s) {
        s.on("get_shop_tab", p -> ok(tagTree(s, "3")));
        s.on("get_tag_structure", p -> ok(tagTree(s, "3")));
        s.on("get_shopping_index", p -> {
            Map<String, Object> m = ok(null);
            m.put("app_ad_page_list", s.table("ads"));
            List<Map<String, Object>> seckill = new ArrayList<>(), group = new ArrayList<>();
            for (Map<String, Object> g : s.table("goods")) {
                if (!inCity(s, g, p.get("city"))) continue;
                if ("1".equals(g.get("is_seckill")) && active(g)) seckill.add(goods(s, g));
                if ("1".equals(g.get("is_group")) && active(g)) group.add(goods(s, g));
            }
            m.put("seckill_list", seckill);
            m.put("group_list", group);
            m.put("user_like_list", liked(s, p.get("city")));
            return m;
        });
        s.on("what_you_like", p -> ok(liked(s, null)));
        s.on("get_shop_cart_num", p -> {
            int n = 0;
            for (Map<String, Object> c : s.where("cart", c -> p.get("user_id").equals(c.get("user_id"))))
                n += BackendServer.parseInt(String.valueOf(c.get("goods_num")));
            return ok(Collections.singletonList(Collections.singletonMap("cart_num", String.valueOf(n))));
        });
        s.on("get_doctor_filter_data", p -> {
            Map<String, Object> m = ok(null);
            m.put("goods_intelligent_sort", sorts(s, "goods", "goods_sort"));
            m.put("hospital_filter", Collections.singletonMap("hospital_intelligent_sort", sorts(s, "hospital", "hospital_sort")));
            m.put("doctor_filter", Collections.singletonMap("doctor_intelligent_sort", sorts(s, "doctor", "doctor_sort")));
            m.put("doctor_famous_filter", Collections.singletonMap("doctor_famous_intelligent_sort", sorts(s, "doctor_famous", "doctor_sort")));
            m.put("korea_filter", Collections.singletonMap("hospital_korea_filter", sorts(s, "korea", "hospital_korea_sort")));
            m.put("case_filter", sorts(s, "case", "case_sort"));
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("name", "活动");
            group.put("child", s.table("goods_filters"));
            m.put("goods_filter", Collections.singletonList(group));
            Map<String, Object> common = new LinkedHashMap<>();
            common.put("city_list", Collections.singletonMap("hot_city", s.table("hot_cities")));
            common.put("tag_list", tagTree(s, "3"));
            m.put("common_filter", common);
            return m;
        });
        // exist is "1" while the user has not taken the first-order red pack
        s.on("get_first_redpack_info", p -> {
            Map<String, Object> pack = s.find("red_packet_admin", "is_first", "1");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("exist", pack == null || taken(s, p.get("user_id"), pack.get("red_packet_admin_id")) ? "0" : "1");
            data.put("info", pack);
            return ok(data);
        });
        s.on("receive_first_redpack", p -> {
            if ("0".equals(p.get("user_id"))) return BackendServer.fail("请先登录");
            if (taken(s, p.get("user_id"), p.get("red_packet_admin_id"))) return BackendServer.fail("您已领取过该红包");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_id", p.get("user_id"));
            row.put("red_packet_admin_id", p.get("red_packet_admin_id"));
            row.put("is_used", "0");
            s.insert("user_packets", "red_packet_id", row);
            return ok(new LinkedHashMap<>());
        });
    }

    /** Whether the user has taken the red pack. */
    static boolean taken(BackendServer s, Object user, Object packId) {
        return !s.where("user_packets", u -> u.get("user_id").equals(user) && u.get("red_packet_admin_id").equals(packId)).isEmpty();
    }

    static boolean active(Map<String, Object> g) {
        return String.valueOf(g.get("active_end_time")).compareTo(BackendServer.now()) > 0;
    }

    /** Whether the goods' hospital is in the city (none: any). */
    static boolean inCity(BackendServer s, Map<String, Object> g, String city) {
        return BuyRoutes.sameCity(city, s.find("hospitals", "hospital_id", g.get("hospital_id")).get("city_name"));
    }

    /** Goods of the city (none: any), most ordered first. */
    static List<Map<String, Object>> liked(BackendServer s, String city) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : s.table("goods")) if (inCity(s, g, city)) rows.add(goods(s, g));
        rows.sort((a, b) -> BackendServer.parseInt(String.valueOf(b.get("order_num"))) - BackendServer.parseInt(String.valueOf(a.get("order_num"))));
        return rows;
    }

    /** A goods row as lists read it: its hospital's and doctor's names, its first spec and its hospital's coupons. */
    static Map<String, Object> goods(BackendServer s, Map<String, Object> g) {
        Map<String, Object> row = new LinkedHashMap<>(g);
        Map<String, Object> h = s.find("hospitals", "hospital_id", g.get("hospital_id"));
        Map<String, Object> d = s.find("doctors", "doctor_id", g.get("doctor_id"));
        row.put("hospital_name", h == null ? "" : h.get("hospital_name"));
        row.put("doctor_name", d == null ? "" : d.get("doctor_name"));
        Map<String, Object> spec = s.find("specs", "goods_id", g.get("goods_id"));
        row.put("spec_id", spec == null ? "" : spec.get("spec_id"));
        row.put("coupon_admin_list", s.where("coupon_admin", c -> String.valueOf(g.get("hospital_id")).equals(c.get("hospital_id"))));
        return row;
    }

    static List<Map<String, Object>> sorts(BackendServer s, String kind, String prefix) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : s.where("sorts", o -> kind.equals(o.get("kind")))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put(prefix + "_id", o.get("id"));
            row.put(prefix + "_value", o.get("id"));
            row.put(prefix + "_name", o.get("name"));
            row.put("is_use", "1");
            rows.add(row);
        }
        return rows;
    }

    /** The tags as a tree: level 1 rows with tag_2, whose rows have tag_3, down to the given depth. */
    static List<Map<String, Object>> tagTree(BackendServer s, String depth) {
        return children(s, "0", 1, BackendServer.parseInt(depth));
    }

    private static List<Map<String, Object>> children(BackendServer s, String pid, int level, int depth) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : s.where("tags", t -> pid.equals(t.get("pid")))) {
            Map<String, Object> row = new LinkedHashMap<>(t);
            if (level < depth) row.put("tag_" + (level + 1), children(s, String.valueOf(t.get("tag_id")), level + 1, depth));
            rows.add(row);
        }
        return rows;
    }

    /** The tag and all tags under it; an empty id means every tag. */
    static Set<String> subtree(BackendServer s, String tagId) {
        Set<String> ids = new HashSet<>();
        if (tagId == null || tagId.isEmpty()) {
            for (Map<String, Object> t : s.table("tags")) ids.add(String.valueOf(t.get("tag_id")));
            return ids;
        }
        ids.add(tagId);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Map<String, Object> t : s.table("tags"))
                if (ids.contains(String.valueOf(t.get("pid"))) && ids.add(String.valueOf(t.get("tag_id")))) grew = true;
        }
        return ids;
    }

    /** The names of the comma-joined tag ids, as [{tag_id, tag_name}] (unknown ids left out). */
    static List<Map<String, Object>> tagNames(BackendServer s, Object commaIds) {
        List<Map<String, Object>> names = new ArrayList<>();
        for (String id : String.valueOf(commaIds).split(",")) {
            Map<String, Object> t = s.find("tags", "tag_id", id);
            if (t != null) names.add(BackendServer.row("tag_id", id, "tag_name", t.get("tag_name")));
        }
        return names;
    }

    /** Whether any of the comma-joined ids lies in the set. */
    static boolean anyIn(Object commaIds, Set<String> ids) {
        for (String id : Arrays.asList(String.valueOf(commaIds).split(","))) if (ids.contains(id)) return true;
        return false;
    }
}
