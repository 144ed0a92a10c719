/* Stand-in backend: the settings' paths (phone, pay password, real name, feedback, update check). */
package com.live.tobebeauty.backend;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.live.tobebeauty.backend.BackendServer.done;
import static com.live.tobebeauty.backend.BackendServer.fail;
import static com.live.tobebeauty.backend.BackendServer.ok;

class SettingRoutes {
    static void register(BackendServer s) {
        s.on("update_telephone", p -> {
            Map<String, Object> other = s.find("users", "telephone", p.get("telephone"));
            if (other != null && !other.get("user_id").equals(p.get("user_id"))) return fail("该手机号已绑定");
            if (!AccountRoutes.sms(s, p.get("telephone"), p.get("code"))) return fail("验证码验证失败");
            return set(s, p, "telephone", "telephone_prefix");
        });
        // a pay password already set is changed only with it (old_pay_passwd)
        s.on("update_pay_password", p -> {
            Map<String, Object> user = s.find("users", "user_id", p.get("user_id"));
            if (user != null && !String.valueOf(user.get("pay_passwd")).isEmpty() && !String.valueOf(user.get("pay_passwd")).equals(p.get("old_pay_passwd"))) return fail("原支付密码错误");
            return set(s, p, "pay_passwd");
        });
        s.on("add_user_id_info", p -> set(s, p, "id_name", "id_card"));
        s.on("update_user_id_img", p -> set(s, p, "id_front_img", "id_back_img"));
        s.on("add_feedback", p -> {
            Map<String, Object> row = new LinkedHashMap<>(p);
            row.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            s.insert("feedbacks", "feedback_id", row);
            return done("");
        });
        // the newest of app_versions, offered when it is newer than the app's versionCode
        s.on("check_update", p -> {
            Map<String, Object> last = null;
            for (Map<String, Object> v : s.table("app_versions"))
                if (last == null || BackendServer.parseInt(String.valueOf(v.get("version_code"))) > BackendServer.parseInt(String.valueOf(last.get("version_code")))) last = v;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("hasUpdate", last != null && BackendServer.parseInt(String.valueOf(last.get("version_code"))) > BackendServer.parseInt(p.get("versionCode")));
            if (last != null) {
                info.put("versionName", last.get("version_name"));
                info.put("updateContent", last.get("update_content"));
                info.put("url", last.get("url"));
            }
            return ok(info);
        });
    }

    /** Stores the named parameters in the row of user_id. */
    static Map<String, Object> set(BackendServer s, Map<String, String> p, String... keys) {
        Map<String, Object> user = s.find("users", "user_id", p.get("user_id"));
        if (user == null) return fail("用户不存在");
        for (String k : keys) user.put(k, p.get(k));
        return done("");
    }
}
