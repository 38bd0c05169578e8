/*
 * Downloads one file described by a DownloadBean to its save path and reports the outcome through
 * a Handler. run passes the constructor's bean to start. start fetches the total size when it is
 * unknown, sends a GET (with a Range header when part of the file is already loaded), and copies
 * the body in 1 KB chunks into the file while advancing bean.loadedSize. pause and cancel clear
 * bean.enable, which the copy loop checks after each chunk; cancel also cancels the Future given
 * to setResult. The result is posted as a SUCCESS or FAILED message, and the handler drops itself
 * after the first one it handles, so later results are not delivered.
 */
package com.galmera.gameplus.network.sdp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.galmera.gameplus.api.impl.network.OkHttpClientInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.concurrent.Future;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadImageFileThread implements Runnable, IDownloadProgress {
    private Future<?> result;
    private boolean stop = false;
    private boolean hasError = false;
    private final int SUCCESS = 0;
    private final int FAILED = -1;
    private DownloadBean bean;
    public Context context = null;
    public ImageView iv = null;
    /**
     * Made with the no-argument constructor, so it binds to the Looper of the thread that builds
     * this object and its callbacks run there, not on the download thread. Setting _handler to
     * null after the first message turns SendSuccess and SendFailed into no-ops from then on.
     */
    private Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    downloadSuccess();
                    _handler = null;
                    break;
                case FAILED:
                    downloadFailure();
                    _handler = null;
                    break;
            }
        }
    }; // 消息处理

    public DownloadImageFileThread(DownloadBean bean, Context context) {
        this.bean = bean;
        this.context = context;
    }

    public String savePath;

    /**
     * Runs a blocking GET and returns the body of a 2xx response, which the caller must close. A
     * non-2xx code closes the response and throws, but that exception and any other are caught and
     * printed here, so callers get null instead of an exception.
     */
    public ResponseBody getResponseBody(String netAddress, boolean isZip) throws Exception {
        Log.d("DownloadImageFileThread", "getHttpEntity netAddress=" + netAddress + ",isZip="
                + isZip);
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(netAddress);
            if (isZip) {
                builder.addHeader("Accept-Encoding", "gzip");
            }
            Request request = builder.build();
            Call call = OkHttpClientInstance.getInstance().newCall(request);
            Response response = call.execute();
            if (response.isSuccessful()) {
                return response.body();
            } else {
                response.close();
                throw new Exception("Network Exception, ErrorCode: " + response.code());
            }
        } catch (SSLException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Spends a whole extra request just to read the length; the body is closed unread. A null body
     * from getResponseBody makes contentLength throw, which is caught, so -1 is returned;
     * contentLength itself is also -1 when the server sends no length.
     */
    private long getFileSize(DownloadBean threadBean) {
        long filesize = -1;
        try {
            Log.d("DownloadImageFileThread", "getFileSize 01");
            Log.d("DownloadImageFileThread", "getFileSize url=" + threadBean.url);
            ResponseBody body = getResponseBody(threadBean.url, false);
            filesize = body.contentLength();
            body.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filesize;
    }

    /**
     * Usually makes one pass: each exit from the copy loop and each caught exception sets stop, so
     * the while ends after that pass. Calling it again with the same bean picks up from
     * loadedSize, because the bean keeps that count.
     */
    public void start(DownloadBean downloadBean) {
        Log.d("DownloadImageFileThread", "start 00 stop=" + stop);
        // Reset so a call made after an earlier stopped run can loop again.
        stop = false;
        FileOutputStream fos = null;
        RandomAccessFile raf = null;
        Request request = null;
        Response response = null;
        InputStream is = null;
        boolean isDownloadSuccessful = false;
        while (!stop) {
            Log.d("DownloadImageFileThread", "start 001");
            try {
                try {
                    Log.d("ImageViewHelper", "start 002 downloadBean.size" + downloadBean.size);
                    // The size is fetched only when unknown; it is needed for the end of the Range
                    // and for the progress percentage.
                    if (downloadBean.size <= 0) {
                        downloadBean.size = getFileSize(downloadBean);
                    }
                    Log.d("DownloadImageFileThread", "start 01");
                    Request.Builder builder = new Request.Builder();
                    builder.url(downloadBean.url);
                    // Some bytes are already on disk, so only the rest is requested: loadedSize
                    // 1000 and size 5000 give "bytes=1000-4999". The RandomAccessFile keeps the
                    // existing content and setLength sizes the file to the full length.
                    if (downloadBean.loadedSize > 0) {
                        Log.d("ImageViewHelper", "start 02");
                        builder.addHeader("Range", "bytes=" + downloadBean.loadedSize + "-" + (downloadBean.size - 1));
                        if (raf == null) {
                            raf = new RandomAccessFile(downloadBean.savePath, "rw");
                            raf.setLength(downloadBean.size);
                        }
                    } else {
                        // A fresh download: the parent directories and the file are created if
                        // missing, then FileOutputStream truncates any existing content.
                        if (fos == null) {
                            Log.d("ImageViewHelper", "start 03");
                            File file = new File(downloadBean.savePath);
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            if (!file.exists()) {
                                Log.d("ImageViewHelper", "start 04");
                                file.createNewFile();
                            }
                            fos = new FileOutputStream(file);
                        }
                    }
                    request = builder.build();
                    Call call = OkHttpClientInstance.getInstance().newCall(request);
                    response = call.execute();
                    int responseCode = response.code();
                    Log.d("DownloadImageFileThread", "start 05 responseCode=" + responseCode);
                    if (response.isSuccessful()) {
                        is = response.body().byteStream();
                        // a server that ignores the Range header sends the whole file (not 206)
                        if (raf != null && responseCode != 206) {
                            // With loadedSize back at 0, the first write seeks to offset 0 and the
                            // full body overwrites the file from its start.
                            downloadBean.loadedSize = 0;
                        }
                    } else {
                        // Closed here because this body will never be read.
                        response.close();
                        hasError = true;
                        stop = true;
                    }
                    // an unsuccessful response ends the download with a failure
                    if (stop) {
                        SendFailed();
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Rethrown so the outer IOException handler records the failure and the
                    // finally block closes the files.
                    throw e;
                }
                // no stream to read from: retry on the next pass
                if (is == null) {
                    continue;
                }
                Log.d("DownloadImageFileThread", "start 06 responseCode=" + 0);
                byte[] buffer = new byte[1024];
                int readSize = 0;
                int downloadProgress = 0;
                while (true) {
                    readSize = is.read(buffer, 0, buffer.length);
                    Log.d("DownloadImageFileThread", "start 07 size=" + readSize);
                    if (readSize != -1) {
                        if (fos != null) {
                            fos.write(buffer, 0, readSize);
                        } else if (raf != null) {
                            // Seeking to loadedSize before each write puts the chunk right after
                            // the bytes already in the file.
                            raf.seek(downloadBean.loadedSize);
                            raf.write(buffer, 0, readSize);
                        }
                        downloadBean.loadedSize = downloadBean.loadedSize + readSize;
                        // Percentage of the whole file: 512 of 2048 bytes gives 25.
                        int progress = (int) (downloadBean.loadedSize * 100 / downloadBean.size);
                        if (progress != downloadProgress) {
                            downloadProgress = progress;
                        }
                    }

                    // End of stream, a stop request and a cleared enable flag (pause or cancel)
                    // all end the loop; only the end of stream is reported as success.
                    if (readSize <= -1 || stop || !downloadBean.enable) {
                        stop = true;
                        isDownloadSuccessful = readSize <= -1;
                        Log.d("DownloadImageFileThread", "start 081 ");
                        break;
                    }
                }
            } catch (SocketTimeoutException e) {
                stop = true;
                hasError = true;
            } catch (IOException e) {
                stop = true;
                hasError = true;
            } catch (Exception e) {
                stop = true;
                hasError = true;
            } finally {
                // Runs on every exit from the pass, including the return after a failed response
                // and the continue, so streams opened in this pass are closed.
                Log.d("DownloadImageFileThread", "start 08 ");
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Reached after the copy loop or a caught exception; only an end of stream counts as
            // success, so a pause, a cancel or an exception is reported as a failure.
            if (isDownloadSuccessful) {
                SendSuccess();
            } else {
                SendFailed();
            }
            Log.d("DownloadImageFileThread", "start 09 ");
        }
    }

    /**
     * Only posts the message; downloadSuccess then runs on the handler's thread.
     */
    private void SendSuccess() {
        Message msg = new Message();
        msg.what = SUCCESS;
        if (_handler != null)
            _handler.sendMessage(msg);
    }

    private void SendFailed() {
        Message msg = new Message();
        msg.what = FAILED;
        if (_handler != null)
            _handler.sendMessage(msg);
    }

    @Override
    public void run() {
        System.out.println("begin download");
        this.start(bean);
        Log.d("DownloadImageFileThread", "run");
    }

    public void pause() {
        // Takes effect only once the current chunk has been read, and that run is reported as a
        // failure; bean.loadedSize keeps its count for a later start.
        bean.enable = false;
        Log.d("DownloadImageFileThread", "pause");
    }

    public void resume() {
        // Only sets the flag back; this method does not restart the transfer, so start has to run
        // again to continue.
        bean.enable = true;
        Log.d("DownloadImageFileThread", "resume");
    }

    public void cancel() {
        // setResult must have been called first, since result is used without a null check;
        // cancel(true) may interrupt the thread running run if the task has already started.
        bean.enable = false;
        result.cancel(true);
        Log.d("DownloadImageFileThread", "cancel");
    }

    public Future<?> getResult() {
        return result;
    }

    public void setResult(Future<?> result) {
        // Stores the Future that cancel will cancel.
        this.result = result;
        Log.d("DownloadImageFileThread", "setResult");
    }

    @Override
    public void downloadProgress(int progress) {
        Log.d("DownloadImageFileThread", "downloadProgress progress=" + progress);
    }

    @Override
    public void downloadSuccess() {
        Log.d("DownloadImageFileThread", "downloadSuccess ");
    }

    @Override
    public void downloadFailure() {
        Log.d("DownloadImageFileThread", "downloadFailure ");
    }
}
