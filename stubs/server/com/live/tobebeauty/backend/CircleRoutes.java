/* Stand-in backend: circle feed, posts and articles paths. */
package com.live.tobebeauty.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.live.tobebeauty.backend.BackendServer.ok;
import static com.live.tobebeauty.backend.BackendServer.page;

class CircleRoutes {
    static void register(BackendServer s) {
        // type 2: every post, newest first; type 3: posts of the users that user_id follows
        s.on("get_User_DynamicInfoClass", p -> {
            String me = p.get("user_id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> post : s.table("dynamics")) {
                if ("3".equals(p.get("type")) && !follows(s, me, post.get("user_id"))) continue;
                rows.add(0, post(s, post, me));
            }
            return ok(page(rows, p.get("page"), 0));
        });
        s.on("get_gank_sort", p -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("admin_article_sort", s.table("article_sorts"));
            data.put("admin_article_theme", s.table("article_themes"));
            return ok(data);
        });
        // articles of a theme and sort (empty: any), newest first
        s.on("get_admin_article", p -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : s.table("articles")) {
                if (!empty(p.get("admin_article_theme_id")) && !p.get("admin_article_theme_id").equals(a.get("admin_article_theme_id"))) continue;
                if (!empty(p.get("admin_article_sort_id")) && !p.get("admin_article_sort_id").equals(a.get("admin_article_sort_id"))) continue;
                rows.add(0, article(s, a, p.get("user_id")));
            }
            return ok(page(rows, p.get("page"), 0));
        });
        // a like toggles; the target is whichever of the four ids is given
        s.on("add_user_dynamic_like_log", p -> {
            String[][] kinds = {{"dynamic_id", "dynamic", "dynamics", "id", "like_num"}, {"admin_article_id", "article", "articles", "admin_article_id", "article_like_num"},
                    {"dynamic_comment_id", "dynamic_comment", "comments", "comment_id", "like_num"}, {"admin_article_comment_id", "article_comment", "comments", "comment_id", "like_num"}};
            for (String[] k : kinds) {
                String id = p.get(k[0]);
                if (empty(id)) continue;
                boolean liked = likes(s, p.get("user_id"), k[1], id);
                s.table("likes").removeIf(l -> p.get("user_id").equals(l.get("user_id")) && k[1].equals(l.get("type")) && id.equals(l.get("id")));
                if (!liked) {
                    Map<String, Object> like = new LinkedHashMap<>();
                    like.put("user_id", p.get("user_id"));
                    like.put("type", k[1]);
                    like.put("id", id);
                    s.table("likes").add(like);
                }
                Map<String, Object> target = s.find(k[2], k[3], id);
                if (target != null) target.put(k[4], String.valueOf(BackendServer.parseInt(String.valueOf(target.get(k[4]))) + (liked ? -1 : 1)));
                Map<String, Object> m = ok(new LinkedHashMap<>());
                m.put("msg", liked ? "已取消点赞" : "点赞成功");
                return m;
            }
            return BackendServer.fail("参数错误");
        });
        // a follow toggles
        s.on("follow_user", p -> {
            String me = p.get("from_user_id"), other = p.get("to_user_id");
            boolean was = follows(s, me, other);
            s.table("follows").removeIf(f -> me.equals(f.get("user_id")) && other.equals(f.get("to_user_id")));
            if (!was) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("user_id", me);
                f.put("to_user_id", other);
                s.table("follows").add(f);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("is_attention", was ? "0" : "1");
            Map<String, Object> m = ok(data);
            m.put("msg", was ? "已取消关注" : "关注成功");
            return m;
        });
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** An article as the lists read it, with its theme name and whether me likes it. */
    static Map<String, Object> article(BackendServer s, Map<String, Object> a, String me) {
        Map<String, Object> row = new LinkedHashMap<>(a);
        Map<String, Object> theme = s.find("article_themes", "admin_article_theme_id", a.get("admin_article_theme_id"));
        row.put("theme_name", theme == null ? "" : theme.get("theme_name"));
        row.put("is_like", likes(s, me, "article", a.get("admin_article_id")) ? "1" : "0");
        return row;
    }

    static boolean likes(BackendServer s, Object me, String type, Object id) {
        return !s.where("likes", l -> String.valueOf(me).equals(l.get("user_id")) && type.equals(l.get("type")) && String.valueOf(id).equals(l.get("id"))).isEmpty();
    }

    static boolean follows(BackendServer s, Object me, Object other) {
        return !s.where("follows", f -> String.valueOf(me).equals(f.get("user_id")) && String.valueOf(other).equals(f.get("to_user_id"))).isEmpty();
    }

    /** A post row as the lists read it: the author's name, avatar and level, and whether me likes it and follows its author. */
    static Map<String, Object> post(BackendServer s, Map<String, Object> post, String me) {
        Map<String, Object> row = new LinkedHashMap<>(post);
        Map<String, Object> user = s.find("users", "user_id", post.get("user_id"));
        if (user != null) for (String k : new String[]{"nickname", "head_img", "user_level"}) row.put(k, user.get(k));
        row.put("dynamic_id", post.get("id"));
        row.put("is_like", likes(s, me, "dynamic", post.get("id")) ? "1" : "0");
        row.put("is_attention", follows(s, me, post.get("user_id")) ? "1" : "0");
        return row;
    }
}
