/*
 * Renders the conversation list, with each MsgInfo row showing a group or nickname, an unread
 * badge, an avatar and a preview of the last message. The preview is read from the chat SDK's
 * local conversation, looked up by group id for groups and by user id otherwise. Text messages
 * show their body and images show a placeholder tag. A custom "type" value in the message's
 * "parameters" attribute replaces the preview with a category tag. Emoticon codes in the preview
 * are turned into spans by SmileUtils.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.obvera.charity.R;
import com.obvera.charity.bean.MsgInfo;
import com.obvera.charity.util.SmileUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendMsgAdapter extends BaseAdapter {

	private Context mContext;
	private List<MsgInfo> list = null;
	/**
	 * Overwritten on each getView call, so it holds only the conversation looked up last.
	 */
	private EMConversation conversation;
	private AbImageLoader abImageLoader;

	public void updateListView(List<MsgInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public FriendMsgAdapter(Context mContext, List<MsgInfo> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		abImageLoader = AbImageLoader.getInstance(mContext);
	}

	@Override
	public int getCount() {
		// The list must be non-null, because its size is read directly.
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final MsgInfo msgInfo = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.personal_list_item, null);
			viewHolder.cityLetter = (TextView) view
					.findViewById(R.id.city_letter);
			viewHolder.cityName = (TextView) view
					.findViewById(R.id.city_name);
			viewHolder.letterTopLie = (View) view
					.findViewById(R.id.letter_top_line);
			viewHolder.item_job = (TextView) view
					.findViewById(R.id.item_job);
			viewHolder.itme_head = (ImageView) view
					.findViewById(R.id.itme_head);
			viewHolder.lettetLayout = (LinearLayout) view
					.findViewById(R.id.city_all_title);
			viewHolder.msgNumber = (TextView) view
					.findViewById(R.id.message_number);
			viewHolder.arrow = (ImageView) view
					.findViewById(R.id.message_arrow);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The letter header of the shared item layout is always hidden here, while the badge and
		// arrow are shown.
		viewHolder.lettetLayout.setVisibility(View.GONE);
		viewHolder.msgNumber.setVisibility(View.VISIBLE);
		viewHolder.arrow.setVisibility(View.VISIBLE);

		// Counts above 99 show as "99++", and a count of 0 hides the badge entirely.
		viewHolder.msgNumber
				.setText(list.get(position).getMessageNumber() > 99 ? "99++"
						: list.get(position).getMessageNumber() + "");
		if (list.get(position).getMessageNumber() == 0) {
			viewHolder.msgNumber.setVisibility(View.GONE);
		} else {
			viewHolder.msgNumber.setVisibility(View.VISIBLE);
		}

		if (list.get(position).isGroup()) {
			viewHolder.cityName.setText(list.get(position).getFdGroupName());
		} else {
			viewHolder.cityName.setText(list.get(position).getFdNickName());
		}

		// Groups are keyed by fdGroupId and single chats by fdUserId.
		conversation = EMChatManager.getInstance().getConversation(
				msgInfo.isGroup() ? msgInfo.getFdGroupId() : msgInfo.getFdUserId());

		// The last message is null for a conversation with no stored messages, which leaves the
		// preview empty.
		EMMessage message = conversation.getLastMessage();

		String lastMsg = "";
		if (message != null) {
			// Only text and image messages set a preview; other message types keep the empty
			// string unless a custom type follows.
			if (message.getType() == EMMessage.Type.TXT) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				lastMsg = txtBody.getMessage();
			} else if (message.getType() == EMMessage.Type.IMAGE) {
				lastMsg = "[图片]";
			}

			// Defaults to "0" when the message has no "parameters" attribute or no "type" key;
			// either exception is swallowed, so the preview computed above stays.
			String TextChatType = "0";
			try {
				JSONObject json = message
						.getJSONObjectAttribute("parameters");
				if (json.has("type")) {
					TextChatType = json.getString("type");
				}
			} catch (EaseMobException | JSONException e) {

			}

			// Types "1" to "4" replace the preview with a bracketed category tag, whatever the
			// message body was.
			if (TextChatType.equals("1")) {
				lastMsg = "[物品]";
			} else if (TextChatType.equals("2")) {
				lastMsg = "[大爱]";
			} else if (TextChatType.equals("3")) {
				lastMsg = "[活动]";
			} else if (TextChatType.equals("4")) {
				lastMsg = "[爱心捐献]";

			}
		}
		// The preview is set as a Spannable so the emoticon images survive in the TextView.
		Spannable span = SmileUtils.getSmiledText(mContext, lastMsg);
		viewHolder.item_job.setText(span, TextView.BufferType.SPANNABLE);

		// The divider above the first row is hidden.
		if (position == 0) {
			viewHolder.letterTopLie.setVisibility(View.GONE);
		}
		// The launcher icon shows until the loader fills in the head image.
		viewHolder.itme_head.setImageResource(R.drawable.ic_launcher);
		abImageLoader.display(viewHolder.itme_head, list.get(position)
				.getFdHeadImage());
		return view;
	}

	static final class ViewHolder {
		TextView cityLetter;
		TextView cityName;
		TextView item_job;
		ImageView itme_head;
		LinearLayout lettetLayout;
		View letterTopLie;
		TextView msgNumber;
		ImageView arrow;
	}
}
