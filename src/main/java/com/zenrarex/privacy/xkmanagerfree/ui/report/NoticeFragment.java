/*
 * Shows a list of notices fetched from the server, each as a collapsed row with its title and date
 * that expands to show its HTML content. onCreateContent builds the list, adapter and
 * swipe-to-refresh wiring, and must run first because later calls use them. A swipe refresh calls
 * loadNotices, which checks the network, shows progress and sends an asynchronous request. The
 * request's callback routes back into this fragment. onSuccess turns each notice into a parent row
 * with one child and refreshes the adapter, and onError handles a 401 by logging out. The notices
 * list is shared by the fragment, which fills it, and by the adapter, which reads it.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.report;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.BaseActivity;
import com.zenrarex.privacy.xkmanagerfree.legacy.HsExpandableRecyclerView;
import com.zenrarex.privacy.xkmanagerfree.legacy.RestFragment;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicTextView;
import com.zenrarex.privacy.xkmanagerfree.rest.ServerTimeCallback;
import com.zenrarex.privacy.xkmanagerfree.rest.model.Notices;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NoticeFragment extends RestFragment<Notices> implements SwipeRefreshLayout.OnRefreshListener {
    HsExpandableRecyclerView recyclerView;
    NoticeAdapter adapter;
    /**
     * The same list instance is passed to the adapter, so onSuccess fills it in place and the
     * adapter sees the change. Assigning a new list here would leave the adapter reading the old
     * one.
     */
    List<NoticeParent> notices;

    @Override
    public void onCreateContent(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflateContent(R.layout.fragment_notice);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewInContent(R.id.SwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(this);
        // Hands the swipe layout to the base class, and this fragment is its refresh listener, so
        // a pull down calls onRefresh and then loadNotices.
        setRefreshLayout(swipeRefreshLayout);
        recyclerView = (HsExpandableRecyclerView) findViewInContent(R.id.HsExpandableRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Created before the adapter, because the adapter is built on this list.
        notices = new ArrayList<>();
        adapter = new NoticeAdapter(notices);
        recyclerView.setAdapter(adapter);
    }

    public void loadNotices() {
        // When offline, failure is reported as an UnknownHostException and the method returns
        // before the list is cleared, so notices already shown stay.
        if (isNetworkConnected() == false) {
            notifyFailure(null, new UnknownHostException("unknownHost"));
            return;
        } else {
            showProgress(getString(R.string.ProgressWaitNotice));
        }
        // The list is emptied before the request, so a successful load replaces the notices
        // instead of appending. The adapter is only told about the change in onSuccess.
        notices.clear();
        String authHeader = getAppInstance().getLastJwt();
        // If checkResponse rejects the stored token, no request is sent.
        if (checkResponse(authHeader) == false) {
            return;
        }
        Call<Notices> request = getApiRequest(authHeader).getNotices();
        // The host activity is cast to BaseActivity, so it must extend that class, or the cast
        // throws ClassCastException.
        ServerTimeCallback<Notices> callback = new ServerTimeCallback<>((BaseActivity) getActivity());
        callback.setSuccessCallback(this);
        callback.setErrorCallback(this);
        callback.setFailureCallback(this);
        // This fragment receives every outcome: success, error, failure and progress.
        callback.setProgressCallback(this);
        // enqueue returns at once, and the result arrives later in onSuccess or onError.
        request.enqueue(callback);
    }

    @Override
    public void hideProgress() {
        // Runs the base class behaviour first, then dismissProgress, so both parts of the
        // indicator started by showProgress are taken down.
        super.hideProgress();
        dismissProgress();
    }

    @Override
    public void onSuccess(Call<Notices> call, Response<Notices> response) {
        super.onSuccess(call, response);
        Notices result = response.body();
        // Each notice becomes one parent holding exactly one child with its content. For example,
        // three notices give three collapsed rows, or six rows if all are expanded.
        for (Notices.Notice notice : result.getDetails()) {
            String contents = notice.getContent();
            String title = notice.getTitle();
            String date = notice.getCreatedAt();
            List<NoticeChild> children = new ArrayList<>();
            NoticeChild child = new NoticeChild(contents);
            children.add(child);
            NoticeParent parent = new NoticeParent(title, date, children);
            notices.add(parent);
        }
        // A single notify is sent after every parent has been appended, rather than one per item.
        adapter.notifyParentDataSetChanged(true);
    }

    @Override
    public void onError(Call<Notices> call, Response<Notices> response, int code, String message, String rawData) {
        super.onError(call, response, code, message, rawData);
        // A 401 shows the server message, and forceLogout runs only when OK is pressed. Any other
        // code just shows the message.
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
            default:
                showMessage(message);
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadNotices();
    }

    /**
     * One list row: title and date on the header, with its children shown when expanded.
     */
    class NoticeParent implements HsExpandableRecyclerView.Parent<NoticeChild> {
        private String title;
        private String date;
        private List<NoticeChild> children = null;

        public NoticeParent(String title, String date, List<NoticeChild> children) {
            this.title = title;
            this.date = date;
            this.children = children;
        }

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        @Override
        public List<NoticeChild> getChildList() {
            return children;
        }

        @Override
        public boolean isInitiallyExpanded() {
            // Every notice starts collapsed.
            return false;
        }
    }

    class NoticeChild {
        String content;

        public NoticeChild(String content) {
            this.content = content;
        }

        public String getContents() {
            return content;
        }
    }

    class NoticeParentViewHolder extends HsExpandableRecyclerView.ParentViewHolder<NoticeParent, NoticeChild> {
        NanumBarunGothicTextView titleView;
        NanumBarunGothicTextView dateView;
        ImageView arrowView;

        public NoticeParentViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up the title, date and arrow views once, so bind only sets their values.
            titleView = (NanumBarunGothicTextView) findViewById(R.id.TextViewTitle);
            dateView = (NanumBarunGothicTextView) findViewById(R.id.TextViewDate);
            arrowView = (ImageView) findViewById(R.id.ImageViewArrow);
        }

        public void bind() {
            // The item is read through getParentItem, not the adapter's noticeParent argument. The
            // arrow follows isExpanded, so a reused holder shows the state of its current row.
            NoticeParent parent = (NoticeParent) getParentItem();
            titleView.setText(parent.getTitle());
            dateView.setText(parent.getDate());
            if (isExpanded())
                arrowView.setImageResource(R.drawable.graph_list_folding_close);
            else
                arrowView.setImageResource(R.drawable.graph_list_folding_open);
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);
            if (!expanded) {
                arrowView.setImageResource(R.drawable.graph_list_folding_close);
            } else {
                arrowView.setImageResource(R.drawable.graph_list_folding_open);
            }
        }
    }

    class NoticeChildViewHolder extends HsExpandableRecyclerView.ChildViewHolder<NoticeChild> {
        NanumBarunGothicTextView contentView;

        public NoticeChildViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = (NanumBarunGothicTextView) findViewById(R.id.TextViewContents);
        }

        public void bindContent() {
            // The child item is cast to NoticeChild. This holds because the adapter only creates
            // children of that type.
            NoticeChild child = (NoticeChild) getChildItem();
            // From API 24 the flags form of Html.fromHtml is used with FROM_HTML_MODE_LEGACY.
            // Older versions have only the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentView.setText(Html.fromHtml(child.getContents(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                contentView.setText(Html.fromHtml(child.getContents()));
            }
        }
    }

    /**
     * Built on the fragment's notices list. Its bind methods hand off to the view holders, which
     * read their own items.
     */
    class NoticeAdapter extends HsExpandableRecyclerView.ExpandableAdapter<NoticeParent, NoticeChild, NoticeParentViewHolder, NoticeChildViewHolder> {

        public NoticeAdapter(@NonNull List<NoticeParent> parentItemList) {
            super(parentItemList);
        }

        @NonNull
        @Override
        public NoticeParentViewHolder createParentViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches item views itself.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.viewholder_noticeparent, parent, false);
            return new NoticeParentViewHolder(view);
        }

        @NonNull
        @Override
        public NoticeChildViewHolder createChildViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.viewholder_noticechild, parent, false);
            return new NoticeChildViewHolder(view);
        }

        @Override
        public void onBindParentViewHolder(@NonNull NoticeParentViewHolder noticeParentViewHolder, int flatPos, boolean isExpanded, @NonNull NoticeParent noticeParent) {
            noticeParentViewHolder.bind();
        }

        @Override
        public void onBindChildViewHolder(@NonNull NoticeChildViewHolder noticeChildViewHolder, int parentPos, int childPos, boolean isExpanded, @NonNull NoticeChild noticeChild) {
            noticeChildViewHolder.bindContent();
        }
    }
}
