/*
 * Lets the user search cinemas by keyword and return the chosen one to the calling activity. A
 * caller opens it through start with a request code. Every non-empty edit of the search box runs
 * searchCinema, which first cancels the query still pending in requestId and then issues a new
 * one. A successful reply replaces the adapter's rows and shows or hides the empty-result panel.
 * Tapping a row puts that CinemaInfo under the "ITEM" extra, sets RESULT_OK and finishes, so the
 * caller receives it in onActivityResult.
 */
package com.allelix.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.api.net.ApiClient;
import com.api.net.bean.resp.film.CinemaInfo;
import com.api.net.bean.resp.film.CinemaList;
import com.api.service.FilmService;
import com.framework.http.ApiCallback;
import com.framework.log.Logger;
import com.framework.log.StringUtils;
import com.allelix.R;
import com.allelix.base.BaseActivity;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CinemaCardSearchActivity extends BaseActivity {
    private EditText searchEditText;
    private TextView noDataTxt;
    private LinearLayout noDataLayout;
    private RecyclerView listView;

    private FilmService cinemaApi = new FilmService();

    /**
     * Created with the field rather than in onCreate, so it already exists when the list is bound
     * and when a reply arrives.
     */
    private SearchAdapter adapter = new SearchAdapter();

    /**
     * Uses startActivityForResult so the picked cinema comes back to the caller's onActivityResult
     * under this requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CinemaCardSearchActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_cinema_search;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancel finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED with no data.
        findView(R.id.cancelTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEditText = findView(R.id.searchTxt);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.debug("输入关键字 : " + s);
                // Only non-empty text searches; clearing the box leaves the last rows and hint on
                // screen.
                if (s.length() > 0) {
                    searchCinema(s.toString());
                }
            }
        });

        noDataTxt = findView(R.id.noDataTxt);
        noDataLayout = findView(R.id.noDataLayout);
        listView = findView(R.id.listView);

        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.split_gray)));
        listView.setAdapter(adapter);

        // The empty panel starts hidden; its text is filled with an empty keyword until the first
        // reply.
        showEmptyHint(false, "");
    }


    /**
     * Id of the query still awaiting a reply, or empty or null when none is pending; both
     * callbacks reset it to "".
     */
    private String requestId;

    private void searchCinema(final String keyword) {
        // Each keystroke starts a new query, so a still-pending earlier one is cancelled first
        // rather than left to overwrite the list later.
        if (StringUtils.isNotEmpty(requestId)) {
            ApiClient.getInstance().cancel(requestId);
        }
        requestId = cinemaApi.queryCinemas(context, keyword, "", 0L, "", "", -1, -1, 0.0, 0.0,
                0L, 1, 50, new ApiCallback<CinemaList>() {
                    @Override
                    public void onSuccess(CinemaList cinemaList) {
                        // setData treats a null list as empty, so a reply without a list clears
                        // the rows.
                        if (adapter != null && cinemaList != null) {
                            adapter.setData(cinemaList.getList());
                        }
                        // The panel appears when the list is null or has zero entries, naming the
                        // keyword that found nothing.
                        if (cinemaList != null && cinemaList.getList() != null) {
                            showEmptyHint(cinemaList.getList().size() <= 0, keyword);
                        } else {
                            showEmptyHint(true, keyword);
                        }
                        requestId = "";
                    }

                    @Override
                    public void onFailed(int status, String msg) {
                        // A failure shows the server message as a toast and leaves the current
                        // rows and hint untouched.
                        showToast(msg);
                        requestId = "";
                    }
                });
    }

    /**
     * The flag only controls visibility; the message is rebuilt every call with the keyword placed
     * inside it.
     */
    public void showEmptyHint(boolean visibility, String text) {
        noDataLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        noDataTxt.setText("未查到包含关键字“" + text + "”的影城");

    }

    public static class SearchHolder extends RecyclerView.ViewHolder {

        private TextView nameTxt;

        /**
         * Caches the name view once per row so binding does not search the layout again.
         */
        public SearchHolder(@NonNull View itemView) {
            super(itemView);
            nameTxt = itemView.findViewById(R.id.cinemaNameTxt);
        }
    }

    /**
     * Keeps its own copy of the results, filled only through setData.
     */
    public class SearchAdapter extends RecyclerView.Adapter {
        private List<CinemaInfo> cinemas = new ArrayList<>();

        public void bindItem(@NonNull final SearchHolder holder, final int position) {
            holder.nameTxt.setText(cinemas.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // The cast requires CinemaInfo to be Serializable, otherwise it throws
                    // ClassCastException when the row is tapped.
                    data.putExtra("ITEM", (Serializable) cinemas.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

        @NonNull
        public SearchHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search, parent, false);
            return new SearchHolder(itemView);
        }

        /**
         * Clears and then copies the given list, so later changes to the caller's list do not
         * reach the adapter; notifyDataSetChanged redraws every row.
         */
        public synchronized void setData(List<CinemaInfo> cinemas) {
            this.cinemas.clear();
            if (cinemas != null) {
                this.cinemas.addAll(cinemas);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return (cinemas == null ? 0 : cinemas.size());
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates SearchHolder instances.
            bindItem((SearchHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
