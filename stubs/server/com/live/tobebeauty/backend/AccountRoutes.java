/* Stand-in backend: sign-in and account paths. */
package com.live.tobebeauty.backend;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.live.tobebeauty.backend.BackendServer.done;
import static com.live.tobebeauty.backend.BackendServer.fail;
import static com.live.tobebeauty.backend.BackendServer.ok;

class AccountRoutes {
    static void register(BackendServer s) {
        // telephone may also be the nickname
        s.on("login_phone", p -> {
            Map<String, Object> user = s.find("users", "telephone", p.get("telephone"));
            if (user == null) user = s.find("users", "nickname", p.get("telephone"));
            if (user == null) return fail("账号不存在");
            if (!md5(p.get("password")).equals(user.get("password"))) return fail("密码错误");
            return ok(Collections.singletonList(user));
        });
        // the code goes only to the phone, kept in "sms" for the last one sent to it; the step it opens is checked with sms()
        s.on("send_sms", p -> {
            String code = String.format("%04d", new Random().nextInt(10000));
            s.table("sms").removeIf(r -> p.get("phone").equals(r.get("phone")));
            Map<String, Object> row = new LinkedHashMap<>(p);
            row.put("code", code);
            s.table("sms").add(row);
            return ok(new LinkedHashMap<>());
        });
        s.on("exist_account", p -> exist(s.find("users", "telephone", p.get("telephone"))));
        s.on("exist_nickname", p -> exist(s.find("users", "nickname", p.get("nickname"))));
        s.on("user_register", p -> {
            if (s.find("users", "telephone", p.get("telephone")) != null) return fail("该号码已注册");
            if (!sms(s, p.get("telephone"), p.get("code"))) return fail("验证码验证失败");
            Map<String, Object> user = newUser(s, p.get("telephone"), p.get("nickname"), md5(p.get("password")));
            user.put("telephone_prefix", p.get("telephone_prefix"));
            user.put("user_invitation_code", p.get("user_invitation_code"));
            return ok(Collections.singletonList(user));
        });
        // an unknown openid without a phone asks for one (login_type "false"); with a phone it joins or opens that account
        s.on("wx_weibo_qq_registered", p -> {
            String key = p.containsKey("wx_openid") ? "wx_openid" : p.containsKey("qq_openid") ? "qq_openid" : "weibo_openid";
            Map<String, Object> user = s.find("users", key, p.get(key));
            String phone = p.getOrDefault("phone", "");
            if (user == null && phone.isEmpty()) return ok(Collections.singletonList(Collections.singletonMap("login_type", "false")));
            if (user == null && !sms(s, phone, p.get("code"))) return fail("验证码验证失败");
            if (user == null) user = s.find("users", "telephone", phone);
            if (user == null) {
                user = newUser(s, phone, p.get("nickname"), md5(UUID.randomUUID().toString()));
                user.put("head_img", p.get("head_img"));
            }
            user.put(key, p.get(key));
            Map<String, Object> out = new LinkedHashMap<>(user);
            out.put("login_type", "true");
            return ok(Collections.singletonList(out));
        });
        // old_password is empty when a forgotten one is reset: then the code sent to the phone is checked
        s.on("update_password", p -> {
            Map<String, Object> user = s.find("users", "telephone", p.get("telephone"));
            if (user == null) return fail("账号不存在");
            String old = p.get("old_password");
            if (old != null && !old.isEmpty() && !md5(old).equals(user.get("password"))) return fail("旧密码错误");
            if ((old == null || old.isEmpty()) && !sms(s, p.get("telephone"), p.get("code"))) return fail("验证码验证失败");
            user.put("password", md5(p.get("new_password")));
            return done("密码修改成功");
        });
        s.on("get_webview_url", p -> {
            Map<String, Object> page = s.find("web_pages", "web_type", p.get("web_type"));
            if (page == null) return fail("页面不存在");
            Map<String, Object> data = new LinkedHashMap<>(page);
            data.put("web_url", "@base/general/" + path(page));
            return ok(data);
        });
        for (Map<String, Object> page : s.table("web_pages")) {
            Object type = page.get("web_type");
            s.on(path(page), p -> {
                Map<String, Object> row = s.find("web_pages", "web_type", type);
                return "<html><head><meta charset=\"utf-8\"><title>" + row.get("title") + "</title></head><body><h3>" + row.get("title") + "</h3><p>" + row.get("content") + "</p></body></html>";
            });
        }
    }

    /** A page's path: its own (the invite page's is the one the app shares), else web/<type>. */
    static String path(Map<String, Object> page) {
        return String.valueOf(page.getOrDefault("path", "web/" + page.get("web_type")));
    }

    /** Whether code is the last one sent to phone; a matching code is used up. */
    static boolean sms(BackendServer s, String phone, String code) {
        return s.table("sms").removeIf(r -> String.valueOf(r.get("phone")).equals(phone) && String.valueOf(r.get("code")).equals(code));
    }

    static Map<String, Object> exist(Object row) {
        return ok(Collections.singletonList(Collections.singletonMap("exist", row == null ? "0" : "1")));
    }

    static Map<String, Object> newUser(BackendServer s, String phone, String nickname, String password) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("telephone", phone);
        u.put("nickname", nickname == null || nickname.isEmpty() ? phone : nickname);
        u.put("password", password);
        for (String k : new String[]{"head_img", "sex", "age", "pay_passwd", "autograph", "live_place", "id_front_img", "id_back_img"}) u.put(k, "");
        u.put("user_level", "1");
        u.put("e_coin_num", "0.00");
        u.put("user_points", "0");
        u.put("is_changed_name", "0");
        u.put("account_money_num", "0.00");
        Map<String, Object> row = s.insert("users", "user_id", u);
        row.put("token", "t" + row.get("user_id"));
        return row;
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
