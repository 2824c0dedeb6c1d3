package github.hellocsl.layoutmanager.gallery;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for GalleryLayoutManager, as far as its callers go: a horizontal LinearLayoutManager
 * whose list is padded so that every item, the first and last included, can sit in the middle.
 * Scrolls settle with an item in the middle (a fling or drag snaps, smoothScrollToPosition centres
 * its item), and that item is reported as selected; after the first layout with items, and after
 * each change of the whole list, the first item is.
 */
public class GalleryLayoutManager extends LinearLayoutManager {
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private RecyclerView recyclerView;
    private ItemTransformer itemTransformer;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean padded;
    private boolean firstSelected;

    /**
     * @param orientation 0 (horizontal), the only one the callers use and this stand-in lays out
     */
    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    /**
     * Makes this the list's layout manager.
     */
    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(this);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView list, int newState) {
                // The snap helper may have started its own settling scroll on this same change.
                if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = snapHelper.findSnapView(GalleryLayoutManager.this);
                    if (view != null) {
                        select(view, getPosition(view));
                    }
                }
            }
        });
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (!padded && state.getItemCount() > 0 && !state.isPreLayout()) {
            // Half the list less half an item on each side lets the end items reach the middle.
            View item = recycler.getViewForPosition(0);
            measureChildWithMargins(item, 0, 0);
            int padding = (getWidth() - getDecoratedMeasuredWidth(item)) / 2;
            recycler.recycleView(item);
            recyclerView.setPadding(padding, recyclerView.getPaddingTop(), padding, recyclerView.getPaddingBottom());
            padded = true;
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onItemsChanged(RecyclerView list) {
        // A new list starts again from its first item, selected once it is laid out.
        firstSelected = false;
        scrollToPosition(0);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformItems();
        if (!firstSelected && getChildCount() > 0) {
            firstSelected = true;
            // Posted: the listener may scroll the list, which it cannot do during a layout.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    View view = findViewByPosition(0);
                    select(view, 0);
                }
            });
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformItems();
        return scrolled;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView list, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(list.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    /**
     * Gives each item its offset from the middle, in item widths: 0 in the middle, -1 one item
     * left of it, 1 one item right of it.
     */
    private void transformItems() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float offset = ((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - getWidth() / 2f)
                    / getDecoratedMeasuredWidth(child);
            itemTransformer.transformItem(this, child, offset);
        }
    }

    private void select(View view, int position) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(recyclerView, view, position);
        }
    }

    /**
     * Changes an item's look from its offset from the middle.
     */
    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }
}
