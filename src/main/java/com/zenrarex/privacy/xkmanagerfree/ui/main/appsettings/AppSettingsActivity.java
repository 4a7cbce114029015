/*
 * Shows the app's own settings as a fixed list of five rows and reacts to taps on them. onCreate
 * gives the list an adapter whose rows follow KEYS and makes this activity the click listener, and
 * onItemClick maps the tapped position back to its key. The two switch rows flip a flag on the
 * application object and ask the adapter to rebind that row; onBindViewHolder then reads the flag
 * back, so the switches are drawn from the application object. The remaining rows open another
 * screen or clear the login state and start the login screen.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.main.appsettings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.HsRecyclerView;
import com.zenrarex.privacy.xkmanagerfree.legacy.PreferenceKeys;
import com.zenrarex.privacy.xkmanagerfree.legacy.ToolbarActivity;
import com.zenrarex.privacy.xkmanagerfree.legacy.viewholder.LabelHolder;
import com.zenrarex.privacy.xkmanagerfree.legacy.viewholder.LabelOnlyHolder;
import com.zenrarex.privacy.xkmanagerfree.legacy.viewholder.SummaryHolder;
import com.zenrarex.privacy.xkmanagerfree.legacy.viewholder.SwitchHolder;

/**
 * The app's own settings: the administrator account, notifications and logout.
 */
public class AppSettingsActivity extends ToolbarActivity implements PreferenceKeys, HsRecyclerView.OnItemClickListener {

    /**
     * One row per key, in this order; the position is also the row's view type.
     */
    static final String[] KEYS = {KEY_ADMIN_INFO, KEY_PASSWORD_SETTING, KEY_BLOCK_NOTIFICATION, KEY_PERMIT_NOTIFICATION, KEY_LOGOUT};

    /**
     * Kept in a field so onItemClick can tell the adapter which row changed after a toggle.
     */
    SettingsAdapter adapter = new SettingsAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list);
        setPrevButtonVisible(true);

        // The cast is needed because setOnItemClickListener belongs to HsRecyclerView, not to
        // RecyclerView.
        HsRecyclerView list = (HsRecyclerView) findViewById(R.id.HsRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(HsRecyclerView parent, RecyclerView.ViewHolder holder, View view, int position) {
        // position indexes KEYS directly because getItemCount returns KEYS.length and rows keep
        // KEYS order, so a new key needs a case here and in onCreateViewHolder.
        switch (KEYS[position]) {
            case KEY_ADMIN_INFO:
                startActivity(new Intent(this, AdminSettingsActivity.class));
                break;
            case KEY_PASSWORD_SETTING:
                startActivity(new Intent(this, PasswordSettingsActivity.class));
                break;
            case KEY_BLOCK_NOTIFICATION:
                // The toggle reads the current flag and writes back its opposite.
                // notifyItemChanged reruns onBindViewHolder for this position only, which is where
                // the switch picks up the new value.
                getApp().setReceiveReport(!getApp().isReceiveReport());
                adapter.notifyItemChanged(position);
                break;
            case KEY_PERMIT_NOTIFICATION:
                getApp().setReceiveTemporary(!getApp().isReceiveTemporary());
                adapter.notifyItemChanged(position);
                break;
            case KEY_LOGOUT:
                // Auto login is switched off and the stored token cleared before the login screen
                // is started.
                getApp().setAutoLogin(false);
                getApp().clearLastJwt();
                startLoginActivityForceLogout();
                break;
        }
    }

    class SettingsAdapter extends HsRecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return KEYS.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so onCreateViewHolder can turn viewType back
            // into a key; for example, viewType 4 is KEY_LOGOUT and gets a LabelOnlyHolder.
            return position;
        }

        @Override
        public HsRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            String key = KEYS[viewType];
            switch (key) {
                case KEY_ADMIN_INFO:
                    SummaryHolder admin = new SummaryHolder(AppSettingsActivity.this, inflate(R.layout.viewholder_setting_summary, parent), key);
                    admin.setTextResource(R.string.SettingAdminInfo);
                    // The summary is set when the holder is created, not in onBindViewHolder, so
                    // it shows the email as it was at that moment.
                    admin.setSummary(getApp().getLastEmail());
                    return admin;
                case KEY_PASSWORD_SETTING:
                    LabelHolder password = new LabelHolder(AppSettingsActivity.this, inflate(R.layout.viewholder_setting_label, parent), key);
                    password.setTextResource(R.string.SettingPassword);
                    return password;
                case KEY_LOGOUT:
                    LabelOnlyHolder logout = new LabelOnlyHolder(AppSettingsActivity.this, inflate(R.layout.viewholder_setting_labelonly, parent), key);
                    logout.setTextResource(R.string.SettingLogout);
                    return logout;
                // Only the two notification keys reach this branch; the label is chosen by
                // comparing the key with KEY_BLOCK_NOTIFICATION.
                default:
                    SwitchHolder notification = new SwitchHolder(AppSettingsActivity.this, inflate(R.layout.viewholder_setting_switch, parent), key);
                    notification.setTextResource(KEY_BLOCK_NOTIFICATION.equals(key)
                            ? R.string.SettingReportNotification : R.string.SettingTemporaryNotification);
                    return notification;
            }
        }

        private View inflate(int layout, ViewGroup parent) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }

        @Override
        public void onBindViewHolder(HsRecyclerView.ItemViewHolder holder, int position, boolean selected) {
            // Only the two switch rows need binding, since the others get all their content at
            // creation. The casts hold because these positions' view types always create a
            // SwitchHolder.
            if (KEY_BLOCK_NOTIFICATION.equals(KEYS[position])) {
                ((SwitchHolder) holder).setCheckedAnimated(getApp().isReceiveReport(), false);
            } else if (KEY_PERMIT_NOTIFICATION.equals(KEYS[position])) {
                ((SwitchHolder) holder).setCheckedAnimated(getApp().isReceiveTemporary(), false);
            }
        }
    }
}
