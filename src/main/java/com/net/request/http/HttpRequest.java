/*
 * Sends HTTP GET requests, form POSTs and multipart uploads, and returns either a status code or
 * an ApiResponse that carries the body text. The static get, post, postFiles and fetch methods
 * each make a fresh HttpRequest, run the matching blocking method, and copy the stored response
 * into the ApiResponse only when that method returned 0; any failure gives code -1. The blocking
 * methods and the background HttpTask write the body into the instance's response field, so
 * getResponse is only meaningful after they finish.
 */
package com.net.request.http;

import android.os.AsyncTask;
import android.util.Log;

import com.net.request.ApiResponse;
import com.net.request.SdkClient;
import com.net.request.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public class HttpRequest {

    /**
     * Body text of the most recent successful request on this instance, read through getResponse.
     */
    private String response;

    /**
     * Read timeout in seconds for HttpTask, and for getSync and postSync when get or post is given
     * none, turned into milliseconds there, so 5 gives 5000 ms.
     */
    private static int timeoutSeconds = 5;

    /**
     * Per-instance read timeout in seconds for getSync and postSync; the static get and post
     * overloads set it on their fresh instance before the call.
     */
    private int readTimeoutSeconds = timeoutSeconds;

    /**
     * get方式请求
     */
    public static <T> ApiResponse<T> get(String path) {
        return get(path, timeoutSeconds);
    }

    public static <T> ApiResponse<T> get(String path, int timeoutSeconds) {
        ApiResponse<T> fxResponse = new ApiResponse<>();
        try {
            // Resolves path to a full URL through SdkClient; an exception here is caught below, so
            // a bad path gives code -1 just like a failed request.
            String url = SdkClient.getInstance().buildUrl(path);
            Log.d("MobFx", url);

            HttpRequest httpRequest = new HttpRequest();
            // For example, get(path, 30) gives a 30000 ms read timeout, while the connection
            // timeout stays at 5000 ms.
            httpRequest.readTimeoutSeconds = timeoutSeconds;
            int result = httpRequest.getSync(url);
            fxResponse.setCode(result);
            if (fxResponse.getCode() == 0) {
                fxResponse.setJson(httpRequest.getResponse());
            }
        } catch (Exception e) {
            Log.e("MobFx", e.toString(), e);
            fxResponse.setCode(-1);
            return fxResponse;
        }
        return fxResponse;
    }

    /**
     * post方式请求
     */
    public static <T> ApiResponse<T> post(String path, Map<String, String> params) {
        return post(path, params, timeoutSeconds);
    }

    public static <T> ApiResponse<T> post(String path, Map<String, String> params, int timeoutSeconds) {
        ApiResponse<T> fxResponse = new ApiResponse<>();
        try {
            String url = SdkClient.getInstance().buildUrl(path);

            Log.d("MobFx", url);

            HttpRequest httpRequest = new HttpRequest();
            httpRequest.readTimeoutSeconds = timeoutSeconds;
            // Same flow as get, but params go out as a UTF-8 form body; a null map throws inside
            // postSync and comes back as -1.
            int result = httpRequest.postSync(url, params);
            fxResponse.setCode(result);
            if (fxResponse.getCode() == 0) {
                fxResponse.setJson(httpRequest.getResponse());
            }
        } catch (Exception e) {
            Log.e("MobFx", e.toString(), e);
            fxResponse.setCode(-1);
            return fxResponse;
        }
        return fxResponse;
    }

    /**
     * 以multipart方式上传参数与文件
     */
    public static <T> ApiResponse<T> postFiles(String path, Map<String, String> params, List<FormFile> files) {
        ApiResponse<T> fxResponse = new ApiResponse<>();
        try {
            String url = SdkClient.getInstance().buildUrl(path);

            Log.d("MobFx", url);

            HttpRequest httpRequest = new HttpRequest();
            // No timeout is passed on this path, and a non-200 reply still gives code 0, with
            // uploadMultipart's fixed error JSON as the body.
            int result = httpRequest.postFilesSync(url, params, files);
            fxResponse.setCode(result);
            if (fxResponse.getCode() == 0) {
                fxResponse.setJson(httpRequest.getResponse());
            }
        } catch (Exception e) {
            Log.e("MobFx", e.toString(), e);
            fxResponse.setCode(-1);
            return fxResponse;
        }
        return fxResponse;
    }

    public static <T> ApiResponse<T> fetch(String url) {
        ApiResponse<T> fxResponse = new ApiResponse<>();
        try {
            Log.d("MobFx", url);

            // Unlike get, the url is used as given, without buildUrl, and the read timeout is the
            // instance default copied from timeoutSeconds.
            HttpRequest httpRequest = new HttpRequest();
            int result = httpRequest.getSync(url);
            fxResponse.setCode(result);
            if (fxResponse.getCode() == 0) {
                fxResponse.setJson(httpRequest.getResponse());
            }
        } catch (Exception e) {
            Log.e("MobFx", e.toString(), e);
            fxResponse.setCode(-1);
            return fxResponse;
        }
        return fxResponse;
    }

    public String getResponse() {
        return this.response;
    }

    /**
     * 异步加载url数据
     */
    public void getAsync(String requestUrl, ResultCallback resultCallback) {
        HttpGet request = new HttpGet(requestUrl);
        // Returns at once; HttpTask runs the request on a background thread, stores the body in
        // this instance and then calls the callback.
        HttpTask task = new HttpTask(this, resultCallback);
        task.execute(request);
    }

    public void postAsync(String url, Map<String, String> params, ResultCallback callback) {
        HttpPost request = new HttpPost(url);
        List<NameValuePair> pairs = new ArrayList<>();
        for (String key : params.keySet()) {
            pairs.add(new BasicNameValuePair(key, params.get(key)));
        }
        try {
            request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpTask httpTask = new HttpTask(this, callback);
        httpTask.execute(request);
    }

    public int postSync(String requestUrl, Map<String, String> params) {
        // Returns 0 on success and -1 on any exception, including a null params map or a status
        // that BasicResponseHandler rejects.
        int result = 0;
        try {
            HttpClient client = HttpClientFactory.createClient();
            client.getParams().setIntParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); // 连接超时
            client.getParams().setIntParameter(
                    CoreConnectionPNames.SO_TIMEOUT, readTimeoutSeconds * 1000); // 读取超时

            HttpPost request = new HttpPost(requestUrl);
            List<NameValuePair> pairs = new ArrayList<>();
            for (String key : params.keySet()) {
                pairs.add(new BasicNameValuePair(key, params.get(key)));
            }
            request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the entity as a string and throws for statuses of 300
            // and above, which the catch turns into -1.
            response = client.execute(request, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    public int postFilesSync(String url, Map<String, String> params, List<FormFile> files) {
        int result = 0;
        try {
            // Only an exception gives -1; whatever string uploadMultipart returns is stored,
            // including its error JSON.
            response = MultipartUploader.uploadMultipart(url, params, files);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * 将获取状态与数据合并到一个方法内完成
     */
    public int getSync(String requestUrl) {
        int result;
        try {
            HttpClient client = HttpClientFactory.createClient();
            client.getParams().setIntParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); // 连接超时
            client.getParams().setIntParameter(
                    CoreConnectionPNames.SO_TIMEOUT, readTimeoutSeconds * 1000); // 读取超时
            HttpGet request = new HttpGet(requestUrl);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // response is assigned only after execute returns, so a timeout or rejected status
            // leaves the earlier body in place and returns -1.
            response = client.execute(request, responseHandler);
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * HttpTask calls both methods from its background thread, not the UI thread; onResult always
     * gets 0, and the body is then available through getResponse.
     */
    public interface ResultCallback {
        void onResult(int code);

        void onFailure(Exception e);
    }

    private static class MultipartUploader {

        /**
         * Picked once per class load from a random UUID, so every upload in the process uses the
         * same one; being random makes a clash with field text or file bytes unlikely.
         */
        final private static String boundary = UUID.randomUUID().toString();

        public static String uploadMultipart(String url, Map<String, String> params, List<FormFile> files) throws IOException {

            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();

            // 发送POST请求必须设置如下两行
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false); //忽略缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // Chunked streaming sends the body in 64 KB pieces without a Content-Length and
            // without buffering the whole body first.
            conn.setChunkedStreamingMode(64 * 1024); // 64K
            DataOutputStream outputSteam = new DataOutputStream(conn.getOutputStream());

            // Each field part is the boundary line, a Content-Disposition header naming the key, a
            // blank line, then the value followed by CRLF.
            for (String key : params.keySet()) {

                //处理参数
                StringBuffer fieldPart = new StringBuffer();
                String str = params.get(key);
                fieldPart.append("--");
                fieldPart.append(boundary);
                fieldPart.append("\r\n");
                fieldPart.append("Content-Disposition: form-data; " + "name=\"" + key + "\"");
                fieldPart.append("\r\n");
                fieldPart.append("\r\n");
                fieldPart.append(str);
                fieldPart.append("\r\n");
                byte[] fieldBytes = fieldPart.toString().getBytes();

                outputSteam.write(fieldBytes);
            }

            // Parts are named by list index as item0, item1 and so on; an unnamed file takes its
            // 1-based position plus its extension, so the first file with extension .jpg becomes
            // 1.jpg.
            for (int i = 0; i < files.size(); i++) {

                //处理文件
                FormFile uploadFile = files.get(i);

                String filename = uploadFile.getFileName();
                if (TextUtil.isEmpty(filename)) {
                    filename = (i + 1) + uploadFile.getExtension();
                }

                StringBuffer sb = new StringBuffer();
                sb.append("--");
                sb.append(boundary);
                sb.append("\r\n");
                sb.append("Content-Disposition:form-data; name=\"item" + i + "\"; filename=\"" + filename + "\"\r\n");
                sb.append("Content-Type:image/pjpeg" + "\r\n");
                sb.append("\r\n");
                byte[] data = sb.toString().getBytes();

                outputSteam.write(data);

                // A FormFile with null data throws here, which postFilesSync reports as -1;
                // otherwise the bytes are copied in 1 KB reads.
                InputStream inputStream = new ByteArrayInputStream(uploadFile.getData());

                int bytes = 0;
                byte[] bufferOut = new byte[1024];

                while ((bytes = inputStream.read(bufferOut)) != -1) {
                    outputSteam.write(bufferOut, 0, bytes);
                }
                inputStream.close();

                // The CRLF after the data ends the part, so the next boundary or the closing
                // delimiter starts on its own line.
                outputSteam.write("\r\n".getBytes());
            }

            String end = "--" + boundary + "--\r\n";
            byte[] endData = end.getBytes();
            outputSteam.write(endData);
            outputSteam.flush();

            int status = conn.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {

                InputStream resp = conn.getInputStream();

                StringBuffer response = new StringBuffer();

                InputStreamReader isReader = new InputStreamReader(resp, "utf-8");

                int r;
                // The reply is decoded as UTF-8, one character at a time, before being appended.
                while ((r = isReader.read()) != -1) {
                    response.append((char) r);
                }

                return response.toString();
            }

            // Any status other than 200 returns this fixed JSON string instead of throwing, so
            // callers receive it as an ordinary body.
            return "{\"errCode\":10001}";
        }
    }

    /**
     * Runs one prepared HttpGet or HttpPost off the main thread and reports through the callback;
     * doInBackground always returns 0, so its Integer result carries no outcome.
     */
    private class HttpTask extends AsyncTask<HttpRequestBase, Void, Integer> {
        private HttpRequest owner;
        private ResultCallback callback;

        public HttpTask(HttpRequest owner, ResultCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(HttpRequestBase... request) {
            try {
                HttpClient client = HttpClientFactory.createClient();
                // Here the connect timeout is 5000000 ms, and the read timeout comes from the
                // static timeoutSeconds rather than readTimeoutSeconds.
                client.getParams().setIntParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 5000000); // 连接超时
                client.getParams().setIntParameter(
                        CoreConnectionPNames.SO_TIMEOUT, timeoutSeconds * 1000); // 读取超时

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // The body is stored on the owner before onResult runs, so the callback can read
                // it through getResponse.
                owner.response = client.execute(request[0], responseHandler);

                if (callback != null) {
                    callback.onResult(0);
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (callback != null) {
                    callback.onFailure(e);
                }
            }
            return 0;
        }
    }

}
