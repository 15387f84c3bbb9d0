package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

import app.text.TextAppearance;

public class q_2 {
    /**
     * Width cache: c holds the last measured width and d says whether it must be remeasured.
     */
    private final TextPaint a = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float c;
    /**
     * Font listener: either event marks the cached width stale and tells the owner, if it is still
     * reachable.
     */
    private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
            q_2.this.d = true;
            b_2 callback = (b_2)q_2.this.e.get();
            if (callback != null) {
                callback.a();
            }
        }

        @Override
        public void onFontRetrieved(Typeface tf, boolean fontResolved) {
            // Only a false flag invalidates the width; a true flag changes nothing here.
            if (!fontResolved) {
                q_2.this.d = true;
                b_2 callback = (b_2)q_2.this.e.get();
                if (callback != null) {
                    callback.a();
                }
            }

        }
    };
    private boolean d = true;
    private TextAppearance f;
    /**
     * Held weakly, so get() can return null at any time; every use checks for it.
     */
    private WeakReference<b_2> e;

    public q_2(b_2 callback) {
        this.e = new WeakReference<>(null);
        this.g(callback);
    }

    private float c(CharSequence string){
        // Null text measures as 0.
        return (float) (string == null ? 0.0d : (double) this.a.measureText(string, 0, string.length()));
    }

    public TextAppearance d() {
        return this.f;
    }

    public TextPaint e() {
        return this.a;
    }

    /**
     * The cache is not keyed by text: while d is false, any text returns the old width. Call
     * i(true) after changing the text.
     */
    public float f(String text) {
        if (!this.d) {
            return this.c;
        } else {
            this.c = this.c(text);
            this.d = false;
            return this.c;
        }
    }

    public void g(b_2 callback) {
        this.e = new WeakReference<>(callback);
    }

    public void h(TextAppearance textAppearance, Context context) {
        // Compared by identity, so passing the same instance again does nothing. A null appearance
        // still clears f and notifies the owner but leaves d unchanged.
        if (this.f != textAppearance) {
            this.f = textAppearance;
            if (textAppearance != null) {
                textAppearance.applyFont(context, this.a, this.b);
                b_2 callback = (b_2)this.e.get();
                if (callback != null) {
                    // drawableState is set between applyFont and updateDrawState, so updateDrawState
                    // sees the owner's current state.
                    this.a.drawableState = callback.getState();
                }

                textAppearance.updateDrawState(context, this.a, this.b);
                this.d = true;
            }

            b_2 callback = (b_2)this.e.get();
            if (callback != null) {
                callback.a();
                callback.onStateChange(callback.getState());
            }

        }
    }

    public void i(boolean textWidthDirty) {
        this.d = textWidthDirty;
    }

    /**
     * Requires h to have set a non-null appearance first.
     */
    public void j(Context context) {
        this.f.updateDrawState(context, this.a, this.b);
    }

    public interface b_2 {
        void a();

        int[] getState();

        boolean onStateChange(int[] stateSet);
    }
}
