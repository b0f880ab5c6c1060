// Backend stand-in (tests only): the app's friend endpoints (follows, new friends, invites).
package com.torralor.stub;

import static com.torralor.stub.BackendServer.info;
import static com.torralor.stub.BackendServer.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FriendEndpoints {

    static void register(BackendServer server) {

        // A user's new friends: Weibo users who follow the user and whom the user does not follow
        // back, by uid. Params: uid, offset (default 0), pageSize (default 10). Answer: errorno,
        // total (all new friends), list (the page: userId, name, iconUrl, description).
        server.route("FriendAPI.php?t=1", (p, s) -> {
            long uid = num(p.get("uid"));
            Set<Long> mine = s.follows.getOrDefault(uid, Collections.emptySet());
            List<Long> fresh = new ArrayList<>();
            for (Map.Entry<Long, Set<Long>> e : s.follows.entrySet()) {
                if (e.getKey() != uid && e.getValue().contains(uid) && !mine.contains(e.getKey())
                        && s.users.containsKey(e.getKey())) {
                    fresh.add(e.getKey());
                }
            }
            Collections.sort(fresh);
            int offset = (int) Math.max(0, num(p.get("offset")));
            long size = num(p.get("pageSize"));
            int end = (int) Math.min(fresh.size(), offset + (size < 0 ? 10 : size));
            JsonArray list = new JsonArray();
            for (int i = offset; i < end; i++) {
                State.User u = s.users.get(fresh.get(i));
                JsonObject o = new JsonObject();
                o.addProperty("userId", String.valueOf(u.id));
                o.addProperty("name", u.screen_name);
                o.addProperty("iconUrl", u.avatar);
                o.addProperty("description", u.description);
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("errorno", "000");
            o.addProperty("errormsg", "");
            o.addProperty("total", fresh.size());
            o.add("list", list);
            return o.toString();
        });

        // Invites, step 1 (AttentionLoadTask): a page of the users that uid follows (follows, in order), each with
        // its invite state (see inviteState). Params: uid, accessToken (must be uid's), cursor (offset,
        // 0 = first page), count. Answer: users [{id, screen_name, avatar, invitee}], next_cursor (0 = last page).
        server.route("FriendAPI.php?t=5", (p, s) -> {
            long uid = num(p.get("uid"));
            State.Token token = s.validToken(p.get("accessToken"));
            if (token == null || token.uid != uid) {
                return info("002", "新浪微博授权已失效，请重新登录");
            }
            List<Long> follows = new ArrayList<>(s.follows.getOrDefault(uid, Collections.emptySet()));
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
