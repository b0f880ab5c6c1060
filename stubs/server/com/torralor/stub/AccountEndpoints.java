// Backend stand-in (tests only): the app's account endpoints (login, register, push, feedback).
package com.torralor.stub;

import static com.torralor.stub.BackendServer.info;
import static com.torralor.stub.BackendServer.num;

final class AccountEndpoints {

    static void register(BackendServer server) {

        // NetData.LoginGooke: registers or updates the Weibo user with its token.
        // Params: uid, nickName, iconUrl, userUrl, attentions, statuses, comments, accessToken, endTime.
        server.route("LoginSinaAPI.php?t=1", (p, s) -> {
            long uid = num(p.get("uid"));
            if (!s.users.containsKey(uid)) {
                return info("001", "新浪微博用户不存在");
            }
            State.Token token = s.validToken(p.get("accessToken"));
            if (token == null || token.uid != uid) {
                return info("002", "新浪微博授权已失效，请重新登录");
            }
            State.Member m = s.members.computeIfAbsent(uid, k -> new State.Member());
            m.uid = uid;
            m.nickName = p.get("nickName");
            m.iconUrl = p.get("iconUrl");
            m.userUrl = p.get("userUrl");
            m.attentions = (int) Math.max(0, num(p.get("attentions")));
            m.statuses = (int) Math.max(0, num(p.get("statuses")));
            m.comments = (int) Math.max(0, num(p.get("comments")));
            m.accessToken = token.token;
            m.endTime = p.get("endTime");
            return info("000", "");
        });

        // UserRegisterTask: registers or updates the Weibo user with its profile and token.
        // Params: uid, nickName (URL-encoded), userName, gender, location, iconUrl, userUrl,
        // description, friends, statuses, favorites, comments, accessToken, expire (epoch ms).
        server.route("UserAPI.php?t=1", (p, s) -> {
            long uid = num(p.get("uid"));
            if (!s.users.containsKey(uid)) {
                return info("001", "新浪微博用户不存在");
            }
            State.Token token = s.validToken(p.get("accessToken"));
            if (token == null || token.uid != uid) {
                return info("002", "新浪微博授权已失效，请重新登录");
            }
            State.Member m = s.members.computeIfAbsent(uid, k -> new State.Member());
            m.uid = uid;
            m.nickName = p.get("nickName");
            m.userName = p.get("userName");
            m.gender = p.get("gender");
            m.location = p.get("location");
            m.iconUrl = p.get("iconUrl");
            m.userUrl = p.get("userUrl");
            m.description = p.get("description");
            m.attentions = (int) Math.max(0, num(p.get("friends")));
            m.statuses = (int) Math.max(0, num(p.get("statuses")));
            m.favorites = (int) Math.max(0, num(p.get("favorites")));
            m.comments = (int) Math.max(0, num(p.get("comments")));
            m.accessToken = token.token;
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
    }
}
