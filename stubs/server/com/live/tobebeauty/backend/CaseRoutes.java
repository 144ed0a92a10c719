/* Stand-in backend: case lists, filters and case paths. */
package com.live.tobebeauty.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.live.tobebeauty.backend.BackendServer.ok;
import static com.live.tobebeauty.backend.BackendServer.page;

class CaseRoutes {
    static void register(BackendServer s) {
        s.on("get_case_filter_data", p -> {
            Map<String, Object> m = ok(new ArrayList<>());
            List<Map<String, Object>> sorts = new ArrayList<>();
            for (Map<String, Object> o : s.where("sorts", o -> "case".equals(o.get("kind")))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("case_sort_id", o.get("id"));
                row.put("case_sort_name", o.get("name"));
                sorts.add(row);
            }
            m.put("case_sort_list", sorts);
            m.put("tag_category_list", s.where("tags", t -> "1".equals(t.get("level"))));
            return m;
        });
        // the cases under tag_id (its whole subtree), newest first
        s.on("get_case_list", p -> {
            Set<String> tags = ShopRoutes.subtree(s, p.get("tag_id"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.table("cases"))
                if (ShopRoutes.anyIn(c.get("tag_ids"), tags)) rows.add(0, caseRow(s, c, p.get("user_id")));
            return ok(page(rows, p.get("page")));
        });
    }

    /** A case as the lists read it: author, tag names, and its latest diary (with whether me likes it). */
    static Map<String, Object> caseRow(BackendServer s, Map<String, Object> c, String me) {
        Map<String, Object> row = new LinkedHashMap<>(c);
        row.put("title", c.get("case_title"));
        CircleRoutes.user(s, row, c.get("user_id"), "");
        row.put("is_attention", CircleRoutes.follows(s, me, c.get("user_id")) ? "1" : "0");
        List<Map<String, Object>> names = ShopRoutes.tagNames(s, c.get("tag_ids"));
        row.put("show_case_tag_names", names);
        row.put("tag_id", names.isEmpty() ? "" : names.get(0).get("tag_id"));
        Map<String, Object> latest = null;
        for (Map<String, Object> d : s.table("dynamics")) if (String.valueOf(c.get("case_id")).equals(d.get("case_id"))) latest = d;
        row.put("latest_dynamic_id", latest == null ? "" : latest.get("id"));
        row.put("latest_dynamic_content", latest == null ? "" : latest.get("dynamic_content"));
        row.put("is_like", latest != null && CircleRoutes.likes(s, me, "dynamic", latest.get("id")) ? "1" : "0");
        return row;
    }
}
