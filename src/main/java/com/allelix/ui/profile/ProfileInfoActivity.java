/*
 * Lets the user edit their nickname and pick an avatar from a server-provided grid, sending each
 * change through `ApiClient.updateProfile`. Nickname edits are debounced through a `Handler`: each
 * change reposts `nickUpdate` one second later. That runnable sends the text together with the
 * current `avatarUrl`. The avatar grid is first filled from the stored list, then from a fresh
 * request whose result replaces it and is stored again. `avatarUrl` starts from the session user
 * and changes only after the server accepts an update with a new avatar.
 */
package com.allelix.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.api.service.UserSession;
import com.api.net.ApiClient;
import com.api.net.bean.resp.Avatars;
import com.api.storage.LocalStorage;
import app.image.loader.core.ImageLoader;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.framework.log.JsonUtils;
import com.framework.log.StringUtils;
import com.framework.http.ApiCallback;
import com.allelix.R;
import com.allelix.base.BaseActivity;

public class ProfileInfoActivity extends BaseActivity {
    private EditText nickEdit;
    private ImageView avatarImg;
    private RecyclerView avatarList;
    private AvatarAdapter avatarAdapter;

    /**
     * The avatar last accepted by the server (or the session's avatar at start). Nickname updates
     * resend it unchanged.
     */
    private String avatarUrl;
    /**
     * Handle of the in-flight avatar request: empty at start, set to null when the request ends.
     */
    private String avatarRequest = "";
    /**
     * Created while the activity is constructed, so `postDelayed` runs `nickUpdate` on that same
     * thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Sends the typed nickname, carrying the currently accepted avatar along with it. An empty
     * nickname is not sent.
     */
    private Runnable nickUpdate = new Runnable() {
        @Override
        public void run() {
            if (StringUtils.isNotEmpty(nickEdit.getText().toString())) {
                updateProfile(nickEdit.getText().toString(), avatarUrl);
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ProfileInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.subview_profile_info;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nickEdit = findView(R.id.nickEt);
        // The text is set before the watcher is added, so prefilling the nickname schedules no
        // update.
        nickEdit.setText(UserSession.getUser().getNick());
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An edit sends one update once typing has paused for a second, so the keystrokes
                // before it send nothing.
                handler.removeCallbacks(nickUpdate);
                handler.postDelayed(nickUpdate, 1000);
            }
        });
        findView(R.id.nickImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNickClicked();
            }
        });
        avatarImg = findView(R.id.avatarImg);
        // Seeds `avatarUrl` from the session before the first `loadAvatar`.
        avatarUrl = UserSession.getUser().getAvatar();
        loadAvatar();
        avatarList = findView(R.id.avatarList);
        // Five avatars per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        avatarList.setLayoutManager(layoutManager);
        avatarAdapter = new AvatarAdapter();
        avatarList.setAdapter(avatarAdapter);
        // The stored list fills the grid at once; `requestAvatars` then replaces it when the
        // server answers.
        loadLocalAvatars();
        requestAvatars();
    }

    private void loadLocalAvatars() {
        try {
            // 131074: storage id of the cached avatar list
            String json = LocalStorage.getStorageById(131074);
            // If reading, parsing or applying the stored list throws, the exception is printed and
            // the grid keeps its current contents.
            Avatars avatars = JsonUtils.parseObject(json, Avatars.class);
            avatarAdapter.setAvatars(avatars);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestAvatars() {
        // An unfinished earlier request is cancelled, so only one avatar request is outstanding.
        if (StringUtils.isNotEmpty(avatarRequest)) {
            ApiClient.getInstance().cancel(avatarRequest);
        }

        avatarRequest = ApiClient.getInstance().getAvatars(context, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                saveAvatars((Avatars) result);
            }

            public void saveAvatars(Avatars avatars) {
                // Saved under the same id that `loadLocalAvatars` reads, so the next opening shows
                // this list before its own request finishes.
                LocalStorage.saveContent(131074, JsonUtils.toJson(avatars));
                avatarAdapter.setAvatars(avatars);
                avatarRequest = null;
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                avatarRequest = null;
                // On failure the error is shown and the grid keeps the stored list.
                showToast(errorMsg);
            }
        });
    }

    private void loadAvatar() {
        // Shows the profile placeholder until the image loads or when `avatarUrl` is unusable.
        ImageLoader.getInstance().load(context, avatarUrl, avatarImg, R.mipmap.icon_mine_profile, new FitCenter());
    }

    private void onNickClicked() {
    }

    /**
     * Sends the current nickname text with the tapped avatar. Unlike `nickUpdate`, this path does
     * not check for an empty nickname.
     */
    private void selectAvatar(String avatar) {
        updateProfile(nickEdit.getText().toString(), avatar);
    }

    /**
     * On success, `avatarUrl` takes the avatar that was sent and the header image reloads. The
     * nickname is not stored locally.
     */
    private void updateProfile(String nick, final String avatar) {
        ApiClient.getInstance().updateProfile(context, nick, avatar, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                avatarUrl = avatar;
                loadAvatar();
                showToast("修改成功");
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                showToast(errorMsg);
            }
        });
    }

    /**
     * Renders the avatar URLs as circular images; tapping one sends it through `selectAvatar`.
     */
    public class AvatarAdapter extends RecyclerView.Adapter {
        private String avatarUrls[];

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindAvatar((AvatarHolder) holder, position);
        }

        @NonNull
        public AvatarHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avatar, parent, false);
            return new AvatarHolder(itemView);
        }

        public void bindAvatar(@NonNull AvatarHolder holder, final int position) {
            // No placeholder resource (-1) is given, and each image is cropped to a circle.
            ImageLoader.getInstance().load(context, avatarUrls[position], holder.avatarImg, -1, new CircleCrop());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time to pick the URL.
                    selectAvatar(avatarUrls[position]);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Shows no items until `setAvatars` supplies an array.
            return avatarUrls == null ? 0 : avatarUrls.length;
        }

        /**
         * Replaces the whole array and redraws every item.
         */
        public synchronized void setAvatars(Avatars avatars) {
            avatarUrls = avatars.getAvatars();
            notifyDataSetChanged();
        }
    }

    public static class AvatarHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImg;

        public AvatarHolder(@NonNull View itemView) {
            super(itemView);
            avatarImg = itemView.findViewById(R.id.avatarImg);
        }
    }
}
