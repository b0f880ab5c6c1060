// Backend stand-in (tests only): the app's friend endpoints (follows, new friends, invites).
package com.torralor.stub;

import static com.torralor.stub.BackendServer.info;
import static com.torralor.stub.BackendServer.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class FriendEndpoints {

    static void register(BackendServer server) {

        // NewFriendTask (issue 6 owns this key): the users who follow uid, in user order, with
        // isFriend 1 when uid follows them back. Params: uid, offset, count.
        server.route("FriendAPI.php?t=1", (p, s) -> {
            long uid = num(p.get("uid"));
            List<JsonObject> rows = new ArrayList<>();
            for (State.User u : s.users.values()) {
                if (followsOf(s, u.id).contains(uid)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", String.valueOf(u.id));
                    o.addProperty("name", u.screen_name);
                    o.addProperty("isFriend", followsOf(s, uid).contains(u.id) ? 1 : 0);
                    rows.add(o);
                }
            }
            return page(rows, p).toString();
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
