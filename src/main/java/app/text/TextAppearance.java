/*
 * Reads a text appearance style resource into fields, then turns those fields into a Typeface and
 * TextPaint settings. ensureTypeface builds a fallback typeface from the font family name or the
 * typeface attribute. loadFont fetches the font resource synchronously. requestFont fetches it
 * asynchronously when it is not cached yet and reports through a callback. These steps share the
 * typeface and fontLoaded fields, and once fontLoaded is set, loadFont returns the stored typeface
 * and requestFont answers at once. updateDrawState and applyFont choose the synchronous or
 * asynchronous path, and applyFontToPaint writes the typeface, faked style bits, size and letter
 * spacing onto the paint.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

import androidx.annotation.NonNull;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearanceConfig;
import com.google.android.material.resources.TextAppearanceFontCallback;

public class TextAppearance {

    /**
     * Values of the typeface attribute.
     */
    private static final int SANS_SERIF = 1;
    private static final int SERIF = 2;
    private static final int MONOSPACE = 3;

    /**
     * Style bit for italic text.
     */
    private static final int ITALIC = 2;

    /**
     * Family name read from the chosen font family attribute and tried first by ensureTypeface;
     * null when that attribute yields no string.
     */
    public final String fontFamilyName;
    /**
     * Value of android:typeface, SANS_SERIF when absent; ensureTypeface maps it to a system family
     * only when no named typeface was built.
     */
    public final int fontFamily;
    /**
     * Resource id from the same attribute as fontFamilyName, 0 when the value is not a resource
     * reference; a 0 makes requestFont finish at once without a fetch.
     */
    private final int fontId;

    /**
     * Null until ensureTypeface or a font load fills it; a later successful load overwrites the
     * fallback.
     */
    private Typeface typeface;

    private float textSize;
    private ColorStateList textColor;

    /**
     * Style bits from android:textStyle, NORMAL when absent; every typeface built here gets them,
     * and applyFontToPaint fakes the bits the typeface lacks.
     */
    public final int textStyle;

    /**
     * Records whether the style set letter spacing at all, so a missing value leaves the paint's
     * spacing alone instead of forcing 0.
     */
    public final boolean hasLetterSpacing;
    public final float letterSpacing;

    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;

    /**
     * Set once a load attempt ends, whether the font arrived, failed, or there was no resource;
     * after that neither loadFont nor requestFont fetches again.
     */
    private boolean fontLoaded = false;

    public TextAppearance(Context context, int id) {
        TypedArray appearance = context.obtainStyledAttributes(id, R.styleable.TextAppearance);

        // A missing textSize reads as 0; a null text color is drawn as black by updateDrawState.
        setTextSize(appearance.getDimension(R.styleable.TextAppearance_android_textSize, 0));
        setTextColor(MaterialResources.getColorStateList(context, appearance, R.styleable.TextAppearance_android_textColor));
        MaterialResources.getColorStateList(
                context, appearance, R.styleable.TextAppearance_android_textColorLink);
        MaterialResources.getColorStateList(
                context, appearance, R.styleable.TextAppearance_android_textColorHint);
        textStyle = appearance.getInt(R.styleable.TextAppearance_android_textStyle, Typeface.NORMAL);
        fontFamily = appearance.getInt(R.styleable.TextAppearance_android_typeface, SANS_SERIF);
        // One index serves both reads below, so fontId and fontFamilyName always come from the
        // same attribute.
        int fontFamilyIndex =
                AttrHelper.getIndexWithValue(
                        appearance,
                        R.styleable.TextAppearance_fontFamily,
                        R.styleable.TextAppearance_android_fontFamily);
        fontId = appearance.getResourceId(fontFamilyIndex, 0);
        fontFamilyName = appearance.getString(fontFamilyIndex);
        appearance.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        shadowColor =
                MaterialResources.getColorStateList(context, appearance, R.styleable.TextAppearance_android_shadowColor);
        shadowDx = appearance.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
        shadowDy = appearance.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
        shadowRadius = appearance.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
        // Recycled before the second style read; no value is taken from it afterwards.
        appearance.recycle();

        // Letter spacing is only read on API 21 and later, where TextPaint.setLetterSpacing
        // exists; older versions get none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray materialAppearance = context.obtainStyledAttributes(id, R.styleable.MaterialTextAppearance);
            // hasValue tells an explicit 0 apart from a missing attribute, which the getFloat
            // default alone cannot.
            hasLetterSpacing = materialAppearance.hasValue(R.styleable.MaterialTextAppearance_android_letterSpacing);
            letterSpacing = materialAppearance.getFloat(R.styleable.MaterialTextAppearance_android_letterSpacing, 0);
            materialAppearance.recycle();
        } else {
            hasLetterSpacing = false;
            letterSpacing = 0f;
        }
    }

    /**
     * Fills typeface only while it is null, first from the family name with the text style, then
     * from the typeface enum; repeated calls keep the first result.
     */
    private void ensureTypeface() {
        if (typeface == null && fontFamilyName != null) {
            typeface = Typeface.create(fontFamilyName, textStyle);
        }
        if (typeface == null) {
            // Example: no family name and android:typeface set to serif (2) gives Typeface.SERIF;
            // 0 or any unknown value falls to DEFAULT.
            switch (fontFamily) {
                case SANS_SERIF:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case SERIF:
                    typeface = Typeface.SERIF;
                    break;
                case MONOSPACE:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            // The system constants carry no style, so textStyle is applied here as it is for named
            // families.
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    /**
     * True when fonts must load synchronously or the resource is already in the ResourcesCompat
     * cache. Otherwise a fontId of 0 gives false.
     */
    private boolean isFontResourceAvailable(Context context) {
        if (TextAppearanceConfig.shouldLoadFontSynchronously()) {
            return true;
        }
        Typeface typeface = fontId != 0 ? ResourcesCompat.getCachedFont(context, fontId) : null;
        return typeface != null;
    }

    /**
     * Never loads the font resource; it returns the fallback unless a load already replaced it.
     */
    public Typeface getTypeface() {
        ensureTypeface();
        return typeface;
    }

    /**
     * @return The Typeface represented by this TextAppearance.
     */
    public Typeface loadFont(Context context) {
        // After any finished load attempt the stored typeface is returned without touching
        // resources again.
        if (fontLoaded) {
            return typeface;
        }
        // A restricted context skips the resource fetch and goes straight to the fallback.
        if (!context.isRestricted()) {
            try {
                // A fontId of 0 or an unknown id throws NotFoundException, caught below; a null
                // result clears typeface so ensureTypeface rebuilds the fallback.
                typeface = ResourcesCompat.getFont(context, fontId);
                if (typeface != null) {
                    typeface = Typeface.create(typeface, this.textStyle);
                }
            } catch (UnsupportedOperationException e) {
            } catch (Resources.NotFoundException e) {
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            }
        }
        // Missing or unsupported fonts are ignored and other errors only logged; either way this
        // fills the fallback when no typeface is set.
        ensureTypeface();
        fontLoaded = true;
        return typeface;
    }

    public void applyFontAsync(
            final Context context,
            final TextPaint textPaint,
            final TextAppearanceFontCallback callback) {
        // The paint gets the current typeface at once so text can draw before the font arrives;
        // the wrapper repaints the same paint with the retrieved font before passing the result
        // on.
        applyFontToPaint(context, textPaint, getTypeface());
        requestFont(context, new TextAppearanceFontCallback() {
            @Override
            public void onFontRetrieved(@NonNull Typeface typeface, boolean fontResolvedSynchronously) {
                applyFontToPaint(context, textPaint, typeface);
                callback.onFontRetrieved(typeface, fontResolvedSynchronously);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                // On failure the paint keeps the typeface set above.
                callback.onFontRetrievalFailed(reason);
            }
        });
    }

    public void requestFont(
            @NonNull Context context,
            @NonNull final TextAppearanceFontCallback callback) {
        // A synchronous-load setting or a cached font lets loadFont resolve it here; otherwise
        // only the fallback is built, so typeface is not null while the fetch runs.
        if (isFontResourceAvailable(context)) {
            loadFont(context);
        } else {
            ensureTypeface();
        }

        if (fontId == 0) {
            // Set to true if there is no font resource ID
            fontLoaded = true;
        }

        // Reached for a loaded, cached or absent font, so the callback runs before requestFont
        // returns and is told the font resolved synchronously.
        if (fontLoaded) {
            callback.onFontRetrieved(typeface, true);
            return;
        }

        try {
            // Both outcomes of the fetch set fontLoaded, so a failed font is not requested again
            // and later calls report the fallback typeface.
            ResourcesCompat.getFont(context, fontId, new ResourcesCompat.FontCallback() {
                @Override
                public void onFontRetrieved(Typeface typeface) {
                    // The qualified field is needed because the callback parameter shadows it.
                    TextAppearance.this.typeface =
                            Typeface.create(typeface, TextAppearance.this.textStyle);
                    fontLoaded = true;
                    callback.onFontRetrieved(
                            TextAppearance.this.typeface,
                            /* fontResolvedSynchronously= */ false);
                }

                @Override
                public void onFontRetrievalFailed(int reason) {
                    fontLoaded = true;
                    callback.onFontRetrievalFailed(reason);
                }
            }, null);
        } catch (Resources.NotFoundException e) {
            // A missing resource is reported as not found; any other exception is logged and
            // reported as a load error.
            fontLoaded = true;
            callback.onFontRetrievalFailed(FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            fontLoaded = true;
            callback.onFontRetrievalFailed(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }


    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }


    /**
     * The font may still be loading when this returns; in that case the callback reports the later
     * update to the paint.
     */
    public void updateDrawState(
            @NonNull Context context,
            @NonNull TextPaint textPaint,
            @NonNull TextAppearanceFontCallback callback) {
        applyFont(context, textPaint, callback);
        // The color matches the paint's drawable state, falls back to the list's default color
        // when no state matches, and to black when there is no list.
        textPaint.setColor(
                textColor != null
                        ? textColor.getColorForState(
                        textPaint.drawableState, textColor.getDefaultColor())
                        : Color.BLACK);
        // A missing shadow color gives a transparent shadow, so the radius and offsets have no
        // visible effect.
        textPaint.setShadowLayer(
                shadowRadius,
                shadowDx,
                shadowDy,
                shadowColor != null
                        ? shadowColor.getColorForState(
                        textPaint.drawableState, shadowColor.getDefaultColor())
                        : Color.TRANSPARENT);
    }

    public void applyFont(
            @NonNull Context context,
            @NonNull TextPaint textPaint,
            @NonNull TextAppearanceFontCallback callback) {
        // A synchronously loadable or cached font is applied straight away; otherwise the fallback
        // goes on now and the font follows through the callback.
        if (isFontResourceAvailable(context)) {
            applyFontToPaint(context, textPaint, loadFont(context));
        } else {
            applyFontAsync(context, textPaint, callback);
        }
    }

    public void applyFontToPaint(Context context, TextPaint textPaint, Typeface tf) {
        // A null result from adjustTypeface keeps the typeface passed in.
        Typeface typeface = TypefaceHelper.adjustTypeface(context, tf);
        if (typeface == null) {
            typeface = tf;
        }
        textPaint.setTypeface(typeface);
        // Fake the requested style bits that the typeface itself does not provide.
        int typefaceStyle = this.textStyle & ~typeface.getStyle();
        textPaint.setFakeBoldText((typefaceStyle & Typeface.BOLD) != 0);
        textPaint.setTextSkewX((typefaceStyle & ITALIC) != 0 ? -0.25f : 0);
        // In pixels as returned by getDimension, unless setTextSize changed it.
        textPaint.setTextSize(this.textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.hasLetterSpacing) {
            textPaint.setLetterSpacing(this.letterSpacing);
        }
    }
}
