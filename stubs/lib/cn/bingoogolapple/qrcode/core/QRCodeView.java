// Stand-in for BGAQRCode (a camera scanner; this view cannot see, decodeFrame feeds it): only the members this app calls.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    private final Paint paint = new Paint();
    private Delegate delegate;
    private boolean showRect;
    private boolean spotting;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();

        void onCameraAmbientBrightnessChanged(boolean isDark);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xffffffff);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
    }

    public void stopCamera() {
        spotting = false;
    }

    public void showScanRect() {
        showRect = true;
        invalidate();
    }

    public void startSpot() {
        spotting = true;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** What a camera frame that decoded to text does: while spotting, stops spotting and hands the text to the delegate. */
    public void decodeFrame(String text) {
        if (spotting && delegate != null) {
            spotting = false;
            delegate.onScanQRCodeSuccess(text);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showRect) {
            float side = Math.min(getWidth(), getHeight()) * 2 / 3f, left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, paint);
        }
    }
}
