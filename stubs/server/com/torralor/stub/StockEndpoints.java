// Backend stand-in (tests only): the app's stock endpoints (watch lists, hot list, search,
// add/remove/move, advice).
package com.torralor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

final class StockEndpoints {

    static void register(BackendServer server) {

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
