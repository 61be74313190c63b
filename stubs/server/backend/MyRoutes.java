// Stand-in for the app's backend: user pages, follows, moods.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class MyRoutes {

	static void register(final Backend b) {
		b.routes.put("me/attention.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				String target = q.p("attentionUserId");
				if (q.user == null) {
					return Backend.expired();
				}
				if (b.user(target) == null) {
					return Backend.fail("没有该用户信息");
				}
				if (target.equals(q.user.get("id"))) {
					return Backend.fail("不能关注自己");
				}
				if (!follows(b, (String) q.user.get("id"), target)) {
					b.table("follows").add(Backend.map("userId", q.user.get("id"), "followId", target));
				}
				return Backend.ok(null);
			}
		});
		// Unfollows; when the two were friends (mutual follows) the friendship ends on both sides.
		b.routes.put("me/cancelAttention.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				String me = (String) q.user.get("id");
				String target = q.p("attentionUserId");
				if (!follows(b, me, target)) {
					return Backend.fail("您还没有关注该用户");
				}
				boolean friends = follows(b, target, me);
				for (Iterator<Map<String, Object>> it = b.table("follows").iterator(); it.hasNext();) {
					Map<String, Object> f = it.next();
					if (f.get("userId").equals(me) && f.get("followId").equals(target)
							|| friends && f.get("userId").equals(target) && f.get("followId").equals(me)) {
						it.remove();
					}
				}
				return Backend.ok(null);
			}
		});
		b.routes.put("me/myAttention.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return q.user == null ? Backend.expired()
						: Backend.ok(Backend.map("myAttentionList", Backend.page(people(b, q.user, "userId", "followId"), q, 20)));
			}
		});
		b.routes.put("me/myFans.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return q.user == null ? Backend.expired()
						: Backend.ok(Backend.map("myFansList", Backend.page(people(b, q.user, "followId", "userId"), q, 20)));
			}
		});
		b.routes.put("me/myFriend.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				// a visitor (no user id) has no friends
				String me = q.p("userId") != null ? q.p("userId") : q.user == null ? "" : (String) q.user.get("id");
				List<Object> list = new ArrayList<Object>();
				for (Map<String, Object> f : b.table("follows")) {
					Map<String, Object> u = b.user((String) f.get("followId"));
					if (f.get("userId").equals(me) && u != null && follows(b, (String) u.get("id"), me)) {
						list.add(Backend.map("id", me + u.get("id"), "fdUserId", me, "fdFriendId", u.get("id"),
								"fdHeadImage", u.get("fdHeadImage"), "fdNickName", u.get("fdNickName"),
								"fdRemark", u.get("fdRemark"), "fdAccountNo", u.get("fdAccountNo")));
					}
				}
				return Backend.ok(Backend.map("friendList", list));
			}
		});
		b.routes.put("me/myDynamic.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				String id = q.p("userId") != null ? q.p("userId") : q.user == null ? null : (String) q.user.get("id");
				return id == null ? Backend.expired() : Backend.ok(Backend.map("myDynamicList", Backend.page(dynamics(b, id), q, 20)));
			}
		});
		b.routes.put("me/myContributeHistory.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				String id = q.p("userId") != null ? q.p("userId") : q.user == null ? null : (String) q.user.get("id");
				if (id == null) {
					return Backend.expired();
				}
				List<Object> rows = new ArrayList<Object>();
				double sum = 0;
				for (Map<String, Object> c : b.table("contributions")) {
					if (id.equals(c.get("userId"))) {
						Map<String, Object> help = null;
						for (Map<String, Object> h : b.table("helps")) {
							if (h.get("id").equals(c.get("helpId"))) {
								help = h;
							}
						}
						// donated to the person the help is for (else its publisher)
						Map<String, Object> owner = help == null ? null : b.user((String) (help.get("fdLinkUser") != null
								? help.get("fdLinkUser") : help.get("fdUserId")));
						double money = Double.parseDouble(String.valueOf(c.get("money")));
						sum += money;
						rows.add(0, Backend.map("fdHelp", c.get("helpId"), "fdSubjectName", help == null ? "" : help.get("fdSubjectName"),
								"fdNickName", owner == null ? "" : owner.get("fdNickName"), "fdAmount", money(money),
								"fdCreateTime", String.valueOf(c.get("time"))));
					}
				}
				Map<String, Object> info = Backend.map("list", Backend.page(rows, q, 20), "sumMoney", money(sum));
				return Backend.ok(info);
			}
		});
		Backend.Route mood = new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				String text = q.p("description") == null ? "" : q.p("description");
				List<byte[]> photos = q.parts.get("attachments");
				if (text.trim().length() == 0 && photos == null) {
					return Backend.fail("发送的动态不能为空");
				}
				List<Object> imgs = new ArrayList<Object>();
				if (photos != null) {
					for (byte[] p : photos) {
						imgs.add(Backend.map("fdImageUrl", b.keep(p)));
					}
				}
				b.table("moods").add(Backend.map("id", Backend.newId(), "type", "3", "fdUserId", q.user.get("id"),
						"fdDescription", text, "fdPosition", q.p("position"), "imglist", imgs,
						"fdPublicDate", String.valueOf(System.currentTimeMillis())));
				return Backend.ok(null);
			}
		};
		b.routes.put("user/addUserMoodWord.htm", mood);
		b.routes.put("user/addUserMood.htm", mood);
		b.routes.put("user/delUserMood.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				for (Iterator<Map<String, Object>> it = b.table("moods").iterator(); it.hasNext();) {
					Map<String, Object> m = it.next();
					if (m.get("id").equals(q.p("id")) && m.get("fdUserId").equals(q.user.get("id"))) {
						it.remove();
						return Backend.ok(null);
					}
				}
				return Backend.fail("该动态不存在");
			}
		});
	}

	static Map<String, Object> done(String message) {
		Map<String, Object> r = Backend.ok(null);
		r.put("message", message);
		return r;
	}

	/** Counts that follow the records, and whether the caller follows the user ("0" no, "1" yes, "2" mutual). */
	static void counts(Backend b, Map<String, Object> m) {
		String id = (String) m.get("id");
		int fans = 0, attention = 0;
		for (Map<String, Object> f : b.table("follows")) {
			fans += id.equals(f.get("followId")) ? 1 : 0;
			attention += id.equals(f.get("userId")) ? 1 : 0;
		}
		m.put("fansCount", String.valueOf(fans));
		m.put("attentionCount", String.valueOf(attention));
		m.put("dynamicCount", String.valueOf(dynamics(b, id).size()));
		if (b.caller != null) {
			m.put("status", status(b, (String) b.caller.get("id"), id));
		}
	}

	static boolean follows(Backend b, Object userId, Object followId) {
		for (Map<String, Object> f : b.table("follows")) {
			if (f.get("userId").equals(userId) && f.get("followId").equals(followId)) {
				return true;
			}
		}
		return false;
	}

	static String status(Backend b, String me, String other) {
		return !follows(b, me, other) ? "0" : follows(b, other, me) ? "2" : "1";
	}

	/** The users on the other side of my follows: whom I follow (mine = "userId") or who follows me. */
	static List<Object> people(Backend b, Map<String, Object> me, String mine, String theirs) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> f : b.table("follows")) {
			Map<String, Object> u = b.user((String) f.get(theirs));
			if (f.get(mine).equals(me.get("id")) && u != null) {
				rows.add(0, Backend.map("id", u.get("id"), "fdHeadImage", u.get("fdHeadImage"), "fdNickName", u.get("fdNickName"),
						"fdRemark", u.get("fdRemark"), "status", status(b, (String) me.get("id"), (String) u.get("id"))));
			}
		}
		return rows;
	}

	/** A user's dynamics, newest first: items (type 1), helps (type 2) and moods (type 3). */
	static List<Map<String, Object>> dynamics(Backend b, String userId) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : b.products) {
			if (userId.equals(p.get("fdUserId"))) {
				Map<String, Object> row = new java.util.LinkedHashMap<String, Object>(p);
				row.put("type", "1");
				all.add(row);
			}
		}
		for (Map<String, Object> h : b.table("helps")) {
			if (userId.equals(h.get("fdUserId"))) {
				Map<String, Object> row = new java.util.LinkedHashMap<String, Object>(h);
				row.put("type", "2");
				double raised = 0;
				int n = 0;
				for (Map<String, Object> c : b.table("contributions")) {
					if (h.get("id").equals(c.get("helpId"))) {
						raised += Double.parseDouble(String.valueOf(c.get("money")));
						n++;
					}
				}
				row.put("contributeMoney", money(raised));
				row.put("contributeNum", String.valueOf(n));
				if (row.get("fdPublicDate") == null) {
					row.put("fdPublicDate", h.get("fdCreateTime"));
				}
				all.add(row);
			}
		}
		for (Map<String, Object> m : b.table("moods")) {
			if (userId.equals(m.get("fdUserId"))) {
				all.add(m);
			}
		}
		Collections.sort(all, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				return Long.compare(time(y), time(x));
			}
		});
		return all;
	}

	static long time(Map<String, Object> row) {
		Object t = row.get("fdPublicDate") != null ? row.get("fdPublicDate") : row.get("fdCreateTime");
		return t == null ? 0 : (long) Double.parseDouble(String.valueOf(t));
	}

	static String money(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
	}
}
