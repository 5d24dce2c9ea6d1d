// game bridge SDK: forwards game calls to the host's custom commands
window.qBridge = {
  call: function (name, data) {
    return jsb.customCommand(name, JSON.stringify({ data: data }));
  }
};
