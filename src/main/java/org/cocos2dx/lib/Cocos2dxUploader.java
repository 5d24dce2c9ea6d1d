/*
 * Runs HTTP tasks for native code, each identified by a task id, with at most maxConcurrent
 * running at once. createTask wraps request setup in a Runnable that either runs on the UI thread
 * or waits in pendingTasks. Depending on which paths are given, it issues a plain GET, a multipart
 * POST of a file, or a GET into a temp file with optional range resume. Progress and completion go
 * back to native code via the GL thread and PendingTaskQueue, tagged with this uploader's _id.
 * finishTask, abort and failed setup each lower runningTasks and call startPendingTasks to start
 * queued work.
 */
package org.cocos2dx.lib;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.net.ssl.SSLException;

public class Cocos2dxUploader {
    /**
     * Passed as the first argument of every native callback.
     */
    private int _id;
    /**
     * Suffix appended to localPath to name the temporary download file.
     */
    private String storagePath;

    private int maxConcurrent;

    private final Queue<Runnable> pendingTasks = new LinkedList<Runnable>();
    /**
     * Count of commands handed to the UI thread and not yet finished, aborted or failed at setup;
     * compared with maxConcurrent under the pendingTasks lock.
     */
    private int runningTasks = 0;

    static void noOp() {

    }

