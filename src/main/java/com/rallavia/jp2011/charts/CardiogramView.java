/*
 * Plots a stream of float samples as a smoothed line across the view's width. addSamples appends
 * samples under a write lock until capacity is reached, then overwrites them in place from left to
 * right and wraps, so the trace sweeps like a monitor, and then asks for a redraw. onDraw takes
 * the read lock, turns the stored values into screen points and joins neighbouring points with
 * cubic curves. The x positions are fixed once, at the first onSizeChanged, and drawing relies on
 * them being present.
 */
package com.rallavia.jp2011.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CardiogramView extends View {
	
	private DisplayMetrics displayMetrics;
	private int height = 0;
    private int width = 0;
    private int baseline = 0;
	private boolean needsInit = true;
	/**
	 * Top of the sample scale; a sample equal to this reaches the full height of the baseline.
	 */
	private int maxValue = 255;
	private Paint linePaint;
	private Paint outlinePaint;
	private float xStep = 0f;
	private Point[] points = null;
	private ArrayList<Float> values = new ArrayList<Float>();
	private ArrayList<Integer> xPositions = new ArrayList<Integer>();
	/**
	 * Number of samples kept and of precomputed x positions; values never grows past it.
	 */
	private int capacity = 500;
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private int color = Color.rgb(0, 255, 0);
	Canvas canvas = new Canvas();
	private Bitmap bitmap = null;
	private Context mContext;
	/**
	 * Slot in values that the next sample overwrites once the list is full.
	 */
	private int writeIndex = 0;
	
	public CardiogramView(Context context) {
        this(context, null);
    }
	

	public CardiogramView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initPaints();
	}
	
    private void initPaints() {
        displayMetrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        linePaint = new Paint(Paint.DITHER_FLAG);
        linePaint.setStrokeWidth(dpToPx(1.4f));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeWidth(24);
    }
    
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // needsInit makes this block run once, so later size changes keep the first width, height
        // and x positions.
        if (needsInit) {
            height = getHeight();
            width = getWidth();
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
            }
            if (baseline == 0) {
                baseline = height;
                // Dividing by capacity - 1 puts the last sample on the right edge: a width of 998
                // gives xStep 2 and positions 0, 2, ... 998.
                xStep = (width * 1.0f) / (float)(capacity - 1);
                for (int i = 0; i < capacity; i++) {
                    xPositions.add((int) (xStep * i));
                }
            }
            needsInit = false;
        }
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            // The read lock keeps addSamples from changing values while points are built and
            // drawn.
            lock.readLock().lock();
            getPoints();
            drawCurve(canvas);
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
        }
        finally {
            lock.readLock().unlock();
        }
    }
    
    private void drawCurve(final Canvas canvas) {
    	linePaint.setColor(color);
    	Point p1 = new Point();
        Point p2 = new Point();
        Path path = new Path();

        // Both control points sit at the midpoint x and keep their own end's y, giving a
        // flat-ended S curve between samples; with fewer than two points the path stays empty.
        for (int i = 0; i < points.length - 1; i++) {
            p1 = points[i];
            p2 = points[i + 1];
            int midX = (p1.x + p2.x) / 2;
            Point p3 = new Point();
            Point p4 = new Point();
            p3.y = p1.y;
            p3.x = midX;
            p4.y = p2.y;
            p4.x = midX;
            path.moveTo(p1.x, p1.y);
            path.cubicTo(p3.x, p3.y, p4.x, p4.y, p2.x, p2.y);
        }
        canvas.drawPath(path, linePaint);
        
    }
    

    private void getPoints() {
        points = new Point[values.size()];
        for (int i = 0; i < values.size(); i++) {
        	//Values range from 0 to 255;
        	//y is derived from them with this formula
        	//(already inverted)
          int y = baseline - (int) ((values.get(i) / maxValue) * ((float)baseline));
          // With baseline 400, value 255 gives y 0 and a drawn y of -90, and value 0 gives y 400
          // and a drawn y of 510; the division is in float because the value is a Float, and index
          // i is within xPositions because values never exceeds capacity.
          Point point = new Point(xPositions.get(i), (int)(((double)y) * 1.5) - 90);
          points[i] = point;
        }
    }
    
    public void addSamples(float[] samples) {
        try {
            lock.writeLock().lock();
            	for (int i = 0; i < samples.length; i++) {

                    // When full, adding at writeIndex shifts the old sample there one place right
                    // and removing at writeIndex + 1 drops it, so the list stays at capacity with
                    // that one slot replaced; writeIndex 0 replaces element 0.
                    if (values.size() == capacity) {
                        values.add(writeIndex, samples[i]);
                        writeIndex++;
                        values.remove(writeIndex);
                        if (writeIndex == capacity) writeIndex = 0;
                    }
                    else {
                        values.add(samples[i]);
                    }
            	}
        }
        finally {
            lock.writeLock().unlock();
        }
        // Called after the lock is released; postInvalidate may be called from a worker thread.
        postInvalidate();
    }
    
    public void setLineColor(int color) {
    	// Takes effect on the next draw; no redraw is requested here.
    	this.color = color;
    }
    
    private int dpToPx(final float dp) {
        // Adding 0.5 rounds to the nearest pixel: 1.4 dp at density 2 gives 2.8 + 0.5, so 3 px.
        return (int) (dp * displayMetrics.density + 0.5f);
    }
}
