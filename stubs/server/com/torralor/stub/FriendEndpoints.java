// Backend stand-in (tests only): the app's friend endpoints (follows, new friends, invites).
package com.torralor.stub;

import static com.torralor.stub.BackendServer.info;
import static com.torralor.stub.BackendServer.num;
import static com.torralor.stub.BackendServer.slice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FriendEndpoints {

    static void register(BackendServer server) {

        // A user's followers by uid, isFriend 1 for those the user follows back; the ones not
        // followed back are the new friends. Params: uid, offset (default 0), pageSize (default 10).
        // Answer: errorno, total (new friends), list (the page: userId, name, iconUrl, description, isFriend).
        server.route("FriendAPI.php?t=1", (p, s) -> {
            long uid = num(p.get("uid"));
            Set<Long> mine = s.follows.getOrDefault(uid, Collections.emptySet());
            List<Long> followers = new ArrayList<>();
            for (Map.Entry<Long, Set<Long>> e : s.follows.entrySet()) {
                if (e.getKey() != uid && e.getValue().contains(uid) && s.users.containsKey(e.getKey())) {
                    followers.add(e.getKey());
                }
            }
            Collections.sort(followers);
            JsonArray list = new JsonArray();
            for (long id : slice(followers, p.get("offset"), p.get("pageSize"))) {
                State.User u = s.users.get(id);
                JsonObject o = new JsonObject();
                o.addProperty("userId", String.valueOf(u.id));
                o.addProperty("name", u.screen_name);
                o.addProperty("iconUrl", u.avatar);
                o.addProperty("description", u.description);
                o.addProperty("isFriend", mine.contains(id) ? 1 : 0);
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("errorno", "000");
            o.addProperty("errormsg", "");
            o.addProperty("total", followers.stream().filter(id -> !mine.contains(id)).count());
            o.add("list", list);
            return o.toString();
        });

        // LoadFriendWeiBoTask: fuid's posts, newest first, 'count' after lastId (a status id;
        // none = from the newest), and header "subscribers,stocks,followState" (followers of fuid
        // on the app, stocks fuid watches, 1 when uid follows fuid). Params: uid, fuid, lastId, count.
        server.route("FriendAPI.php?t=2", (p, s) -> {
            long uid = num(p.get("uid"));
            long fuid = num(p.get("fuid"));
            long lastId = p.containsKey("lastId") ? num(p.get("lastId")) : Long.MAX_VALUE;
            long count = num(p.get("count"));
            List<State.Post> posts = new ArrayList<>(s.posts.values());
            Collections.reverse(posts);
            JsonArray list = new JsonArray();
            for (State.Post post : posts) {
                if (post.uid == fuid && post.id < lastId && list.size() < count) {
                    State.User author = s.users.get(post.uid);
                    Set<Long> likes = s.likes.getOrDefault(post.id, Collections.emptySet());
                    JsonObject o = new JsonObject();
                    o.addProperty("statusId", String.valueOf(post.id));
                    o.addProperty("tmsgId", String.valueOf(post.id));
                    o.addProperty("statusContent", post.text);
                    o.addProperty("uid", post.uid);
                    o.addProperty("nick", author == null ? "" : author.screen_name);
                    o.addProperty("iconUrl", author == null ? "" : author.avatar);
                    o.addProperty("commCount", s.comments.values().stream().filter(c -> c.postId == post.id).count());
                    o.addProperty("repostCount", post.reposts);
                    o.addProperty("datetime", post.time);
                    o.addProperty("likeCount", likes.size());
                    o.addProperty("isLiked", likes.contains(uid) ? 1 : 0);
                    list.add(o);
                }
            }
            long subs = s.follows.values().stream().filter(f -> f.contains(fuid)).count();
            JsonObject o = new JsonObject();
            o.addProperty("errorno", "000");
            o.addProperty("header", subs + "," + s.watch.getOrDefault(fuid, Collections.emptyList()).size()
                    + "," + (followsOf(s, uid).contains(fuid) ? 1 : 0));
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
                return info("002", "对方已经是用户了");
            }
            s.invites.computeIfAbsent(uid, k -> new HashSet<>()).add(type + ":" + target);
            return info("000", "");
        });

        // AttentionTask: uid follows (type 1) or unfollows (type 2) fuid. Params: uid, fuid, type.
        server.route("FriendAPI.php?t=3", (p, s) -> {
            long uid = num(p.get("uid"));
            long fuid = num(p.get("fuid"));
            if (uid == fuid) {
                return info("001", "不能关注自己");
            }
            if (!s.users.containsKey(fuid)) {
                return info("002", "用户不存在");
            }
            Set<Long> follows = followsOf(s, uid);
            if ("1".equals(p.get("type"))) {
                return follows.add(fuid) ? info("000", "") : info("003", "已经关注过了");
            }
            return follows.remove(fuid) ? info("000", "") : info("004", "尚未关注该用户");
        });

        // FriendAttentionTask: the stocks fuid watches, in fuid's order. Params: uid, fuid, offset, count.
        server.route("FriendAPI.php?t=4", (p, s) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (int id : s.watch.getOrDefault(num(p.get("fuid")), Collections.emptyList())) {
                State.Stock st = s.stocks.get(id);
                JsonObject o = new JsonObject();
                o.addProperty("id", st.id);
                o.addProperty("code", st.code);
                o.addProperty("name", st.name);
                o.addProperty("exchange", st.exchange);
                o.addProperty("closeP", st.close);
                rows.add(o);
            }
            return page(rows, p).toString();
        });
    }

    /** 2 = target already uses the app, 1 = uid has invited target, 0 = neither. type "1" Weibo uid, "2" phone. */
    private static int inviteState(State s, long uid, String type, String target) {
        if ("1".equals(type) ? s.members.containsKey(num(target)) : s.phones.containsKey(target)) {
            return 2;
        }
        return s.invites.getOrDefault(uid, new HashSet<>()).contains(type + ":" + target) ? 1 : 0;
    }

    /** The uids that uid follows (created empty). */
    private static Set<Long> followsOf(State s, long uid) {
        return s.follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    /** {"errorno":"000","list":[rows from offset, at most count]}. */
    private static JsonObject page(List<JsonObject> rows, java.util.Map<String, String> p) {
        int from = (int) Math.max(0, num(p.get("offset")));
        JsonArray list = new JsonArray();
        for (int i = from; i < rows.size() && list.size() < num(p.get("count")); i++) {
            list.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("errorno", "000");
        o.add("list", list);
        return o;
    }
}
