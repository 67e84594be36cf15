/*
 * Turns the message-server response into Msg objects for a MessagesListener. Code 5 carries the
 * response string: an empty string, a status other than "ok", or a parse error reports null, and
 * otherwise result.msgs is parsed. Codes 0 and 5 both mark the message check as done with
 * RemoteControlManager, and other codes are ignored.
 */
package com.torbedor.iReader.bookshelf.msg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.torbedor.iReader.net.ProgressListener;
import com.torbedor.iReader.config.RemoteControlManager;


public final class MsgResponseHandler implements ProgressListener {

	private MessagesListener listener;

	/**
	 * Each entry needs id, backAction, title, endTime, afterClick and viewUrl. A missing or
	 * non-numeric field ends the loop, but the messages parsed before it are still delivered.
	 * showFullOnline is optional, and an absent value or "null" counts as 0.
	 */
	private void parseMessages(JSONArray jarray) {
		ArrayList<Msg> messages = new ArrayList<Msg>();
		(new StringBuilder("onRec:")).append(jarray.length()).toString();
		int size;
		try {
			size = jarray.length();
			for (int p = 0; p < size; p++) {
				JSONObject jobj = (JSONObject) jarray.get(p);
				int showFullOnline = 0;
				Msg m = new Msg();
				if (!jobj.has("showFullOnline"))
					showFullOnline = 0;
				else {
					String text = jobj.getString("showFullOnline");
					if (!"null".equalsIgnoreCase(text))
						showFullOnline = Integer.parseInt(text);
					else
						showFullOnline = 0;
				}
				// Mode follows the raw value before clamping: any non-zero showFullOnline gives
				// mode 1, so -3 gives mode 1 even though it is stored as 0.
				if (showFullOnline != 0) {
					m.mode = 1;
				} else {
					m.mode = 0;
				}
				m.setShowFullOnline(showFullOnline);
				m.id = jobj.getString("id");
				m.setBackAction(Integer.parseInt(jobj.getString("backAction")));
				m.title = jobj.getString("title");
				m.setEndTime(jobj.getString("endTime"));
				m.afterClick = jobj.getString("afterClick");
				m.viewUrl = jobj.getString("viewUrl");
				messages.add(m);
			}

		} catch (Exception exception) {
		}

		if (listener != null) {
			listener.onMessagesLoaded(messages);
		}
	}

	@Override
	public final void onFeedbackResult(int what, Object obj) {
		switch (what) {
		case 0: {
			RemoteControlManager.getInstance();
			RemoteControlManager.markMsgChecked();
			break;
		}
		case 5: {
			RemoteControlManager.getInstance();
			RemoteControlManager.markMsgChecked();
			String respString = (String) obj;
			if (respString == null || respString.equals("")) {
				if (listener != null)
					listener.onMessagesLoaded(null);
			} else {
				JSONObject root;
				try {
					// The response must be a JSON object; anything else fails the cast and reports
					// null in the catch below.
					root = (JSONObject) (new JSONTokener(respString))
							.nextValue();
					String conStr = "tryResult:" + root.toString();
					if (root.getString("status")
							.equalsIgnoreCase("ok"))
						parseMessages(root.getJSONObject("result")
								.getJSONArray("msgs"));
					else if (listener != null)
						listener.onMessagesLoaded(null);
					break;
				} catch (Exception e) {
					if (listener != null) {
						listener.onMessagesLoaded(null);
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	public final void setListener(MessagesListener messagesListener) {
		listener = messagesListener;
	}
}
