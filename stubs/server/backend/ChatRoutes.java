// Stand-in for the chat service's message hand-over (used by the Easemob replacement in stubs/libs).
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues each sent message in its receivers' inboxes (for groupchat, every group member but the
 * sender). An inbox is emptied on receive, which only the session from that user's latest login
 * may do.
 */
class ChatRoutes {

	static void register(final Backend b) {
		// user -> the session of its newest chat login; an older one polling is told of the conflict
		final Map<String, String> sessions = new HashMap<String, String>();
		b.routes.put("easemob/login.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> u = b.user(q.p("username"));
				if (u == null || !String.valueOf(u.get("password")).equals(q.p("password"))) {
					return Backend.fail("用户名或密码错误");
				}
				sessions.put(q.p("username"), Backend.newId());
				return Backend.ok(sessions.get(q.p("username")));
			}
		});
		b.routes.put("easemob/send.ajax", new Backend.Route() {
			@SuppressWarnings("unchecked")
			public Object answer(Backend.Req q) {
				Map<String, Object> msg = Backend.GSON.fromJson(q.p("msg"), Map.class);
				List<String> to = new ArrayList<String>();
				if ("groupchat".equals(msg.get("chatType"))) {
					for (Object m : b.groupMembers((String) msg.get("to"))) {
						if (!m.equals(msg.get("from"))) {
							to.add((String) m);
						}
					}
				} else {
					to.add((String) msg.get("to"));
				}
				for (String t : to) {
					if (!b.inbox.containsKey(t)) {
						b.inbox.put(t, new ArrayList<Map<String, Object>>());
					}
					b.inbox.get(t).add(msg);
				}
				return Backend.ok(null);
			}
		});
		b.routes.put("easemob/upload.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return Backend.ok(Backend.map("url", b.keep(java.util.Base64.getDecoder().decode(q.p("file"))), "secret", Backend.newId()));
			}
		});
		b.routes.put("easemob/receive.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (!q.p("session").equals(sessions.get(q.p("username")))) {
					return Backend.fail("conflict");
				}
				List<Map<String, Object>> l = b.inbox.remove(q.p("username"));
				return Backend.ok(l == null ? new ArrayList<Object>() : l);
			}
		});
	}
}
