/*
 * Stand-in for the CircularProgressIndicator library, of which no version is served. Written from
 * the app's calls: a View that draws the progress as an arc round a grey ring, with the
 * percentage in the middle.
 */
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {
    private double current;
    private double max = 100;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    /**
     * attrs only reach View here, so XML attributes such as progress colour have no effect and the
     * colours stay fixed, unlike the library, which reads its own attributes.
     */
    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(Color.rgb(0x1b, 0x5e, 0x20));
        text.setColor(Color.BLACK);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(double current, double max) {
        this.max = max;
        setCurrentProgress(current);
    }

    public double getProgress() {
        return current;
    }

    public void setCurrentProgress(double current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        ring.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        text.setTextSize(size / 5f);
        bounds.set(stroke, stroke, size - stroke, size - stroke);
        canvas.drawOval(bounds, ring);
        double share = max > 0 && !Double.isNaN(current) ? Math.max(0, Math.min(1, current / max)) : 0;
        canvas.drawArc(bounds, -90, (float) (360 * share), false, arc);
        canvas.drawText(Math.round(share * 100) + "%", size / 2, size / 2 + text.getTextSize() / 3, text);
    }
}
