window.onGameRunning = function () {};
