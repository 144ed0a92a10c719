/* Stand-in backend: hot search words and the mixed search over the seven kinds. */
package com.live.tobebeauty.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.live.tobebeauty.backend.BackendServer.ok;
import static com.live.tobebeauty.backend.BackendServer.page;
import static com.live.tobebeauty.backend.BackendServer.parseInt;
import static com.live.tobebeauty.backend.BackendServer.row;

class SearchRoutes {
    /** Per search_category_flag 1..7: the table and the field the keyword is matched in. */
    private static final String[][] KINDS = {{"goods", "goods_name"}, {"dynamics", "dynamic_content"}, {"cases", "case_title"}, {"articles", "article_title"},
            {"hospitals", "hospital_name"}, {"doctors", "doctor_name"}, {"users", "nickname"}};

    static void register(BackendServer s) {
        // the words most searched first
        s.on("get_app_search_log", p -> {
            List<Map<String, Object>> rows = new ArrayList<>(s.table("search_log"));
            rows.sort((a, b) -> parseInt(String.valueOf(b.get("search_num"))) - parseInt(String.valueOf(a.get("search_num"))));
            return ok(rows.subList(0, Math.min(10, rows.size())));
        });
        s.on("app_mix_search", p -> {
            String word = p.get("keywords"), me = p.get("user_id");
            int kind = parseInt(p.get("search_category_flag"));
            if (kind < 1 || kind > 7) return BackendServer.fail("参数错误");
            // a search asks all seven kinds: it is counted once, on its first kind's first page
            if (kind == 1 && parseInt(p.get("page")) == 0) {
                Map<String, Object> log = s.find("search_log", "keywords", word);
                if (log == null) s.table("search_log").add(log = row("keywords", word, "search_num", "0"));
                log.put("search_num", String.valueOf(parseInt(String.valueOf(log.get("search_num"))) + 1));
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : s.table(KINDS[kind - 1][0])) {
                if (!String.valueOf(o.get(KINDS[kind - 1][1])).contains(word)) continue;
                switch (kind) {
                    case 1: rows.add(ShopRoutes.goods(s, o)); break;
                    case 2: rows.add(0, CircleRoutes.post(s, o, me)); break;
                    case 3: rows.add(0, CaseRoutes.caseRow(s, o, me)); break;
                    case 4: rows.add(0, CircleRoutes.article(s, o, me)); break;
                    case 7: rows.add(MineListRoutes.person(s, o.get("user_id"), me)); break;
                    default: rows.add(place(s, o, kind == 5 ? "hospital" : "doctor"));
                }
            }
            return ok(page(rows, p.get("page")));
        });
    }

    /** A hospital or doctor as the lists read it: counts, score, hospital name, and its goods with their tags. */
    static Map<String, Object> place(BackendServer s, Map<String, Object> o, String kind) {
        Map<String, Object> row = new LinkedHashMap<>(o);
        for (String k : new String[]{"order_num", "case_num", "score", "head_img"}) row.put(kind + "_" + k, o.getOrDefault(kind + "_" + k, o.getOrDefault(k, "0")));
        Map<String, Object> h = s.find("hospitals", "hospital_id", o.get("hospital_id"));
        row.put("hospital_name", h == null ? "" : h.get("hospital_name"));
        List<Map<String, Object>> goods = new ArrayList<>(), tags = new ArrayList<>();
        for (Map<String, Object> g : BuyRoutes.goodsOf(s, kind, o.get(kind + "_id"))) {
            goods.add(row("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "online_price", g.get("online_price")));
            Map<String, Object> t = s.find("tags", "tag_id", g.get("tag_id"));
            tags.add(row("goods_id", g.get("goods_id"), "tag_name", t == null ? "" : t.get("tag_name"), "order_num", g.get("order_num")));
        }
        row.put("goods_list", goods);
        row.put("tag_list", tags);
        row.put("goods_total", String.valueOf(goods.size()));
        return row;
    }
}
