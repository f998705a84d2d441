/*
 * Builds a rounded button background from QMUIRoundButton style attributes: fill color, border
 * width and color, and either one radius or four per-corner radii. When autoRadius is set, every
 * bounds change recomputes the radius so the shape becomes a pill or a circle. When the border
 * color is a state list, state changes pick its color again and reset the stroke. A drawable made
 * with the plain constructor keeps autoRadius true and borderWidth 0 until those are set.
 */
package ui.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.qmuiteam.qmui.R;

public final class RoundButtonDrawable extends GradientDrawable {

    public ColorStateList borderColor;
    public boolean autoRadius = true;
    public int borderWidth = 0;

    public static RoundButtonDrawable fromAttributes(Context context, AttributeSet attrs, int defAttr) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QMUIRoundButton, defAttr, 0);
        final var bg = typedArray.getColorStateList(R.styleable.QMUIRoundButton_qmui_backgroundColor);
        final var borderColor = typedArray
                .getColorStateList(R.styleable.QMUIRoundButton_qmui_borderColor);
        final var borderWidth = typedArray
                .getDimensionPixelSize(R.styleable.QMUIRoundButton_qmui_borderWidth, 0);
        final var adjustBounds = typedArray
                .getBoolean(R.styleable.QMUIRoundButton_qmui_isRadiusAdjustBounds, false);
        final var radius = typedArray
                .getDimensionPixelSize(R.styleable.QMUIRoundButton_qmui_radius, 0);
        final var radiusTopLeft = typedArray
                .getDimensionPixelSize(R.styleable.QMUIRoundButton_qmui_radiusTopLeft, 0);
        final var radiusTopRight = typedArray.getDimensionPixelSize(
                R.styleable.QMUIRoundButton_qmui_radiusTopRight, 0);
        final var radiusBottomLeft = typedArray.getDimensionPixelSize(
                R.styleable.QMUIRoundButton_qmui_radiusBottomLeft, 0);
        final var radiusBottomRight = typedArray.getDimensionPixelSize(
                R.styleable.QMUIRoundButton_qmui_radiusBottomRight, 0);
        // All values are read before recycle, because the TypedArray must not be used afterwards.
        typedArray.recycle();
        final var drawable = new RoundButtonDrawable();
        drawable.setColor(bg);
        drawable.borderWidth = borderWidth;
        drawable.borderColor = borderColor;
        drawable.setStroke(borderWidth, borderColor);
        // Any positive per-corner radius wins over qmui_radius and turns off automatic rounding.
        if (radiusTopLeft > 0 || radiusTopRight > 0 || radiusBottomLeft > 0 || radiusBottomRight > 0) {
            // GradientDrawable takes four x/y pairs in the order top-left, top-right,
            // bottom-right, bottom-left, so bottom-right comes before bottom-left. With only
            // top-left set to 8 the array is [8,8,0,0,0,0,0,0].
            var radii = new float[8];
            radii[0] = radii[1] = radiusTopLeft;
            radii[2] = radii[3] = radiusTopRight;
            radii[4] = radii[5] = radiusBottomRight;
            radii[6] = radii[7] = radiusBottomLeft;
            drawable.setCornerRadii(radii);
            drawable.autoRadius = false;
        } else {
            drawable.setCornerRadius(radius);
            // Automatic rounding applies only when qmui_isRadiusAdjustBounds is true and no fixed
            // radius is given. A radius of 0 with adjust set gives autoRadius true, and any
            // positive radius keeps the fixed value.
            drawable.autoRadius = adjustBounds && radius <= 0;
        }
        return drawable;
    }

    @Override
    public boolean isStateful() {
        // Reporting stateful when the border colors vary by state makes the framework call
        // onStateChange.
        return (borderColor != null && borderColor.isStateful()) || super.isStateful();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (autoRadius) {
            // Despite its name, this holds the shorter side; halving happens on the next line with
            // integer division. Bounds of 200x60 give 60 and a radius of 30, which makes fully
            // rounded ends.
            final var halfHeight = Math.min(bounds.width(), bounds.height());
            setCornerRadius(halfHeight / 2);
        }
    }

    @Override
    public boolean onStateChange(int[] state) {
        var changed = super.onStateChange(state);
        if (borderColor != null) {
            // Falls back to 0 (transparent) when no state entry matches.
            final var color = borderColor.getColorForState(state, 0);
            setStroke(borderWidth, color);
            // Reports a change whenever a border color exists, even if the color stayed the same,
            // so a redraw follows.
            changed = true;
        }
        return changed;
    }
}
