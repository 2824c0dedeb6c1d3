package com.allelix.widget.gallery;

import android.view.View;

import com.framework.log.Logger;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

public class GalleryScaleTransformer implements GalleryLayoutManager.ItemTransformer {

	@Override
	public void transformItem(GalleryLayoutManager layoutManager, View view, float fraction) {
		// Pivot at the center so items shrink toward their middle, not their top-left corner.
		view.setPivotX(view.getWidth() / 2.0f);
		view.setPivotY(view.getHeight() / 2.0f);

		// Offset 0 keeps full size; offset ±1 gives 0.85, ±2 gives 0.7.
		float scale = 1.0f - Math.abs(fraction) * 0.15f;
		Logger.debug("Transform scale ====> " + scale);
		view.setScaleX(scale);
		view.setScaleY(scale);
	}
}
