/*
 * Callbacks for a login event and for opening a provider's home by id and name.
 */
package net.privirex;

/**
 * Provider Info Listener.
 *
 */
public interface ProviderInfoListener {
    public void onLogin();
    /**
     * 用户已登录，点击头像，显示栏目首页界面
     */
    public void showProviderHome(int providerId, String providerName);
    
}
