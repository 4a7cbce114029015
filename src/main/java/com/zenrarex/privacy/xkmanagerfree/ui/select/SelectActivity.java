/*
 * Lists the PCs of the logged-in manager and opens the dashboard for the one that is tapped.
 * onCreate wires up the list and calls loadAgents. When the device is online and checkResponse
 * accepts the stored token, loadAgents requests the agents and routes the reply back to this
 * activity. onSuccess replaces the contents of agents and redraws the list. The adapter and
 * onItemClick share that list, so a row's position indexes it directly.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.select;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.GenericToolbarActivity;
import com.zenrarex.privacy.xkmanagerfree.legacy.HsRecyclerView;
import com.zenrarex.privacy.xkmanagerfree.rest.ServerTimeCallback;
import com.zenrarex.privacy.xkmanagerfree.rest.model.AgentList;
import com.zenrarex.privacy.xkmanagerfree.ui.main.DashboardActivity;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 관리할 PC(에이전트)를 고르는 화면입니다. 고른 PC의 알림 구독을 맞춘 뒤 대시보드를 엽니다.
 * @see com.zenrarex.privacy.xkmanagerfree.ui.account.LoginActivity
 * @see DashboardActivity
 */
public class SelectActivity extends GenericToolbarActivity<AgentList> implements HsRecyclerView.OnItemClickListener {

	/**
	 * Declared final and changed in place, so the adapter always reads this same list object.
	 */
	final List<AgentList.Agent> agents = new ArrayList<>();
	AgentAdapter adapter = new AgentAdapter();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list);

		HsRecyclerView agentList = (HsRecyclerView) findViewById(R.id.HsRecyclerView);
		agentList.setLayoutManager(new LinearLayoutManager(this));
		agentList.setAdapter(adapter);
		agentList.setOnItemClickListener(this);

		loadAgents();
	}

	private void loadAgents() {
		// When offline, the failure is reported and no request or loading dialog follows.
		if (!isNetworkConnected()) {
			notifyFailure(null, new UnknownHostException("unknownHost"));
			return;
		}
		showLoadingDialog(getString(R.string.ProgressWaitAgents));
		String token = getApp().getLastJwt();
		if (checkResponse(token)) {
			Call<AgentList> call = getApp().createApiForUrl(token).getAgents(getApp().getManagerId());
			ServerTimeCallback<AgentList> callback = new ServerTimeCallback<>(this);
			callback.setProgressCallback(this);
			callback.setSuccessCallback(this);
			callback.setErrorCallback(this);
			callback.setFailureCallback(this);
			call.enqueue(callback);
		}
	}

	@Override
	public void onSuccess(Call<AgentList> call, Response<AgentList> response) {
		super.onSuccess(call, response);
		// Clearing first means a reload replaces the list instead of adding to it. A null agent
		// array leaves the list empty.
		agents.clear();
		if (response.body().getAgents() != null) agents.addAll(response.body().getAgents());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(Call<AgentList> call, Response<AgentList> response, int code, String message, String rawData) {
		super.onError(call, response, code, message, rawData);
		// A 401 shows the server's message and forces a logout once OK is pressed; any other code
		// is only shown as a message.
		if (code == 401) {
			showDialogWithListener(message, getString(R.string.common_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startLoginActivityForceLogout();
				}
			});
		} else {
			showMessage(message);
		}
	}

	/**
	 * 고른 PC의 알림 구독은 네트워크를 쓰므로 작업 스레드에서 맞춘다.
	 */
	@Override
	public void onItemClick(HsRecyclerView parent, RecyclerView.ViewHolder holder, View view, int position) {
		// Declared final so the background Runnable can capture it.
		final AgentList.Agent agent = agents.get(position);
		getApp().clearResults();
		// The subscription update runs on the shared AsyncTask pool, and the dashboard is started
		// without waiting for it to finish. The agent id is passed as text, so id 12 becomes "12".
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				getApp().updateTopicSubscriptions(String.valueOf(agent.getAgentId()));
			}
		});
		Intent intent = new Intent(this, DashboardActivity.class);
		// The dashboard receives both the agent's id and its label.
		intent.putExtra(EXTRA_PRODUCT_KEY, agent.getAgentId());
		intent.putExtra(EXTRA_PRODUCT_NAME_KEY, agent.getLabel());
		startActivity(intent);
	}

	class AgentAdapter extends HsRecyclerView.Adapter {
		@Override
		public HsRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new AgentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_agent, parent, false));
		}

		@Override
		public void onBindViewHolder(HsRecyclerView.ItemViewHolder holder, int position, boolean selected) {
			((AgentHolder) holder).label.setText(agents.get(position).getLabel());
		}

		@Override
		public int getItemCount() {
			return agents.size();
		}
	}

	static class AgentHolder extends HsRecyclerView.ItemViewHolder {
		/**
		 * Field initializers run after super(itemView) returns, so the view is already in place
		 * when this lookup runs.
		 */
		TextView label = findViewById(R.id.TextViewLabel);

		AgentHolder(View itemView) {
			super(itemView);
		}
	}
}
