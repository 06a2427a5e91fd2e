/*
 * Supplies int values for the splash, title bar and app icon appearance, plus a default title
 * string.
 */
package net.privirex;

/**
 * 
 * .
 * 资源提供者，提供界面元素.
 *
 */
public interface ResourceService {
    int getSplashDrawable();
    
    int getTitlebarTextColor();
    
    String getDefaultTitle();
    
    int getTitlebarBgDrawable();
    
    int getAppIconDrawable();
}
