/*
 * Process-wide singleton holding server, device and app settings for every request. init must run
 * first: it stores the host and signing key, loads or creates a device id, reads package and build
 * details, registers the client and installs the crash handler. buildUrl appends those shared
 * values and a signature to each request path. On a crash, a blocking error report and a toast run
 * on a separate thread while the crashing thread waits.
 */
package com.net.request;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.net.request.http.HttpRequest;
import com.net.request.util.HashUtils;

public class SdkClient {

    /**
     * Created eagerly, so getInstance never returns null. Its fields stay unset until init runs.
     */
    private static SdkClient instance = new SdkClient();

    private Context context;
    private String baseUrl;
    private String secret;

    private int examId;
    private int clientId;
    private String deviceId;

    private int versionCode;
    private String versionName;
    private String systemVersion;

    private CrashHandler crashHandler;
    private DisplayMetrics displayMetrics;
    private String cpuAbi;
    private String manufacturer;
    private String model;
    private String brand;

    private Object config;
    private ClientListener clientListener;
    private ShareListener shareListener;
    private UncaughtListener uncaughtListener;

    private SdkClient() {
    }

    public static SdkClient getInstance() {
        return instance;
    }

    /**
     * Writes the stack trace, followed by each cause in the chain, into one text body posted as
     * "error". async true posts in the background; false blocks, which the crash path needs
     * because the process may end right after. Failures are only logged.
     */
    private void sendErrorReport(Throwable ex, boolean async) {
        Log.e("MobFx", ex.toString());
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }

            pw.close();
            String text = sw.toString();

            String url = buildUrl("reporterror");
            Log.i("MobFx", url);

            Map<String, String> data = new HashMap<String, String>();
            data.put("error", text);

