package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Stand-in for AnyLayer's AnimHelper, as far as its callers go: zoom animations for a layer's
 * content.
 */
public class AnimHelper {

    /**
     * Grows the target from nothing to its full size while it fades in.
     */
    public static Animator createZoomInAnim(View target) {
        return zoom(target, 0f, 1f);
    }

    /**
     * Shrinks the target to nothing while it fades out.
     */
    public static Animator createZoomOutAnim(View target) {
        return zoom(target, 1f, 0f);
    }

    private static Animator zoom(View target, float from, float to) {
        return ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(View.SCALE_X, from, to),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to),
                PropertyValuesHolder.ofFloat(View.ALPHA, from, to));
    }
}
