/*
 * Shows the current user's policy entries for the current product as a refreshable list. An
 * empty-state text is shown in place of the divider line when the list is empty. loadPolicies
 * clears the adapter, works out a seven-day date range from getCurrentTime and sends an
 * asynchronous request. Its results come back through onSuccess, which appends them to
 * PolicyAdapter. The HsRecyclerView reports count changes to onItemCountChanged, which posts a
 * message to ReportHandler. The handler then switches lineImage and emptyDescription.
 * onCreateContent must run first, because it assigns the views, the adapter and the listener that
 * the other methods use.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.report;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.BaseActivity;
import com.zenrarex.privacy.xkmanagerfree.legacy.HsRecyclerView;
import com.zenrarex.privacy.xkmanagerfree.legacy.RestFragment;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicBoldTextView;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicTextView;
import com.zenrarex.privacy.xkmanagerfree.rest.ServerTimeCallback;
import com.zenrarex.privacy.xkmanagerfree.rest.model.Policies;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists the policy entries of the current user and product for the 7 days up to now.
 * An empty-state text replaces the divider line whenever the list has no items.
 */
public class PolicyReportFragment extends RestFragment<Policies> implements SwipeRefreshLayout.OnRefreshListener, HsRecyclerView.OnItemCountChangedListener {
    /**
     * Bundle key for the flag carried in MSG_UPDATE_EMPTY. True means the list is empty and the
     * empty text is shown.
     */
    private static final String EXTRA_VISIBLE_KEY = "EXTRA_VISIBLE";
    private static final int MSG_UPDATE_EMPTY = 100;
    HsRecyclerView recyclerView;
    PolicyAdapter adapter;
    ImageView lineImage;
    NanumBarunGothicTextView emptyDescription;
    /**
     * The handler is created at field initialisation with no Looper argument, so it is bound to
     * the Looper of the thread that constructs the fragment.
     */
    private ReportHandler reportHandler = new ReportHandler();
    /**
     * Uses the default locale and time zone. SimpleDateFormat is not thread-safe, and here it is
     * only used inside loadPolicies.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreateContent(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflateContent(R.layout.fragment_policyreport);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewInContent(R.id.SwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(this);
        setRefreshLayout(swipeRefreshLayout);
        emptyDescription = (NanumBarunGothicTextView) findViewInContent(R.id.TextViewEmptyDesc);
        recyclerView = (HsRecyclerView) findViewInContent(R.id.HsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The listener is set before the adapter is attached, so count changes from the first
        // adapter reach onItemCountChanged.
        recyclerView.setOnItemCountChangedListener(this);
        setupAdapter();
        lineImage = (ImageView) findViewInContent(R.id.ImageViewLine);
        // The line stays hidden until the first count change reports a non-empty list.
        lineImage.setVisibility(View.GONE);
        // The divider height is a resource dimension, converted from a float to whole pixels.
        DividerDecoration decor = new DividerDecoration((int) getResources().getDimension(R.dimen.DailyReportRecyclerViewDividerHeight));
        recyclerView.addItemDecoration(decor);
    }

    private void setupAdapter() {
        // This does nothing until onCreateContent has assigned recyclerView. A loadPolicies call
        // before then leaves adapter null.
        if (recyclerView != null) {
            adapter = new PolicyAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    public void loadPolicies() {
        // The list is emptied before the network check, so unlike the notice screen, going offline
        // also clears the entries already shown.
        if (adapter == null) {
            setupAdapter();
        } else {
            adapter.clear();
        }

        if (isNetworkConnected() == false) {
            notifyFailure(null, new UnknownHostException("unknownHost"));
            return;
        } else {
            showProgress(getString(R.string.ProgressWaitPolicyReport));
        }

        Calendar calendar = Calendar.getInstance();
        // The range is taken from getCurrentTime, not from the Calendar's own current time.
        calendar.setTimeInMillis(getCurrentTime());

        String endDateString = dateFormat.format(calendar.getTimeInMillis());
        // The end is today and the start is 7 calendar days earlier, both as yyyy-MM-dd
        // with no time part. For example, a current time on day 15 of a month gives start day 8 and
        // end day 15.
        calendar.add(Calendar.DATE, -7);
        String startDateString = dateFormat.format(calendar.getTimeInMillis());

        long managerId = getAppInstance().getManagerId();
        // The host must be a ReportActivity, or the cast throws ClassCastException.
        long productId = ((ReportActivity) getActivity()).getProductId();
        String authHeader = getAppInstance().getLastJwt();
        // If checkResponse rejects the stored token, no request is sent.
        if (checkResponse(authHeader) == false) {
            return;
        }
        // The dates are sent as yyyy-MM-dd strings, with the start date before the end date.
        Call<Policies> request = getApiRequest(authHeader).getPolicies(managerId, productId, startDateString, endDateString);
        ServerTimeCallback<Policies> callback = new ServerTimeCallback<>((BaseActivity) getActivity());
        callback.setSuccessCallback(this);
        callback.setErrorCallback(this);
        callback.setFailureCallback(this);
        callback.setProgressCallback(this);
        // enqueue returns at once, and the outcome comes back through the four callbacks
        // registered above.
        request.enqueue(callback);
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        dismissProgress();
    }

    @Override
    public void onSuccess(Call<Policies> call, Response<Policies> response) {
        super.onSuccess(call, response);
        final Policies policies = response.body();
        // addPolicies appends. Because loadPolicies cleared the adapter first, each load replaces
        // what was shown.
        adapter.addPolicies(policies.getDetails());
    }

    @Override
    public void onError(Call<Policies> call, Response<Policies> response, int code, String message, String rawData) {
        super.onError(call, response, code, message, rawData);
        // A 401 shows the server message and forceLogout runs on OK. A 406 shows the
        // agent-mismatch alert and then goToLogin. Other codes only show the message.
        switch (code) {
            case 401: {
                showDialogWithButton(message, getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                forceLogout();
                            }
                        });
                break;
            }
            case 406: {
                showDialogWithOk(getString(R.string.AlertMismatchAgentId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToLogin();
                    }
                });
                break;
            }
            default:
                showMessage(message);
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadPolicies();
    }

    public class DividerDecoration extends RecyclerView.ItemDecoration {

        private final int dividerHeight;

        public DividerDecoration(int dividerHeight) {
            this.dividerHeight = dividerHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item, including the last, gets this space below it. The other sides keep the
            // values set by super.
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onItemCountChanged(int oldCount, int newCount) {
        Bundle args = new Bundle();
        // For example, a drop from 5 items to 0 sends true, and a change from 0 to 3 sends false.
        if (newCount == 0) {
            args.putBoolean(EXTRA_VISIBLE_KEY, true);
        } else {
            args.putBoolean(EXTRA_VISIBLE_KEY, false);
        }
        Message msg = reportHandler.obtainMessage(MSG_UPDATE_EMPTY);
        msg.setData(args);
        // Sending through the handler applies the visibility change on a later pass of the
        // handler's Looper, not inside the list callback.
        reportHandler.sendMessage(msg);
    }

    class PolicyViewHolder extends HsRecyclerView.ItemViewHolder {
        NanumBarunGothicBoldTextView dateView;
        NanumBarunGothicTextView contentView;

        public PolicyViewHolder(View itemView) {
            super(itemView);
            dateView = (NanumBarunGothicBoldTextView) findViewById(R.id.TextViewDate);
            contentView = (NanumBarunGothicTextView) findViewById(R.id.TextViewContents);
        }

        public void bind(Policies.Policy policy) {
            dateView.setText(policy.getCreatedAt());
            contentView.setText(policy.getContent());
        }
    }

    /**
     * Holds its own list of policies. Both clear and addPolicies call notifyDataSetChanged, so
     * every change rebinds the whole list.
     */
    class PolicyAdapter extends HsRecyclerView.Adapter {
        private List<Policies.Policy> policies = new ArrayList<>();

