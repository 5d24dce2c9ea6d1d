window.onGameRunning = function () {
  qBridge.call("hasNativeMethod", { name: "game.getUserInfo", type: "all" });
};
