// Stand-in for the app's backend: home feed, search and goods detail.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GoodsRoutes {

	static void register(final Backend b) {
		b.routes.put("index/queryAppearance.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return Backend.ok(Backend.map("appearanceList", Backend.map("rows", b.data.get("appearances"))));
			}
		});
		b.routes.put("index/searchProduct.ajax", new Backend.Route() {
			public Object answer(final Backend.Req q) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : b.products) {
					if ("2".equals(p.get("fdStatus")) && (q.p("type") == null || q.p("type").equals(p.get("fdType")))
							&& has(p, "fdPosition", q.p("position")) && same(p, "fdCategory", q.p("categoryId"))
							&& same(p, "fdAppearance", q.p("appearanceId"))
							&& (has(p, "fdSubjectName", q.p("inputValue")) || has(p, "fdDescription", q.p("inputValue")))
							&& (empty(q.p("minPrice")) || price(p) >= Double.parseDouble(q.p("minPrice")))
							&& (empty(q.p("maxPrice")) || price(p) <= Double.parseDouble(q.p("maxPrice")))) {
						rows.add(row(b, p, q.user));
					}
				}
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> x, Map<String, Object> y) {
						if ("2".equals(q.p("ordertype"))) {
							return Double.compare(price(x), price(y));
						} else if ("3".equals(q.p("ordertype"))) {
							return Double.compare(price(y), price(x));
						}
						return Long.valueOf((String) y.get("fdPublicDate")).compareTo(Long.valueOf((String) x.get("fdPublicDate")));
					}
				});
				return Backend.ok(Backend.map("productList", Backend.page(rows, q, 20)));
			}
		});
		b.routes.put("index/getProduct.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> p = product(b, q.p("productId"));
				if (p == null) {
					return Backend.fail("宝贝不存在");
				}
				Map<String, Object> row = row(b, p, q.user);
				Map<String, Object> seller = b.user((String) p.get("fdUserId"));
				if (row.get("fdTelephone") == null && seller != null) {
					row.put("fdTelephone", seller.get("fdTelephome"));
				}
				for (Map<String, Object> h : b.table("helps")) {
					if (h.get("id").equals(p.get("fdObjctId"))) {
						row.put("objectName", h.get("fdSubjectName"));
						row.put("objectImage", h.get("fdImage"));
					}
				}
				return Backend.ok(Backend.map("product", Backend.map("rows", Collections.singletonList(row))));
			}
		});
		b.routes.put("index/addVisits.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> p = product(b, q.p("productId"));
				if (p == null) {
					return Backend.fail("宝贝不存在");
				}
				p.put("fdViewCount", String.valueOf(Integer.parseInt((String) p.get("fdViewCount")) + 1));
				return Backend.ok(null);
			}
		});
		b.routes.put("comment/queryComment.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : b.table("comments")) {
					if (q.p("productId").equals(c.get("productId"))) {
						rows.add(0, c);
					}
				}
				return Backend.ok(Backend.map("commentList", Backend.page(rows, q, 20)));
			}
		});
		b.routes.put("comment/comment.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> p = product(b, q.p("productId"));
				if (q.user == null) {
					return Backend.expired();
				} else if (p == null || empty(q.p("content"))) {
					return Backend.fail(p == null ? "宝贝不存在" : "评论内容不能为空");
				}
				Map<String, Object> to = empty(q.p("commentedUserId")) ? null : b.user(q.p("commentedUserId"));
				b.table("comments").add(Backend.map("id", Backend.newId(), "productId", p.get("id"), "fdUserId", q.user.get("id"),
						"nickName", q.user.get("fdNickName"), "headImage", q.user.get("fdHeadImage"),
						"fdDateTime", String.valueOf(System.currentTimeMillis()), "fdContent", q.p("content"),
						"commentedUserId", to == null ? "" : to.get("id"), "commentedUserName", to == null ? "" : to.get("fdNickName")));
				return Backend.ok(null);
			}
		});
		b.routes.put("comment/deleteComment.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				for (Iterator<Map<String, Object>> it = b.table("comments").iterator(); it.hasNext();) {
					Map<String, Object> c = it.next();
					if (c.get("id").equals(q.p("id"))) {
						if (!c.get("fdUserId").equals(q.user.get("id"))) {
							return Backend.fail("只能删除自己的评论");
						}
						it.remove();
						return Backend.ok(null);
					}
				}
				return Backend.fail("评论不存在");
			}
		});
		b.routes.put("comment/commentComplain.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return report(b, q, "comment", q.p("commentId"));
			}
		});
		b.routes.put("product/productComplain.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return report(b, q, "product", q.p("productId"));
			}
		});
		b.routes.put("product/favorite.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> p = product(b, q.p("productId"));
				if (q.user == null) {
					return Backend.expired();
				} else if (p == null || favorite(b, q.user, p.get("id")) != null) {
					return Backend.fail(p == null ? "宝贝不存在" : "您已收藏过该宝贝");
				}
				b.table("favorites").add(Backend.map("userId", q.user.get("id"), "objectId", p.get("id"), "type", q.p("type")));
				return Backend.reply("0", "收藏成功");
			}
		});
		b.routes.put("product/cancelFavorite.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> p = product(b, q.p("productId"));
				if (q.user == null) {
					return Backend.expired();
				} else if (p == null || favorite(b, q.user, p.get("id")) == null) {
					return Backend.fail("您还未收藏该宝贝");
				}
				b.table("favorites").remove(favorite(b, q.user, p.get("id")));
				return Backend.reply("0", "取消收藏成功");
			}
		});
		b.routes.put("me/myFavorite.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : b.table("favorites")) {
					if (f.get("userId").equals(q.user.get("id"))) {
						Map<String, Object> o = "3".equals(q.p("type")) ? find(b.table("helps"), f.get("objectId"))
								: product(b, (String) f.get("objectId"));
						if ("3".equals(q.p("type")) && o != null) {
							rows.add(0, o);
						} else if (o != null && o.get("fdType").equals(q.p("type"))) {
							rows.add(0, row(b, o, q.user));
						}
					}
				}
				return Backend.ok(Backend.map("list", Backend.page(rows, q, 20)));
			}
		});
	}

	/** The item as the caller sees it: whether it is among the caller's favourites, the counts, its condition's name. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> row(Backend b, Map<String, Object> p, Map<String, Object> user) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(p);
		row.put("isFavorite", favorite(b, user, p.get("id")) == null ? "0" : "1");
		row.put("favoriteCount", count(b.table("favorites"), "objectId", p.get("id")));
		row.put("commentCount", count(b.table("comments"), "productId", p.get("id")));
		for (Map<String, Object> a : (List<Map<String, Object>>) b.data.get("appearances")) {
			if (a.get("id").equals(p.get("fdAppearance"))) {
				row.put("appearanceName", a.get("fdName"));
			}
		}
		return row;
	}

	static Map<String, Object> product(Backend b, String id) {
		return find(b.products, id);
	}

	static Map<String, Object> find(List<Map<String, Object>> rows, Object id) {
		for (Map<String, Object> r : rows) {
			if (r.get("id").equals(id)) {
				return r;
			}
		}
		return null;
	}

	static Map<String, Object> favorite(Backend b, Map<String, Object> user, Object objectId) {
		for (Map<String, Object> f : b.table("favorites")) {
			if (user != null && f.get("userId").equals(user.get("id")) && f.get("objectId").equals(objectId)) {
				return f;
			}
		}
		return null;
	}

	static Map<String, Object> report(Backend b, Backend.Req q, String kind, String id) {
		if (q.user == null) {
			return Backend.expired();
		}
		b.table("reports").add(Backend.map("userId", q.user.get("id"), "kind", kind, "objectId", id, "content", q.p("content"),
				"fdDateTime", String.valueOf(System.currentTimeMillis())));
		return Backend.reply("0", "举报成功");
	}

	static String count(List<Map<String, Object>> rows, String key, Object value) {
		int n = 0;
		for (Map<String, Object> r : rows) {
			n += value.equals(r.get(key)) ? 1 : 0;
		}
		return String.valueOf(n);
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	static boolean has(Map<String, Object> p, String key, String part) {
		return empty(part) || String.valueOf(p.get(key)).contains(part.trim());
	}

	static boolean same(Map<String, Object> p, String key, String value) {
		return empty(value) || value.equals(p.get(key));
	}

	static double price(Map<String, Object> p) {
		return p.get("fdSalePrice") == null ? 0 : Double.parseDouble(String.valueOf(p.get("fdSalePrice")));
	}
}
