// Backend stand-in (tests only): the app's friend endpoints (follows, new friends, invites).
package com.torralor.stub;

import static com.torralor.stub.BackendServer.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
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
    }
}
