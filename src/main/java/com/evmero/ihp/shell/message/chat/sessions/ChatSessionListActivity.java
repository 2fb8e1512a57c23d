/*
 * Shows the chat sessions held by the app's ChatSessionsManager in a pull-to-refresh list and
 * opens a chat when one is tapped. The adapter reads the manager's session list on every call
 * rather than copying it, so notifying the adapter is enough to show changes. The list starts
 * loads through its load interface with this activity as the manager's callback, and each callback
 * ends the list's loading state. The activity registers with the manager in onCreate and
 * unregisters in onDestroy.
 */
package com.evmero.ihp.shell.message.chat.sessions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.common.util.TextUtil;
import com.evmero.ihp.model.chat.ChatSession;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.shell.message.chat.ChatSessionsManager;
import com.evmero.ihp.shell.message.chat.detail.ChatDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the private chat sessions of ChatSessionsManager (name, latest message, unread count);
 * a tap opens the chat. It reuses the notification screen layout without its action menu.
 */
public class ChatSessionListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ChatSessionsManager.SessionsChangeListener,
		ChatSessionsManager.LoadSessionsCallback {

	private IhpPullToRefreshListView mList;
	private SessionsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notification_layout);
		findViewById(R.id.notification_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.notification_title)).setText(R.string.private_chat);
		findViewById(R.id.notification_action).setVisibility(View.GONE);

		mList = (IhpPullToRefreshListView) findViewById(R.id.notification_list);
		mAdapter = new SessionsAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		mList.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {
			@Override
			public boolean hasMoreData() {
				return getManager().hasMoreChatSessions();
			}

			@Override
			public void loadMore() {
				getManager().loadChatSessions(true, ChatSessionListActivity.this);
			}

			@Override
			public void reload() {
				getManager().loadChatSessions(false, ChatSessionListActivity.this);
			}
		});
		// Automatic loading of more pages stays off until the first load succeeds, and
		// onLoadSuccess turns it on.
		mList.setAutoLoadMore(false);
		// The registration is undone in onDestroy, so the manager stops calling into this activity
		// once it is gone.
		getManager().addLoadSessionsListener(this);
		mList.setRefreshingDelay();
	}

	private ChatSessionsManager getManager() {
		return IhpApp.getInstance().getChatManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unread counts change while a chat is open.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		getManager().removeLoadSessionsListener(this);
		super.onDestroy();
	}

	@Override
	public void onSessionsChange() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadSuccess(boolean isAppend) {
		mAdapter.notifyDataSetChanged();
		// isAppend tells the list whether this was a next-page load or a reload, so it ends the
		// matching loading state.
		mList.onLoadComplete(true, isAppend);
		mList.setAutoLoadMore(true);
	}

	@Override
	public void onLoadFailed(boolean isAppend) {
		// The rows stay as they were; only the list's loading state ends.
		mList.onLoadComplete(false, isAppend);
	}

	@Override
	public void onRequestLogin(boolean isAppend) {
		// The load is closed as failed before the login screen opens, so the list does not stay in
		// its loading state.
		mList.onLoadComplete(false, isAppend);
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is looked up through the list view rather than the adapter, and any row that is
		// not a ChatSession is ignored.
		Object item = mList.getRefreshableView().getItemAtPosition(position);
		if (item instanceof ChatSession) {
			// ChatDetailActivity receives the session as a JSON string under INTENT_SESSION_JSON.
			JSONObject sessionJson = new JSONObject();
			try {
				((ChatSession) item).toJson(sessionJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, ChatDetailActivity.class);
			intent.putExtra(ChatDetailActivity.INTENT_SESSION_JSON, sessionJson.toString());
			startActivity(intent);
		}
	}

	private class SessionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getManager().getChatSessions().size();
		}

		@Override
		public Object getItem(int position) {
			return getManager().getChatSessions().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift when the session list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			ChatSession session = getManager().getChatSessions().get(position);
			// A session without a chat partner gets an empty name. A positive unread count is
			// appended, so a name with 3 unread shows as name (3).
			String name = session.getChatWith() == null ? "" : session.getChatWith().getName();
			if (session.getUnreadCount() > 0) {
				name += " (" + session.getUnreadCount() + ")";
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(name);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					session.getLatestMessage() == null ? ""
							: TextUtil.clearUrl(session.getLatestMessage().getContent()));
			return convertView;
		}
	}
}
