/*
 * At startup, builds an AppConfig subclass, gives it an AndroidResourceService over the app's
 * resources, then calls loadRemoteConfig, so the resource service is in place before remote
 * loading starts.
 */
package net.privirex;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private AppConfig moduleHost;

    @Override
    public void onCreate() {
        super.onCreate();
        moduleHost = new ModuleHostApplication(getApplicationContext());
        moduleHost.setResourceService(new AndroidResourceService(getResources()));
        moduleHost.loadRemoteConfig();
    }
    
    private class ModuleHostApplication extends AppConfig {
        public ModuleHostApplication(Context ctx) {
            super(ctx);
            // Runs during construction, before onCreate sets the resource service.
            initialize(this, 10037, "YOUR_APP_KEY");
        }
    }
}
