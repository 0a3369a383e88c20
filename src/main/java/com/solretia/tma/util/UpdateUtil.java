/*
 * Downloads a file from a URL into the root of external storage on a background thread and reports
 * through a single registered listener. getInstance hands out one shared instance.
 * setOnUpdateProcessListener must run before downFile, because the worker thread calls the
 * listener for progress and for the final result. downFile returns the target File at once, before
 * any bytes are written, so callers should wait for onUpdateDone with code 1001 (success) or 1002
 * (HTTP error or exception message) before using it.
 */
package com.solretia.tma.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateUtil {
    private OnUpdateProcessListener onUpdateProcessListener;
    private int readTimeOut = 10 * 1000;
    private int connectTimeout = 10 * 1000;
    private static int requestTime = 0;
    private static final String CHARSET = "utf-8";
    private static UpdateUtil updateUtil;

    public static UpdateUtil getInstance(){
        if(updateUtil == null){
            updateUtil = new UpdateUtil();
        }
        return updateUtil;
    }

    private UpdateUtil(){}

    public interface OnUpdateProcessListener{
        /**
         * 下载响应
         */
        public void onUpdateDone(int  responseCode, String responseMsg);
        /**
         * 下载进度
         */
        public void onUpdateProcess(double curLen);

        /**
         * 下载初始化
         */
        public void initUpdate(int fileLen);
    }

    File file;
    /**
     * 下载文件
     */
    public  File downFile(final Context mContext, final String httpUrl) {
        // The target is fixed before the thread starts, so the returned File is the one the worker
        // writes.
        file = getFile(mContext, httpUrl);
        new Thread(new Runnable() {
            @Override
            @SuppressWarnings("deprecation")
            public void run() {
                URL url;
                try {
                    url = new URL(httpUrl);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5 * 1000);
                    // The first call sends the request; the second call in the condition reuses
                    // the status already received.
                    conn.getResponseCode();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        // 获取长度
                        int len = conn.getContentLength();
                        Log.v("size===", len+"");
                        if (inputStream != null) {
                            FileOutputStream outputStream = new FileOutputStream(file);
                            double total = 0;
                            int count;
                            // 长度未知时使用固定大小的缓冲区
                            byte buf[] = new byte[len > 0 ? len : 8192];
                            while ((count = inputStream.read(buf)) != -1) {
                                total += count;
                                //设置进度
                                outputStream.write(buf, 0, count);
                                // Progress is a fraction of the declared length: with len 1000,
                                // reads of 400 and 600 bytes report 0.4 then 1.0.
                                onUpdateProcessListener.onUpdateProcess(total / len);
                            }
                            outputStream.close();
                            outputStream.flush();
                        }
                        inputStream.close();
                        // Success is reported only after the input stream is closed.
                        onUpdateProcessListener.onUpdateDone(1001, "下载成功");
                    } else {
                        onUpdateProcessListener.onUpdateDone(1002, "下载失败"+conn.getResponseCode());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    onUpdateProcessListener.onUpdateDone(1002, e.getMessage());
                } catch (IOException e) {
                    onUpdateProcessListener.onUpdateDone(1002, e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
        return file;
    }

    private File getFile(Context context, String httpUrl) {
        // The URL's last path segment becomes the file name directly under the external storage
        // root.
        file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), getFilePath(httpUrl));
        Log.v("file==", file.getAbsolutePath());
        return file;
    }

    private String getFilePath(String httpUrl) {
        // The slash is kept: a URL ending in /app/tma.apk gives /tma.apk, which File resolves as a
        // child of the parent directory.
        return httpUrl.substring(httpUrl.lastIndexOf("/"),httpUrl.length());
    }

    /**
     * 向监听器回传结果
     */
    private void sendMessage(int responseCode, String msg) {
        onUpdateProcessListener.onUpdateDone(responseCode, msg);
    }


    public void setOnUpdateProcessListener(OnUpdateProcessListener onUpdateProcessListener) {
        // Replaces the single listener used by every later download callback.
        this.onUpdateProcessListener = onUpdateProcessListener;
    }

    public  int getReadTimeOut() {
        return readTimeOut;
    }

    public  void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public  int getConnectTimeout() {
        return connectTimeout;
    }

    public  void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
    public static int getRequestTime() {
        return requestTime;
    }
}
