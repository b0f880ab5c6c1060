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
    }
}
