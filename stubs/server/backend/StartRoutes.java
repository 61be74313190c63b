// Stand-in for the app's backend: the paths of the start and the home feed.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class StartRoutes {

	static void register(final Backend b) {
		b.routes.put("token/refreshToken.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> u = q.p("fdUserId") == null ? null : b.user(q.p("fdUserId"));
				if (u == null || !q.p("fdRefreshToken").equals(u.get("fdRefreshToken"))) {
					return Backend.fail("刷新令牌无效");
				}
				return Backend.ok(b.login(u));
			}
		});
		b.routes.put("advertImage/list.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return Backend.ok(Backend.page((List<?>) b.data.get("adverts"), q, 5));
			}
		});
		b.routes.put("share/sale.htm", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return "<html><body><h3>义卖专场</h3><p>义卖所得将捐给您选择的求助。</p></body></html>";
			}
		});
		b.routes.put("index/category.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return Backend.ok(Backend.map("categoryList", Backend.map("rows", b.data.get("categories"))));
			}
		});
		b.routes.put("version/queryVersion.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return Backend.ok(Backend.map("version", b.data.get("version")));
			}
		});
		b.routes.put("index/queryProduct.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : b.products) {
					if (p.get("fdType").equals(q.p("type")) && "2".equals(p.get("fdStatus"))
							&& (q.p("position") == null || String.valueOf(p.get("fdPosition")).contains(q.p("position")))) {
						rows.add(GoodsRoutes.row(b, p, q.user));
					}
				}
				return Backend.ok(Backend.map("productList", Backend.page(rows, q, 5)));
			}
		});
	}
}
