// Backend stand-in (tests only): the app's post endpoints (posts, comments, votes,
// publish/delete/like).
package com.torralor.stub;

import static com.torralor.stub.BackendServer.info;
import static com.torralor.stub.BackendServer.num;

import java.util.HashSet;
import java.util.Set;

final class PostEndpoints {

    static void register(BackendServer server) {

        // NetData.deleteWeiBo and SendCommentTask (issue 5 owns this key): removes the post with
        // its comments and likes. Params: weiboId.
        server.route("PointSinaAPI.php?t=7", (p, s) -> {
            long id = num(p.get("weiboId"));
            if (s.posts.remove(id) == null) {
                return info("001", "微博不存在");
            }
            s.comments.values().removeIf(c -> c.postId == id);
            s.likes.remove(id);
            return info("000", "");
        });

        // LikeWeiBoTask: switches uid's like of the post; "000" now liked, "001" now unliked.
        // Params: statusId, uid.
        server.route("PointSinaAPI.php?t=8", (p, s) -> {
            long id = num(p.get("statusId"));
            if (!s.posts.containsKey(id)) {
                return info("002", "微博不存在");
            }
            Set<Long> likes = s.likes.computeIfAbsent(id, k -> new HashSet<>());
            long uid = num(p.get("uid"));
            if (likes.remove(uid)) {
                return info("001", "取消赞");
            }
            likes.add(uid);
            return info("000", "赞");
        });
    }
}
