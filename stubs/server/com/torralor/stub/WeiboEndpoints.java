// Backend stand-in (tests only): the Weibo API calls that the Weibo SDK stand-in (stubs/java) makes,
// under /weibo/. Errors answer a non-200 status with Weibo's error JSON
// {"error":..,"error_code":..,"request":..}.
package com.torralor.stub;

import static com.torralor.stub.BackendServer.num;

import com.google.gson.JsonObject;

final class WeiboEndpoints {

    static void register(BackendServer server) {

        // Sign-in (Weibo.authorize / SsoHandler.authorize): a new token for the account.
        // Params: client_id, redirect_uri, response_type (not checked).
        server.route("weibo/oauth2/authorize", (p, s) -> {
            // Weibo issues the token to whoever signs in on its own page, while this stub shows no
            // page and always issues it for s.account.
            if (!s.users.containsKey(s.account)) {
                throw error(400, 20003, "User does not exists!", "oauth2/authorize");
            }
            State.Token t = s.issueToken(s.account, s.tokenSeconds);
            JsonObject o = new JsonObject();
            o.addProperty("access_token", t.token);
            o.addProperty("expires_in", String.valueOf(s.tokenSeconds));
            o.addProperty("uid", String.valueOf(t.uid));
            return o.toString();
        });

        // AccountAPI.getUid. Params: access_token.
        server.route("weibo/account/get_uid.json", (p, s) -> {
            State.Token t = token(p.get("access_token"), s, "account/get_uid.json");
            JsonObject o = new JsonObject();
            o.addProperty("uid", t.uid);
            return o.toString();
        });

        // UsersAPI.show. Params: access_token, uid.
        server.route("weibo/users/show.json", (p, s) -> {
            // Weibo's users/show also accepts screen_name in place of uid, but this stub reads
            // only uid.
            token(p.get("access_token"), s, "users/show.json");
            State.User u = s.users.get(num(p.get("uid")));
            if (u == null) {
                throw error(400, 20003, "User does not exists!", "users/show.json");
            }
            JsonObject o = user(u, s);
            State.Post latest = null;
            for (State.Post post : s.posts.values()) {
                if (post.uid == u.id && !post.deletedOnWeibo && (latest == null || post.id > latest.id)) {
                    latest = post;
                }
            }
            if (latest != null) {
                o.add("status", status(latest, s));
            }
            return o.toString();
        });

        // StatusesAPI.show. Params: access_token, id.
        server.route("weibo/statuses/show.json", (p, s) -> {
            token(p.get("access_token"), s, "statuses/show.json");
            State.Post post = s.posts.get(num(p.get("id")));
            if (post == null || post.deletedOnWeibo) {
                throw error(400, 20101, "target weibo does not exist!", "statuses/show.json");
            }
            JsonObject o = status(post, s);
            State.User u = s.users.get(post.uid);
            if (u != null) {
                o.add("user", user(u, s));
            }
            return o.toString();
        });
    }

    /** The valid token, or an error answer for a missing, unknown or expired one. */
    private static State.Token token(String token, State s, String request) {
        State.Token t = token == null ? null : s.tokens.get(token);
        if (t == null) {
            throw error(401, 21332, "invalid_access_token", request);
        }
        if (s.validToken(token) == null) {
            throw error(401, 21327, "expired_token", request);
        }
        return t;
    }

    private static BackendServer.Fail error(int status, int code, String message, String request) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        o.addProperty("error_code", code);
        o.addProperty("request", "/2/" + request);
        return new BackendServer.Fail(status, o.toString());
    }

    private static JsonObject user(State.User u, State s) {
        int statuses = 0;
        for (State.Post post : s.posts.values()) {
            if (post.uid == u.id && !post.deletedOnWeibo) {
                statuses++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("idstr", String.valueOf(u.id));
        o.addProperty("screen_name", u.screen_name);
        o.addProperty("name", u.name);
        o.addProperty("location", u.location);
        o.addProperty("description", u.description);
        // Weibo gives a small picture in profile_image_url and a larger one in avatar_large, while
        // this stub gives the same URL for both.
        o.addProperty("profile_image_url", u.avatar);
        o.addProperty("avatar_large", u.avatar);
        o.addProperty("profile_url", "u/" + u.id);
        o.addProperty("gender", u.gender);
        o.addProperty("followers_count", u.followers_count);
        o.addProperty("friends_count", u.friends_count);
        o.addProperty("statuses_count", statuses);
        o.addProperty("favourites_count", u.favourites_count);
        return o;
    }

    private static JsonObject status(State.Post post, State s) {
        int comments = 0;
        for (State.Comment c : s.comments.values()) {
            if (c.postId == post.id) {
                comments++;
            }
        }
        JsonObject o = new JsonObject();
        // Weibo writes created_at with weekday, month, time, zone offset and year, while this stub
        // sends the stored "yyyy-MM-dd HH:mm" time as is.
        o.addProperty("created_at", post.time);
        o.addProperty("id", post.id);
        o.addProperty("idstr", String.valueOf(post.id));
        o.addProperty("text", post.text);
        o.addProperty("reposts_count", post.reposts);
        o.addProperty("comments_count", comments);
        o.addProperty("attitudes_count", s.likes.containsKey(post.id) ? s.likes.get(post.id).size() : 0);
        return o;
    }
}
