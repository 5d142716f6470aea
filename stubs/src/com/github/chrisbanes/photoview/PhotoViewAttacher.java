// Stand-in for PhotoView's PhotoViewAttacher (not served): only the members the app calls.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView's photo zoomable by pinching (1x to 3x, about the fingers) and draggable
 * while zoomed, through the view's image matrix, and reports taps on the photo.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
  private static final float MIN_SCALE = 1f;
  private static final float MAX_SCALE = 3f;

  private final ImageView imageView;
  private final Matrix baseMatrix = new Matrix();
  private final Matrix zoomMatrix = new Matrix();
  private final GestureDetector gestureDetector;
  private final ScaleGestureDetector scaleDetector;
  private OnPhotoTapListener photoTapListener;
  private float scale = 1f;

  public PhotoViewAttacher(ImageView imageView) {
    this.imageView = imageView;
    // This stub has no double-tap zoom and no fling. PhotoView's attacher steps through its scales
    // on a double tap.
    gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        return reportTap(e.getX(), e.getY());
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scale > MIN_SCALE) {
          zoomMatrix.postTranslate(-distanceX, -distanceY);
          apply();
          return true;
        }
        return false;
      }
    });
    scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
        float factor = target / scale;
        scale = target;
        zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        if (scale == MIN_SCALE) {
          zoomMatrix.reset();
        }
        apply();
        return true;
      }
    });
    // The base matrix is read only once, here, so a later layout or a new drawable is not picked
    // up. PhotoView's attacher recomputes it when the layout changes.
    baseMatrix.set(imageView.getImageMatrix());
    imageView.setOnTouchListener(this);
  }

  public void setOnPhotoTapListener(OnPhotoTapListener listener) {
    photoTapListener = listener;
  }

  public float getScale() {
    return scale;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    boolean handled = scaleDetector.onTouchEvent(event);
    handled |= gestureDetector.onTouchEvent(event);
    return handled || photoTapListener != null;
  }

  private void apply() {
    Matrix matrix = new Matrix(baseMatrix);
    matrix.postConcat(zoomMatrix);
    imageView.setScaleType(ImageView.ScaleType.MATRIX);
    imageView.setImageMatrix(matrix);
  }

  /** Reports a tap inside the shown photo; a tap outside it, or with no photo, is not reported. */
  private boolean reportTap(float x, float y) {
    Drawable drawable = imageView.getDrawable();
    if (photoTapListener == null || drawable == null) {
      return false;
    }
    RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    imageView.getImageMatrix().mapRect(shown);
    shown.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
    if (shown.width() <= 0 || shown.height() <= 0 || !shown.contains(x, y)) {
      return false;
    }
    photoTapListener.onPhotoTap(imageView, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
    return true;
  }
}
