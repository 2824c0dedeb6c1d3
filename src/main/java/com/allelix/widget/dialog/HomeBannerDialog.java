/*
 * Shows a frameless popup with a single banner image fetched from the banner repository, plus a
 * close button. showDialog creates a new fragment and shows it under a fixed tag. onCreate applies
 * the style, and onCreateView inflates the layout, keeps the image view and starts the request. On
 * success the first banner's cover is loaded and tapping it navigates through BannerJumper. An
 * empty result closes the dialog, while a failure leaves it open with the close button as the way
 * out.
 */
package com.allelix.widget.dialog;

import app.image.loader.core.ImageLoader;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.api.net.bean.resp.BannerItem;
import com.api.service.BannerRepository;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.route.BannerJumper;

import java.util.List;

/**
 * 首页Banner弹窗
 */
public class HomeBannerDialog extends DialogFragment {

    // 显示
    public static void showDialog(FragmentManager manager){
        // Each call builds a new instance, so two calls add two dialogs under the same tag.
        new HomeBannerDialog().show(manager, "BannerDialog");
    }

    /**
     * Assigned in onCreateView before loadBanners starts, so the callback can draw into it when
     * the result arrives.
     */
    private ImageView bannerImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run in onCreate, before the dialog is built, for the style and theme to be used.
        setStyle(STYLE_NO_FRAME, R.style.HomeBannerDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches are ignored. The close image, or the back key since cancelable keeps its
        // default, is what closes the dialog.
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.dialog_banner, container, false);
        view.findViewById(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allowing state loss avoids an exception when the tap lands after the host has
                // saved its state.
                dismissAllowingStateLoss();
            }
        });

        bannerImage = view.findViewById(R.id.img);
        // 加载资源
        loadBanners(getContext());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void loadBanners(final Context context){
        BannerRepository.getInstance().refreshBanners(getContext(), 5, new ApiCallback() {
            @Override
            public void onSuccess(Object ret) {
                showBanner((List<BannerItem>)ret);
            }

            @Override
            public void onFailed(int status, String message) {
            }

            private void showBanner(final List<BannerItem> bannerList){
                // A null or empty result closes the dialog instead of leaving a blank image on
                // screen. As with the close button, allowing state loss keeps a result that comes
                // after the host has saved state from throwing.
                if (bannerList == null || bannerList.size() <= 0){
                    HomeBannerDialog.this.dismissAllowingStateLoss();
                    return;
                }
                // Only the first item of the returned list is shown, scaled with a center crop.
                ImageLoader.getInstance().load(context, bannerList.get(0).getCover(), bannerImage, -1,
                        new CenterCrop());

                bannerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener captures the list, so a tap always navigates with the same
                        // first banner whose cover is displayed.
                        BannerJumper.navigate(context, bannerList.get(0));
                    }
                });
            }
        });
    }

}
