// Backend stand-in (tests only): the app's post endpoints (posts, comments, votes,
// publish/delete/like).
package com.torralor.stub;

final class PostEndpoints {

    static void register(BackendServer server) {
    }
}
