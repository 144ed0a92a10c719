/* Stand-in backend: circle feed, posts and articles paths. */
package com.live.tobebeauty.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.live.tobebeauty.backend.BackendServer.done;
import static com.live.tobebeauty.backend.BackendServer.now;
import static com.live.tobebeauty.backend.BackendServer.ok;
import static com.live.tobebeauty.backend.BackendServer.page;

class CircleRoutes {
    static void register(BackendServer s) {
        // type 2: every post, newest first; type 3: user_id's own posts and those of the users they follow
        s.on("get_User_DynamicInfoClass", p -> {
            String me = p.get("user_id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> post : s.table("dynamics")) {
                if ("3".equals(p.get("type")) && !follows(s, me, post.get("user_id")) && !me.equals(post.get("user_id"))) continue;
                rows.add(0, post(s, post, me));
            }
            return ok(page(rows, p.get("page")));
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
            return ok(page(rows, p.get("page")));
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
        // a post, its author and the goods it links
        s.on("get_user_dynamic_detail", p -> {
            Map<String, Object> d = s.find("dynamics", "id", p.get("dynamic_id"));
            if (d == null) return BackendServer.fail("动态已删除");
            Map<String, Object> info = post(s, d, p.get("user_id")), data = new LinkedHashMap<>();
            info.put("is_like_dynamic", info.get("is_like"));
            List<Map<String, Object>> goods = new ArrayList<>();
            for (String id : String.valueOf(d.get("goods_ids")).split(",")) {
                Map<String, Object> g = s.find("goods", "goods_id", id);
                if (g != null) goods.add(ShopRoutes.goods(s, g));
            }
            data.put("dynamic_info", info);
            data.put("goods_list", goods);
            return ok(data);
        });
        s.on("get_dynamic_comment_like", p -> commentsLikes(s, p, "dynamic", p.get("dynamic_id"), "dynamics", "id", "like_num"));
        s.on("get_admin_articl_comment_like", p -> commentsLikes(s, p, "article", p.get("admin_article_id"), "articles", "admin_article_id", "article_like_num"));
        s.on("add_case_comment_detail", p -> comment(s, p, "dynamic", p.get("dynamic_id"), p.get("dynamic_comment_id"), p.get("dynamic_comment_content"), "dynamics", "id", "comment_num"));
        s.on("add_admin_article_comment", p -> comment(s, p, "article", p.get("admin_article_id"), p.get("admin_article_comment_id"), p.get("admin_article_comment_content"), "articles", "admin_article_id", "article_comment_num"));
        s.on("delete_user_dynamic", p -> {
            s.table("dynamics").removeIf(d -> p.get("dynamic_id").equals(d.get("id")));
            return done("删除成功");
        });
        s.on("add_user_dynamic", p -> {
            Map<String, Object> d = new LinkedHashMap<>(p);
            d.put("create_time", now());
            for (String k : new String[]{"like_num", "comment_num", "forward_num"}) d.put(k, "0");
            s.insert("dynamics", "id", d);
            return done("发布成功");
        });
        s.on("get_admin_article_detail", p -> {
            Map<String, Object> a = article(s, s.find("articles", "admin_article_id", p.get("admin_article_id")), p.get("user_id"));
            a.put("is_like_admin_article", a.get("is_like"));
            a.put("is_collect_admin_article", s.collected(p.get("user_id"), "article", p.get("admin_article_id")) ? "1" : "0");
            return ok(a);
        });
        s.on("add_collect_admin_article", p -> {
            s.collect(p.get("user_id"), "article", p.get("admin_article_id"));
            return done("收藏成功");
        });
        s.on("delete_collect_admin_article", p -> {
            s.uncollect(p.get("user_id"), "article", p.get("admin_article_id"));
            return done("取消收藏成功");
        });
        // a user's profile as the login answer has it, with whether self_user_id follows them
        s.on("get_user_info", p -> {
            Map<String, Object> u = new LinkedHashMap<>(s.find("users", "user_id", p.get("user_id")));
            u.put("is_attention", follows(s, p.get("self_user_id"), p.get("user_id")) ? "1" : "0");
            return ok(Collections.singletonList(u));
        });
        s.on("change_user_background_img", p -> {
            s.find("users", "user_id", p.get("user_id")).put("background_img", p.get("background_img"));
            return done("修改成功");
        });
        s.on("get_user_dynamic_list", p -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> d : s.where("dynamics", d -> p.get("user_id").equals(d.get("user_id")))) rows.add(0, post(s, d, p.get("user_id")));
            return ok(page(rows, p.get("page")));
        });
        s.on("get_user_all_case_info", p -> ok(page(cases(s, p.get("to_user_id"), p.get("user_id")), p.get("page"))));
        s.on("get_input_dynamic_case", p -> ok(cases(s, p.get("user_id"), p.get("user_id"))));
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** A user's cases, newest first, with the surgery date as a time. */
    static List<Map<String, Object>> cases(BackendServer s, String owner, String me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : s.where("cases", c -> owner.equals(c.get("user_id")))) {
            Map<String, Object> row = CaseRoutes.caseRow(s, c, me);
            if (!String.valueOf(row.get("surgery_time")).contains(" ")) row.put("surgery_time", row.get("surgery_time") + " 00:00:00");
            rows.add(0, row);
        }
        return rows;
    }

