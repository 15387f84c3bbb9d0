/*
 * Maintains a TextPaint for a text drawable, along with a cached text width and a weakly held
 * owner. setTextAppearance applies the font and draw state to the paint, marks the width stale and
 * notifies the owner. The font callback also marks it stale when a font fails or arrives
 * unresolved. getTextWidth measures only when the dirty flag is set and otherwise returns the
 * cached value.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

import app.text.TextAppearance;

public class TextPaintHelper {
    /**
     * Width cache: textWidth holds the last measured width and textWidthDirty says whether it must
     * be remeasured.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float textWidth;
    /**
     * Font listener: either event marks the cached width stale and tells the owner, if it is still
     * reachable.
     */
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
            TextPaintHelper.this.textWidthDirty = true;
            TextDrawableDelegate callback = TextPaintHelper.this.delegate.get();
            if (callback != null) {
                callback.onTextSizeChange();
            }
        }

        @Override
        public void onFontRetrieved(Typeface tf, boolean fontResolved) {
            // Only a false flag invalidates the width; a true flag changes nothing here.
            if (!fontResolved) {
                TextPaintHelper.this.textWidthDirty = true;
                TextDrawableDelegate callback = TextPaintHelper.this.delegate.get();
                if (callback != null) {
                    callback.onTextSizeChange();
                }
            }

        }
    };
    /**
     * Starts as true, so the first getTextWidth always measures.
     */
    private boolean textWidthDirty = true;
    private TextAppearance textAppearance;
    /**
     * Held weakly, so get() can return null at any time; every use checks for it.
     */
    private WeakReference<TextDrawableDelegate> delegate;

    /**
     * The empty reference is immediately replaced by setDelegate; it only ensures the field is
     * never null.
     */
    public TextPaintHelper(TextDrawableDelegate callback) {
        this.delegate = new WeakReference<>(null);
        this.setDelegate(callback);
    }

    /**
     * Measures the whole string with the current paint, so its typeface and size determine the
     * result.
     */
    private float calculateTextWidth(CharSequence string){
        // Null text measures as 0.
        return (float) (string == null ? 0.0d : (double) this.textPaint.measureText(string, 0, string.length()));
    }

    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    /**
     * The cache is not keyed by text: while textWidthDirty is false, any text returns the old
     * width. Call setTextWidthDirty(true) after changing the text.
     */
    public float getTextWidth(String text) {
        if (!this.textWidthDirty) {
            return this.textWidth;
        } else {
            this.textWidth = this.calculateTextWidth(text);
            this.textWidthDirty = false;
            return this.textWidth;
        }
    }

    /**
     * Passing null makes every later notification a no-op, because each use checks get() for null.
     */
    public void setDelegate(TextDrawableDelegate callback) {
        this.delegate = new WeakReference<>(callback);
    }

    public void setTextAppearance(TextAppearance textAppearance, Context context) {
        // Compared by identity, so passing the same instance again does nothing. A null appearance
        // still clears textAppearance and notifies the owner but leaves textWidthDirty unchanged.
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                // applyFont receives fontCallback, through which a later font result can mark the
                // width stale again.
                textAppearance.applyFont(context, this.textPaint, this.fontCallback);
                TextDrawableDelegate callback = this.delegate.get();
                if (callback != null) {
                    // drawableState is set between applyFont and updateDrawState, so updateDrawState
                    // sees the owner's current state.
                    this.textPaint.drawableState = callback.getState();
                }

                textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
                // Set after both calls, since the new appearance can change the paint's size or
                // typeface.
                this.textWidthDirty = true;
            }

            // Runs for a null appearance as well, so the owner hears about any change of
            // appearance.
            TextDrawableDelegate callback = this.delegate.get();
            if (callback != null) {
                callback.onTextSizeChange();
                // Passes the owner its current state so it can reapply state-dependent drawing.
                callback.onStateChange(callback.getState());
            }

        }
    }

    /**
     * true forces a fresh measurement on the next getTextWidth; false keeps returning the cached
     * width.
     */
    public void setTextWidthDirty(boolean textWidthDirty) {
        this.textWidthDirty = textWidthDirty;
    }

    /**
     * Requires setTextAppearance to have set a non-null appearance first.
     */
    public void updateTextPaintDrawState(Context context) {
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }

    public interface TextDrawableDelegate {
        void onTextSizeChange();

        int[] getState();

        boolean onStateChange(int[] stateSet);
    }
}
