/* Stand-in backend: the Mine lists (collections, history, messages, fans and follows), the consultant */
package com.live.tobebeauty.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.live.tobebeauty.backend.BackendServer.done;
import static com.live.tobebeauty.backend.BackendServer.ok;
import static com.live.tobebeauty.backend.BackendServer.page;

class MineListRoutes {
    static void register(BackendServer s) {
        // collections (newest first) and their removal
        s.on("get_collect_goods_list", p -> ok(page(collected(s, p, "goods", "goods", "goods_id", g -> ShopRoutes.goods(s, g)), p.get("page"))));
        s.on("get_collect_case_list", p -> ok(page(collected(s, p, "case", "cases", "case_id", c -> CaseRoutes.caseRow(s, c, p.get("user_id"))), p.get("page"))));
        s.on("get_collect_admin_article", p -> ok(page(collected(s, p, "article", "articles", "admin_article_id", a -> {
            Map<String, Object> row = CircleRoutes.article(s, a, p.get("user_id"));
            row.put("id", a.get("admin_article_id"));
            return row;
        }), p.get("page"))));
        // history type 0 goods, 1 cases, 2 hospitals, 3 doctors; latest view first, once each
        s.on("get_user_history", p -> {
            String type = p.get("type");
            List<Map<String, Object>> seen = new ArrayList<>(s.where("history", h -> p.get("user_id").equals(h.get("user_id")) && type.equals(h.get("type"))));
            Collections.reverse(seen);
            seen.sort((a, b) -> String.valueOf(b.get("create_time")).compareTo(String.valueOf(a.get("create_time"))));
            List<Object> ids = new ArrayList<>();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> h : seen) {
                if (ids.contains(h.get("id"))) continue;
                ids.add(h.get("id"));
                Map<String, Object> row = null;
                if ("0".equals(type)) row = s.find("goods", "goods_id", h.get("id"));
                if ("1".equals(type)) row = s.find("cases", "case_id", h.get("id"));
                if ("2".equals(type)) row = s.find("hospitals", "hospital_id", h.get("id"));
                if ("3".equals(type)) row = s.find("doctors", "doctor_id", h.get("id"));
                if (row == null) continue;
                rows.add("0".equals(type) ? ShopRoutes.goods(s, row) : "1".equals(type) ? CaseRoutes.caseRow(s, row, p.get("user_id")) : "2".equals(type) ? hospital(s, row) : doctor(s, row));
            }
            return ok(page(rows, p.get("page")));
        });
        s.on("delete_user_history", p -> {
            s.table("history").removeIf(h -> p.get("user_id").equals(h.get("user_id")) && p.get("type").equals(h.get("type")));
            return ok(new ArrayList<>());
        });
        // messages type 0 service and 3 system from the seed; 1 comments on the user's posts and replies to the user; 2 likes of the user's posts and new fans
        s.on("get_user_message", p -> {
            String me = p.get("user_id"), type = p.get("type");
            List<Map<String, Object>> rows = new ArrayList<>();
            if ("0".equals(type) || "3".equals(type)) rows.addAll(s.where("messages", m -> me.equals(m.get("user_id")) && type.equals(m.get("type"))));
            if ("1".equals(type)) for (Map<String, Object> c : s.table("comments")) {
                Map<String, Object> post = s.find("dynamics", "id", c.get("target_id"));
                boolean reply = !CircleRoutes.empty((String) c.get("reply_comment_id"));
                if (!"dynamic".equals(c.get("type")) || me.equals(c.get("user_id")) || !(reply ? me.equals(c.get("reply_user_id")) : post != null && me.equals(post.get("user_id")))) continue;
                Map<String, Object> row = person(s, c.get("user_id"), me);
                row.put("dynamic_comment_id", c.get("comment_id"));
                row.put("dynamic_id", c.get("target_id"));
                row.put(reply ? "reply_content" : "dynamic_comment_content", c.get("content"));
                row.put("create_time", c.get("create_time"));
                rows.add(0, row);
            }
            if ("2".equals(type)) {
                for (Map<String, Object> l : s.table("likes")) {
                    Map<String, Object> post = s.find("dynamics", "id", l.get("id"));
                    if (!"dynamic".equals(l.get("type")) || post == null || !me.equals(post.get("user_id")) || me.equals(l.get("user_id"))) continue;
                    Map<String, Object> row = person(s, l.get("user_id"), me);
                    row.put("message_content", "赞了你的动态");
                    row.put("dynamic_id", l.get("id"));
                    rows.add(0, row);
                }
                for (Map<String, Object> f : s.where("follows", f -> me.equals(f.get("to_user_id")))) {
                    Map<String, Object> row = person(s, f.get("user_id"), me);
                    row.put("message_content", "关注了你");
                    rows.add(0, row);
                }
            }
            return ok(page(rows, p.get("page")));
        });
        // type "0": the user's fans, "1": whom the user follows; keyword matches the nickname
        s.on("get_user_attention_list", p -> {
            String me = p.get("user_id"), key = p.get("keyword") == null ? "" : p.get("keyword");
            boolean fans = "0".equals(p.get("type"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> f : s.table("follows")) {
                if (!me.equals(f.get(fans ? "to_user_id" : "user_id"))) continue;
                Map<String, Object> row = person(s, f.get(fans ? "user_id" : "to_user_id"), me);
                if (!String.valueOf(row.get("nickname")).contains(key)) continue;
                row.put("create_time", f.get("create_time"));
                rows.add(0, row);
            }
            return ok(page(rows, p.get("page")));
        });
        // the consultant serving user_id (none: an empty list)
        s.on("get_user_adviser", p -> ok(s.where("advisers", a -> Arrays.asList(String.valueOf(a.get("user_ids")).split(",")).contains(p.get("user_id")))));
        s.on("add_adviser_assess", p -> keep(s, "adviser_assess", p, "评价成功"));
        s.on("add_adviser_complain", p -> keep(s, "adviser_complaints", p, "投诉已提交"));
    }

