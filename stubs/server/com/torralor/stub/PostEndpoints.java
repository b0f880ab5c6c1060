// Backend stand-in (tests only): the app's post endpoints (posts, comments, votes,
// publish/delete/like).
package com.torralor.stub;

import static com.torralor.stub.BackendServer.GSON;
import static com.torralor.stub.BackendServer.info;
import static com.torralor.stub.BackendServer.num;
import static com.torralor.stub.BackendServer.slice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PostEndpoints {

    static void register(BackendServer server) {

        // NetData.getAllWeiBo: the stock's posts, newest first, paged; the four chart URLs; point 1
        // when the user has voted on it today. Params: firstId (offset), lastId (page size),
        // exchange, code, uid.
        server.route("LoginSinaAPI.php?t=3", (p, s) -> {
            State.Stock st = stock(s, p.get("exchange"), p.get("code"));
            if (st == null) {
                throw new BackendServer.Fail(400, info("001", "股票不存在"));
            }
            List<State.Post> posts = new ArrayList<>();
            for (State.Post post : s.posts.values()) {
                if (post.stockId == st.id) {
                    posts.add(post);
                }
            }
            posts.sort(Comparator.comparingLong((State.Post post) -> post.id).reversed());
            JsonArray list = new JsonArray();
            for (State.Post post : slice(posts, p.get("firstId"), p.get("lastId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("statusId", String.valueOf(post.id));
                o.addProperty("statusContent", post.text);
                o.addProperty("uid", post.uid);
                o.addProperty("nick", nick(s, post.uid));
                o.addProperty("iconUrl", avatar(s, post.uid));
                o.addProperty("commCount", comments(s, post.id).size());
                o.addProperty("repostCount", post.reposts);
                o.addProperty("datetime", post.time);
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("point", vote(s, num(p.get("uid")), st.id) == null ? 0 : 1);
            o.addProperty("quotationPicUrl", s.img("chart_" + st.code + "_time.png"));
            o.addProperty("dayKPicUrl", s.img("chart_" + st.code + "_day.png"));
            o.addProperty("weekKPicUrl", s.img("chart_" + st.code + "_week.png"));
            o.addProperty("monthKPicUrl", s.img("chart_" + st.code + "_month.png"));
            o.add("list", list);
            return o.toString();
        });

        // NetData.getAllComment: the post's author avatar and its comments, newest first, paged.
        // Params: firstId (offset), lastId (page size), statusId, refresh.
        server.route("LoginSinaAPI.php?t=4", (p, s) -> {
            State.Post post = s.posts.get(num(p.get("statusId")));
            if (post == null) {
                throw new BackendServer.Fail(400, info("001", "微博不存在"));
            }
            List<State.Comment> all = comments(s, post.id);
            all.sort(Comparator.comparingLong((State.Comment c) -> c.id).reversed());
            JsonArray list = new JsonArray();
            for (State.Comment c : slice(all, p.get("firstId"), p.get("lastId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("commId", c.id);
                o.addProperty("cid", String.valueOf(c.id));
                o.addProperty("commNick", nick(s, c.uid));
                o.addProperty("commIconUrl", avatar(s, c.uid));
                o.addProperty("commContent", c.text);
                o.addProperty("commDatetime", c.time);
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("iconUrl", avatar(s, post.uid));
            o.add("list", list);
            return o.toString();
        });

        // NetData.stockView: zhangshi 1 up / 2 flat / 3 down casts the user's vote of the day (a
        // second one that day is refused); 4 only reads. Answers the stock's totals.
        // Params: uid, exchange, code, zhangshi.
        server.route("PointSinaAPI.php?t=1", (p, s) -> {
            State.Stock st = stock(s, p.get("exchange"), p.get("code"));
            long uid = num(p.get("uid"));
            int kind = (int) num(p.get("zhangshi"));
            if (st == null || kind < 1 || kind > 4) {
                return info("001", "参数错误");
            }
            String errorno = "000";
            String errormsg = "";
            if (kind != 4 && vote(s, uid, st.id) != null) {
                errorno = "002";
                errormsg = "你今天已经投票过了";
            } else if (kind != 4) {
                State.Vote v = new State.Vote();
                v.uid = uid;
                v.stockId = st.id;
                v.kind = kind;
                v.day = LocalDate.now().toString();
                s.votes.add(v);
            }
            int[] count = new int[4];
            for (State.Vote v : s.votes) {
                if (v.stockId == st.id) {
                    count[v.kind]++;
                }
            }
            JsonObject o = GSON.fromJson(info(errorno, errormsg), JsonObject.class);
            o.addProperty("up", count[1]);
            o.addProperty("equal", count[2]);
            o.addProperty("down", count[3]);
            return o.toString();
        });

        // NetData.commentPinLun: a comment by uid on the post. Params: id, uid, comment.
        server.route("PointSinaAPI.php?t=3", (p, s) -> comment(s, p, false, true, "评论成功"));

        // NetData.commentZhuangFa: uid forwards the post, with status as the text (optional).
        // Params: id, uid, status.
        server.route("PointSinaAPI.php?t=4", (p, s) -> comment(s, p, true, false, "转发成功"));

        // NetData.commentPinLunAndZhuangFa: both, the comment also the forward's text.
        // Params: id, uid, comment.
        server.route("PointSinaAPI.php?t=5", (p, s) -> comment(s, p, true, true, "评论并转发成功"));

        // NetData.publishWeiBo: a new post by uid on the stock with that code (none if no such
        // code). Params: uid, code, name, comment.
        server.route("PointSinaAPI.php?t=6", (p, s) -> {
            String text = p.get("comment") == null ? "" : p.get("comment").trim();
            if (text.isEmpty() || text.length() > 140) {
                return info("001", "微博内容为空或太长");
            }
            State.Stock st = stock(s, null, p.get("code"));
            State.Post post = new State.Post();
            post.id = s.nextPostId();
            post.stockId = st == null ? 0 : st.id;
            post.uid = num(p.get("uid"));
            post.text = text;
            post.time = now();
            s.posts.put(post.id, post);
            return info("000", "发布成功");
        });

        // NetData.deleteWeiBo: removes the post with its comments and likes. Params: weiboId.
        server.route("PointSinaAPI.php?t=7", (p, s) -> {
            long id = num(p.get("weiboId"));
            if (s.posts.remove(id) == null) {
                return info("001", "微博不存在");
            }
            s.comments.values().removeIf(c -> c.postId == id);
            s.likes.remove(id);
            return info("000", "删除成功");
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

    /** A comment and/or forward of post "id" by "uid" (t=3, 4, 5); a forward is a new post. */
    private static String comment(State s, Map<String, String> p, boolean forward, boolean comment, String done) {
        State.Post post = s.posts.get(num(p.get("id")));
        if (post == null) {
            return info("001", "微博不存在");
        }
        String text = p.get(comment ? "comment" : "status") == null ? "" : p.get(comment ? "comment" : "status").trim();
        if (comment && text.isEmpty() || text.length() > 140) {
            return info("001", "内容为空或太长");
        }
        long uid = num(p.get("uid"));
        if (comment) {
            State.Comment c = new State.Comment();
            c.id = s.nextCommentId();
            c.postId = post.id;
            c.uid = uid;
            c.text = text;
            c.time = now();
            s.comments.put(c.id, c);
        }
        if (forward) {
            post.reposts++;
            State.Post repost = new State.Post();
            repost.id = s.nextPostId();
            repost.stockId = post.stockId;
            repost.uid = uid;
            repost.text = (text.isEmpty() ? "转发微博" : text) + "//@" + nick(s, post.uid) + ":" + post.text;
            repost.time = now();
            s.posts.put(repost.id, repost);
        }
        return info("000", done);
    }

    /** The stock with that code (and exchange, when given). */
    private static State.Stock stock(State s, String exchange, String code) {
        for (State.Stock st : s.stocks.values()) {
            if (st.code.equals(code) && (exchange == null || st.exchange.equals(exchange))) {
                return st;
            }
        }
        return null;
    }

    /** The user's vote on the stock today, or null. */
    private static State.Vote vote(State s, long uid, int stockId) {
        String today = LocalDate.now().toString();
        for (State.Vote v : s.votes) {
            if (v.uid == uid && v.stockId == stockId && today.equals(v.day)) {
                return v;
            }
        }
        return null;
    }

    private static List<State.Comment> comments(State s, long postId) {
        List<State.Comment> list = new ArrayList<>();
        for (State.Comment c : s.comments.values()) {
            if (c.postId == postId) {
                list.add(c);
            }
        }
        return list;
    }

    private static String nick(State s, long uid) {
        State.User u = s.users.get(uid);
        State.Member m = s.members.get(uid);
        return u != null ? u.screen_name : m != null ? m.nickName : String.valueOf(uid);
    }

    private static String avatar(State s, long uid) {
        State.User u = s.users.get(uid);
        return u != null ? u.avatar : s.img("avatar_" + uid + ".png");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
