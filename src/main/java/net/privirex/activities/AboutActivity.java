package net.privirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import com.net.request.SdkClient;
import net.privirex.AppConfig;
import net.privirex.res.AppResources;
import net.privirex.controls.TitleBar;

public class AboutActivity extends Activity
{
    private ImageView appImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.Layout.activity_about);

        TitleBar titleBar = (TitleBar) this.findViewById(AppResources.Id.titleBar);
        titleBar.setBackListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AboutActivity.this.finish();
            }
        });

        appImage = (ImageView) this.findViewById(AppResources.Id.appImage);
        // The icon is chosen at runtime by the app configuration's resource service, not fixed in
        // the layout.
        appImage.setImageResource(AppConfig.getInstance().getResourceService().getAppIconDrawable());
        appImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            }
        });

        TextView verText = (TextView) this.findViewById(AppResources.Id.verText);
        verText.setText(SdkClient.getInstance().getVersionName());

        TextView copyrightText = (TextView) this.findViewById(AppResources.Id.copyrightText);
        String copyright = String.format(this.getString(AppResources.StringIds.text_copyright), Calendar.getInstance().get(Calendar.YEAR));
        copyrightText.setText(copyright);
    }
}
