// Backend stand-in (tests only): the app's stock endpoints (watch lists, hot list, search,
// add/remove/move, advice).
package com.torralor.stub;

import static com.torralor.stub.BackendServer.info;
import static com.torralor.stub.BackendServer.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class StockEndpoints {

    static void register(BackendServer server) {

        // NetData.getAllGuke: the hot list (every stock), or the stocks whose code or
        // name holds the keyword; in id order. Params: uid (optional), firstId = offset, lastId =
        // page size, keyword (optional). Answer {"list":[GuKeBean...]}, collect "1" for the
        // stocks that uid watches.
        server.route("GetDataAPI.php?t=1", (p, s) -> {
            String keyword = p.containsKey("keyword") ? p.get("keyword").trim().toLowerCase() : "";
            List<Integer> watched = s.watch.getOrDefault(num(p.get("uid")), Collections.emptyList());
            List<State.Stock> found = new ArrayList<>();
            for (State.Stock st : s.stocks.values()) {
                if (st.code.contains(keyword) || st.name.toLowerCase().contains(keyword)) {
                    found.add(st);
                }
            }
            found.sort(Comparator.comparingInt(st -> st.id));
            int from = (int) Math.max(0, num(p.get("firstId")));
            int size = (int) Math.max(0, num(p.get("lastId")));
            JsonArray list = new JsonArray();
            for (State.Stock st : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", st.id);
                o.addProperty("code", st.code);
                o.addProperty("name", st.name);
                o.addProperty("exchange", st.exchange);
                o.addProperty("quotationPicUrl", s.img("time_" + st.code + ".png"));
                o.addProperty("dayKPicUrl", s.img("day_" + st.code + ".png"));
                o.addProperty("weekKPicUrl", s.img("week_" + st.code + ".png"));
                o.addProperty("monthKPicUrl", s.img("month_" + st.code + ".png"));
                o.addProperty("closeP", st.close);
                o.addProperty("collect", watched.contains(st.id) ? "1" : "0");
                list.add(o);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer.toString();
        });

        // --- watched stocks, advice, add/remove, move ---

        // NetData.getAllCollect: the user's watched stocks in the user's order, as CollectBeans.
        // Params: uid.
        server.route("LoginSinaAPI.php?t=5", (p, s) -> {
            long uid = num(p.get("uid"));
            JsonArray list = new JsonArray();
            for (int stockId : s.watch.getOrDefault(uid, new ArrayList<>())) {
                State.Stock st = s.stocks.get(stockId);
                State.Watched w = watched(s, uid, stockId);
                JsonObject o = new JsonObject();
                o.addProperty("fid", w.fid);
                o.addProperty("sort", w.sort);
                o.addProperty("id", st.id);
                o.addProperty("name", st.name);
                o.addProperty("code", st.code);
                o.addProperty("exchange", st.exchange);
                o.addProperty("prise", st.close);
                o.addProperty("updan", st.change);
                o.addProperty("updnrate", st.rate);
                o.addProperty("suspension", st.suspended ? 1 : 2);
                o.addProperty("quotationPicUrl", s.img("time_" + st.code + ".png"));
                o.addProperty("dayKPicUrl", s.img("day_" + st.code + ".png"));
                o.addProperty("weekKPicUrl", s.img("week_" + st.code + ".png"));
                o.addProperty("monthKPicUrl", s.img("month_" + st.code + ".png"));
                list.add(o);
            }
            return listOf(list);
        });

        // NetData.getAllCollectBlog: each stock's advice, the latest post about it (stocks with no
        // post are left out). Params: id (comma-joined stock ids).
        server.route("LoginSinaAPI.php?t=6", (p, s) -> {
            JsonArray list = new JsonArray();
            for (String id : String.valueOf(p.get("id")).split(",")) {
                State.Post latest = null;
                for (State.Post post : s.posts.values()) {
                    if (post.stockId == num(id) && (latest == null || post.id > latest.id)) {
                        latest = post;
                    }
                }
                if (latest != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", latest.stockId);
                    o.addProperty("statusId", String.valueOf(latest.id));
                    o.addProperty("statusContent", latest.text);
                    list.add(o);
                }
            }
            return listOf(list);
        });

        // NetData.addGuKe (flag 0) / removeGuKe (flag 1). Params: flag, uid, exchange, code.
        server.route("GetDataAPI.php?t=2", (p, s) -> {
            long uid = num(p.get("uid"));
            State.Stock stock = null;
            for (State.Stock st : s.stocks.values()) {
                if (st.code.equals(p.get("code")) && st.exchange.equals(p.get("exchange"))) {
                    stock = st;
                }
            }
            if (stock == null || !s.users.containsKey(uid)) {
                return info("001", "股票或用户不存在");
            }
            List<Integer> list = s.watch.computeIfAbsent(uid, k -> new ArrayList<>());
            if ("0".equals(p.get("flag"))) {
                if (list.contains(stock.id)) {
                    return info("002", "已经关注了该股票");
                }
                list.add(stock.id);
                for (int id : list) {
                    watched(s, uid, id);
                }
                return info("000", "添加成功");
            }
            if ("1".equals(p.get("flag"))) {
                if (!list.remove((Integer) stock.id)) {
                    return info("002", "没有关注该股票");
                }
                s.watched.values().remove(watched(s, uid, stock.id));
                return info("000", "删除成功");
            }
            return info("001", "flag 无效");
        });

        // NetData.moveGuKe: record id1 takes sort number sort1 and id2 takes sort2 (a swap), and
        // the user's order follows. Params: id1, sort1, id2, sort2.
        server.route("PointSinaAPI.php?t=2", (p, s) -> {
            State.Watched w1 = s.watched.get((int) num(p.get("id1")));
            State.Watched w2 = s.watched.get((int) num(p.get("id2")));
            if (w1 == null || w2 == null || w1.uid != w2.uid) {
                return info("001", "记录不存在");
            }
            w1.sort = (int) num(p.get("sort1"));
            w2.sort = (int) num(p.get("sort2"));
            s.watch.get(w1.uid).sort(Comparator.comparingInt(id -> watched(s, w1.uid, id).sort));
            return info("000", "移动成功");
        });
    }

    /** The record of uid's watched stock, made on first use with the next sort number. */
    private static State.Watched watched(State s, long uid, int stockId) {
        int sort = 0;
        for (State.Watched w : s.watched.values()) {
            if (w.uid == uid && w.stockId == stockId) {
                return w;
            }
            if (w.uid == uid) {
                sort = Math.max(sort, w.sort);
            }
        }
        State.Watched w = new State.Watched();
        w.fid = ++s.lastFid;
        w.uid = uid;
        w.stockId = stockId;
        w.sort = sort + 1;
        s.watched.put(w.fid, w);
        return w;
    }

    /** {"list":[...]} */
    private static String listOf(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o.toString();
    }
}
