package per.goweii.anylayer.common;

import android.app.Activity;
import android.app.ActivityThread;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import per.goweii.anylayer.AnyLayer;

/**
 * Stand-in for AnyLayer's TipLayer, as far as its callers go: a box over the activity in front
 * with an optional title, a message and the buttons "no" and "yes". Either button closes the box
 * and then calls its listener.
 */
public class TipLayer extends AnyLayer {
    private final TextView titleTxt;
    private final TextView messageTxt;
    private final TextView noTxt;
    private final TextView yesTxt;
    private OnNoClickListener onNoClickListener;
    private OnYesClickListener onYesClickListener;

    private TipLayer(Activity activity) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        titleTxt = newText(activity, padding);
        titleTxt.setVisibility(View.GONE);
        box.addView(titleTxt);
        messageTxt = newText(activity, padding);
        box.addView(messageTxt);

        // The two buttons share the row's width.
        LinearLayout buttons = new LinearLayout(activity);
        box.addView(buttons);
        noTxt = newText(activity, padding);
        buttons.addView(noTxt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        noTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onNoClickListener != null) {
                    onNoClickListener.onNo();
                }
            }
        });
        yesTxt = newText(activity, padding);
        buttons.addView(yesTxt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        yesTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onYesClickListener != null) {
                    onYesClickListener.onYes();
                }
            }
        });

        int margin = (int) (40 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        box.setLayoutParams(params);
        content = box;
    }

    private static TextView newText(Activity activity, int padding) {
        TextView text = new TextView(activity);
        text.setGravity(Gravity.CENTER);
        text.setPadding(padding, padding, padding, padding);
        return text;
    }

    /**
     * A tip over the activity in front.
     */
    public static TipLayer make() {
        return new TipLayer(frontActivity());
    }

    /**
     * The resumed activity among those the process holds (the activity thread's records), or else
     * the last one found.
     */
    private static Activity frontActivity() {
        try {
            Field recordsField = ActivityThread.class.getDeclaredField("mActivities");
            recordsField.setAccessible(true);
            Activity front = null;
            for (Object record : ((Map<?, ?>) recordsField.get(ActivityThread.currentActivityThread())).values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                if (front == null || !front.isResumed()) {
                    front = (Activity) activityField.get(record);
                }
            }
            return front;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public TipLayer title(CharSequence title) {
        titleTxt.setText(title);
        titleTxt.setVisibility(View.VISIBLE);
        return this;
    }

    public TipLayer message(CharSequence message) {
        messageTxt.setText(message);
        return this;
    }

    /**
     * Whether a touch outside the box closes it, without calling either listener.
     */
    public TipLayer cancelable(boolean cancelable) {
        cancelableOnTouchOutside(cancelable);
        return this;
    }

    public TipLayer onNo(OnNoClickListener listener) {
        onNoClickListener = listener;
        return this;
    }

    public TipLayer onYes(OnYesClickListener listener) {
        onYesClickListener = listener;
        return this;
    }

    public TipLayer yesText(CharSequence text) {
        yesTxt.setText(text);
        return this;
    }

    public TipLayer noText(CharSequence text) {
        noTxt.setText(text);
        return this;
    }

    /**
     * Shows the "yes" button alone.
     */
    public TipLayer singleYesBtn() {
        noTxt.setVisibility(View.GONE);
        return this;
    }

    public interface OnNoClickListener {
        void onNo();
    }

    public interface OnYesClickListener {
        void onYes();
    }
}
