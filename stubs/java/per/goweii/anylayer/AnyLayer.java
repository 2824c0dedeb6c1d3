package per.goweii.anylayer;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for AnyLayer, as far as its callers go: a layer over the whole window of an activity
 * (laid in its decor view), holding one content view. The layer takes every touch, so the screen
 * below cannot be used while it shows; a touch outside the content closes it unless turned off.
 */
public class AnyLayer {
    private final FrameLayout layer;
    /**
     * The view shown in the middle of the layer (or where the gravity puts it).
     */
    protected View content;
    private int gravity = Gravity.CENTER;
    private boolean cancelableOnTouchOutside = true;
    private LayerManager.IDataBinder dataBinder;
    private LayerManager.IAnim contentAnim;

    /**
     * @param context the activity the layer shows over
     */
    protected AnyLayer(Context context) {
        layer = new FrameLayout(context);
        layer.setBackgroundColor(0x99000000);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOnTouchOutside) {
                    dismiss();
                }
            }
        });
    }

    /**
     * @param context the activity the layer shows over
     */
    public static AnyLayer with(Context context) {
        return new AnyLayer(context);
    }

    public AnyLayer contentView(int layoutRes) {
        content = LayoutInflater.from(layer.getContext()).inflate(layoutRes, layer, false);
        return this;
    }

    public AnyLayer backgroundColorInt(int color) {
        layer.setBackgroundColor(color);
        return this;
    }

    /**
     * The back key always goes to the activity here: the layer never takes focus.
     */
    public AnyLayer cancelableOnClickKeyBack(boolean cancelable) {
        return this;
    }

    public AnyLayer cancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    public AnyLayer gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public AnyLayer bindData(LayerManager.IDataBinder dataBinder) {
        this.dataBinder = dataBinder;
        return this;
    }

    /**
     * Only the in animation is played: dismiss removes the layer at once.
     */
    public AnyLayer contentAnim(LayerManager.IAnim contentAnim) {
        this.contentAnim = contentAnim;
        return this;
    }

    public void show() {
        FrameLayout.LayoutParams params = content.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) content.getLayoutParams()
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        // A clickable content keeps its touches from reaching the layer, which would close it.
        content.setClickable(true);
        layer.addView(content, params);
        ViewGroup decor = (ViewGroup) ((Activity) layer.getContext()).getWindow().getDecorView();
        decor.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (dataBinder != null) {
            dataBinder.bind(this);
        }
        if (contentAnim != null) {
            contentAnim.inAnim(content).start();
        }
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) layer.getParent();
        if (parent != null) {
            parent.removeView(layer);
        }
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) content.findViewById(id);
    }
}
