// Stand-in for the app's backend: accounts, sessions, profiles.
package backend;

import java.util.Map;

class AccountRoutes {

	static void register(final Backend b) {
		b.routes.put("user/getUser.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.p("userId") == null && q.user == null) {
					return Backend.expired();
				}
				Map<String, Object> u = q.p("userId") == null ? q.user : b.user(q.p("userId"));
				return u == null ? Backend.fail("用户不存在") : Backend.ok(b.userInfo(u));
			}
		});
	}
}
