// Backend stand-in (tests only): the in-memory state of the stand-in server and of its Weibo
// stand-in, seeded from stubs/data.json. Tests may read and change it; the server handles one
// request at a time while holding this object's lock, so tests that change it may lock it too.
package com.torralor.stub;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class State {

    public static final class Stock {
        public int id;
        public String code;
        public String name;
        /** "sh" or "sz" */
        public String exchange;
        public double close;
        public double change;
        /** per cent */
        public double rate;
        public boolean suspended;
    }

    /** A Weibo user. */
    public static final class User {
        public long id;
        public String screen_name;
        public String name;
        /** "m" or "f" */
        public String gender;
        public String location;
        public String description;
        /** picture URL on this server */
        public String avatar;
        public int followers_count;
        public int friends_count;
        public int favourites_count;
    }

    /** A Weibo status about a stock, as the app lists it. */
    public static final class Post {
        public long id;
        public int stockId;
        public long uid;
        public String text;
        /** shown as is, "yyyy-MM-dd HH:mm" */
        public String time;
        public int reposts;
        /** Weibo no longer has it: statuses/show answers an error. */
        public boolean deletedOnWeibo;
    }

    public static final class Comment {
        public long id;
        public long postId;
        public long uid;
        public String text;
        public String time;
    }

    /** A Weibo access token issued by the Weibo stand-in. */
    public static final class Token {
        public String token;
        public long uid;
        /** epoch ms; set it to the past to make the token expired */
        public long expiresAt;
    }

    /** A user registered with the app's backend (LoginSinaAPI.php?t=1). */
    public static final class Member {
        public long uid;
        public String nickName;
        public String iconUrl;
        public String userUrl;
        public int attentions;
        public int statuses;
        public int comments;
        public String accessToken;
        public String endTime;
        // UserAPI.php?t=1 (register) and t=2 (server login)
        public String userName;
        public String gender;
        public String location;
        public String description;
        public int favorites;
        /** the push alias of the last server login */
        public String alias;
    }

    /** One vote on a stock: kind 1 up, 2 flat, 3 down. */
    public static final class Vote {
        public long uid;
        public int stockId;
        public int kind;
        /** "yyyy-MM-dd" */
        public String day;
    }

    /** "http://127.0.0.1:PORT/" */
    public String host;
    /** the Weibo uid that sign-in issues tokens for */
    public long account;
    /** lifetime of issued tokens, seconds */
    public long tokenSeconds;

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Integer, Stock> stocks = new LinkedHashMap<>();
    /** uid → watched stock ids, in the user's order */
    public final Map<Long, List<Integer>> watch = new HashMap<>();
    /** in id order (ids grow with time) */
    public final Map<Long, Post> posts = new LinkedHashMap<>();
    public final Map<Long, Comment> comments = new LinkedHashMap<>();
    public final Map<String, Token> tokens = new HashMap<>();
    public final Map<Long, Member> members = new HashMap<>();
    public final List<Vote> votes = new ArrayList<>();
    /** post id → uids that like it */
    public final Map<Long, Set<Long>> likes = new HashMap<>();
    /** uid → uids that it follows, in order */
    public final Map<Long, Set<Long>> follows = new HashMap<>();
    /** uid → the user's settings by name */
    public final Map<Long, Map<String, String>> settings = new HashMap<>();

    private long lastPostId;
    private long lastCommentId;
    private long tokenCount;

    private static final class Seed {
        long account;
        long tokenSeconds;
        List<User> users;
        List<Stock> stocks;
        Map<Long, List<Integer>> watch;
        List<Post> posts;
        List<Comment> comments;
        Map<Long, List<Long>> follows;
        Map<String, Long> phones;
    }

    /** Reads the data file; "{host}" in it becomes host. */
    public static State load(Path file, String host) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{host}", host);
        Seed seed = new Gson().fromJson(text, Seed.class);
        State s = new State();
        s.host = host;
        s.account = seed.account;
        s.tokenSeconds = seed.tokenSeconds;
        for (User u : seed.users) {
            s.users.put(u.id, u);
        }
        for (Stock st : seed.stocks) {
            s.stocks.put(st.id, st);
        }
        for (Map.Entry<Long, List<Integer>> e : seed.watch.entrySet()) {
            s.watch.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        for (Post p : seed.posts) {
            s.posts.put(p.id, p);
            s.lastPostId = Math.max(s.lastPostId, p.id);
        }
        for (Comment c : seed.comments) {
            s.comments.put(c.id, c);
            s.lastCommentId = Math.max(s.lastCommentId, c.id);
        }
        if (seed.follows != null) {
            for (Map.Entry<Long, List<Long>> e : seed.follows.entrySet()) {
                s.follows.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
            }
        }
        s.phones.putAll(seed.phones);
        return s;
    }

    public long nextPostId() {
        return ++lastPostId;
    }

    public long nextCommentId() {
        return ++lastCommentId;
    }

    /** A new token for uid, valid for the given seconds. Format: "tok-UID-N". */
    public Token issueToken(long uid, long seconds) {
        Token t = new Token();
        t.token = "tok-" + uid + "-" + (++tokenCount);
        t.uid = uid;
        t.expiresAt = System.currentTimeMillis() + seconds * 1000L;
        tokens.put(t.token, t);
        return t;
    }

    /** The token if it exists and has not expired, else null. */
    public Token validToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t != null && t.expiresAt > System.currentTimeMillis() ? t : null;
    }

    /** A picture URL on this server; every such URL serves the placeholder image. */
    public String img(String name) {
        return host + "img/" + name;
    }

    /** feedback received (UserAPI.php?t=5): each the request's parameters */
    public final List<Map<String, String>> feedback = new ArrayList<>();

    // Friend invites (FriendAPI t=5..7).
    /** phone number → the uid of the app user it belongs to */
    public final Map<String, Long> phones = new HashMap<>();
    /** uid → whom it invited: "1:<Weibo uid>" or "2:<phone number>" */
    public final Map<Long, Set<String>> invites = new HashMap<>();

    // The record of one watched stock (StockEndpoints), with its id (fid) and sort number
    // as the watch list hands them out; a move sets the sort numbers, and watch follows them.
    public static final class Watched {
        public int fid;
        public long uid;
        public int stockId;
        public int sort;
    }

    /** fid → record */
    public final Map<Integer, Watched> watched = new LinkedHashMap<>();
    public int lastFid;
}
