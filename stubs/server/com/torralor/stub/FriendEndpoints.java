// Backend stand-in (tests only): the app's friend endpoints (follows, new friends, invites).
package com.torralor.stub;

final class FriendEndpoints {

    static void register(BackendServer server) {
    }
}
