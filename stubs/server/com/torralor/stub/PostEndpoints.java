// Backend stand-in (tests only): the app's post endpoints (posts, comments, votes,
// publish/delete/like).
package com.torralor.stub;

import static com.torralor.stub.BackendServer.info;
import static com.torralor.stub.BackendServer.num;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

final class PostEndpoints {

    static void register(BackendServer server) {
        Issue10Send.register(server);
    }

    /**
     * Posting for a user on Weibo (issue 10's block; issue 5 owns these endpoints): PointSinaAPI.php
     * t=6 publish (uid, code, name, comment), t=4 repost (id, uid, status optional), t=3 comment
     * (id, uid, comment), t=5 comment and repost (id, uid, comment). Texts: 1..140 characters.
     */
    static final class Issue10Send {

        static void register(BackendServer server) {
            server.route("PointSinaAPI.php?t=6", (p, s) -> {
                String refused = check(p, s, p.get("comment"), false);
                if (refused != null) {
                    return info("001", refused);
                }
                int stockId = 0;
                for (State.Stock st : s.stocks.values()) {
                    if (st.code.equals(p.get("code"))) {
                        stockId = st.id;
                    }
                }
                post(s, stockId, num(p.get("uid")), p.get("comment").trim());
                return info("000", "");
            });
            server.route("PointSinaAPI.php?t=4", (p, s) -> {
                String refused = check(p, s, p.get("status") == null ? "转发微博" : p.get("status"), true);
                return refused != null ? info("001", refused) : repost(p, s, p.get("status"));
            });
            server.route("PointSinaAPI.php?t=3", (p, s) -> {
                String refused = check(p, s, p.get("comment"), true);
                return refused != null ? info("001", refused) : comment(p, s);
            });
            server.route("PointSinaAPI.php?t=5", (p, s) -> {
                String refused = check(p, s, p.get("comment"), true);
                if (refused != null) {
                    return info("001", refused);
                }
                comment(p, s);
                return repost(p, s, p.get("comment"));
            });
        }

        /** Why the request is refused, or null. */
        private static String check(Map<String, String> p, State s, String text, boolean needsPost) {
            if (!s.users.containsKey(num(p.get("uid")))) {
                return "新浪微博用户不存在";
            }
            State.Post target = s.posts.get(num(p.get("id")));
            if (needsPost && (target == null || target.deletedOnWeibo)) {
                return "该微博已被删除";
            }
            if (text == null || text.trim().isEmpty()) {
                return "内容不能为空";
            }
            return text.trim().length() > 140 ? "内容长度超过了限制" : null;
        }

        private static String repost(Map<String, String> p, State s, String text) {
            State.Post target = s.posts.get(num(p.get("id")));
            target.reposts++;
            post(s, target.stockId, num(p.get("uid")), text == null || text.trim().isEmpty() ? "转发微博" : text.trim());
            return info("000", "");
        }

        private static String comment(Map<String, String> p, State s) {
            State.Comment c = new State.Comment();
            c.id = s.nextCommentId();
            c.postId = num(p.get("id"));
            c.uid = num(p.get("uid"));
            c.text = p.get("comment").trim();
            c.time = now();
            s.comments.put(c.id, c);
            return info("000", "");
        }

        private static void post(State s, int stockId, long uid, String text) {
            State.Post post = new State.Post();
            post.id = s.nextPostId();
            post.stockId = stockId;
            post.uid = uid;
            post.text = text;
            post.time = now();
            s.posts.put(post.id, post);
        }

        private static String now() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        }
    }
}
