/* Stand-in backend: sign-in and account paths. */
package com.live.tobebeauty.backend;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;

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
