// Backend stand-in (tests only): the app's stock endpoints (watch lists, hot list, search,
// add/remove/move, advice).
package com.torralor.stub;

import static com.torralor.stub.BackendServer.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class StockEndpoints {

    static void register(BackendServer server) {
        Issue10Stocks.register(server);
    }

    /**
     * The stocks the stock picker lists (issue 10's block; issues 3 and 4 own these endpoints):
     * LoginSinaAPI.php?t=5 the user's watched stocks (uid); GetDataAPI.php?t=1 the stocks whose
     * code or name holds the keyword (uid, keyword optional, offset firstId and page size lastId
     * optional: all without them). Both answer {"list":[...]}.
     */
    static final class Issue10Stocks {

        static void register(BackendServer server) {
            server.route("LoginSinaAPI.php?t=5", (p, s) -> {
                List<State.Stock> watched = new ArrayList<>();
                for (int id : s.watch.getOrDefault(num(p.get("uid")), Collections.emptyList())) {
                    watched.add(s.stocks.get(id));
                }
                return list(watched, s, num(p.get("uid")));
            });
            server.route("GetDataAPI.php?t=1", (p, s) -> {
                String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
                List<State.Stock> found = new ArrayList<>();
                for (State.Stock st : s.stocks.values()) {
                    if (st.code.contains(keyword) || st.name.contains(keyword)) {
                        found.add(st);
                    }
                }
                if (p.containsKey("firstId")) {
                    int from = (int) Math.min(Math.max(0, num(p.get("firstId"))), found.size());
                    found = found.subList(from, (int) Math.min(found.size(), from + Math.max(0, num(p.get("lastId")))));
                }
                return list(found, s, num(p.get("uid")));
            });
        }

        private static String list(List<State.Stock> stocks, State s, long uid) {
            JsonArray list = new JsonArray();
            for (State.Stock st : stocks) {
                JsonObject o = new JsonObject();
                o.addProperty("id", st.id);
                o.addProperty("code", st.code);
                o.addProperty("name", st.name);
                o.addProperty("exchange", st.exchange);
                o.addProperty("closeP", st.close);
                o.addProperty("collect", s.watch.getOrDefault(uid, Collections.emptyList()).contains(st.id) ? "1" : "0");
                list.add(o);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer.toString();
        }
    }
}