            HttpRequest request = new HttpRequest();
            if (async) {
                request.postAsync(url, data, null);
            } else {
                request.postSync(url, data);
            }
        } catch (Exception ex2) {
            Log.e("MobFx", ex2.getMessage(), ex2);
        }
    }

    /**
     * Toast needs a Looper, so the worker thread prepares one before reporting and loop keeps it
     * alive to show the toast. The calling thread then sleeps 6000 ms so the blocking report and
     * the toast can run before control returns to CrashHandler.
     */
    private void handleCrash(Thread thread, final Throwable ex) {
        Log.e("MobFx", ex.toString());

        new Thread() {
            public void run() {
                Looper.prepare();
                sendErrorReport(ex, false);
                Toast.makeText(context, "很抱歉，程序出现异常，即将退出。", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();

        try {
            Thread.sleep(6000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Appends "&" and the secret before hashing. For urlPart "p", the value hashed is "p&"
     * followed by the secret, so the secret itself never appears in the URL.
     */
    private String sign(String text) {
        String hashText = String.format("%s&%s", text, secret);
        return HashUtils.hash(hashText);
    }

    /**
     * Order matters: the device and build fields below must be filled before registerClient, which
     * sends them. The crash handler is installed last.
     */
    public void init(Context context, String host, String signKey, final int examId) {
        this.context = context;
        this.baseUrl = String.format("http://%s/request", host);
        this.secret = signKey;
        this.examId = examId;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        deviceId = preferences.getString("mobfxDeviceId", "");
        // An empty value means no id was saved. A new one is derived from ANDROID_ID and committed
        // synchronously, so later runs reuse the same id.
        if (deviceId.equals("")) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = HashUtils.hash(androidId);
            SharedPreferences.Editor prefEdit = preferences.edit();
            prefEdit.putString("mobfxDeviceId", deviceId);
            prefEdit.commit();
        }

        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            systemVersion = Build.VERSION.RELEASE;
            brand = Build.BRAND;
            cpuAbi = Build.CPU_ABI;
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        registerClient();

        crashHandler = new CrashHandler();
        crashHandler.install(context);
    }

    /**
     * The callback runs only when ErrCode is 0 and Version, Description and ReleaseUrl are all
     * present. Otherwise the error is printed and the callback is never called.
     */
    public void checkVersion(final VersionCallback callback) {
        String url = buildUrl("checkversion");
        Log.i("MobFx", url);

        final HttpRequest request = new HttpRequest();
        request.getAsync(url, new HttpRequest.ResultCallback() {
            @Override
            public void onResult(int code) {
                String json = request.getResponse();
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt("ErrCode") == 0) {
                        JSONObject data = root.getJSONObject("Data");
                        VersionInfo versionInfo = new VersionInfo();
                        versionInfo.setVersion(data.getString("Version"));
                        versionInfo.setDescription(data.getString("Description"));
                        versionInfo.setReleaseUrl(data.getString("ReleaseUrl"));
                        if (callback != null) {
                            callback.onVersion(versionInfo);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    public void downloadApk(String url) {
        DownloadManager downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file name is the text after the last "/". For "/files/app.apk" it is "app.apk"; a
        // url with no "/" uses the whole string.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, url.substring(url.lastIndexOf("/") + 1));

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);

        long downid = downloadManager.enqueue(request);
        SharedPreferences.Editor preferences = context.getSharedPreferences("download", Context.MODE_PRIVATE).edit();
        // Each new download overwrites the id saved by the one before.
        preferences.putLong("downid", downid);
        preferences.commit();
    }

    public void reportShare(String kind, String data, String userid, final int status) {
        // data and userid are URI-encoded but kind is not. status is formatted with %d.
        String url = buildUrl(String.format("snsshared?kind=%s&data=%s&userid=%s&status=%d", kind, Uri.encode(data), Uri.encode(userid), status));
        Log.i("MobFx", url);
        HttpRequest request = new HttpRequest();
        request.getAsync(url, null);
        // The listener is called right after the request is started, not after the server answers.
        if (shareListener != null) {
            shareListener.onShare(kind, data, userid, status);
        }
    }

    public void reportError(Throwable ex) {
        sendErrorReport(ex, true);
    }

    public boolean handleUncaught(Thread thread, Throwable e) {
        handleCrash(thread, e);
        // handleCrash always runs first, including its 6-second wait. The result is true only when
        // a listener exists and returns true, which keeps CrashHandler from calling the previous
        // handler.
        return uncaughtListener != null && uncaughtListener.onUncaught(thread, e);
    }

    public Context getContext() {
        return context;
    }

    public String buildUrl(String path) {
        // A path that already has a query uses "&" and gets no second "?". For example,
        // "checkversion" becomes "checkversion?examid=…" while "snsshared?kind=x" becomes
        // "snsshared?kind=x&examid=…".
        String separator = path.indexOf("?") >= 0 ? "&" : "?";
        String urlPart = String.format("%s%sexamid=%d&devid=%s&appv=%d&sysv=%s&platform=android",
                path, separator, examId, deviceId, versionCode, systemVersion);

        // The signature covers only urlPart, not baseUrl. Because urlPart always contains "?",
        // chknum is always appended with "&".
        return String.format("%s/%s&chknum=%s", baseUrl, urlPart, sign(urlPart));
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void reportErrorText(String text) {
        try {
            String url = buildUrl("reporterror");
            Log.i("MobFx", url);

            Map<String, String> data = new HashMap<String, String>();
            data.put("error", text);

            HttpRequest request = new HttpRequest();
            // Unlike reportError, the text is sent exactly as given and only asynchronously.
            request.postAsync(url, data, null);
        } catch (Exception ex) {
            Log.e("MobFx", ex.getMessage(), ex);
        }
    }

    public int getClientId() {
        // Stays 0 until registerClient gets a successful reply.
        return clientId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void registerClient() {
        Map<String, String> data = new HashMap<>();
        data.put("platform", "android");
        // displayMetrics and the build fields are set in init, so this must be called after init
        // has read them.
        data.put("widthpixels", "" + displayMetrics.widthPixels);
        data.put("heightpixels", "" + displayMetrics.heightPixels);
        data.put("buildbrand", brand);
        data.put("buildcpu", cpuAbi);
        data.put("buildmodel", model);
        data.put("buildmanufact", manufacturer);

        String url = buildUrl("registerclient");
        Log.i("MobFx", url);

        final HttpRequest request = new HttpRequest();
        request.postAsync(url, data, new HttpRequest.ResultCallback() {
            @Override
            public void onResult(int code) {
                String json = request.getResponse();
                try {
                    JSONObject root = new JSONObject(json);
                    // clientId and config change only when ErrCode is 0. Any other reply or parse
                    // error leaves the earlier values and skips the listener.
                    if (root.getInt("ErrCode") == 0) {
                        JSONObject data = root.getJSONObject("Data");
                        SdkClient.this.clientId = data.getInt("ClientId");
                        SdkClient.this.config = data.get("Config");
                        if (clientListener != null) {
                            clientListener.onClientRegistered(clientId, config);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    public interface VersionCallback {
        public void onVersion(VersionInfo versionInfo);
    }

    public interface ShareListener {
        public void onShare(String kind, String data, String userid, int status);
    }

    public interface ClientListener {
        public void onClientRegistered(int clientId, Object config);
    }

    public interface UncaughtListener {
        public boolean onUncaught(Thread thread, Throwable e);
    }

}
