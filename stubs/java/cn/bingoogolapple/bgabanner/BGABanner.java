package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BGABanner, as far as its callers go: a pager of one page per model, which the
 * adapter fills as soon as the data is set. Pages change only by swiping; there is no auto-play
 * and no tip text.
 */
public class BGABanner extends FrameLayout {
    private final ViewPager viewPager;
    private Adapter adapter;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Pages never change by themselves here, so there is nothing to turn off.
     */
    public void setAutoPlayAble(boolean autoPlayAble) {
    }

    /**
     * Shows one ImageView per model; null shows no page.
     */
    public void setData(List<? extends Object> models, List<String> tips) {
        List<View> views = new ArrayList<>();
        List<? extends Object> items = models == null ? new ArrayList<>() : models;
        for (int i = 0; i < items.size(); i++) {
            views.add(new ImageView(getContext()));
        }
        setData(views, items, tips);
    }

    /**
     * Shows the given views, one per model, each filled by the adapter with its model.
     */
    @SuppressWarnings("unchecked")
    public void setData(final List<View> views, List<? extends Object> models, List<String> tips) {
        if (adapter != null) {
            for (int i = 0; i < views.size(); i++) {
                adapter.fillBannerItem(this, views.get(i), models.get(i), i);
            }
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * Fills the page of each model.
     */
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, @Nullable M model, int position);
    }
}