    /** The rows of table collected by user_id as kind, latest collect first. */
    private static List<Map<String, Object>> collected(BackendServer s, Map<String, String> p, String kind, String table, String key, Function<Map<String, Object>, Map<String, Object>> shape) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : s.where("collects", c -> p.get("user_id").equals(c.get("user_id")) && kind.equals(c.get("type")))) {
            Map<String, Object> row = s.find(table, key, c.get("id"));
            if (row != null) rows.add(0, shape.apply(row));
        }
        return rows;
    }

    /** A user as the people lists read them, with whether me follows them. */
    static Map<String, Object> person(BackendServer s, Object id, String me) {
        Map<String, Object> row = new LinkedHashMap<>();
        Map<String, Object> user = s.find("users", "user_id", id);
        row.put("user_id", id);
        CircleRoutes.user(s, row, id, "");
        row.put("autograph", user == null ? "" : user.get("autograph"));
        row.put("is_attention", CircleRoutes.follows(s, me, id) ? "1" : "0");
        return row;
    }

    static Map<String, Object> hospital(BackendServer s, Map<String, Object> h) {
        Map<String, Object> row = new LinkedHashMap<>(h);
        row.put("hospital_order_num", h.get("order_num"));
        row.put("hospital_case_num", h.get("case_num"));
        row.putIfAbsent("hospital_score", "0");
        row.put("goods_list", BuyRoutes.goodsOf(s, "hospital", h.get("hospital_id")));
        return row;
    }

    static Map<String, Object> doctor(BackendServer s, Map<String, Object> d) {
        Map<String, Object> row = new LinkedHashMap<>(d);
        Map<String, Object> h = s.find("hospitals", "hospital_id", d.get("hospital_id"));
        row.put("doctor_head_img", d.get("head_img"));
        row.put("hospital_name", h == null ? "" : h.get("hospital_name"));
        row.put("doctor_order_num", d.get("order_num"));
        row.put("doctor_case_num", d.get("case_num"));
        row.put("goods_list", BuyRoutes.goodsOf(s, "doctor", d.get("doctor_id")));
        return row;
    }

    private static Map<String, Object> keep(BackendServer s, String table, Map<String, String> p, String msg) {
        Map<String, Object> row = new LinkedHashMap<>(p);
        row.remove("files");
        s.insert(table, "id", row);
        return done(msg);
    }
}
