// Backend stand-in (tests only): the app's friend endpoints (follows, new friends, invites).
package com.torralor.stub;

import static com.torralor.stub.BackendServer.info;
import static com.torralor.stub.BackendServer.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

final class FriendEndpoints {

    static void register(BackendServer server) {

        // Invites, step 1 (AttentionLoadTask): a page of the Weibo users that uid follows, each with
        // its invite state (see inviteState). Params: uid, accessToken (must be uid's), cursor (offset,
        // 0 = first page), count. Answer: users [{id, screen_name, avatar, invitee}], next_cursor (0 = last page).
        server.route("FriendAPI.php?t=5", (p, s) -> {
            long uid = num(p.get("uid"));
            State.Token token = s.validToken(p.get("accessToken"));
            if (token == null || token.uid != uid) {
                return info("002", "新浪微博授权已失效，请重新登录");
            }
            List<Long> follows = s.weiboFollows.getOrDefault(uid, Collections.emptyList());
            int from = (int) Math.max(0, num(p.get("cursor")));
            int to = (int) Math.min(follows.size(), from + Math.max(1, num(p.get("count"))));
            JsonArray users = new JsonArray();
            for (int i = from; i < to; i++) {
                State.User u = s.users.get(follows.get(i));
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(u.id));
                o.addProperty("screen_name", u.screen_name);
                o.addProperty("avatar", u.avatar);
                o.addProperty("invitee", inviteState(s, uid, "1", String.valueOf(u.id)));
                users.add(o);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("errorno", "000");
            answer.add("users", users);
            answer.addProperty("next_cursor", to < follows.size() ? to : 0);
            return answer.toString();
        });

        // Invites, step 2 (FriendLoadTask): the invite state of each id. Params: uid, type (1 = Weibo
        // uids, 2 = phone numbers), ids (comma-separated). Answer: states {id: 0|1|2}.
        server.route("FriendAPI.php?t=6", (p, s) -> {
            String type = p.get("type");
            if (!"1".equals(type) && !"2".equals(type)) {
                return info("001", "参数错误");
            }
            JsonObject states = new JsonObject();
            for (String id : p.getOrDefault("ids", "").split(",")) {
                if (!id.isEmpty()) {
                    states.addProperty(id, inviteState(s, num(p.get("uid")), type, id));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("errorno", "000");
            answer.add("states", states);
            return answer.toString();
        });

        // Invite (InviteTask): records that uid invited target. Params: uid, target (Weibo uid or
        // phone number), type (1 or 2). Someone who already uses the app is not invited (002).
        server.route("FriendAPI.php?t=7", (p, s) -> {
            String type = p.get("type");
            String target = p.getOrDefault("target", "");
            if (!"1".equals(type) && !"2".equals(type) || target.isEmpty()) {
                return info("001", "参数错误");
            }
            long uid = num(p.get("uid"));
            if (inviteState(s, uid, type, target) == 2) {
                return info("002", "对方已经在使用股客");
            }
            s.invites.computeIfAbsent(uid, k -> new HashSet<>()).add(type + ":" + target);
            return info("000", "");
        });
    }

    /** 2 = target already uses the app, 1 = uid has invited target, 0 = neither. type "1" Weibo uid, "2" phone. */
    private static int inviteState(State s, long uid, String type, String target) {
        if ("1".equals(type) ? s.members.containsKey(num(target)) : s.phones.containsKey(target)) {
            return 2;
        }
        return s.invites.getOrDefault(uid, new HashSet<>()).contains(type + ":" + target) ? 1 : 0;
    }
}
