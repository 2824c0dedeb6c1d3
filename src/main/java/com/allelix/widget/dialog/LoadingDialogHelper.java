/*
 * Reference-counted loading overlay built on AnyLayer. When the count is zero or below, show
 * builds and shows a new layer; otherwise it only increments the count. Each hide decrements, and
 * the overlay is dismissed when the count reaches zero, so callers sharing one helper see a single
 * overlay that stays up until the last hide. dismiss closes it at once whatever the count and
 * resets the count.
 */
package com.allelix.widget.dialog;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.allelix.R;

import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

/**
 * 加载框
 */
public class LoadingDialogHelper {

    private AnyLayer dialog;
    private final Context context;
    /**
     * Number of show calls not yet matched by a hide. It is put back to 0 whenever dismiss runs.
     */
    private int showCount = 0;

    private String message = null;
    private int messageResId = -1;

    private LoadingDialogHelper(Context context) {
        this.context = context;
    }

    public static LoadingDialogHelper create(Context context){
        return new LoadingDialogHelper(context);
    }

    public void show(){

        // Trace: show, show, hide leaves the count at 1,2,1 with the overlay still up. The next
        // hide brings it to 0 and dismisses it.
        if (showCount <= 0) {
            showCount = 0;
            // Back and outside touches cannot cancel this layer, so it only goes away through hide
            // or dismiss.
            dialog = AnyLayer.with(context)
                    .contentView(R.layout.dialog_loading)
                    .backgroundColorInt(Color.TRANSPARENT)
                    .cancelableOnClickKeyBack(false)
                    .cancelableOnTouchOutside(false)
                    .gravity(Gravity.CENTER)
                    .bindData(new LayerManager.IDataBinder() {
                        @Override
                        public void bind(AnyLayer anyLayer) {
                            TextView tv = anyLayer.getView(R.id.anylayer_common_loading_tv);
                            // The resource id is resolved only when no literal message is set, and
                            // the result is cached in message for later binds. With neither set,
                            // the text view is hidden and the layout shows no caption.
                            if (message == null && messageResId > 0) {
                                message = tv.getContext().getString(messageResId);
                            }
                            if (message == null) {
                                tv.setVisibility(View.GONE);
                            } else {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(message);
                            }
                        }
                    })
                    .contentAnim(new LayerManager.IAnim() {
                        @Override
                        public Animator inAnim(View target) {
                            return AnimHelper.createZoomInAnim(target).setDuration(200);
                        }

                        @Override
                        public Animator outAnim(View target) {
                            return AnimHelper.createZoomOutAnim(target).setDuration(200);
                        }
                    });

            dialog.show();
        }
        showCount++;
    }

    public void hide(){
        showCount--;
        if (showCount <= 0){
            dismiss();
        }
    }

    public void dismiss(){
        if(dialog != null) {
            dialog.dismiss();
            // Dropping the reference lets the next show build a fresh layer.
            dialog = null;
        }
        showCount = 0;
    }
}
