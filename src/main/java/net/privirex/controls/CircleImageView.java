/*
 * Draws the image the usual ImageView way into an offscreen bitmap the size of the view. It then
 * paints only a circle of that bitmap onto the real canvas through a bitmap shader. The circle is
 * centred in the padded area, with a radius of half its shorter side.
 */
package net.privirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片: 图片按ImageView的方式画好后, 只显示内切圆部分.
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap buffer;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With no drawable, or before layout has given a size, plain drawing is used, since
        // Bitmap.createBitmap rejects a zero width or height.
        if (getDrawable() == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        // The buffer is remade only when the size changes; otherwise it is cleared so the previous
        // frame does not show through transparent parts.
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            buffer.eraseColor(Color.TRANSPARENT);
        }
        super.onDraw(new Canvas(buffer));
        // Buffer and view share origin and size, so the shader maps pixels one to one.
        paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + innerWidth / 2f;
        float cy = getPaddingTop() + innerHeight / 2f;
        // A 100x80 view with 10 px padding on every side has an inner area of 80x60, centre (50,
        // 40) and radius 30.
        canvas.drawCircle(cx, cy, Math.min(innerWidth, innerHeight) / 2f, paint);
    }
}
