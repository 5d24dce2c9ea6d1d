/*
 * Defines the contract for a hosted game instance. It covers accessors for the view, app id and
 * version, running a script module with a success or failure callback, hooks for frame draws and
 * custom commands, and forwarding of Activity lifecycle callbacks. The nested interfaces are the
 * callback types exchanged with the host; several declare no methods and serve only as types
 * passed through callbacks.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

public interface CocosGameHandle {

    /**
     * Five permission kinds, used as keys in the PermissionCallback result map and passed to the
     * request, result and tip-dialog listeners.
     */
    enum Permission {
        /// 需要获取权限
        LOCATION,       // 地理位置权限
        RECORD,         // 录音权限
        USER_INFO,
        WRITE_PHOTOS_ALBUM,
        CAMERA
    }

    interface PermissionRequestListener {
        void onPermissionRequest(PermissionRequester requester, Permission p);
    }
    interface PermissionResultListener {
        void onPermissionResult(PermissionRequester requester, Permission p);

    }
    /**
     * Declares no methods, like NoticeSource, PushPayload, ListPayload, PermissionGroup and
     * EventSender, so it acts only as an opaque type in callbacks.
     */
    interface PermissionRequester {
    }

    interface SkippedFrameWarningListener {
        void onResultCode(int code);
    }

    interface Notifier {
        void publish(NoticeSource val);
    }

    interface NoticeSource {
    }

    interface EventListener {
        void onEvent(PushPayload payload, String name);
    }

    interface PermissionCallback {
        void onPermissionChanged(Permission p, boolean value);

        /**
         * Delivers a whole batch at once, mapping each permission to a boolean result.
         */
        void onPermissionsResult(PermissionGroup group, Map<Permission, Boolean> result);
    }
    interface PermissionGroup {
    }
    interface RunScriptListener {
        /**
         * Success delivers a JSON string plus a context Bundle; errors arrive through onFailure
         * instead.
         */
        void onSuccess(String json, Bundle context);

        void onFailure(Throwable error);

    }
    interface PushPayload {
    }

    interface ListPayload {

    }

    interface ListCallback {
        void onList(ListPayload payload, int identifier, ArrayList<String> idList);
    }

    interface CommandSender {
        void sendCommand();

        void sendCommandWithData(@NonNull String json);

        void replyWith(@NonNull String message);
    }

    interface CustomCommandListener {
        void onCallCustomCommand(CommandSender sender, Bundle context);
    }

    interface EventSender {

    }

    interface GameDrawFrameListener {
        void onDrawFrame();
    }

    interface IntEventListener {
        void onIntEvent(EventSender sender, int evt);
    }
    /**
     * Implementers must handle both Bundle and integer events, since this interface extends
     * IntEventListener.
     */
    interface BundleEventListener extends IntEventListener {
        void onBundleEvent(EventSender sender, @NonNull Bundle evt);
    }

    interface ChooseImageListener {
        void onChooseImage(com.cocos.game.utils.ChooseImageHandle handle, int count);
    }

    /** The extended ChooseImageListener: gets the whole pick request. */
    interface e extends ChooseImageListener {
        void onChooseImage(com.cocos.game.utils.ChooseImageHandle handle, Bundle params);
    }

    interface PreviewImageListener {
    }

    interface GameUserInfoListener {
    }

    interface GameQueryPermissionDialogListener {
    }

    interface GameOpenSysPermTipDialogListener {
        void onShowTipDialog(PermissionManager manager, Permission permission);
    }

    interface GameOpenSettingDialogListener {
    }

    interface GameLoadSubpackageListener {
    }

    // region Getter Methods
    View getGameView();
    String getAppID();

    // region Biz

    void runScript(@NonNull final String module, RunScriptListener callback);

    void setGameDrawFrameListener(GameDrawFrameListener listener);

    // region Lifecycle 生命周期
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * These, together with onRequestPermissionsResult, mirror the Activity callbacks of the same
     * names and signatures.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPause();

    void onStop();

    void onResume();

    void onDestroy();

    void onWindowFocusChanged(boolean hasFocus);
    // endregion Lifecycle
    String getVersionInfo();

    void setCustomCommandListener(CocosGameHandle.CustomCommandListener listener);
}
