// Stand-in for the Wear support library: android.support.wearable.view.CircledImageView. An ImageView
// drawn over a filled circle of circleRadius px in circleColor. In a layout, the attributes named
// circle_radius (a dimension) and circle_color (a colour) set them; they must be declared as attrs of the
// app for aapt. getDefaultCircleColor is the circle's colour.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class CircledImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float circleRadius;
    private int circleColor = Color.BLACK;

    public CircledImageView(Context context) {
        this(context, null);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
        if (attrs == null) return;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("circle_radius".equals(name)) {
                circleRadius = readDimension(context, attrs, i);
            } else if ("circle_color".equals(name)) {
                circleColor = readColor(context, attrs, i);
            }
        }
    }

    private static float readDimension(Context context, AttributeSet attrs, int i) {
        int res = attrs.getAttributeResourceValue(i, 0);
        if (res != 0) return context.getResources().getDimension(res);
        String value = attrs.getAttributeValue(i).trim();
        // Only dip, dp, sp and px suffixes are handled in this stub; a value such as "2pt" or
        // "1in" reaches Float.parseFloat and throws, whereas the library reads these attributes
        // through a TypedArray, which accepts every Android dimension unit.
        String[][] units = {{"dip", "1"}, {"dp", "1"}, {"sp", "2"}, {"px", "0"}};
        for (String[] unit : units) {
            if (value.endsWith(unit[0])) {
                float number = Float.parseFloat(value.substring(0, value.length() - unit[0].length()));
                return TypedValue.applyDimension(Integer.parseInt(unit[1]), number,
                        context.getResources().getDisplayMetrics());
            }
        }
        return Float.parseFloat(value);
    }

    private static int readColor(Context context, AttributeSet attrs, int i) {
        int res = attrs.getAttributeResourceValue(i, 0);
        if (res != 0) return context.getResources().getColor(res);
        return Color.parseColor(attrs.getAttributeValue(i).trim());
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float circleRadius) {
        if (circleRadius != this.circleRadius) {
            this.circleRadius = circleRadius;
            invalidate();
        }
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public int getDefaultCircleColor() {
        return circleColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleRadius > 0) {
            paint.setColor(circleColor);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, circleRadius, paint);
        }
        super.onDraw(canvas);
    }
}
