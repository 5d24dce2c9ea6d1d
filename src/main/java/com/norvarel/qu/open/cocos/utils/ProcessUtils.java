/*
 * Returns the current process name and caches it in a static field once a non-empty value is
 * found. It reads /proc/<pid>/cmdline, tries that read a second time, then scans ActivityManager's
 * running processes for the same pid. Exceptions are printed and never thrown, so the result can
 * be null or empty.
 */
package com.norvarel.qu.open.cocos.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class ProcessUtils {

    /**
     * Stays null or empty until a lookup succeeds, so each call repeats the lookup until then.
     */
    private static String sProcessName;

    /**
     * 获取当前进程名
     */
    public static String getProcessName(Context context) {

        if (!TextUtils.isEmpty(sProcessName)) {

            return sProcessName;
        }

        int pid = android.os.Process.myPid();
        sProcessName = getProcessName(pid);
        if (!TextUtils.isEmpty(sProcessName)) {

            return sProcessName;
        }

        try {

            pid = android.os.Process.myPid();
            sProcessName = getProcessName(pid);
            if (!TextUtils.isEmpty(sProcessName)) {

                return sProcessName;
            }

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Without the service, whatever the /proc reads left, null or empty, is returned.
            if (am == null) {

                return sProcessName;
            }

            List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();

            // A null list from getRunningAppProcesses throws here and is caught below, so the call
            // still returns the current value.
            for (ActivityManager.RunningAppProcessInfo procInfo : processInfoList) {

                if (procInfo.pid == pid) {

                    sProcessName = procInfo.processName;

                    break;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return sProcessName;
    }

    /**
     * 从 /proc/[pid]/cmdline 读取进程名
     */
    private static String getProcessName(int pid) {

        BufferedReader reader = null;

        try {

            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));

            // readLine returns text up to the first newline; trim then strips leading and trailing
            // NUL separators from cmdline, since it drops every character up to U+0020.
            String processName = reader.readLine();

            if (!TextUtils.isEmpty(processName)) {

                processName = processName.trim();
            }

            // The finally block still closes the reader after this return.
            return processName;
        } catch (Throwable th) {

            th.printStackTrace();
        } finally {

            try {

                if (reader != null) {

                    reader.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        return null;
    }
}
