/*
 * initialize must run before anything else: it sets the static instance, the server host and the
 * app key. Until then getInstance returns null, and decrypt, verifySerialNumber and the URL
 * builders lack the values they depend on. The services, profile and ad factory are created with
 * the object. loadRemoteConfig fills the pay, share and free-question settings later on its own
 * thread, so their getters return 0, false or null until that thread finishes.
 */
package net.privirex;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.net.request.ApiResponse;
import com.net.request.SdkClient;
import com.net.request.util.HashUtils;

import java.util.Arrays;

import net.privirex.admob.AdFactoryImpl;
import net.privirex.model.SerialNumber;
import net.privirex.res.R;
import net.privirex.service.QuestionServiceImpl;
import net.privirex.service.SnServiceImpl;
import net.privirex.utils.Rc4Util;
import net.privirex.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's context holder: the one instance set by initialize, the services and profile the
 * screens use, the settings read from the server's getconfig, and the URLs on the server's host.
 */
public class AppConfig {
    /**
     * Null until initialize runs; every static lookup through getInstance depends on that call
     * coming first.
     */
    private static AppConfig instance;

    private Context context;
    private String host;
    private String appKey;
    private ResourceService resourceService;
    private Navigator profile = new Navigator();
    private QuestionService questionService = new QuestionServiceImpl();
    private SnService snService = new SnServiceImpl();
    private AdFactoryImpl adManager = new AdFactoryImpl();
    private boolean offlineMode;
    /**
     * Written by the loadRemoteConfig thread; a JSONException partway through leaves the fields
     * after the failing key at their defaults.
     */
    private int freeQuestionNum;
    private boolean weixinPayEnabled;
    private String qqAppId;
    private String weiboAppKey;
    /**
     * Starts empty: "".split(",") gives [""], which holds no paper id, so isFreeQuestion is false
     * for every id until setFreeQuestionIds is called.
     */
    private String freeQuestionIds = "";

    public AppConfig(Context context) {
        this.context = context;
        // The ad factory gets the same SnService object that getSnService returns, so both work
        // with one instance.
        adManager.setSnService(snService);
    }

    /**
     * Makes config the instance, points the request client at the server named by the
     * server_host string resource with the app key as sign secret, and loads the saved user.
     */
    public static void initialize(AppConfig config, int examId, String appKey) {
        instance = config;
        config.appKey = appKey;
        // The host is read before SdkClient.init because init receives it, and url() later
        // prefixes every path with this same host.
        config.host = config.context.getString(R.string.server_host);
        SdkClient.getInstance().init(config.context, config.host, appKey, examId);
        UserSession.getInstance().load(config.context);
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public ResourceService getResourceService() {
        return resourceService;
    }

    public void setResourceService(ResourceService resourceService) {
        this.resourceService = resourceService;
    }

    /**
     * Reads getconfig off the UI thread; its decrypted Data is a JSON object.
     */
    public void loadRemoteConfig() {
        // The network call runs on a new thread and the method returns at once, before any field
        // is set.
        new Thread() {
            public void run() {
                ApiResponse<String> resp = new ExamDataRepository().getConfig();
                // An empty or null Data means there is nothing to apply, so the earlier values
                // stay.
                if (StringUtil.isEmpty(resp.getData())) {
                    return;
                }
                try {
                    JSONObject config = new JSONObject(resp.getData());
                    freeQuestionNum = config.getInt("FreeQuestionNum");
                    // Only the value 1 turns the pay option on; 0 or any other number leaves it
                    // off.
                    weixinPayEnabled = config.getInt("WeixinPay") == 1;
                    // getString and getInt throw when a key is absent, so a missing key stops the
                    // parse there and the fields after it keep their previous values.
                    adManager.setAdUnitId(config.getString("AdUnitId"));
                    adManager.setAdCpcId(config.getString("AdCpcId"));
                    qqAppId = config.getString("QqAppId");
                    weiboAppKey = config.getString("WeiboAppKey");
                } catch (JSONException e) {
                    Log.e(getLogTag(), e.getMessage(), e);
                }
            }
        }.start();
    }

    public Navigator getProfile() {
        return profile;
    }

    public QuestionService getQuestionService() {
        return questionService;
    }

    public SnService getSnService() {
        return snService;
    }

    public AdProvider getAdManager() {
        return adManager;
    }

    /**
     * Whether answers are shown, as last set by a question view's show-answer button.
     */
    public boolean isOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public int getFreeQuestionNum() {
        return freeQuestionNum;
    }

    /**
     * ids: the decrypted NotFree list of gettestpapers, paper ids separated by commas.
     */
    public void setFreeQuestionIds(String ids) {
        this.freeQuestionIds = ids;
    }

    /**
     * True when the paper is in the NotFree list, whose papers the app gates.
     */
    public boolean isFreeQuestion(int paperId) {
        // Whole items are compared, not substrings: with ids "3,12", paper 12 gives true and paper
        // 1 gives false; with "3, 12" the item is " 12", so paper 12 would not match.
        return Arrays.asList(freeQuestionIds.split(",")).contains(String.valueOf(paperId));
    }

    public boolean isWeixinPayEnabled() {
        return weixinPayEnabled;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getWeiboAppKey() {
        return weiboAppKey;
    }

    public String getLogTag() {
        return "privirex";
    }

    /**
     * RC4 over Base64 with the app key; null or "" gives "".
     */
    public String decrypt(String text) {
        if (StringUtil.isEmpty(text)) {
            return "";
        }
        return Rc4Util.decryptBase64(text, appKey);
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A serial number holds when its Checknum is the hash of its product number, its number, this
     * device's id and the app key.
     */
    public boolean verifySerialNumber(SerialNumber sn) {
        // The parts are joined with no separator, in the order product number, number, device id,
        // app key. The device id and appKey are only set once initialize has run.
        String text = sn.getProductNo() + sn.getNumber() + SdkClient.getInstance().getDeviceId() + appKey;
        return HashUtils.hash(text).equals(sn.getChecknum());
    }

    private String url(String path) {
        return "http://" + host + path;
    }

    public String getFaqsUrl() {
        return url("/pages/payfaq.html");
    }

    public String getLicenseUrl() {
        return url("/pages/license.html");
    }

    public String getIconUrl() {
        return url("/static/icon.png");
    }

    public String getOwnAvatarUrl() {
        return getUserAvatarUrl(UserSession.getInstance().getUserId());
    }

    public String getOwnAvatarThumbUrl() {
        // The thumbnail adds _s before .jpg: user 42 gives /avatar/user/42_s.jpg, while the full
        // size is /avatar/user/42.jpg.
        return url("/avatar/user/" + UserSession.getInstance().getUserId() + "_s.jpg");
    }

    public String getUserAvatarUrl(int userId) {
        return url("/avatar/user/" + userId + ".jpg");
    }

    public String getProviderAvatarUrl(int providerId) {
        return url("/avatar/provider/" + providerId + ".jpg");
    }
}
