/*
 * Pauses and resumes game audio around interruptions. It registers itself for phone-state and
 * clock alarm broadcasts and also for audio-focus changes. Each of these routes to
 * pauseForInterruption or resumeAfterInterruption, which flip the interrupted flag and notify
 * native code through JNI.
 */
package com.cocos.game.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.cocos.game.JNI;

import org.cocos2dx.lib.Cocos2dxAudioFocusManager;

public class CustomPhoneStateUtil extends BroadcastReceiver {
    /**
     * Set on pause and cleared on resume; an alarm-done broadcast resumes only while this flag is
     * set.
     */
    private boolean interrupted;
    /**
     * Compared with the current call state to detect ringing-from-idle and return-to-idle
     * transitions.
     */
    private int lastCallState = TelephonyManager.CALL_STATE_IDLE; // 是否有电话
    public boolean enabled;
    public Cocos2dxAudioFocusManager.a_2 focusListener;

    public CustomPhoneStateUtil(Activity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE"); // 监听系统广播
        filter.addAction("com.android.deskclock.ALARM_ALERT");
        filter.addAction("com.android.deskclock.ALARM_DONE");
        activity.registerReceiver(this, filter);

        // Focus changes bypass the gate in onReceive: true always pauses and false always resumes.
        focusListener = (shouldPause) -> {
            if (shouldPause) {
                pauseForInterruption();
            } else {
                resumeAfterInterruption();
            }
        };
        Cocos2dxAudioFocusManager.registerAudioFocusListener(focusListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isAlarmAlert = "com.android.deskclock.ALARM_ALERT".equals(intent.getAction());
        boolean isAlarmDone = "com.android.deskclock.ALARM_DONE".equals(intent.getAction());

        // Broadcasts act only when enabled is false, the action is alarm-done, or a call is not
        // idle; otherwise the broadcast is dropped and lastCallState is left as it was.
        if (!enabled || isAlarmDone || lastCallState != TelephonyManager.CALL_STATE_IDLE) {
            if (isAlarmAlert) {
                pauseForInterruption();
            } else if (isAlarmDone && interrupted) {
                resumeAfterInterruption();
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                if (lastCallState == TelephonyManager.CALL_STATE_IDLE && telMgr.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                    pauseForInterruption();
                } else if (lastCallState != TelephonyManager.CALL_STATE_IDLE && telMgr.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    resumeAfterInterruption();
                }

                // Stored after the checks, so the next broadcast compares against this state.
                lastCallState = telMgr.getCallState();
            }
        }
    }

    private void pauseForInterruption() {
        interrupted = true;
        JNI.onAudioInterrupted();
    }

    private void resumeAfterInterruption() {
        interrupted = false;
        JNI.onAudioInterruptedEnd();
    }
}