        @Override
        public int getItemCount() {
            return policies.size();
        }

        @Override
        protected Object getItem(int position) {
            return getPolicy(position);
        }

        @Override
        public HsRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup vg, int vt) {
            return createPolicyViewHolder(vg, vt);
        }

        @Override
        public void onBindViewHolder(HsRecyclerView.ItemViewHolder vh, int position, boolean isSelected) {
            bindPolicy((PolicyViewHolder) vh, position, isSelected);
        }

        public PolicyViewHolder createPolicyViewHolder(ViewGroup vg, int vt) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.viewholder_policy, vg, false);
            return new PolicyViewHolder(view);
        }

        public void bindPolicy(PolicyViewHolder vh, int position, boolean isSelected) {
            vh.bind(getPolicy(position));
        }

        /**
         * An out-of-range position throws IndexOutOfBoundsException from the list.
         */
        protected Policies.Policy getPolicy(int position) {
            return policies.get(position);
        }

        public void addPolicies(List<Policies.Policy> policies) {
            this.policies.addAll(policies);
            notifyDataSetChanged();
        }

        public void clear() {
            this.policies.clear();
            notifyDataSetChanged();
        }
    }

    class ReportHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only MSG_UPDATE_EMPTY is handled; any other message is ignored.
            if (msg.what == MSG_UPDATE_EMPTY) {
                Bundle bundle = msg.getData();
                boolean empty = bundle.getBoolean(EXTRA_VISIBLE_KEY);
                // The divider line and the empty text are always shown in opposite states.
                if (empty) {
                    lineImage.setVisibility(View.GONE);
                    emptyDescription.setVisibility(View.VISIBLE);
                } else {
                    lineImage.setVisibility(View.VISIBLE);
                    emptyDescription.setVisibility(View.GONE);
                }
            }
        }
    }
}
