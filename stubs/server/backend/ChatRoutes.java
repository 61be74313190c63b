// Stand-in for the chat service's message hand-over (used by the Easemob replacement in stubs/libs).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ChatRoutes {

	static void register(final Backend b) {
		b.routes.put("easemob/login.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> u = b.user(q.p("username"));
				if (u == null || !String.valueOf(u.get("password")).equals(q.p("password"))) {
					return Backend.fail("用户名或密码错误");
				}
				return Backend.ok(null);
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
		b.routes.put("easemob/receive.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				List<Map<String, Object>> l = b.inbox.remove(q.p("username"));
				return Backend.ok(l == null ? new ArrayList<Object>() : l);
			}
		});
	}
}
