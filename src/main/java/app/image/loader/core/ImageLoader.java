/*
 * Every load method ends in the five-argument load, which builds one set of Glide request options
 * and starts the request. The radius overload wraps the radius in RoundedCorners,
 * loadBackgroundImage forwards to it, and loadImage, display and displayImage forward their
 * arguments unchanged. The class keeps no state besides the shared instance.
 */
package app.image.loader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images from a url into ImageViews with Glide. The placeholder (an R.mipmap id, or -1 for
 * none) shows while the image loads and when the url gives no image.
 */
public class ImageLoader {
    /**
     * Created when the class is first initialized; getInstance always returns this same object.
     */
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void load(Context context, String url, ImageView target, int placeholderResId, Transformation<Bitmap> transformation) {
        // The transformation is applied to the decoded bitmap before it is shown.
        RequestOptions options = RequestOptions.bitmapTransform(transformation);
        // With -1 neither a placeholder nor an error image is set.
        if (placeholderResId != -1) {
            // One id serves both cases, so the same image shows while loading and after a failed
            // load.
            options = options.placeholder(placeholderResId).error(placeholderResId);
        }
        // Glide ties the request to the lifecycle of the given context and replaces any earlier
        // request on the same target.
        Glide.with(context).load(url).apply(options).into(target);
    }

    /**
     * Rounds the corners with the given radius in pixels.
     */
    public void load(Context context, String url, ImageView target, int placeholderResId, int radius) {
        // For example, a radius of 8 rounds each corner of the bitmap with an 8-pixel radius.
        load(context, url, target, placeholderResId, new RoundedCorners(radius));
    }

    public void loadImage(Context context, String url, ImageView target, int placeholderResId, Transformation<Bitmap> transformation) {
        load(context, url, target, placeholderResId, transformation);
    }

    public void display(Context context, String url, ImageView target, int placeholderResId, Transformation<Bitmap> transformation) {
        load(context, url, target, placeholderResId, transformation);
    }

    public void displayImage(Context context, String url, ImageView target, int placeholderResId, Transformation<Bitmap> transformation) {
        load(context, url, target, placeholderResId, transformation);
    }

    public void loadBackgroundImage(Context context, String url, ImageView target, int placeholderResId, int radius) {
        load(context, url, target, placeholderResId, radius);
    }
}
