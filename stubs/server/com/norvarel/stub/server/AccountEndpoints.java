/*
 * Registers four API endpoints that sign a device in and keep its account in BackendServer's
 * shared usersByDevice and usersByToken maps. Quick sign-in creates or reuses the device's account
 * and issues a fresh token. Restore returns the device's stored account without a new token. The
 * launch report needs a token from a sign-in, checked by requireUser. Game start answers the
 * game_start data section unless a failure code has been set.
 */
package com.norvarel.stub.server;

import com.norvarel.stub.server.BackendServer.ApiError;
import com.norvarel.stub.server.BackendServer.Endpoint;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in, game start info and the launch report.
 */
class AccountEndpoints {

  private final BackendServer server;

  AccountEndpoints(BackendServer server) {
    this.server = server;
  }

  void register(Map<String, Endpoint> endpoints) {
    // the account this device signed in with before
    endpoints.put("/login/restore", params -> {
      Map<String, Object> user = server.usersByDevice.get(params.get("device"));
      if (user == null) {
        throw new ApiError(1001, "no account on this device");
      }
      // This changes the stored account map itself, so later answers for this account also say
      // false.
      user.put("is_new_user", false);
      return user;
    });
    // signs the device in, making its account on first use
    endpoints.put("/login/quick", params -> {
      if (server.quickLoginErrorCode != 0) {
        throw new ApiError(server.quickLoginErrorCode, "sign-in unavailable");
      }
      // A missing or empty device parameter is rejected before any account is looked up or made.
      String device = params.get("device");
      if (device == null || device.isEmpty()) {
        throw new ApiError(1002, "no device id");
      }
      Map<String, Object> user = server.usersByDevice.get(device);
      if (user == null) {
        user = new LinkedHashMap<>();
        // Ids count up from the number of accounts: the first device gets "10001", the second
        // "10002". Accounts are only ever added until reset clears the map, so ids are unique
        // within one reset.
        String id = String.valueOf(10000 + server.usersByDevice.size() + 1);
        user.put("user_id", id);
        user.put("member_id", "m" + id);
        user.put("nickname", "用户" + id);
        user.put("is_new_user", true);
        server.usersByDevice.put(device, user);
      } else {
        user.put("is_new_user", false);
      }
      // The account's previous token is dropped, so only the newest token finds the account. For a
      // new account, get("token") is null and the remove has no effect.
      server.usersByToken.remove(user.get("token"));
      String token = UUID.randomUUID().toString();
      user.put("token", token);
      user.put("request_code", UUID.randomUUID().toString());
      server.usersByToken.put(token, user);
      return user;
    });
    endpoints.put("/game/start", params -> {
      if (server.gameStartErrorCode != 0) {
        throw new ApiError(server.gameStartErrorCode, "game start unavailable");
      }
      return server.section("game_start");
    });
    endpoints.put("/report/launch", params -> {
      Map<String, Object> user = server.requireUser(params);
      // The report keeps every request parameter, token included, plus the account's user id as a
      // string.
      Map<String, String> report = new LinkedHashMap<>(params);
      report.put("user_id", String.valueOf(user.get("user_id")));
      server.launchReports.add(report);
      return null;
    });
  }
}
