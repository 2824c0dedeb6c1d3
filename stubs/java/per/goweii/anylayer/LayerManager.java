package per.goweii.anylayer;

import android.animation.Animator;
import android.view.View;

/**
 * Stand-in for AnyLayer's LayerManager, as far as its callers go: the callback types a layer takes.
 */
public interface LayerManager {

    /**
     * Fills the layer's views; called once the layer shows.
     */
    interface IDataBinder {
        void bind(AnyLayer anyLayer);
    }

    /**
     * Animations of the layer's content.
     */
    interface IAnim {
        Animator inAnim(View target);

        Animator outAnim(View target);
    }
}
