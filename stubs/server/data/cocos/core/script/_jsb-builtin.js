// stand-in core script: builtin bindings
var jsb = jsb || {};
jsb.builtin = true;
