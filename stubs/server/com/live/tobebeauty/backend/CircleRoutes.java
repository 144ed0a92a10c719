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
        row.put("is_like", s.where("likes", l -> String.valueOf(me).equals(l.get("user_id")) && "0".equals(l.get("type")) && post.get("id").equals(l.get("id"))).isEmpty() ? "0" : "1");
        row.put("is_attention", follows(s, me, post.get("user_id")) ? "1" : "0");
        return row;
    }
}
