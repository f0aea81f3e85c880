/*
 * A paint view with two modes chosen by GameState.selectedTool: nonzero tools draw smoothed
 * freehand strokes into baseBitmap through drawCanvas, and tool 0 flood-fills the touched region.
 * Touch state, sizes and the pixel buffer live in GameState statics, so onSizeChanged has to run
 * before any touch to create the bitmap, its canvas and the buffer. An optional overlayBitmap is
 * always painted above the drawing, and it is stamped into baseBitmap before a fill whenever it is
 * new or strokes were drawn since, so its lines bound the filled area.
 */
package com.valdelia.kidsconstructiongame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

public class DrawingView extends View {
    public Bitmap baseBitmap;
    public Bitmap overlayBitmap;
    /**
     * overlayDrawn tells whether the current overlay is stamped into baseBitmap; overlayChanged
     * tells whether strokes were drawn since that stamp.
     */
    public boolean overlayDrawn;
    public boolean overlayChanged;
    MainActivity activity;
    private Path path;
    private boolean drawing = false;
    private Paint bitmapPaint;
    private Paint circlePaint;
    private Paint strokePaint;
    private Canvas drawCanvas;
    private float lastX;
    private float lastY;

    public DrawingView(Context context) {
        super(context);
        this.activity = (MainActivity) context;
        initPaints();
    }

    private void initPaints() {
        path = new Path();
        PathEffect strokePathEffect = new CornerPathEffect(10);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setPathEffect(strokePathEffect);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.BLACK);
    }

    public void clearCanvas() {
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
        baseBitmap.eraseColor(Color.WHITE);
        // Resetting the flag makes the next fill stamp the overlay into the now white bitmap
        // again.
        overlayDrawn = false;
    }

    public void clearOverlay() {
        overlayBitmap = null;
        invalidate();
    }

    public void resetPage() {
        clearOverlay();
        clearCanvas();
    }

    public Bitmap getImage() {
        // Returns the view's rendered cache, so the result holds the overlay on top as well as the
        // base drawing.
        setDrawingCacheEnabled(true);
        return getDrawingCache();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the base, the stroke still in progress, the eraser ring, and the overlay
        // last so its outlines cover strokes.
        canvas.drawBitmap(baseBitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, strokePaint);
        if (GameState.eraserSelected && drawing) {
            circlePaint.setColor(Color.BLACK);
            canvas.drawCircle(GameState.touchX, GameState.touchY, GameState.eraserRadius, circlePaint);
            circlePaint.setColor(Color.WHITE);
            // A black disk under a white one 90% as wide leaves a ring: with radius 40 the black
            // edge is 4 px wide around a white center.
            canvas.drawCircle(GameState.touchX, GameState.touchY, (float) (GameState.eraserRadius * 0.9), circlePaint);
        }
        if (overlayBitmap != null)
            canvas.drawBitmap(overlayBitmap, 0, 0, bitmapPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The bitmap is rebuilt only on a real size change, but it is wiped to white on every
        // call, and the buffer is reallocated to width times height, e.g. 1080 by 1500 gives
        // 1,620,000 ints.
        if (baseBitmap == null || baseBitmap.getWidth() != w || baseBitmap.getHeight() != h) {
            baseBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(baseBitmap);
        }
        GameState.drawingWidth = w;
        GameState.drawingHeight = h;
        baseBitmap.eraseColor(Color.WHITE);
        GameState.drawingPixels = new int[GameState.drawingWidth * GameState.drawingHeight];
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        float touchX = touchEvent.getX();
        float touchY = touchEvent.getY();
        // The eraser paints strokes in this white rather than removing pixels.
        int canvasColor = Color.WHITE;

        GameState.touchX = touchX;
        GameState.touchY = touchY;
        int action = touchEvent.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = touchX;
                lastY = touchY;
                if (GameState.selectedTool != 0) {
                    strokePaint.setStrokeWidth(GameState.selectedSize);
                    if (GameState.eraserSelected) {
                        strokePaint.setColor(canvasColor);
                    } else {
                        strokePaint.setColor(GameState.paintColor);
                    }
                    path.moveTo(touchX, touchY);
                    drawing = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (GameState.selectedTool != 0) {
                    float dx = Math.abs(touchX - lastX);
                    float dy = Math.abs(touchY - lastY);
                    if (dx >= 0 || dy >= 0) {
                        // Each move adds a curve toward the midpoint of the previous and current
                        // points, with the previous point as control; from (10,10) to (20,30) it
                        // ends at (15,20), which rounds the path's corners.
                        path.quadTo(lastX, lastY, (touchX + lastX) / 2, (touchY + lastY) / 2);
                        lastX = touchX;
                        lastY = touchY;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (GameState.selectedTool == 0) {
                    // The fill uses lastX/lastY, which hold the down point for a tap or else the
                    // last move point.
                    if (overlayBitmap != null) {
                        if (!overlayDrawn || overlayChanged) {
                            drawCanvas.drawBitmap(overlayBitmap, 0, 0, bitmapPaint);
                            overlayDrawn = true;
                            overlayChanged = false;
                        }
                    }
                    // The bitmap is copied into the shared buffer before the fill and written back
                    // after it, so the fill's result reaches the bitmap only through that array.
                    baseBitmap.getPixels(GameState.drawingPixels, 0, GameState.drawingWidth, 0, 0, GameState.drawingWidth, GameState.drawingHeight);
                    int color = baseBitmap.getPixel((int) lastX, (int) lastY);
                    int red = Color.red(color);
                    int green = Color.green(color);
                    int blue = Color.blue(color);
                    // gray outline pixels are filled as white; black ones are not filled
                    if (red < 255 && red == green && red == blue) {
                        if(red > 0) {
                            color = canvasColor;
                        } else {
                            return false;
                        }
                    }
                    FloodFill f = new FloodFill(color, GameState.paintColor);
                    f.setTolerance(60);
                    f.fill((int) lastX, (int) lastY);
                    baseBitmap.setPixels(GameState.drawingPixels, 0, GameState.drawingWidth, 0, 0, GameState.drawingWidth, GameState.drawingHeight);
                } else {
                    // Marking the overlay as changed makes the next fill stamp it over this
                    // stroke, so strokes cannot cover outlines inside the base bitmap.
                    overlayChanged = true;
                    path.lineTo(lastX, lastY);
                    drawCanvas.drawPath(path, strokePaint);
                    path.reset();
                    drawing = false;
                }
                break;
            default:
                // Any other action, such as cancel, leaves the path as it is and is reported as
                // unhandled.
                return false;
        }
        invalidate();
        return true;
    }
}
