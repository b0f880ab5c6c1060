// Backend stand-in (tests only): the app's stock endpoints (watch lists, hot list, search,
// add/remove/move, advice).
package com.torralor.stub;

final class StockEndpoints {

    static void register(BackendServer server) {
    }
}
