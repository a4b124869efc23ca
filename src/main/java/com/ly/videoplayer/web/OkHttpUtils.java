/*
 * Wraps one shared OkHttp client in blocking helpers. A form POST and a GET return the response
 * body as text or null, and a download streams a body into a file while reporting whole-percent
 * progress. postForm and get each build a Request and pass it to call, which runs it on the
 * calling thread and closes the response. download runs its own call so that it can stream the
 * body. An HTTP error status or an IOException comes back as null or false, not as an exception.
 */
package com.ly.videoplayer.web;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 同步网络请求，只能在子线程调用
 */
public class OkHttpUtils {
    /**
     * One client serves every request, so its connection pool and dispatcher are reused across
     * calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface OnProgressListener {
        void onProgress(int percent);
    }

    /**
     * 表单POST，返回内容，失败返回null
     */
    public static String postForm(String url, Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // A null value is sent as an empty string, not as the text "null". An empty map gives
            // an empty form body.
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
        }
        return call(new Request.Builder().url(url).post(builder.build()).build());
    }

    /**
     * GET，返回内容，失败返回null
     */
    public static String get(String url) {
        return call(new Request.Builder().url(url).build());
    }

    private static String call(Request request) {
        try (Response response = client.newCall(request).execute()) {
            // Non-2xx statuses give null just as network errors do, so a caller cannot tell the
            // two apart. The try-with-resources closes the response after the body has been read.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 下载到文件，进度百分比变化时回调，成功返回true
     */
    public static boolean download(String url, File file, OnProgressListener listener) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) return false;
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length. Then total is not positive and
            // every computed percentage is 0.
            long total = body.contentLength();
            long done = 0;
            // Starting at -1 makes the first chunk always fire a callback, even when it computes
            // 0%.
            int percent = -1;
            file.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done * 100 is computed as a long before dividing, so for example 4096 of
                    // 8192 bytes gives 50. The check below passes on only changes of the whole
                    // percentage, so a large file fires about one callback per percent, not one
                    // per 8 KB chunk.
                    int p = total > 0 ? (int) (done * 100 / total) : 0;
                    if (p != percent) {
                        percent = p;
                        listener.onProgress(p);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
