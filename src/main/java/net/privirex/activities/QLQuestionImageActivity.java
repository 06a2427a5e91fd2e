/*
 * Shows one question image full screen in a zoomable PhotoView. The URL comes from the intent on a
 * first start and from saved state after recreation. ImageLoader hands the bitmap to a listener
 * that passes non-null results to showImage, which also chooses the scale type from the screen
 * size.
 */
package net.privirex.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import net.privirex.ImageLoader;
import net.privirex.res.AppResources;
import net.privirex.utils.StringUtil;

import uk.co.senab.photoview.PhotoView;

public class QLQuestionImageActivity extends Activity
{
    private PhotoView photoView;
    private String imageUrl;

    private void showImage(Bitmap bitmap)
    {
        photoView.setImageBitmap(bitmap);
        // The check uses the default display's pixel size. A 400x300 bitmap on a 1080x1920 screen
        // is below both limits and gets FIT_CENTER. If either side reaches the screen size, the
        // view keeps its current scale type.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // images smaller than the screen are shown centered at their own size
        if(bitmap.getWidth() < metrics.widthPixels && bitmap.getHeight() < metrics.heightPixels)
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_chapterarticle_image);

        if(savedInstanceState==null)
            imageUrl = this.getIntent().getExtras().getString("imageUrl");
        else
            imageUrl = savedInstanceState.getString("imageUrl");

        View backBtn = findViewById(AppResources.Id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        photoView = (PhotoView)findViewById(AppResources.Id.photoView);

        // An empty or missing URL leaves the view blank, and a null bitmap from the loader is
        // ignored in the same way.
        if(!StringUtil.isEmpty(imageUrl))
        {
            ImageLoader loader = new ImageLoader(this);
            loader.loadImage(imageUrl, new ImageLoader.ImageLoadListener()
            {
                @Override
                public void onImageLoaded(Bitmap bitmap)
                {
                    if (bitmap != null)
                    {
                        showImage(bitmap);
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeping the URL lets a recreated screen reload the image without reading the intent.
        outState.putString("imageUrl", imageUrl);
    }
}
