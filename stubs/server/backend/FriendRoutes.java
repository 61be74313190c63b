// Stand-in for the app's backend: friends, chat, groups, notices.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Friends are mutual follows ("follows" {userId, followId}); a friend request is a notice (type "2") that the
 * receiver agrees to. Groups ({@code b.groups}: id, fdGroupId (chat id), fdGroupName, ..., fdCreator,
 * members and managers (user ids)); a join request is a notice (type "3", key groupId) to the group's creator and
 * managers, agreed through the same friendVerify. Notices: receiver, id, fdNotifyType, fdSender, fdCheckStatus
 * ("1" pending), fdCreateTime, fdName (the text). Elite posts: "elites"; activities: "actives"; their comments
 * "activeComments"; likes "favorites" {userId, objectId, type "A"}.
 */
class FriendRoutes {

	static void register(final Backend b) {
		b.routes.put("me/queryUser.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				String s = q.p("inputValue") == null ? "" : q.p("inputValue").trim();
				List<Object> l = new ArrayList<Object>();
				for (Map<String, Object> u : b.users) {
					if (s.length() > 0 && (s.equals(u.get("fdAccountNo")) || s.equals(u.get("fdTelephome"))
							|| String.valueOf(u.get("fdNickName")).contains(s))) {
						l.add(Backend.map("id", u.get("id"), "fdNickName", u.get("fdNickName"), "fdRemark", u.get("fdRemark"),
								"fdHeadImage", u.get("fdHeadImage")));
					}
				}
				return Backend.ok(Backend.map("friendList", Backend.page(l, q, 20)));
			}
		});
		b.routes.put("user/getContactsList.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				List<String> phones = Arrays.asList(String.valueOf(q.p("telephone")).split(","));
				List<Object> l = new ArrayList<Object>();
				for (Map<String, Object> u : b.users) {
					if (phones.contains(u.get("fdTelephome"))) {
						String status = isFriend(b, me, u) ? "2" : pending(b, me, (String) u.get("id")) == null ? "0" : "1";
						l.add(Backend.map("id", u.get("id"), "fdNickName", u.get("fdNickName"), "fdHeadImage", u.get("fdHeadImage"),
								"fdTelephome", u.get("fdTelephome"), "fdStatus", status));
					}
				}
				Map<String, Object> page = Backend.page(l, q, 20);
				page.put("total", l.size());
				return Backend.ok(page);
			}
		});
		b.routes.put("notify/addFriendNotify.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				Map<String, Object> u = b.user(q.p("fdFriendId"));
				if (u == null || u == me) {
					return Backend.fail("用户不存在");
				}
				if (isFriend(b, me, u)) {
					return Backend.fail("你们已经是好友了");
				}
				if (pending(b, me, (String) u.get("id")) == null) {
					notice(b, (String) u.get("id"), "2", (String) me.get("id"), "1", "请求添加您为好友：" + q.p("content"));
				}
				return Backend.ok(null);
			}
		});
		b.routes.put("notify/queryNotifyList.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				List<Object> l = new ArrayList<Object>();
				for (Map<String, Object> n : b.table("notices")) {
					if (n.get("receiver").equals(me.get("id"))) {
						Map<String, Object> row = new LinkedHashMap<String, Object>(n);
						Map<String, Object> s = b.user((String) n.get("fdSender"));
						row.put("fdNickName", s == null ? "" : s.get("fdNickName"));
						row.put("fdHeadImage", s == null ? "" : s.get("fdHeadImage"));
						l.add(0, row);
					}
				}
				return Backend.ok(Backend.page(l, q, 20));
			}
		});
		b.routes.put("notify/friendVerify.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				Map<String, Object> n = find(b.table("notices"), "id", q.p("fdNotifyId"));
				if (n == null || !n.get("receiver").equals(me.get("id")) || !"1".equals(n.get("fdCheckStatus"))) {
					return Backend.fail("该请求已处理");
				}
				String status = "2".equals(q.p("fdCheckStatus")) ? "2" : "0";
				String sender = (String) n.get("fdSender");
				Map<String, Object> g = find(b.groups, "id", n.get("groupId"));
				for (Map<String, Object> o : b.table("notices")) {
					if (o.get("groupId") == n.get("groupId") && sender.equals(o.get("fdSender")) && "1".equals(o.get("fdCheckStatus"))) {
						o.put("fdCheckStatus", status);
					}
				}
				if (status.equals("2") && g != null) {
					list(g, "members").add(sender);
					notice(b, sender, "3", (String) me.get("id"), "3", "同意您加入" + g.get("fdGroupName"));
				} else if (status.equals("2")) {
					follow(b, me.get("id"), sender);
					follow(b, sender, me.get("id"));
					notice(b, sender, "2", (String) me.get("id"), "3", "同意了您的好友请求");
				}
				return Backend.reply("0", status.equals("2") ? "已同意" : "已拒绝");
			}
		});
		b.routes.put("notify/cleanNotify.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				for (Iterator<Map<String, Object>> it = b.table("notices").iterator(); it.hasNext();) {
					if (it.next().get("receiver").equals(me.get("id"))) {
						it.remove();
					}
				}
				return Backend.reply("0", "清空成功");
			}
		});
		b.routes.put("notify/addGroupNotify.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				Map<String, Object> g = find(b.groups, "id", q.p("fdGroupId"));
				if (g == null) {
					return Backend.fail("群不存在");
				}
				if (list(g, "members").contains(me.get("id"))) {
					return Backend.fail("您已是该群义工");
				}
				if ("0".equals(g.get("fdIsJoinChek"))) {
					list(g, "members").add(me.get("id"));
					return Backend.map("code", "0", "message", "已加入" + g.get("fdGroupName"), "success", "true", "info", "");
				}
				List<Object> to = new ArrayList<Object>(list(g, "managers"));
				to.add(0, g.get("fdCreator"));
				for (Object m : new java.util.LinkedHashSet<Object>(to)) {
					notice(b, (String) m, "3", (String) me.get("id"), "1", "申请加入" + g.get("fdGroupName") + "：" + q.p("content"))
							.put("groupId", g.get("id"));
				}
				Map<String, Object> r = Backend.reply("0", "申请已发送，请等待审核");
				r.put("info", "");
				return r;
			}
		});
		b.routes.put("me/queryGroup.ajax", new Groups(b, false));
		b.routes.put("me/myGroup.ajax", new Groups(b, true));
		b.routes.put("members/isManager.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				Map<String, Object> g = find(b.groups, "id", q.p("fdGroupId"));
				return Backend.ok(role(g, me));
			}
		});
		b.routes.put("groupSetting/getSetting.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				return Backend.ok(setting(b, q.p("fdGroupId"), me));
			}
		});
		b.routes.put("groupSetting/setting.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				Map<String, Object> s = setting(b, q.p("fdGroupId"), me);
				s.put("fdNickName", q.p("fdNickName"));
				s.put("fdMsgRemind", q.p("fdMsgRemind"));
				s.put("fdIssShowNick", q.p("fdIsShowNickName"));
				return Backend.reply("0", "设置成功");
			}
		});
		final String[] admin = { "fdInvite", "fdIsJoinChek", "fdSendMessage", "fdCompent", "fdActive", "fdViewMenber", "fdSecret" };
		b.routes.put("groupAdminSetting/getSetting.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				Map<String, Object> g = find(b.groups, "id", q.p("fdGroupId"));
				Map<String, Object> s = Backend.map("fdGroupId", q.p("fdGroupId"), "fdUserId", me.get("id"));
				for (String k : admin) {
					s.put(k, g == null || g.get(k) == null ? k.equals("fdIsJoinChek") ? "1" : "0" : g.get(k));
				}
				return Backend.ok(s);
			}
		});
		b.routes.put("groupAdminSetting/setting.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				Map<String, Object> g = find(b.groups, "id", q.p("fdGroupId"));
				if (g == null || role(g, me).equals("0")) {
					return Backend.fail("您没有权限");
				}
				for (String k : admin) {
					String v = q.p(k.equals("fdIsJoinChek") ? "fdIsJoinCheck" : k.equals("fdViewMenber") ? "fdViewMember" : k);
					if (v != null) {
						g.put(k, v);
					}
				}
				return Backend.reply("0", "设置成功");
			}
		});
		b.routes.put("user/queryNearby.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				me.put("fdLongitude", q.p("fdLongitude"));
				me.put("fdLatitude", q.p("fdLatitude"));
				List<Object> l = new ArrayList<Object>();
				for (Map<String, Object> u : b.users) {
					if (u != me && u.get("fdLatitude") != null) {
						double d = metres(me, u);
						if (d < 5000) {
							l.add(Backend.map("id", u.get("id"), "fdNickName", u.get("fdNickName"), "fdHeadImage", u.get("fdHeadImage"),
									"distance", String.valueOf(Math.round(d))));
						}
					}
				}
				return Backend.ok(Backend.map("contents", Backend.page(l, q, 20).get("rows")));
			}
		});
		b.routes.put("comment/selectAllComment.ajax", new Mentions(b, false));
		b.routes.put("comment/selectAllReply.ajax", new Mentions(b, true));
		registerGroups(b);
	}

	/** Elite posts and activities of the groups. */
	static void registerGroups(final Backend b) {
		b.routes.put("elite/list.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				List<Object> l = new ArrayList<Object>();
				for (Map<String, Object> e : b.table("elites")) {
					if (e.get("fdGroupId").equals(q.p("fdGroupId"))) {
						Map<String, Object> row = new LinkedHashMap<String, Object>(e);
						Map<String, Object> u = b.user((String) e.get("fdUserId"));
						row.put("fdNickName", u.get("fdNickName"));
						row.put("fdHeadImage", u.get("fdHeadImage"));
						row.put("fdCount", comments(b, (String) e.get("fdContextId")).size());
						l.add("1".equals(e.get("fdStatus")) ? 0 : l.size(), row);
					}
				}
				return Backend.ok(Backend.page(l, q, 10));
			}
		});
		b.routes.put("elite/save.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				if (role(find(b.groups, "id", q.p("fdGroupId")), me).equals("0")) {
					return Backend.fail("您没有权限");
				}
				elite(b, q.p("fdGroupId"), me, q.p("fdType"), q.p("fdSubjectName"), q.p("fdContext"), q.p("fdContextId"),
						image(b, q, "fdImage"));
				return Backend.reply("0", "发布成功");
			}
		});
		b.routes.put("elite/setTop.ajax", new Manager(b, "elites", "id") {
			Object change(Map<String, Object> e, Backend.Req q) {
				e.put("fdStatus", "1".equals(q.p("fdStatus")) ? "1" : "0");
				return Backend.reply("0", "操作成功");
			}
		});
		b.routes.put("elite/cancelElite.ajax", new Manager(b, "elites", "id") {
			Object change(Map<String, Object> e, Backend.Req q) {
				b.table("elites").remove(e);
				return Backend.reply("0", "操作成功");
			}
		});
		b.routes.put("active/cancelActive.ajax", new Manager(b, "actives", "fdActiveId") {
			Object change(Map<String, Object> a, Backend.Req q) {
				b.table("actives").remove(a);
				for (Iterator<Map<String, Object>> it = b.table("elites").iterator(); it.hasNext();) {
					if (a.get("id").equals(it.next().get("fdContextId"))) {
						it.remove();
					}
				}
				return Backend.reply("0", "活动已取消");
			}
		});
		b.routes.put("active/save.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) throws Exception {
				Map<String, Object> g = find(b.groups, "id", q.p("fdGroupId"));
				Map<String, Object> a = find(b.table("actives"), "id", q.p("id"));
				if (role(g, me).equals("0") || q.p("id") != null && a == null) {
					return Backend.fail("您没有权限");
				}
				java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (a == null) {
					a = Backend.map("id", Backend.newId(), "fdGroupId", g.get("id"), "fdCreator", me.get("id"), "fdCreateDate",
							System.currentTimeMillis(), "activeImage", new ArrayList<Object>());
					b.table("actives").add(a);
				}
				a.put("fdSubjectName", q.p("fdSubjectName"));
				a.put("fdContext", q.p("fdContext"));
				a.put("fdAddress", q.p("fdAddress"));
				a.put("fdStartTime", f.parse(q.p("fdStartTime")).getTime());
				a.put("fdEndTime", f.parse(q.p("fdEndTime")).getTime());
				String img = image(b, q, "attachments");
				if (img.length() > 0) {
					list(a, "activeImage").clear();
					for (byte[] part : q.parts.get("attachments")) {
						String url = list(a, "activeImage").isEmpty() ? img : b.keep(part);
						list(a, "activeImage").add(Backend.map("id", Backend.newId(), "fdActiveId", a.get("id"), "fdImageUrl", url));
					}
				}
				Map<String, Object> e = find(b.table("elites"), "fdContextId", a.get("id"));
				if (e == null) {
					e = elite(b, (String) g.get("id"), me, "2", "", "", (String) a.get("id"), img);
				}
				e.put("fdSubjectName", a.get("fdSubjectName"));
				e.put("fdContext", a.get("fdContext"));
				Map<String, Object> r = Backend.ok(Backend.map("id", a.get("id"), "image", e.get("fdImage"), "hxGroupId",
						g.get("fdGroupId"), "groupName", g.get("fdGroupName")));
				r.put("message", "发布成功");
				return r;
			}
		});
		b.routes.put("active/view.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				Map<String, Object> a = find(b.table("actives"), "id", q.p("id"));
				if (a == null) {
					return Backend.fail("活动不存在");
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>(a);
				Map<String, Object> g = find(b.groups, "id", a.get("fdGroupId"));
				m.put("fdGroupName", g.get("fdGroupName"));
				m.put("fdGroupHead", g.get("fdGroupHead"));
				m.put("fdNickName", b.user((String) a.get("fdCreator")).get("fdNickName"));
				m.put("commentCount", comments(b, (String) a.get("id")).size());
				int n = 0;
				for (Map<String, Object> f : b.table("favorites")) {
					if (a.get("id").equals(f.get("objectId"))) {
						n++;
						m.put("praise", m.get("praise") == Boolean.TRUE || me.get("id").equals(f.get("userId")));
					}
				}
				m.put("praiseCount", n);
				return Backend.ok(m);
			}
		});
		b.routes.put("active/commentList.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				List<Object> l = new ArrayList<Object>();
				for (Map<String, Object> c : comments(b, q.p("fdActiveId"))) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(c);
					row.put("fdNickName", b.user((String) c.get("fdUserId")).get("fdNickName"));
					row.put("fdHeadImage", b.user((String) c.get("fdUserId")).get("fdHeadImage"));
					Map<String, Object> to = b.user((String) c.get("fdCommentedUser"));
					row.put("fdReplyNickName", to == null ? "" : to.get("fdNickName"));
					l.add(0, row);
				}
				return Backend.ok(Backend.page(l, q, 10));
			}
		});
		b.routes.put("active/comment.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				if (find(b.table("actives"), "id", q.p("fdActiveId")) == null || q.p("fdContent") == null
						|| q.p("fdContent").trim().length() == 0) {
					return Backend.fail("评论内容不能为空");
				}
				b.table("activeComments").add(Backend.map("id", Backend.newId(), "fdActiveId", q.p("fdActiveId"), "fdContent",
						q.p("fdContent"), "fdUserId", me.get("id"), "fdCommentedUser", q.p("fdCommentedUser"), "fdTime",
						System.currentTimeMillis()));
				return Backend.reply("0", "评论成功");
			}
		});
		b.routes.put("active/favorite.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				unfavorite(b, me, q.p("fdActiveId"));
				b.table("favorites").add(Backend.map("userId", me.get("id"), "objectId", q.p("fdActiveId"), "type", "A"));
				return Backend.reply("0", "收藏成功");
			}
		});
		b.routes.put("active/cancelFavorite.ajax", new Login(b) {
			Object work(Backend.Req q, Map<String, Object> me) {
				unfavorite(b, me, q.p("fdActiveId"));
				return Backend.reply("0", "取消成功");
			}
		});
	}

	/** A change that only a manager of the record's group may make; the record found by the given param. */
	abstract static class Manager extends Login {
		final String table, param;

		Manager(Backend b, String table, String param) {
			super(b);
			this.table = table;
			this.param = param;
		}

		Object work(Backend.Req q, Map<String, Object> me) {
			Map<String, Object> r = find(b.table(table), "id", q.p(param));
			if (r == null || role(find(b.groups, "id", r.get("fdGroupId")), me).equals("0")) {
				return Backend.fail("您没有权限");
			}
			return change(r, q);
		}

		abstract Object change(Map<String, Object> r, Backend.Req q);
	}

	static Map<String, Object> elite(Backend b, String group, Map<String, Object> me, String type, String name, String context,
			String contextId, String image) {
		Map<String, Object> e = Backend.map("id", Backend.newId(), "fdGroupId", group, "fdUserId", me.get("id"), "fdType", type,
				"fdSubjectName", name, "fdContext", context, "fdContextId", contextId, "fdStatus", "0", "fdImage", image,
				"fdCreateTime", System.currentTimeMillis());
		b.table("elites").add(0, e);
		return e;
	}

	/** The URL of the uploaded part, or "" when none (or an empty one) was sent. */
	static String image(Backend b, Backend.Req q, String part) {
		List<byte[]> l = q.parts.get(part);
		return l == null || l.isEmpty() || l.get(0).length == 0 ? "" : b.keep(l.get(0));
	}

	static List<Map<String, Object>> comments(Backend b, String activeId) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : b.table("activeComments")) {
			if (c.get("fdActiveId").equals(activeId)) {
				l.add(c);
			}
		}
		return l;
	}

	static void unfavorite(Backend b, Map<String, Object> me, String id) {
		for (Iterator<Map<String, Object>> it = b.table("favorites").iterator(); it.hasNext();) {
			Map<String, Object> f = it.next();
			if (me.get("id").equals(f.get("userId")) && String.valueOf(id).equals(f.get("objectId"))) {
				it.remove();
			}
		}
	}

	/**
	 * Comments others wrote on the caller's items ("P") and helps ("H"), or (replies) those that answer the caller;
	 * from the "comments" records of the goods and help pages (productId or helpId, fdUserId, commentedUserId).
	 */
	static class Mentions extends Login {
		final boolean replies;

		Mentions(Backend b, boolean replies) {
			super(b);
			this.replies = replies;
		}

		@SuppressWarnings("unchecked")
		Object work(Backend.Req q, Map<String, Object> me) {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> c : b.table("comments")) {
				boolean help = c.containsKey("helpId");
				Map<String, Object> t = help ? find(b.table("helps"), "id", c.get("helpId")) : find(b.products, "id", c.get("productId"));
				if (t == null || me.get("id").equals(c.get("fdUserId"))
						|| !(replies ? me.get("id").equals(c.get("commentedUserId")) : me.get("id").equals(t.get("fdUserId")))) {
					continue;
				}
				Object img = t.get("fdImageUrl");
				List<Object> imgs = (List<Object>) (t.get("imglist") != null ? t.get("imglist") : t.get("imgList"));
				if (img == null && imgs != null && !imgs.isEmpty()) {
					img = ((Map<String, Object>) imgs.get(0)).get("fdImageUrl");
				}
				Map<String, Object> u = b.user((String) c.get("fdUserId"));
				Object time = c.get(help ? "fdCreateTime" : "fdDateTime");
				l.add(0, Backend.map("type", help ? "H" : "P", "targetId", t.get("id"), "fdHeadImage", u.get("fdHeadImage"), "image",
						img, "fdNickName", u.get("fdNickName"), "createTime", time, "replyNickName", c.get("commentedUserName"),
						"content", c.get("fdContent")));
			}
			return Backend.ok(Backend.page(l, q, 20));
		}
	}

	/** A path that needs a login. */
	abstract static class Login implements Backend.Route {
		final Backend b;

		Login(Backend b) {
			this.b = b;
		}

		public Object answer(Backend.Req q) throws Exception {
			return q.user == null ? Backend.expired() : work(q, q.user);
		}

		abstract Object work(Backend.Req q, Map<String, Object> me) throws Exception;
	}

	/** The groups the caller joined or not, as GroupInfo rows; filtered by name. */
	static class Groups extends Login {
		final boolean joined;

		Groups(Backend b, boolean joined) {
			super(b);
			this.joined = joined;
		}

		Object work(Backend.Req q, Map<String, Object> me) {
			String s = q.p("inputValue") == null ? "" : q.p("inputValue");
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> g : b.groups) {
				if (list(g, "members").contains(me.get("id")) == joined && String.valueOf(g.get("fdGroupName")).contains(s)) {
					l.add(0, groupInfo(g, me));
				}
			}
			return Backend.ok(Backend.page(l, q, 100).get("rows"));
		}
	}

	static Map<String, Object> groupInfo(Map<String, Object> g, Map<String, Object> me) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(g);
		m.put("members", list(g, "members").size());
		m.remove("managers");
		m.put("isJoin", list(g, "members").contains(me.get("id")));
		m.put("addGroup", "");
		return m;
	}

	/** "2" the group's creator, "1" a manager, "0" anyone else. */
	static String role(Map<String, Object> g, Map<String, Object> me) {
		if (g == null) {
			return "0";
		}
		return me.get("id").equals(g.get("fdCreator")) ? "2" : list(g, "managers").contains(me.get("id")) ? "1" : "0";
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Map<String, Object> m, String k) {
		if (m.get(k) == null) {
			m.put(k, new ArrayList<Object>());
		}
		return (List<Object>) m.get(k);
	}

	static Map<String, Object> find(List<Map<String, Object>> l, String k, Object v) {
		for (Map<String, Object> m : l) {
			if (v != null && v.equals(m.get(k))) {
				return m;
			}
		}
		return null;
	}

	static Map<String, Object> setting(Backend b, String groupId, Map<String, Object> me) {
		for (Map<String, Object> s : b.table("groupSettings")) {
			if (s.get("fdGroupId").equals(groupId) && s.get("fdUserId").equals(me.get("id"))) {
				return s;
			}
		}
		Map<String, Object> s = Backend.map("id", Backend.newId(), "fdGroupId", groupId, "fdUserId", me.get("id"), "fdNickName",
				me.get("fdNickName"), "fdMsgRemind", "0", "fdIssShowNick", "1");
		b.table("groupSettings").add(s);
		return s;
	}

	static Map<String, Object> notice(Backend b, String to, String type, String sender, String status, String text) {
		Map<String, Object> n = Backend.map("id", Backend.newId(), "receiver", to, "fdNotifyType", type, "fdSender", sender,
				"fdCheckStatus", status, "fdCreateTime", String.valueOf(System.currentTimeMillis()), "fdName", text);
		b.table("notices").add(n);
		return n;
	}

	/** The caller's pending friend request to the user, if any. */
	static Map<String, Object> pending(Backend b, Map<String, Object> me, String to) {
		for (Map<String, Object> n : b.table("notices")) {
			if (to.equals(n.get("receiver")) && me.get("id").equals(n.get("fdSender")) && "2".equals(n.get("fdNotifyType"))
					&& "1".equals(n.get("fdCheckStatus"))) {
				return n;
			}
		}
		return null;
	}

	static void follow(Backend b, Object from, Object to) {
		if (!MyRoutes.follows(b, from, to)) {
			b.table("follows").add(Backend.map("userId", from, "followId", to));
		}
	}

	static boolean isFriend(Backend b, Map<String, Object> me, Map<String, Object> u) {
		return MyRoutes.follows(b, me.get("id"), u.get("id")) && MyRoutes.follows(b, u.get("id"), me.get("id"));
	}

	static double metres(Map<String, Object> a, Map<String, Object> c) {
		double la1 = Math.toRadians(Double.parseDouble(String.valueOf(a.get("fdLatitude"))));
		double la2 = Math.toRadians(Double.parseDouble(String.valueOf(c.get("fdLatitude"))));
		double dl = Math.toRadians(Double.parseDouble(String.valueOf(a.get("fdLongitude")))
				- Double.parseDouble(String.valueOf(c.get("fdLongitude"))));
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
