/*
 * Lets a Cocos game call annotated Java API objects by name. The game sends a Bundle with one or
 * two string arguments: a "namespace.method" command and a JSON parameter string. The command is
 * resolved against objects registered through addJavascriptObject, or objects supplied by
 * JSApiResolver, which take precedence. The method is found by reflection, must carry
 * JavascriptApi or JavascriptInterface, and is invoked sync or async, with results sent back
 * through the CommandSender. The special command "hasNativeMethod" instead answers whether such a
 * call would resolve.
 */
package com.norvarel.qu.open.cocos;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cocos.game.CocosGameHandle;
import com.norvarel.bridge.base.JSApiResolver;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.apimodel.ResponseItem;
import com.norvarel.bridge.base.commoninterface.IWebView;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.platform.log.Logger;
import com.norvarel.qu.open.cocos.interfaces.ICocosContext;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCustomCommand implements CocosGameHandle.CustomCommandListener, IWebView {
    private static final String TAG = GameCustomCommand.class.getSimpleName();
    /**
     * Wraps the ICocosContext passed to the constructor; every AbstractApiHandler registered here
     * receives it.
     */
    private HybridContext mContext;

    /**
     * Serves as the namespace key for objects registered without one, and also as the Bundle key
     * for the argument count.
     */
    private static final String DEFAULT_JAVASCRIPT_OBJECT_NAME = "";
    /**
     * Static and concurrent, so it is shared by every instance. It maps each annotated method name
     * to its namespace, and a later registration of the same name overwrites the earlier one.
     */
    private static final Map<String, String> featureMethods = new ConcurrentHashMap<>();

    public GameCustomCommand(final ICocosContext context) {
        mContext = new HybridContext() {
            @Override
            public Context getContext() {
                return context.getContext();
            }

            @Override
            public Activity getActivity() {
                return context.getActivity();
            }

            @Override
            public View getWebView() {
                return context.getView();
            }
        };
        JSApiResolver.init(this);
    }

    @Override
    public void onCallCustomCommand(CocosGameHandle.CommandSender handle, Bundle args) {
        // A missing count reads as 0 and is rejected below.
        int len = args.getInt(DEFAULT_JAVASCRIPT_OBJECT_NAME);

        // Only a command alone, or a command with one parameter, is accepted.
        if (len <= 0 || len > 2) {
            handle.replyWith("cocos command called, but wrong number of arguments!");
            return;
        }

        int i = 0;
        boolean illegalParam = false;

        String command = "";
        String param = "";

        while (i < len) {
            // Argument i has its type under "type"+i and its value under String.valueOf(i). A
            // non-string type sets the flag, but the loop still visits the rest.
            switch (args.getString("type" + i)) {
                case "string":
                    String value = args.getString(String.valueOf(i));
                    if (i == 0) {
                        command = value;
                    } else if (i == 1) {
                        param = value;
                    }
                    break;
                default:
                    illegalParam = true;
                    break;
            }

            i++;
        }

        if (illegalParam) {
            handle.replyWith("cocos command called, but wrong type of arguments!");
            return;
        }

        if (TextUtils.equals(command, "hasNativeMethod")) {
            boolean ok = false;
            try {
                // Any exception, such as a string "data" that is not JSON, counts as false.
                ok = hasNativeMethod(param);
            } catch (Exception e) {
            }

            // getResp(1, ok) gives errcode 1 and code 0, with ok as both payload and data.
            // sendCommand then closes the command.
            handle.sendCommandWithData(getResp(1, ok));
            handle.sendCommand();
        } else {
            call(handle, command, param);
        }
    }

    /**
     * The spec may sit at the top level or under "data", either as an object or as a JSON string.
     * For example, {"data":{"name":"ui.toast","type":"asyn"}} checks namespace "ui" and method
     * "toast". It is true only if toast(Object, CompletionHandler) exists, is annotated, and
     * JSApiResolver or featureMethods knows it.
     */
    public boolean hasNativeMethod(String paramString) throws JSONException {
        Logger.log(TAG, paramString);
        Object data = null;

        try {
            JSONObject jsonObject = new JSONObject(paramString);
            data = jsonObject;

            if (jsonObject.has("data")) {
                data = jsonObject.get("data");
            }
        } catch (JSONException e) {

        }
        // Data stays null only when the parameter itself failed to parse.
        if (data == null) {
            return false;
        }

        JSONObject jsonObject = null;

        if (data instanceof String) {
            jsonObject = new JSONObject((String) data);
        } else if (data instanceof JSONObject) {
            jsonObject = (JSONObject) data;
        }

        if (jsonObject == null) {
            return false;
        }

        // An empty name splits into two empty parts, which match no method.
        String name = jsonObject.optString("name");
        if (!TextUtils.isEmpty(name)) {
            name = name.trim();
        }
        String type = jsonObject.optString("type");

        if (TextUtils.isEmpty(type)) {
            type = "all";
        } else {
            type = type.trim();
        }
        String[] nameStr = parseNamespace(name);
        Object apiObj = javaScriptNamespaceInterfaces.get(nameStr[0]);
        Object injectApiObject = JSApiResolver.getApiObj(nameStr[0], name);
        //复合模式
        if (apiObj instanceof AbstractApiHandler && injectApiObject instanceof AbstractApiHandler) {
            ((AbstractApiHandler) injectApiObject).setHybridContext(getHybridContext());
            ((AbstractApiHandler) apiObj).setHybridContext(getHybridContext());
        }
        if (injectApiObject != null) {
            apiObj = injectApiObject;
        }
        if (apiObj != null) {
            Class<?> clazz = apiObj.getClass();
            Method method = null;
            // The async signature is tried first, so a class that has both forms reports as async.
            boolean asyn = false;
            try {
                method = clazz.getMethod(nameStr[1], Object.class, CompletionHandler.class);
                asyn = true;
            } catch (Exception localException2) {
                try {
                    method = clazz.getMethod(nameStr[1], Object.class);
                    asyn = false;
                } catch (Exception localException1) {
                }
            }
            if (method != null) {
                boolean isJavascriptInterface = isJavascriptAnnotation(method);
                if (!isJavascriptInterface) {
                    return false;
                }
                if ("all".equals(type)) {
                    // Even when the method exists, it counts only if JSApiResolver.hasMethod or
                    // the feature table also knows it.
                    return JSApiResolver.hasMethod(name) || hasFeatureMethod(nameStr[0], nameStr[1]);
                }
                // For any type other than "all", "asyn" matches only async methods and every other
                // value matches only sync ones.
                if ((asyn && "asyn".equals(type)) || (!asyn && !"asyn".equals(type))) {
                    return JSApiResolver.hasMethod(name) || hasFeatureMethod(nameStr[0], nameStr[1]);
                }
            }
        }
        return false;
    }

    /**
     * 是否包含功能方法
     */
    private boolean hasFeatureMethod(String className, String method) {
        if (!TextUtils.isEmpty(className) && featureMethods != null && !featureMethods.isEmpty()) {
            // Only the method name is looked up, so a name cached under any namespace matches.
            return featureMethods.containsKey(method);
        }
        return false;
    }

    /**
     * 缓存功能方法表
     * @param object 功能对象
     */
    private void addFeatureMethod(Object object, String className) {
        // Null objects and objects in the default namespace are not cached.
        if (TextUtils.isEmpty(className) || TextUtils.equals(className, DEFAULT_JAVASCRIPT_OBJECT_NAME) || object == null || object.getClass() == null) {
            return;
        }
        Method[] methods = object.getClass().getMethods();
        if (methods == null || methods.length == 0) {
            return;
        }

        for (Method method : methods) {
            boolean isJavascriptInterface = isJavascriptAnnotation(method);
            if (!isJavascriptInterface)
                continue;
            // Overloads collapse into one entry because only the name is the key.
            featureMethods.put(method.getName(), className);
        }
    }

    private String call(final CocosGameHandle.CommandSender handle, String command, String param) {
        Logger.log(TAG, command + "" + param);

        String[] nameStr = parseNamespace(command.trim());
        final String method = nameStr[1];
        Object apiObj = javaScriptNamespaceInterfaces.get(nameStr[0]);
        Object injectApiObject = JSApiResolver.getApiObj(nameStr[0], method);
        //复合模式
        if (apiObj instanceof AbstractApiHandler && injectApiObject instanceof AbstractApiHandler) {
            AbstractApiHandler o1 = (AbstractApiHandler) apiObj;
            AbstractApiHandler o2 = (AbstractApiHandler) injectApiObject;
            // The injected handler borrows the registered handler's context only when that context
            // is set.
            if (o1.getHybridContext() != null) {
                o2.setHybridContext(o1.getHybridContext());
            }
        }
        if (injectApiObject != null) {
            apiObj = injectApiObject;
        }
        if (apiObj == null) {
            handle.replyWith("cocos custom command called, but can't find a corresponded  JavascriptInterface object , please check your code!");
            return getResp();
        }

        final Object data;

        try {
            JSONObject jsonObject = new JSONObject(param);
            // The parameter must be a JSON object. Its "data" value is passed when present,
            // otherwise the raw string is passed. For example, {"data":{"a":1}} passes the object
            // {"a":1}, while {"a":1} passes the string "{\"a\":1}".
            data = jsonObject.has("data") ? jsonObject.get("data") : param;
        } catch (JSONException e) {
            handle.replyWith(String.format("The argument of \"%s\" must be a JSON object string!", method));
            return getResp();
        }

        Class<?> clazz = apiObj.getClass();
        Method methodObj = null;
        boolean callAsyn = false;

        try {
            // The async form is preferred when both exist, matching hasNativeMethod.
            methodObj = clazz.getMethod(method, Object.class, CompletionHandler.class);//先异步
            callAsyn = true;
        } catch (Exception localException2) {
            try {
                methodObj = clazz.getMethod(method, Object.class);
                callAsyn = false;
            } catch (Exception localException1) {
            }
        }

        if (methodObj == null) {
            handle.replyWith("Not find method \""
                    + method
                    + "\" implementation! please check if the  signature or namespace of the method is right ");
            return getResp();
        }

        Method finalMethodObj = methodObj;
        boolean finalCallAsyn = callAsyn;

        if (!isJavascriptAnnotation(finalMethodObj)) {
            handle.replyWith("Method "
                    + method
                    + " is not invoked, since  it "
                    + "is not declared with JavascriptInterface annotation! ");
            return getResp();
        }

        // getMethod returns public methods only, but invoke still fails for a public method of a
        // non-public class unless access is granted.
        finalMethodObj.setAccessible(true);
        String resp;
        try {
            if (!finalCallAsyn) {
                // Sync results are wrapped with errcode 1 and then sent once, which closes the
                // command.
                resp = getResp(1, finalMethodObj.invoke(apiObj, data));
                handle.sendCommandWithData(resp);
                handle.sendCommand();
                return resp;
            } else {
                // Nothing is sent now; the CompletionHandler below sends later, possibly several
                // times.
                finalMethodObj.invoke(apiObj, data, new CompletionHandler() {

                    @Override
                    public void complete(Object retValue) {
                        complete(retValue, true);
                    }

                    @Override
                    public void complete() {
                        complete(null, true);
                    }

                    @Override
                    public void setProgressData(Object values) {
                        complete(values, false);
                    }

                    @Override
                    public void complete(Object retValue, boolean complete) {
                        try {
                            // Async results are sent unwrapped. A string that parses as a JSON
                            // object is sent raw, any other string is quoted, and other values go
                            // through JSONUtils. For example, "ok" becomes "\"ok\"".
                            String jsonRst = (retValue instanceof String) ?
                                    (isJson(retValue.toString()) ? retValue.toString() : JSONObject.quote(retValue.toString())) :
                                    JSONUtils.toJSON(retValue);
                            handle.sendCommandWithData(jsonRst);
                            // progress data leaves the command open for its result
                            if (complete) {
                                handle.sendCommand();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
            }
        } catch (Exception localException) {
            // Wrong argument types and exceptions thrown inside the method both end up here.
            localException.printStackTrace();
            handle.replyWith(String.format("Call failed：The parameter of \"%s\" in Java is invalid.", method));
            return getResp();
        }

        return getResp();
    }

    /**
     * The command is split at its last dot. For example, "a.b.toast" gives ["a.b", "toast"], and
     * "toast" gives ["", "toast"], which is the default namespace.
     */
    private String[] parseNamespace(String method) {
        int pos = method.lastIndexOf('.');
        String namespace = "";

        if (pos != -1) {
            namespace = method.substring(0, pos);
            method = method.substring(pos + 1);
        }

        return new String[]{namespace, method};
    }

    private void printDebugInfo(String info) {
        Logger.log(TAG, info);
    }

    private boolean isJavascriptAnnotation(Method method) {
        if (method == null)
            return false;
        String name = method.getName();
        if (TextUtils.isEmpty(name))
            return false;
        JavascriptApi jsonApi = method.getAnnotation(JavascriptApi.class);
        if (jsonApi != null) {
            return true;
        }
        // The JavascriptInterface annotation exists only from API 17, so older devices accept only
        // JavascriptApi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return method.getAnnotation(JavascriptInterface.class) != null;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Only JSON objects count; a JSON array or a bare value gives false.
     */
    private boolean isJson(String json) {
        boolean ok = false;

        try {
            JSONObject jsonObject = new JSONObject(json);
            ok = true;
        } catch (Exception e) {
        }

        return ok;
    }

    private String getResp() {
        return getResp(-1, null);
    }

    private String getResp(int errcode, Object data) {
        return getResp(errcode, "", data);
    }

    /**
     * errcode 0 maps to code 1 and any other value to code 0. errmsg is copied into msg, and data
     * is copied into both payload and data.
     */
    private String getResp(int errcode, String errmsg, Object data) {
        ResponseItem resp = new ResponseItem();
        resp.errcode = errcode;
        resp.errmsg = errmsg;
        resp.payload = data;
        if (errcode == 0) {
            resp.code = 1;
        } else {
            resp.code = 0;
        }
        resp.msg = errmsg;
        resp.data = data;
        return JSONUtils.toJSON(resp);
    }

    @Override
    public void evaluateJavascript(String script) {

    }

    @Override
    public void callHandler(String handlerName, Object[] data) {

    }

    /**
     * Field initializers run before the constructor body, so this map already exists when
     * JSApiResolver.init(this) runs.
     */
    private Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();

    public HybridContext getHybridContext() {
        return mContext;
    }

    @Override
    public Context getContext() {
        return mContext.getContext();
    }

    public void addJavascriptObject(Object object) {
        addJavascriptObject(object, null);
    }

    @Override
    public void addJavascriptObject(Object object, String namespace) {
        // The handler gets this context even when the object is null-namespaced; a later
        // registration of the same object replaces the context again.
        if (object instanceof AbstractApiHandler) {
            HybridContext mContext = getHybridContext();
            ((AbstractApiHandler) object).setHybridContext(mContext);
        }
        if (namespace == null) {
            namespace = DEFAULT_JAVASCRIPT_OBJECT_NAME;
        }
        if (object != null) {
            // A second object under the same namespace replaces the first, and a null object is
            // ignored.
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
        //缓存功能方法表
        addFeatureMethod(object, namespace);
    }
}
