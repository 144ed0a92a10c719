/* Stand-in backend: editing the profile and the user's own info. */
package com.live.tobebeauty.backend;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static com.live.tobebeauty.backend.BackendServer.fail;
import static com.live.tobebeauty.backend.BackendServer.ok;

class ProfileRoutes {
    static void register(BackendServer s) {
        // the nickname can be changed once
        s.on("change_user_name", p -> {
            Map<String, Object> u = s.find("users", "user_id", p.get("user_id"));
            if (u == null) return fail("用户不存在");
            if ("1".equals(u.get("is_changed_name"))) return fail("昵称只能修改一次");
            if (s.find("users", "nickname", p.get("nickname")) != null) return fail("昵称已被注册");
            u.put("nickname", p.get("nickname"));
            u.put("is_changed_name", "1");
            return ok(Collections.singletonList(u));
        });
        // a completed profile lifts the user to level 2 (VIP2)
        s.on("update_user_info", p -> {
            Map<String, Object> u = s.find("users", "user_id", p.get("user_id"));
            if (u == null) return fail("用户不存在");
            for (String k : Arrays.asList("sex", "age", "live_place", "autograph", "head_img", "user_tag_ids")) if (p.containsKey(k)) u.put(k, p.get(k));
            if (BackendServer.parseInt(String.valueOf(u.get("user_level"))) < 2) u.put("user_level", "2");
            return ok(Collections.singletonList(u));
        });
    }
}
