/*
 * Receives the OkHttp response for one download request and writes its body to the local file,
 * appending only when the request resumed from a nonzero offset and the server answered 206. While
 * copying, it posts "done/total" progress strings to NativeManager.ReceiveProgressChanged. It ends
 * with ReceiveCompleted, or with ReceiveFailure after an HTTP error, a file-creation error or an
 * I/O error. breakDownload may be called from another thread to stop the copy loop without sending
 * a completion.
 */
package com.fenlavan.heroxhero;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CallbackToDownloadFile implements Callback {
    private File fileToBeDownloaded;
    private long offset;
    /**
     * Declared volatile so that a breakDownload call on another thread is seen by the copy loop at
     * its next check.
     */
    private volatile boolean isBreakDownload = false;
    private boolean sync = false;

    /**
     * The builder is reused for every chunk's progress text. result holds the latest string, and
     * each posted runnable reads it when it runs, so the value it sends may be newer than the
     * chunk that posted it.
     */
    private StringBuilder sb;
    private String result;
    private String errorMessage;
    private String filePath = null;

    public CallbackToDownloadFile(String localPath, File file, long offset, boolean sync) {
        fileToBeDownloaded = file;
        sb = new StringBuilder();
        this.offset = offset;
        isBreakDownload = false;
        this.sync = sync;
        filePath = localPath;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The error text is kept in a field and logged on the main thread, and ReceiveFailure is
        // then posted once more from there, so Unity hears of the failure after the log lines.
        errorMessage = e.toString();
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        public void run() {
                            Log.d("hxh", "called CallbackToDownloadFile::onFailure.");         
                            Log.d("hxh", errorMessage);   
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {
                                public void run() {
                                    UnityPlayer.UnitySendMessage("NativeManager", "ReceiveFailure", "1");
                                }
                            });
                        }
                    });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // An error status carries no part of the file.
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        // A server that ignores the range answers 200 with the whole file, written from the start.
        if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
            offset = 0;
        }
        // contentLength is the size of this body only, or -1 when unknown. For a 206 it counts
        // just the remaining bytes, so offset is added back to form the total: resuming at 4000 of
        // 10000 gives a 6000-byte body and a first progress of "5024/10000".
        long fileSize = response.body().contentLength();
        try {
            // createNewFile leaves an existing file untouched and throws only on an I/O error,
            // such as a missing parent directory.
            fileToBeDownloaded.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("hxh", e.getMessage());
            response.close();
            onFailure(call, e);
            return;
        }
        InputStream is = response.body().byteStream();
        FileOutputStream os = null;

        try {
            // With offset 0 the file is truncated and rewritten, which covers both a fresh
            // download and a 200 answer to a range request.
            if (offset == 0) {
                os = new FileOutputStream(fileToBeDownloaded);
            } else {
                // Resuming: append to the partially downloaded file
                os = new FileOutputStream(fileToBeDownloaded, true);
            }

            byte[] data = new byte[1024];
            int byteCount = 0;
            long downloadTotal = 0;
            // Ends when read returns -1 or breakDownload is called. Zero-byte reads write and
            // report nothing.
            while (byteCount > -1 && !isBreakDownload) {
                byteCount = is.read(data);
                if (byteCount > 0) {
                    downloadTotal += byteCount;
                    os.write(data, 0, byteCount);

                    // ProgressChanged
                    sb.setLength(0);
                    sb.append(offset + downloadTotal);
                    sb.append("/");
                    sb.append(offset + fileSize);
                    result = sb.toString();
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        public void run() {
                            UnityPlayer.UnitySendMessage("NativeManager", "ReceiveProgressChanged", result);
                        }
                    });
                }
            }

            // 다 받고 왔을때
            os.flush();
        } catch (IOException e) {
            // A read or write that fails midway is reported like a failed connection.
            onFailure(call, e);
            return;
        } finally {
            // The stream and the response are closed on every path, including the failure return
            // above.
            if (os != null) {
                os.close();
            }
            response.close();
        }
        // A stopped download reports no completion.
        if (isBreakDownload) {
            return;
        }
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                UnityPlayer.UnitySendMessage("NativeManager", "ReceiveCompleted", "1");
            }
        });

    }

    /**
     * Only sets the flag: the loop stops after its current read returns, the file keeps the bytes
     * written so far, and neither completion nor failure is sent.
     */
    public void breakDownload() {
        isBreakDownload = true;
    }
}
