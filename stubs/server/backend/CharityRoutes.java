// Stand-in for the app's backend: helps, their comments, favourites and contributions.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps helps in the "helps" table and builds their figures on each request in view(): the amount
 * raised, the number of donors and the favourite count come from the "contributions" and
 * "favorites" tables and are not stored on the help. Lists are sorted by fdPolishTime, or by
 * fdCreateTime when that is missing, newest first, and are paged with Backend.page. Adding and
 * updating a help share one route, which tells them apart by path. myDoHelp and myEndHelp share
 * one route, which splits a user's helps by whether fdStatus is 3 or the money raised reaches
 * fdAmount. Routes that change data answer expired() when there is no caller.
 */
class CharityRoutes {

	static void register(final Backend b) {
		b.routes.put("help/queryHelp.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				String word = q.p("inputValue") == null ? "" : q.p("inputValue").trim();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> h : sorted(b)) {
					if (("2".equals(h.get("fdStatus")) || "3".equals(h.get("fdStatus")))
							&& (String.valueOf(h.get("fdSubjectName")).contains(word) || String.valueOf(h.get("fdDescription")).contains(word))) {
						rows.add(view(b, h, q.user));
					}
				}
				return Backend.ok(Backend.map("hlepList", Backend.page(rows, q, 20)));
			}
		});
		b.routes.put("help/helpDetail.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> h = help(b, q.p("helpId"));
				if (h == null) {
					return Backend.fail("求助不存在");
				}
				return Backend.ok(Backend.map("hlep", Backend.map("rows", Collections.singletonList(view(b, h, q.user)))));
			}
		});
		b.routes.put("help/favorite.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> h = help(b, q.p("helpId"));
				if (q.user == null) {
					return Backend.expired();
				} else if (h == null || favorite(b, q.user, h.get("id")) != null) {
					return Backend.fail(h == null ? "求助不存在" : "您已收藏过该求助");
				}
				b.table("favorites").add(Backend.map("userId", q.user.get("id"), "objectId", h.get("id"), "type", q.p("type")));
				return Backend.reply("0", "收藏成功");
			}
		});
		b.routes.put("help/cancelFavorite.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> h = help(b, q.p("helpId"));
				if (q.user == null) {
					return Backend.expired();
				} else if (h == null || favorite(b, q.user, h.get("id")) == null) {
					return Backend.fail("您还未收藏该求助");
				}
				b.table("favorites").remove(favorite(b, q.user, h.get("id")));
				return Backend.reply("0", "取消收藏成功");
			}
		});
		b.routes.put("comment/queryHelpComment.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : b.table("comments")) {
					if (q.p("helpId") != null && q.p("helpId").equals(c.get("helpId"))) {
						rows.add(0, c);
					}
				}
				return Backend.ok(Backend.map("commentList", Backend.page(rows, q, 20)));
			}
		});
		b.routes.put("comment/helpComment.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> h = help(b, q.p("helpId"));
				if (q.user == null) {
					return Backend.expired();
				} else if (h == null || q.p("content") == null || q.p("content").trim().length() == 0) {
					return Backend.fail(h == null ? "求助不存在" : "评论内容不能为空");
				}
				Map<String, Object> to = q.p("commentedUserId") == null ? null : b.user(q.p("commentedUserId"));
				b.table("comments").add(Backend.map("id", Backend.newId(), "helpId", h.get("id"), "fdUserId", q.user.get("id"),
						"nickName", q.user.get("fdNickName"), "headImage", q.user.get("fdHeadImage"),
						"fdCreateTime", String.valueOf(System.currentTimeMillis()), "fdContent", q.p("content"),
						"commentedUserId", to == null ? "" : to.get("id"), "commentedUserName", to == null ? "" : to.get("fdNickName")));
				return Backend.ok(null);
			}
		});
		b.routes.put("comment/deleteHelpComment.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				for (Iterator<Map<String, Object>> it = b.table("comments").iterator(); it.hasNext();) {
					Map<String, Object> c = it.next();
					if (c.get("id").equals(q.p("id")) && c.containsKey("helpId")) {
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
		b.routes.put("help/contributeHistory.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : contributions(b, q.p("helpId"))) {
					rows.add(0, Backend.map("fdUserId", c.get("userId"), "fdNickName", c.get("fdNickName"),
							"fdHeadImage", c.get("fdHeadImage"), "fdAmount", Double.valueOf(money(c))));
				}
				return Backend.ok(Backend.map("chList", Backend.page(rows, q, 20)));
			}
		});
		Backend.Route save = new Backend.Route() {
			public Object answer(Backend.Req q) {
				boolean update = q.path.startsWith("help/update");
				Map<String, Object> h = update ? help(b, q.p("helpId")) : new LinkedHashMap<String, Object>();
				Map<String, Object> linked = q.p("linkUser") == null ? null : b.user(q.p("linkUser"));
				List<byte[]> photos = q.parts.get("attachments");
				if (q.user == null) {
					return Backend.expired();
				} else if (h == null || (update && !q.user.get("id").equals(h.get("fdUserId")))) {
					return Backend.fail("求助不存在");
				} else if ("1".equals(h.get("fdStatus"))) {
					return Backend.fail("审核中不能编辑哦~");
				} else if (linked == null || photos == null || empty(q.p("subjectName")) || empty(q.p("description"))) {
					return Backend.fail(linked == null ? "请添加求助人员" : "请填写完整的求助信息");
				}
				try {
					Double.parseDouble(q.p("price"));
				} catch (Exception e) {
					return Backend.fail("求助金额有误");
				}
				List<Object> imgs = new ArrayList<Object>();
				for (byte[] p : photos) {
					imgs.add(Backend.map("fdImageUrl", b.keep(p)));
				}
				if (!update) {
					String now = String.valueOf(System.currentTimeMillis());
					h.putAll(Backend.map("id", Backend.newId(), "fdUserId", q.user.get("id"), "fdType", q.p("type"),
							"fdCreateTime", now, "fdPolishTime", now));
					b.table("helps").add(h);
				}
				h.putAll(Backend.map("fdSubjectName", q.p("subjectName"), "fdDescription", q.p("description"),
						"fdAmount", q.p("price"), "fdStatus", q.p("status"), "fdLinkUrl", q.p("linkUrl"), "fdLinkDes", q.p("linkDes"),
						"fdLinkUser", linked.get("id"), "linkNickName", linked.get("fdNickName"),
						"linkHeadImage", linked.get("fdHeadImage"), "linkRemark", linked.get("fdRemark"),
						"imglist", imgs, "fdImage", ((Map<?, ?>) imgs.get(0)).get("fdImageUrl")));
				return Backend.reply("0", update ? "修改成功" : "发布成功");
			}
		};
		b.routes.put("help/addHelp.htm", save);
		b.routes.put("help/updateHelp.htm", save);
		Backend.Route mine = new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> h : sorted(b)) {
					Map<String, Object> v = view(b, h, q.user);
					if (q.user.get("id").equals(h.get("fdUserId")) && ("3".equals(h.get("fdStatus"))
							|| Double.parseDouble((String) v.get("contributeMoney")) >= Double.parseDouble((String) h.get("fdAmount")))
							== q.path.equals("me/myEndHelp.ajax")) {
						rows.add(v);
					}
				}
				return Backend.ok(Backend.map("list", Backend.page(rows, q, 20)));
			}
		};
		b.routes.put("me/myDoHelp.ajax", mine);
		b.routes.put("me/myEndHelp.ajax", mine);
		b.routes.put("help/polishTime.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> h = help(b, q.p("helpId"));
				if (q.user == null) {
					return Backend.expired();
				} else if (h == null || !q.user.get("id").equals(h.get("fdUserId"))) {
					return Backend.fail("求助不存在");
				}
				h.put("fdPolishTime", String.valueOf(System.currentTimeMillis()));
				return Backend.reply("0", "擦亮成功");
			}
		});
	}

	static Map<String, Object> help(Backend b, String id) {
		for (Map<String, Object> h : b.table("helps")) {
			if (h.get("id").equals(id)) {
				return h;
			}
		}
		return null;
	}

	/** Helps, the last polished first. */
	static List<Map<String, Object>> sorted(Backend b) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(b.table("helps"));
		Collections.sort(all, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				return Long.compare(time(y), time(x));
			}
		});
		return all;
	}

	static long time(Map<String, Object> h) {
		Object t = h.get("fdPolishTime") != null ? h.get("fdPolishTime") : h.get("fdCreateTime");
		return t == null ? 0 : Long.parseLong(String.valueOf(t));
	}

	/** The help as the caller sees it: what was raised (from the contributions), its donors and favourites. */
	static Map<String, Object> view(Backend b, Map<String, Object> h, Map<String, Object> caller) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(h);
		double sum = 0;
		List<Object> clist = new ArrayList<Object>();
		List<Map<String, Object>> given = contributions(b, h.get("id"));
		for (Map<String, Object> c : given) {
			sum += Double.parseDouble(money(c));
			clist.add(0, Backend.map("userName", c.get("fdNickName"), "fdAmount", money(c)));
		}
		int favorites = 0;
		for (Map<String, Object> f : b.table("favorites")) {
			favorites += h.get("id").equals(f.get("objectId")) ? 1 : 0;
		}
		v.putAll(Backend.map("contributeMoney", String.format("%.2f", sum), "contributeNum", String.valueOf(given.size()),
				"clist", clist, "favoriteCount", String.valueOf(favorites),
				"isFavorite", favorite(b, caller, h.get("id")) == null ? "0" : "1"));
		return v;
	}

	static List<Map<String, Object>> contributions(Backend b, Object helpId) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : b.table("contributions")) {
			if (c.get("helpId").equals(helpId)) {
				l.add(c);
			}
		}
		return l;
	}

	static String money(Map<String, Object> c) {
		return String.format("%.2f", Double.parseDouble(String.valueOf(c.get("money"))));
	}

	static Map<String, Object> favorite(Backend b, Map<String, Object> user, Object objectId) {
		for (Map<String, Object> f : b.table("favorites")) {
			if (user != null && f.get("userId").equals(user.get("id")) && f.get("objectId").equals(objectId)) {
				return f;
			}
		}
		return null;
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
