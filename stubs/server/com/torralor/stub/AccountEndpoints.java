// Backend stand-in (tests only): the app's account endpoints (login, register, push, feedback).
package com.torralor.stub;

import static com.torralor.stub.BackendServer.info;
import static com.torralor.stub.BackendServer.num;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AccountEndpoints {

    static void register(BackendServer server) {

        // NetData.LoginGooke: registers or updates the Weibo user with its token.
        // Params: uid, nickName, iconUrl, userUrl, attentions, statuses, comments, accessToken, endTime.
        server.route("LoginSinaAPI.php?t=1", (p, s) -> {
            State.Member m = registering(p, s);
            m.attentions = (int) Math.max(0, num(p.get("attentions")));
            m.endTime = p.get("endTime");
            return info("000", "");
        });

        // UserRegisterTask: registers or updates the Weibo user with its profile and token.
        // Params: uid, nickName (URL-encoded), userName, gender, location, iconUrl, userUrl,
        // description, friends, statuses, favorites, comments, accessToken, expire (epoch ms).
        server.route("UserAPI.php?t=1", (p, s) -> {
            State.Member m = registering(p, s);
            m.userName = p.get("userName");
            m.gender = p.get("gender");
            m.location = p.get("location");
            m.description = p.get("description");
            m.attentions = (int) Math.max(0, num(p.get("friends")));
            m.favorites = (int) Math.max(0, num(p.get("favorites")));
            m.endTime = p.get("expire");
            return info("000", "");
        });

        // ServerLoginTask: logs a registered user in and binds the push alias to it.
        // Params: uid, alias.
        server.route("UserAPI.php?t=2", (p, s) -> {
            State.Member m = s.members.get(num(p.get("uid")));
            if (m == null) {
                return info("003", "用户尚未注册");
            }
            String alias = p.get("alias");
            if (alias == null || alias.isEmpty()) {
                return info("004", "推送标识码为空");
            }
            m.alias = alias;
            return info("000", "");
        });

        // UserAPI.php?t=3 (PushSettingsTask): the user's push settings. Params: uid.
        // Answers isPush "Y"/"N" and pushTime "H:00-H:00"; until set: on, 8:00-22:00.
        server.route("UserAPI.php?t=3", (p, s) -> {
            long uid = num(p.get("uid"));
            if (!s.users.containsKey(uid)) {
                return info("001", "用户不存在");
            }
            Map<String, String> set = s.settings.getOrDefault(uid, Collections.emptyMap());
            JsonObject o = new JsonObject();
            o.addProperty("errorno", "000");
            o.addProperty("errormsg", "");
            o.addProperty("isPush", set.getOrDefault("isPush", "Y"));
            o.addProperty("pushTime", set.getOrDefault("pushTime", "8:00-22:00"));
            return o.toString();
        });

        // UserAPI.php?t=4 (PushTimeTask): sets push on or off and its hours.
        // Params: uid, isPush 1 on / 0 off, pushTime "H:00-H:00" (start 0-23, end 1-24; empty keeps the hours).
        server.route("UserAPI.php?t=4", (p, s) -> {
            long uid = num(p.get("uid"));
            if (!s.users.containsKey(uid)) {
                return info("001", "用户不存在");
            }
            long isPush = num(p.get("isPush"));
            String time = p.getOrDefault("pushTime", "");
            Matcher m = Pattern.compile("(\\d{1,2}):00-(\\d{1,2}):00").matcher(time);
            boolean hours = m.matches() && Integer.parseInt(m.group(1)) <= 23
                    && Integer.parseInt(m.group(2)) >= 1 && Integer.parseInt(m.group(2)) <= 24;
            if ((isPush != 0 && isPush != 1) || !(hours || time.isEmpty())) {
                return info("002", "推送设置不正确");
            }
            Map<String, String> set = s.settings.computeIfAbsent(uid, k -> new HashMap<>());
            set.put("isPush", isPush == 1 ? "Y" : "N");
            if (hours) {
                set.put("pushTime", time);
            }
            return info("000", "");
        });

        // UserAPI.php?t=5 (FeedbackTask): stores feedback. Params: uid, os, version, content, email, model.
        server.route("UserAPI.php?t=5", (p, s) -> {
            if (p.getOrDefault("content", "").trim().isEmpty()) {
                return info("001", "反馈内容不能为空");
            }
            s.feedback.add(new HashMap<>(p));
            return info("000", "");
        });
    }

    // The register endpoints (LoginSinaAPI.php?t=1, UserAPI.php?t=1): uid must be a Weibo user (else 001)
    // and accessToken a valid token of theirs (else 002). Answers uid's member record, made on first use,
    // with uid, the token and the profile fields both endpoints take (nickName, iconUrl, userUrl,
    // statuses, comments) set.
    private static State.Member registering(Map<String, String> p, State s) {
        long uid = num(p.get("uid"));
        if (!s.users.containsKey(uid)) {
            throw new BackendServer.Fail(200, info("001", "新浪微博用户不存在"));
        }
        State.Token token = s.validToken(p.get("accessToken"));
        if (token == null || token.uid != uid) {
            throw new BackendServer.Fail(200, info("002", "新浪微博授权已失效，请重新登录"));
        }
        State.Member m = s.members.computeIfAbsent(uid, k -> new State.Member());
        m.uid = uid;
        m.nickName = p.get("nickName");
        m.iconUrl = p.get("iconUrl");
        m.userUrl = p.get("userUrl");
        m.statuses = (int) Math.max(0, num(p.get("statuses")));
        m.comments = (int) Math.max(0, num(p.get("comments")));
        m.accessToken = token.token;
        return m;
    }
}
