/*
 * Lets the user type or pick a card number for an event, checks it, and passes it on through an
 * event post before closing. onCreate reads the event id, title, verify mode and card count from
 * the intent, sets up a banner, and fetches the saved card records as tappable rows. Tapping a row
 * sends that number on at once through fillCardNo. The verify button first calls the check
 * service, and after a successful answer it reaches fillCardNo too. fillCardNo posts a TaggedItem
 * with the card number and a small EventListInfo, then finishes.
 */
package com.allelix.ui.event;

import app.image.loader.core.ImageLoader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.api.net.bean.resp.BannerItem;
import com.api.net.bean.resp.PageResult;
import com.api.net.bean.resp.event.EventCardCheck;
import com.api.net.bean.resp.event.EventCardRecord;
import com.api.net.bean.resp.event.EventListInfo;
import com.api.service.BannerRepository;
import com.api.service.DiscoveryEventRepository;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.framework.http.ApiCallback;
import com.framework.eventbus.TaggedItem;
import com.framework.log.JsonUtils;
import com.framework.log.Logger;
import com.framework.log.ScreenUtils;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.allelix.route.BannerJumper;

import java.util.List;

public class EventBankCheckActivity extends BaseActivity {

    /**
     * The four fields below are read from the intent in onCreate and default to 0 (null for the
     * title) when an extra is missing.
     */
    private long eventId;
    private int cardCount;
    private String eventTitle;
    private int verifyMode;

    private EditText cardNoEdit;
    private LinearLayout cardLayout;
    private LinearLayout recordLayout;

    /**
     * Opens with request code 1; the extras keys match those onCreate reads.
     */
    public static void start(Activity contextActivity, String eventTitle, long eventId, int verifyMode, int cardCount) {
        Intent intent = new Intent();
        intent.setClass(contextActivity, EventBankCheckActivity.class);
        intent.putExtra("ID", eventId);
        intent.putExtra("TITLE", eventTitle);
        intent.putExtra("COUNT", cardCount);
        intent.putExtra("VERIFY", verifyMode);

        contextActivity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventId = getIntent().getLongExtra("ID", 0);
        cardCount = getIntent().getIntExtra("COUNT", 0);
        eventTitle = getIntent().getStringExtra("TITLE");
        verifyMode = getIntent().getIntExtra("VERIFY", 0);

        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initBanner();

        cardNoEdit = findView(R.id.cardNoEt);
        cardLayout = findView(R.id.cardLayout);
        recordLayout = findView(R.id.recordLayout);

        ((TextView)findView(R.id.eventTitleTxt)).setText(eventTitle);

        findView(R.id.verifyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cardNo = cardNoEdit.getText().toString();
                // An empty field sends no request and shows nothing.
                if (StringUtils.isEmpty(cardNo)) return;
                verifyCard(eventId, cardNo, cardCount);
            }
        });

        loadCards();
    }

    private void initBanner() {
        final BGABanner banner = findViewById(R.id.bgaBanner);

        // The banner spans the screen minus 16 dp on each side, and its height keeps a 132:343
        // ratio. For example, if the screen is 1080 px and dpToPx gives 96, the width is 984 and
        // the height is 984 * 132 / 343 = 378 after integer division.
        int itemWidth = (int)(ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 16 * 2));
        int itemHeight = itemWidth * 132 / 343;

        banner.setAdapter(new BGABanner.Adapter<ImageView, BannerItem>() {
            @Override
            public void fillBannerItem(BGABanner bgaBanner, ImageView itemView, @Nullable final BannerItem item, int position) {
                ImageLoader.getInstance().loadImage(context, item.getCover(), itemView, R.mipmap.icon_film_detail_background, new RoundedCorners(5));

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BannerJumper.navigate(context, item);
                    }
                });
            }
        });

        // Only the height is changed; the banner keeps its width from the layout.
        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        lp.height = itemHeight;
        banner.setLayoutParams(lp);

        BannerRepository.getInstance().refreshBanners(context, 8, new ApiCallback<List<BannerItem>>() {
            @Override
            public void onSuccess(List<BannerItem> list) {
                handleBanners(list);
            }

            public void handleBanners(List<BannerItem> list) {
                // A null or empty answer hides the banner instead of leaving an empty area;
                // otherwise it shows the items.
                if (list == null || list.size() == 0) {
                    banner.setVisibility(View.GONE);
                } else {

                    banner.setData(list, null);
                    banner.setVisibility(View.VISIBLE);
                }

                Logger.debug("获取页面banner ==> " + JsonUtils.toJson(list));
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                Logger.debug("首页底部banner失败 ==> " + errMsg);
            }
        });
    }

    private void loadCards() {
        // Success with a body fills the record rows; a null body leaves them untouched, and a
        // failure shows the server message as a toast.
        DiscoveryEventRepository.getInstance().fetchEventCartRecords(context, 1, 100, new ApiCallback<PageResult<EventCardRecord>>() {
            @Override
            public void onSuccess(PageResult<EventCardRecord> list) {
                handleRecords(list);
            }

            public void handleRecords(PageResult<EventCardRecord> list) {
                if (list != null) {
                    showCards(list.getList());
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                showToast(errMsg);
            }
        });
    }

    /**
     * Clears the rows first, so repeated calls do not duplicate them. An empty list hides the
     * record section, while a null list leaves only the clearing done and the section's visibility
     * as it was.
     */
    private void showCards(List<EventCardRecord> list) {
        cardLayout.removeAllViews();

        if (list == null) return;

        recordLayout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);

        for (final EventCardRecord record : list) {
            cardLayout.addView(createRecordView(record));
        }
    }

    /**
     * Inflates against cardLayout for layout params without attaching; showCards adds the view.
     */
    private View createRecordView(final EventCardRecord record) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.view_event_card_record, cardLayout, false);

        ((TextView)v.findViewById(R.id.cardNumTxt)).setText(record.getCardNum());

        v.findViewById(R.id.chooseTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillCardNo(record.getCardNum());
            }
        });

        return v;
    }

    /**
     * The posted event carries only the id, title and verify mode, rebuilt from this screen's
     * extras. Because it finishes right away, picking a saved record skips the verification call.
     */
    private void fillCardNo(String cardNo) {
        cardNoEdit.setText(cardNo);

        EventListInfo parentEvent = new EventListInfo();
        parentEvent.setId(eventId);
        parentEvent.setName(eventTitle);
        parentEvent.setVerifyCard(verifyMode);

        TaggedItem data = new TaggedItem(28674);
        data.setName(cardNo);
        data.setData(parentEvent);

        postEvent(data);

        finish();
    }

    /**
     * Shows a loading indicator for the call's duration. On success it toasts the server's
     * description and passes the number on. On failure it toasts the error and stays open so the
     * number can be edited.
     */
    private void verifyCard(long eventId, final String cardNo, int verify) {
        showLoading();
        DiscoveryEventRepository.getInstance().checkEventCart(context, eventId, cardNo, verify, new ApiCallback<EventCardCheck>() {
            @Override
            public void onSuccess(EventCardCheck info) {
                handleVerify(info);
            }

            public void handleVerify(EventCardCheck cardCheck) {
                hideLoading();
                showToast(cardCheck.getDesc());

                fillCardNo(cardNo);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                hideLoading();
                showToast(errMsg);
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_event_bank_check;
    }
}
