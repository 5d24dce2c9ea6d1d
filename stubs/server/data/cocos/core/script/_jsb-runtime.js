// stand-in core script: runtime bindings
var jsb = jsb || {};
jsb.runtime = { version: "1.2.0" };
