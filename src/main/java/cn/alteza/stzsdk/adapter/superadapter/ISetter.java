/*
 * Defines a fluent setter contract for view holders. Each method addresses the child view
 * identified by viewId and returns the holder type parameter, so calls chain, for example
 * holder.setText(titleId, "a").setVisibility(iconId, View.GONE). Text color and color filter each
 * have two overloads, one taking a plain int and one taking a ColorStateList or ColorFilter
 * object. How ids resolve to views is left to implementations.
 */
package cn.alteza.stzsdk.adapter.superadapter;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;

public interface ISetter<ViewHolder> {
    ViewHolder setText(int viewId, CharSequence text);

    ViewHolder setTextColor(int viewId, int textColor);

    ViewHolder setTextColor(int viewId, ColorStateList textColor);

    ViewHolder setImageResource(int viewId, int imageResId);

    ViewHolder setImageDrawable(int viewId, Drawable drawable);

    ViewHolder setImageBitmap(int viewId, Bitmap bitmap);

    ViewHolder setImageUri(int viewId, Uri imageUri);

    ViewHolder setBackgroundColor(int viewId, int color);

    ViewHolder setBackgroundResource(int viewId, int backgroundRes);

    ViewHolder setAlpha(int viewId, float value);

    ViewHolder setOnClickListener(int viewId, View.OnClickListener listener);

    ViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener);

    ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener);

    ViewHolder setVisibility(int viewId, int visibility);

    ViewHolder setTag(int viewId, Object tag);

    /**
     * The keyed form takes a key separate from viewId, next to the plain setTag above, matching
     * View's two setTag variants.
     */
    ViewHolder setTag(int viewId, int key, Object tag);

    ViewHolder setChecked(int viewId, boolean checked);

    ViewHolder setMax(int viewId, int max);

    ViewHolder setProgress(int viewId, int progress);

    ViewHolder setRating(int viewId, float rating);

    ViewHolder setEnabled(int viewId, boolean enabled);

    ViewHolder setAdapter(int viewId, Adapter adapter);

    ViewHolder setColorFilter(int viewId, int color);

    ViewHolder setColorFilter(int viewId, ColorFilter colorFilter);

    ViewHolder setMovementMethod(int viewId, MovementMethod movementMethod);

    ViewHolder setScaleType(int viewId, ImageView.ScaleType scaleType);
}