    /**
     * Records the latest counts on the task if it is still registered, and forwards them to native
     * code in either case.
     */
    final void updateProgress(int taskId, long current, long total, long speed) {

        UploadTask task = (UploadTask) tasks.get(taskId);

        if (null != task) {

            task.current = current;
            task.total = total;
            task.speed = speed;
        }

        // The native call is posted to the GL thread and from there onto PendingTaskQueue instead
        // of running on the caller's thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                com.cocos.game.utils.PendingTaskQueue.getInstance().post(new Runnable() {
                    @Override
                    public void run() {

                        nativeOnProgress(_id, taskId, current, total, speed);
                    }
                });
            }
        });
    }

    public final void resetTask(int taskId) {

        UploadTask task = (UploadTask) tasks.get(taskId);

        if (task != null) {

            task.resetStatus();
        }
    }

    public final void finishTask(final int taskId, final int code, final String errorMessage, final byte[] responseData) {

        // The registry check makes repeats harmless: a second finish for an id, or a finish after
        // abort removed it, neither lowers runningTasks again nor notifies native code.
        if (tasks.get(taskId) != null) {

            tasks.remove(taskId);

            runningTasks--;

            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {

                    com.cocos.game.utils.PendingTaskQueue.getInstance().post(new Runnable() {
                        @Override
                        public void run() {

                            nativeOnFinish(_id, taskId, code, errorMessage, responseData);
                        }
                    });
                }
            });

            // Hands the freed slot to the next queued command.
            startPendingTasks();
        }
    }

    native void nativeOnFinish(int index, int taskId, int code, String err, byte[] rev);

    native void nativeOnProgress(int index, int taskId, long current, long total, long speed);

    public static void setResumingSupport(String host, Boolean support) {

        resumingSupportMap.put(host, support);
    }

    private static HashMap<String, Boolean> resumingSupportMap = new HashMap<String, Boolean>();

    private AsyncHttpClient client = new AsyncHttpClient();

    public static Cocos2dxUploader createUploader(int id, int timeoutInSeconds, String baseDir, int maxConcurrent) {

        Cocos2dxUploader uploader = new Cocos2dxUploader();

        uploader._id = id;
        uploader.storagePath = baseDir;

        uploader.client.setEnableRedirects(true);

        if (timeoutInSeconds > 0) {
            // Seconds become milliseconds, e.g. 30 gives 30000; zero or negative keeps the client
            // default.
            uploader.client.setTimeout(timeoutInSeconds * 1000);
        }

        // A static call on AsyncHttpClient, so the retry rule for SSLException is not limited to
        // this uploader's client.
        AsyncHttpClient.allowRetryExceptionClass(SSLException.class);

        // URLs are passed on without the client encoding them.
        uploader.client.setURLEncodingEnabled(false);

        uploader.maxConcurrent = maxConcurrent;

        return uploader;
    }

    /**
     * Raw map from Integer task id to UploadTask; only tasks whose request was created are stored.
     */
    private HashMap tasks = new HashMap<Integer, UploadTask>();

    public static void createTask
            (
                    final Cocos2dxUploader uploader,
                    final int taskId,
                    final String url,
                    final String localPath,
                    final String[] headers,
                    final String formName,
                    final String uploadPath,
                    final String[] formFilterExts
            ) {

        Runnable command = new Runnable() {
            @Override
            public void run() {

                // Runs on the UI thread. A null task.handle at the end means no request was
                // created.
                UploadTask task = new UploadTask();

                // 无本地路径和表单时直接请求
                if (localPath.length() == 0 && formName.length() == 0) {

                    task.handler = new DataTaskHandler(uploader, taskId);

                    task.handle = uploader.client.get(Cocos2dxHelper.getActivity(), url, task.handler);
                }

                // 需要本地文件或表单
                if (localPath.length() != 0 || formName.length() != 0) {

                    String resumeKey = null;

                    try {
                        resumeKey = new URI(url).getHost();
                        if (resumeKey != null && resumeKey.startsWith("www.")) {
                            resumeKey = resumeKey.substring(4);
                        }
                    } catch (NullPointerException ex) {
                        resumeKey = null;
                    } catch (URISyntaxException e) {
                        resumeKey = null;
                    }

                    // 无法取得主机名时不创建任务
                    if (resumeKey != null) {

                        // Resume stays false for hosts never passed to setResumingSupport.
                        Boolean resume = false;

                        Boolean customRequest = false;

                        if (resumingSupportMap.containsKey(resumeKey)) {

                            resume = resumingSupportMap.get(resumeKey);
                        }

                        List<Header> requestHeaders = new ArrayList<Header>();

                        // headers is a flat name, value, name, value array; with an odd length the
                        // last element is dropped.
                        for (int i = 0; i < headers.length / 2; i++) {

                            requestHeaders.add(new BasicHeader(headers[2 * i], headers[2 * i + 1]));
                        }

                        Header[] headerArray = requestHeaders.toArray(new Header[requestHeaders.size()]);

                        // 定制请求
                        if (customRequest) {

                            task.handler = new HeadTaskHandler(uploader, taskId, resumeKey, url, localPath, headers, formName, uploadPath, formFilterExts);

                            task.handle = uploader.client.head(Cocos2dxHelper.getActivity(), url, headerArray, null, task.handler);
                        }
                        // 上传
                        else if (formName.length() > 0 && uploadPath.length() > 0) {

                            noOp();

                            RequestParams formPart = new RequestParams();

                            try {
                                File file = new File(uploadPath);
                                // If the file is missing, no request is made and the task fails.
                                formPart.put(formName, file);
                            } catch (FileNotFoundException e) {

                                noOp();
                                formPart = null;
                            }

                            task.handler = new UploadTaskHandler(uploader, taskId);

                            // A null handle here sends the task to the failure path below.
                            task.handle = formPart == null ? null : uploader.client.post(Cocos2dxHelper.getActivity(), url, headerArray, formPart, null, task.handler);
                        }
                        // 下载（断点续传）
                        else {

                            noOp();

                            // Data goes into a temp file named localPath followed by storagePath;
                            // FileTaskHandler receives both this and the final file.
                            File tempFile = new File(localPath + uploader.storagePath);

                            if (!tempFile.isDirectory()) {

                                File parent = tempFile.getParentFile();

                                if (parent.isDirectory() || parent.mkdirs()) {

                                    File finalFile = new File(localPath);

                                    tempFile = new File(localPath + uploader.storagePath);

                                    if (!tempFile.isDirectory()) {

                                        FileTaskHandler handler = new FileTaskHandler(uploader, taskId, tempFile, finalFile);

                                        task.handler = handler;

                                        long localLength = tempFile.length();

                                        // With resume on and a partial temp file, only the rest is
                                        // requested, e.g. 1024 bytes already stored gives "Range:
                                        // bytes=1024-".
                                        if (resume && localLength > 0) {

                                            requestHeaders.add(new BasicHeader("Range", "bytes=" + localLength + "-"));

                                            headerArray = requestHeaders.toArray(new Header[requestHeaders.size()]);
                                        }
                                        // 清空文件
                                        else if (localLength > 0) {

                                            // Without resume, an existing partial temp file is
                                            // truncated so the full response is written from the
                                            // start.
                                            PrintWriter pw = null;

                                            try {
                                                pw = new PrintWriter(tempFile);
                                                pw.print("");
                                                pw.close();
                                            } catch (FileNotFoundException e) {
                                                noOp();
                                            }
                                        }

                                        task.handle = uploader.client.get(Cocos2dxHelper.getActivity(), url, headerArray, null, handler);
                                    }
                                }
                            }
                        }
                    }
                }

                // Reached whenever no request was created: no host, a missing upload file, or a
                // temp path that is a directory or whose parent can't be made.
                if (task.handle == null) {

                    final String errorMessage = "Can't create UploadTask for " + url;

                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {

                            // Code 0 with a message reports the failure; this call goes to the GL
                            // thread only, not through PendingTaskQueue.
                            uploader.nativeOnFinish(uploader._id, taskId, 0, errorMessage, null);
                        }
                    });
                    // Gives back the slot taken when the command was scheduled, then starts queued
                    // work.
                    uploader.runningTasks--;
                    uploader.startPendingTasks();
                } else {

                    uploader.tasks.put(taskId, task);
                }
            }
        };

        synchronized (uploader.pendingTasks) {

            // Check and increment share the pendingTasks lock with startPendingTasks; with
            // maxConcurrent 2 and two tasks running, a third createTask is queued until one ends.
            if (uploader.runningTasks < uploader.maxConcurrent) {

                Cocos2dxHelper.getActivity().runOnUiThread(command);

                uploader.runningTasks++;
            } else {

                uploader.pendingTasks.add(command);
            }
        }
    }

    public static void abort(final Cocos2dxUploader uploader, final int taskId) {

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                for (Object object : uploader.tasks.entrySet()) {

                    Map.Entry entry = (Map.Entry) object;

                    String key = entry.getKey().toString();

                    UploadTask task = (UploadTask) entry.getValue();

                    // Keys are parsed back from their string form and compared with taskId; tasks
                    // without a handle are skipped.
                    if (task.handle == null || Integer.parseInt(key) != taskId) {
                        continue;
                    }

                    task.handle.cancel(true);

                    // Removing the entry makes a later finishTask for this id do nothing, so the
                    // slot is freed only once.
                    uploader.tasks.remove(taskId);

                    uploader.runningTasks--;

                    uploader.startPendingTasks();

                    break;
                }
            }
        });
    }

    public static void cancelAllRequests(final Cocos2dxUploader uploader) {

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only cancels requests; entries stay in tasks and runningTasks is not changed
                // here.
                for (Object object : uploader.tasks.entrySet()) {

                    Map.Entry entry = (Map.Entry) object;

                    UploadTask task = (UploadTask) entry.getValue();

                    if (task.handle != null) {
                        task.handle.cancel(true);
                    }
                }
            }
        });
    }

    public final void startPendingTasks() {

        synchronized (pendingTasks) {

            // Fills free slots from the queue in FIFO order, posting each command to the UI
            // thread.
            while (runningTasks < maxConcurrent && pendingTasks.size() > 0) {

                Runnable command = pendingTasks.poll();

                Cocos2dxHelper.getActivity().runOnUiThread(command);

                runningTasks++;
            }
        }
    }
}
