/* Stand-in backend: the Mine tab's counters and application states. */
package com.live.tobebeauty.backend;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.live.tobebeauty.backend.BackendServer.ok;

class MineRoutes {
    static void register(BackendServer s) {
        s.on("user_total_count", p -> {
            String me = p.get("user_id");
            Map<String, Object> counts = new LinkedHashMap<>();
            counts.put("dynamic_count", String.valueOf(s.where("dynamics", d -> me.equals(d.get("user_id"))).size()));
            counts.put("follow_count", String.valueOf(s.where("follows", f -> me.equals(f.get("user_id"))).size()));
            counts.put("follower_count", String.valueOf(s.where("follows", f -> me.equals(f.get("to_user_id"))).size()));
            return ok(Collections.singletonList(counts));
        });
        // apply_type 2: broker, 3: shop manager; no row means no application
        s.on("user_is_apply", p -> ok(s.where("applies", a -> p.get("user_id").equals(a.get("user_id")) && p.get("apply_type").equals(a.get("apply_type")))));
    }
}
