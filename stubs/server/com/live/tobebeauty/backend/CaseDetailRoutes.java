/* Stand-in backend: all cases with filters, case detail, similar cases, publish, modify, delete, collect, goods for a case. */
package com.live.tobebeauty.backend;

import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.live.tobebeauty.backend.BackendServer.decode;
import static com.live.tobebeauty.backend.BackendServer.done;
import static com.live.tobebeauty.backend.BackendServer.fail;
import static com.live.tobebeauty.backend.BackendServer.now;
import static com.live.tobebeauty.backend.BackendServer.ok;
import static com.live.tobebeauty.backend.BackendServer.page;
import static com.live.tobebeauty.backend.BackendServer.parseInt;
import static com.live.tobebeauty.backend.BackendServer.row;
import static com.live.tobebeauty.backend.CircleRoutes.empty;

class CaseDetailRoutes {
    static void register(BackendServer s) {
        // cases under tag_id, in city_name (empty: any), with the title; sort 5: most liked diaries first, else newest first
        s.on("get_filter_case_list", p -> {
            Set<String> tags = ShopRoutes.subtree(s, p.get("tag_id"));
            String city = String.valueOf(p.get("city_name")).replace("市", ""), title = p.get("search_case_title");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.table("cases"))
                if (ShopRoutes.anyIn(c.get("tag_ids"), tags) && (empty(p.get("city_name")) || String.valueOf(c.get("case_place")).replace("市", "").equals(city))
                        && (empty(title) || String.valueOf(c.get("case_title")).contains(title))) rows.add(CaseRoutes.caseRow(s, c, p.get("user_id")));
            Comparator<Map<String, Object>> newest = Comparator.comparing(r -> String.valueOf(r.get("create_time")));
            rows.sort("5".equals(p.get("case_sort_id")) ? Comparator.<Map<String, Object>>comparingInt(r -> likes(s, r.get("case_id"))).reversed() : newest.reversed());
            return ok(page(rows, p.get("page")));
        });
        s.on("get_user_case", p -> {
            Map<String, Object> c = s.find("cases", "case_id", p.get("case_id"));
            if (c == null) return fail("案例不存在");
            String me = p.get("user_id");
            BuyRoutes.history(s, me, "1", c.get("case_id"));
            Map<String, Object> m = ok(null), info = CaseRoutes.caseRow(s, c, me), user = s.find("users", "user_id", c.get("user_id"));
            if (user != null) for (String k : new String[]{"sex", "age", "live_place"}) info.put(k, user.get(k));
            info.put("is_collect_case", s.collected(me, "case", c.get("case_id")) ? "1" : "0");
            m.put("case_info", info);
            List<Map<String, Object>> linked = new ArrayList<>(), extend = new ArrayList<>(), diaries = new ArrayList<>();
            Set<String> near = ShopRoutes.subtree(s, parent(s, info.get("tag_id")));
            for (Map<String, Object> g : s.table("goods")) {
                if (Arrays.asList(String.valueOf(c.get("goods_ids")).split(",")).contains(String.valueOf(g.get("goods_id")))) linked.add(ShopRoutes.goods(s, g));
                else if (near.contains(String.valueOf(g.get("tag_id")))) extend.add(ShopRoutes.goods(s, g));
            }
            for (Map<String, Object> d : s.where("dynamics", d -> c.get("case_id").equals(d.get("case_id")))) {
                Map<String, Object> diary = new LinkedHashMap<>(d);
                diary.put("dynamic_id", d.get("id"));
                diary.put("until_the_day", String.valueOf((day(d.get("create_time")) - day(c.get("surgery_time"))) / 86_400_000L));
                diaries.add(0, diary);
            }
            m.put("case_goods_list", linked);
            m.put("extend_goods_list", extend);
            m.put("related_diary_dynamic_list", diaries);
            return m;
        });
        // the other cases near this one's tag; case_size counts every case under that tag
        s.on("get_caseinfo_similarcase", p -> {
            Map<String, Object> c = s.find("cases", "case_id", p.get("case_id"));
            Set<String> near = ShopRoutes.subtree(s, c == null ? "-" : parent(s, String.valueOf(c.get("tag_ids")).split(",")[0]));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : s.table("cases")) if (ShopRoutes.anyIn(o.get("tag_ids"), near)) rows.add(0, CaseRoutes.caseRow(s, o, p.get("user_id")));
            Map<String, Object> m = ok(rows);
            m.put("case_size", String.valueOf(rows.size()));
            rows.removeIf(r -> r.get("case_id").equals(p.get("case_id")));
            return m;
        });
        // the case and its diaries (dynamic_data: URL-encoded JSON of the diary entries)
        s.on("add_user_case", p -> {
            if (s.find("users", "user_id", p.get("user_id")) == null) return fail("请先登录");
            Map<String, Object> c = new LinkedHashMap<>();
            for (String k : new String[]{"user_id", "case_title", "before_surgery_img", "after_surgery_img", "tag_ids", "goods_ids", "case_place"}) c.put(k, p.get(k));
            c.put("surgery_time", date(p.get("surgery_time")).substring(0, 10));
            c.put("create_time", now());
            String id = String.valueOf(s.insert("cases", "case_id", c).get("case_id"));
            List<Map<String, Object>> diaries = BackendServer.GSON.fromJson(decode(p.get("dynamic_data")), new TypeToken<List<Map<String, Object>>>() {}.getType());
            for (Map<String, Object> d : diaries)
                s.insert("dynamics", "id", row("user_id", p.get("user_id"), "dynamic_content", d.get("dynamic_content"), "imgs_url", d.get("imgs_url"), "video_url", "",
                        "create_time", date(String.valueOf(d.get("create_time"))), "like_num", "0", "comment_num", "0", "forward_num", "0", "case_id", id, "video_cover_img_url", "", "goods_ids", ""));
            return done("发布成功");
        });
        s.on("modify_user_case", p -> {
            Map<String, Object> c = s.find("cases", "case_id", p.get("case_id"));
            if (c == null) return fail("案例不存在");
            for (String k : new String[]{"case_title", "before_surgery_img", "after_surgery_img"}) c.put(k, p.get(k));
            return ok(new ArrayList<>());
        });
        s.on("delete_user_case", p -> s.table("cases").removeIf(c -> c.get("case_id").equals(p.get("case_id"))) ? ok(new ArrayList<>()) : fail("案例不存在"));
        s.on("add_collect_case", p -> {
            if (s.find("users", "user_id", p.get("user_id")) == null) return fail("请先登录");
            s.collect(p.get("user_id"), "case", p.get("case_id"));
            return ok(new ArrayList<>());
        });
        s.on("delete_collect_case", p -> {
            s.uncollect(p.get("user_id"), "case", p.get("case_id"));
            return ok(new ArrayList<>());
        });
        // the goods of the user's orders, once each
        s.on("get_order_and_on_sell_goods", p -> {
            Set<String> seen = new HashSet<>();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : s.where("orders", o -> p.get("user_id").equals(o.get("user_id")))) {
                Map<String, Object> g = s.find("goods", "goods_id", o.get("goods_id"));
                if (g != null && seen.add(String.valueOf(g.get("goods_id")))) rows.add(ShopRoutes.goods(s, g));
            }
            Map<String, Object> m = ok(null);
            m.put("order_goods_list", rows);
            return m;
        });
        // goods under a tag (getGoodsByTag)
        s.on("update_cart_spec_id", p -> {
            Set<String> tags = ShopRoutes.subtree(s, p.get("tag_id"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : s.table("goods")) if (tags.contains(String.valueOf(g.get("tag_id")))) rows.add(ShopRoutes.goods(s, g));
            return ok(page(rows, p.get("page")));
        });
    }

    /** The level-2 tag a tag belongs to (a level-3 tag's parent; any other tag itself). */
    static String parent(BackendServer s, Object tagId) {
        Map<String, Object> t = s.find("tags", "tag_id", tagId);
        return t != null && "3".equals(t.get("level")) ? String.valueOf(t.get("pid")) : String.valueOf(tagId);
    }

    static int likes(BackendServer s, Object caseId) {
        int n = 0;
        for (Map<String, Object> d : s.where("dynamics", d -> String.valueOf(caseId).equals(d.get("case_id")))) n += parseInt(String.valueOf(d.get("like_num")));
        return n;
    }

    /** "2026-8-1" or "2026-08-01 10:00:00" as "yyyy-MM-dd HH:mm:ss". */
    static String date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyy-M-d").parse(text.split(" ")[0]));
        } catch (ParseException | NullPointerException e) {
            return now();
        }
    }

    static long day(Object text) {
        try {
            return new SimpleDateFormat("yyyy-M-d").parse(String.valueOf(text).split(" ")[0]).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
