/*
 * Full-screen, zoomable view of one article image. The URL arrives as the "imageUrl" extra,
 * survives recreation through the saved state, and is fetched by ImageLoader. The loaded bitmap
 * goes to showBitmap, which picks the scale type, and a null bitmap is ignored, so the view stays
 * empty.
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

public class ChArticleImageActivity extends Activity
{
    private PhotoView photoView;

    private String imageUrl;

    private void showBitmap(Bitmap bitmap)
    {
        photoView.setImageBitmap(bitmap);

        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Only an image smaller than the screen in both dimensions switches to FIT_CENTER. A
        // 400x300 bitmap on a 1080x1920 display does, while a 1200x300 bitmap keeps PhotoView's
        // current scale type.
        if (bitmap.getWidth() < metrics.widthPixels && bitmap.getHeight() < metrics.heightPixels)
        {
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.Layout.activity_chapterarticle_image);
        if (savedInstanceState == null)
        {
            imageUrl = this.getIntent().getExtras().getString("imageUrl");
        }
        else
        {
            imageUrl = savedInstanceState.getString("imageUrl");
        }

        View backBtn = this.findViewById(AppResources.Id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ChArticleImageActivity.this.finish();
            }
        });

        photoView = (PhotoView) this.findViewById(AppResources.Id.photoView);

        // With an empty URL nothing is loaded and the view stays blank.
        if (!StringUtil.isEmpty(imageUrl))
        {
            ImageLoader imageLoader = new ImageLoader(this);
            imageLoader.loadImage(imageUrl, new ImageLoader.ImageLoadListener()
            {
                @Override
                public void onImageLoaded(Bitmap bmp)
                {
                    if (bmp != null)
                    {
                        ChArticleImageActivity.this.showBitmap(bmp);
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("imageUrl", imageUrl);
    }
}
