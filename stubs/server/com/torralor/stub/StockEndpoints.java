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

        // NetData.getAllGuke (issue 4): the hot list (every stock), or the stocks whose code or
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
                o.addProperty("quotationPicUrl", s.img("min_" + st.code + ".png"));
                o.addProperty("dayKPicUrl", s.img("daily_" + st.code + ".png"));
                o.addProperty("weekKPicUrl", s.img("weekly_" + st.code + ".png"));
                o.addProperty("monthKPicUrl", s.img("monthly_" + st.code + ".png"));
                o.addProperty("closeP", st.close);
                o.addProperty("collect", watched.contains(st.id) ? "1" : "0");
                list.add(o);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer.toString();
        });

        // NetData.addGuKe / removeGuKe (issue 3's; written here for issue 4's add): flag 0 adds
        // the stock (exchange + code) to the end of uid's watch list, flag 1 removes it.
        // Params: flag, uid, exchange, code.
        server.route("GetDataAPI.php?t=2", (p, s) -> {
            long uid = num(p.get("uid"));
            if (!s.users.containsKey(uid)) {
                return info("001", "用户不存在");
            }
            State.Stock stock = null;
            for (State.Stock st : s.stocks.values()) {
                if (st.code.equals(p.get("code")) && st.exchange.equals(p.get("exchange"))) {
                    stock = st;
                }
            }
            if (stock == null) {
                return info("002", "股票不存在");
            }
            List<Integer> watched = s.watch.computeIfAbsent(uid, k -> new ArrayList<>());
            if ("1".equals(p.get("flag"))) {
                return watched.remove(Integer.valueOf(stock.id)) ? info("000", "删除成功") : info("004", "未关注该股票");
            }
            if (watched.contains(stock.id)) {
                return info("003", "已经添加过该股票");
            }
            watched.add(stock.id);
            return info("000", "添加成功");
        });

        // NetData.getAllCollect (issue 6's copy for RefreshStockService): the user's watched
        // stocks with their quotes, in the user's order. Params: uid.
        server.route("LoginSinaAPI.php?t=5", (p, s) -> {
            List<Integer> ids = s.watch.getOrDefault(BackendServer.num(p.get("uid")), Collections.emptyList());
            JsonArray list = new JsonArray();
            for (int i = 0; i < ids.size(); i++) {
                State.Stock st = s.stocks.get(ids.get(i));
                JsonObject o = new JsonObject();
                o.addProperty("fid", st.id);
                o.addProperty("id", st.id);
                o.addProperty("sort", i + 1);
                o.addProperty("name", st.name);
                o.addProperty("code", st.code);
                o.addProperty("exchange", st.exchange);
                o.addProperty("prise", st.close);
                o.addProperty("updan", st.change);
                o.addProperty("updnrate", st.rate);
                o.addProperty("suspension", st.suspended ? 1 : 0);
                o.addProperty("quotationPicUrl", s.img("min_" + st.code + ".png"));
                o.addProperty("dayKPicUrl", s.img("daily_" + st.code + ".png"));
                o.addProperty("weekKPicUrl", s.img("weekly_" + st.code + ".png"));
                o.addProperty("monthKPicUrl", s.img("monthly_" + st.code + ".png"));
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("errorno", "000");
            o.add("list", list);
            return o.toString();
        });
    }
}