    /** A user's name fields under the given prefix ("" or "from_user_"/"to_user_"). */
    static void user(BackendServer s, Map<String, Object> row, Object userId, String prefix) {
        Map<String, Object> u = s.find("users", "user_id", userId);
        if (u != null) for (String k : new String[]{"nickname", "head_img", "user_level"}) row.put(prefix + k, u.get(k));
    }

    /** type 0: the comments of a post or article, newest first, each with its replies; type 1: the users who like it. */
    static Map<String, Object> commentsLikes(BackendServer s, Map<String, String> p, String type, String id, String table, String key, String likeKey) {
        String me = p.get("user_id");
        List<Map<String, Object>> rows = new ArrayList<>();
        if ("1".equals(p.get("type"))) {
            for (Map<String, Object> l : s.where("likes", l -> type.equals(l.get("type")) && id.equals(l.get("id")))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("user_id", l.get("user_id"));
                user(s, row, l.get("user_id"), "");
                row.put("is_attention", follows(s, me, l.get("user_id")) ? "1" : "0");
                rows.add(0, row);
            }
        } else for (Map<String, Object> c : s.where("comments", c -> type.equals(c.get("type")) && id.equals(c.get("target_id")) && empty((String) c.get("reply_comment_id")))) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"dynamic_comment_id", "admin_article_comment_id"}) row.put(k, c.get("comment_id"));
            for (String k : new String[]{"dynamic_comment_content", "admin_article_comment_content"}) row.put(k, c.get("content"));
            row.put("user_id", c.get("user_id"));
            row.put("create_time", c.get("create_time"));
            user(s, row, c.get("user_id"), "");
            String likeType = type + "_comment";
            row.put("like_num", String.valueOf(s.where("likes", l -> likeType.equals(l.get("type")) && c.get("comment_id").equals(l.get("id"))).size()));
            row.put("is_like", likes(s, me, likeType, c.get("comment_id")) ? "1" : "0");
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Map<String, Object> r : s.where("comments", r -> c.get("comment_id").equals(r.get("reply_comment_id")))) {
                Map<String, Object> reply = new LinkedHashMap<>();
                for (String k : new String[]{"dynamic_comment_reply_id", "admin_article_comment_reply_id"}) reply.put(k, r.get("comment_id"));
                for (String k : new String[]{"dynamic_comment_id", "admin_article_comment_id"}) reply.put(k, c.get("comment_id"));
                reply.put("from_user_id", r.get("user_id"));
                reply.put("to_user_id", r.get("reply_user_id"));
                reply.put("reply_content", r.get("content"));
                reply.put("create_time", r.get("create_time"));
                user(s, reply, r.get("user_id"), "from_user_");
                user(s, reply, r.get("reply_user_id"), "to_user_");
                replies.add(reply);
            }
            row.put("dynamic_comment_reply", replies);
            row.put("admin_article_comment_reply", replies);
            rows.add(0, row);
        }
        Map<String, Object> target = s.find(table, key, id), m = ok(page(rows, p.get("page")));
        m.put("like_num", target == null ? "0" : target.get(likeKey));
        m.put("comment_num", String.valueOf(s.where("comments", c -> type.equals(c.get("type")) && id.equals(c.get("target_id"))).size()));
        return m;
    }

    /** A comment on a post or article (target id given), or a reply to a comment (comment id given), kept in comments. */
    static Map<String, Object> comment(BackendServer s, Map<String, String> p, String type, String targetId, String commentId, String content, String table, String key, String countKey) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("type", type);
        if (empty(commentId)) {
            c.put("target_id", targetId);
            c.put("user_id", p.get("user_id"));
            c.put("content", content);
            c.put("reply_comment_id", "");
            c.put("reply_user_id", "");
        } else {
            Map<String, Object> parent = s.find("comments", "comment_id", commentId);
            if (parent == null) return BackendServer.fail("评论已删除");
            c.put("target_id", parent.get("target_id"));
            c.put("user_id", p.get("from_user_id"));
            c.put("content", p.get("reply_content"));
            c.put("reply_comment_id", commentId);
            c.put("reply_user_id", p.get("to_user_id"));
        }
        c.put("create_time", now());
        s.insert("comments", "comment_id", c);
        Map<String, Object> target = s.find(table, key, c.get("target_id"));
        if (target != null) target.put(countKey, String.valueOf(BackendServer.parseInt(String.valueOf(target.get(countKey))) + 1));
        return done("评论成功");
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
        user(s, row, post.get("user_id"), "");
        row.put("dynamic_id", post.get("id"));
        row.put("is_like", likes(s, me, "dynamic", post.get("id")) ? "1" : "0");
        row.put("is_attention", follows(s, me, post.get("user_id")) ? "1" : "0");
        return row;
    }
}
