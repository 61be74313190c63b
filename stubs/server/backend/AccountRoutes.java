// Stand-in for the app's backend: accounts, sessions, security codes, profiles, certification.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AccountRoutes {

	static void register(final Backend b) {
		// phone -> validateDate of the last code sent (the code itself is in b.smsCodes)
		final Map<String, String> sent = new HashMap<String, String>();
		b.users.add(Backend.map("id", "kefu0001", "fdNickName", "爱心帮客服", "password", Backend.newId(), "fdKefu", "1",
				"fdAuthStatus", "2", "fdBalance", 0.0));

		b.routes.put("user/getUser.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.p("userId") == null && q.user == null) {
					return Backend.expired();
				}
				Map<String, Object> u = q.p("userId") == null ? q.user : b.user(q.p("userId"));
				return u == null ? Backend.fail("没有该用户信息") : Backend.ok(b.userInfo(u));
			}
		});
		b.routes.put("login/securityCode.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				String phone = q.p("phone");
				if (phone == null || !phone.matches("1\\d{10}")) {
					return Backend.fail("手机号码格式不正确");
				}
				String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
				String date = String.valueOf(System.currentTimeMillis());
				b.smsCodes.put(phone, code);
				sent.put(phone, date);
				// The code is only printed to standard output and is not sent to the phone,
				// although the answer below says it was sent.
				System.out.println("SMS to " + phone + ": 您的验证码是" + code);
				Map<String, Object> r = Backend.ok(Backend.map("validateDate", date));
				r.put("message", "验证码已发送");
				return r;
			}
		});
		b.routes.put("share/agreement.htm", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return "<html><body><h3>爱心帮使用协议</h3><p>注册即表示您同意遵守本协议。</p></body></html>";
			}
		});
		b.routes.put("login/register.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				String phone = q.p("phone");
				if (!codeOk(b, sent, phone, q)) {
					return Backend.fail("验证码错误");
				}
				if (byPhone(b, phone) != null) {
					return Backend.fail("该手机号已注册");
				}
				if (q.p("password") == null || q.p("password").length() < 6) {
					return Backend.fail("密码不足6位");
				}
				b.users.add(Backend.map("id", Backend.newId(), "fdAccountNo", Backend.newId(), "fdTelephome", phone, "password", q.p("password"),
						"fdNickName", q.p("fdNickName"), "fdAuthStatus", "3", "fdBalance", 0.0, "fansCount", "0",
						"attentionCount", "0", "dynamicCount", "0", "fdRegisteTime", String.valueOf(System.currentTimeMillis())));
				return done("注册成功");
			}
		});
		b.routes.put("login/validate.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> u = byPhone(b, q.p("phone"));
				if (u == null) {
					return refused("该手机号未注册");
				}
				if (!String.valueOf(u.get("password")).equals(q.p("password"))) {
					return refused("密码错误，请重新输入");
				}
				return session(b, u);
			}
		});
		b.routes.put("login/thirdPlatformLogin.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				String uid = q.p("uid");
				if (uid == null || uid.length() == 0) {
					return refused("授权信息无效");
				}
				Map<String, Object> u = null;
				for (Map<String, Object> x : b.users) {
					if (uid.equals(x.get("thirdUid"))) {
						u = x;
					}
				}
				if (u == null) {
					u = Backend.map("id", Backend.newId(), "fdAccountNo", Backend.newId(), "thirdUid", uid, "password", Backend.newId(), "fdFrom", "third",
							"fdNickName", q.p("nickName"), "fdHeadImage", q.p("profileImage"), "fdAuthStatus", "3",
							"fdBalance", 0.0, "fansCount", "0", "attentionCount", "0", "dynamicCount", "0");
					b.users.add(u);
				}
				return session(b, u);
			}
		});
		b.routes.put("user/getUserBing.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				return Backend.ok(Backend.map("isBingTel", Backend.has(q.user, "fdTelephome") ? "1" : "0",
						"isBingTradepwd", Backend.has(q.user, "tradePassword") ? "1" : "0"));
			}
		});
		b.routes.put("user/saveTelephone.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				String phone = q.p("telephone");
				if (!codeOk(b, sent, phone, q)) {
					return Backend.fail("验证码错误");
				}
				Map<String, Object> other = byPhone(b, phone);
				if (other != null && other != q.user) {
					return Backend.fail("手机已被注册！");
				}
				q.user.put("fdTelephome", phone);
				q.user.put("password", q.p("password"));
				return done("绑定成功");
			}
		});
		b.routes.put("user/changeTelephone.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				String phone = q.p("newTelephone");
				if (!codeOk(b, sent, phone, q)) {
					return Backend.fail("验证码错误");
				}
				if (!String.valueOf(q.user.get("password")).equals(q.p("password"))) {
					return Backend.fail("登录密码错误");
				}
				if (byPhone(b, phone) != null) {
					return Backend.fail("手机已被注册！");
				}
				q.user.put("fdTelephome", phone);
				return done("换绑成功");
			}
		});
		b.routes.put("user/resetPassword.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				String phone = q.p("telephone");
				if (!codeOk(b, sent, phone, q)) {
					return Backend.fail("验证码错误");
				}
				Map<String, Object> u = byPhone(b, phone);
				if (u == null) {
					return Backend.fail("该手机号未注册");
				}
				u.put("password", q.p("password"));
				return done("密码重置成功，请使用新密码登录");
			}
		});
		b.routes.put("user/changePassword.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				if (!String.valueOf(q.user.get("password")).equals(q.p("password"))) {
					return Backend.fail("原密码错误");
				}
				if (q.p("newPassword") == null || !q.p("newPassword").equals(q.p("checkPassword"))) {
					return Backend.fail("2次密码不一致");
				}
				q.user.put("password", q.p("newPassword"));
				return done("密码修改成功");
			}
		});
		b.routes.put("user/changeTradePassword.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				if (!codeOk(b, sent, (String) q.user.get("fdTelephome"), q)) {
					return Backend.fail("验证码错误");
				}
				if (!String.valueOf(q.user.get("password")).equals(q.p("password"))) {
					return Backend.fail("登录密码错误");
				}
				if (q.p("newTradePassword") == null || !q.p("newTradePassword").matches("\\d{6}")) {
					return Backend.fail("支付密码须为6位数字");
				}
				q.user.put("tradePassword", q.p("newTradePassword"));
				return done("支付密码设置成功");
			}
		});
		b.routes.put("user/getKefuList.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> u : b.users) {
					if ("1".equals(u.get("fdKefu"))) {
						rows.add(Backend.map("id", u.get("id"), "fdNickName", u.get("fdNickName"), "fdHeadImage", u.get("fdHeadImage")));
					}
				}
				return Backend.ok(Backend.page(rows, q, 10));
			}
		});
		b.routes.put("me/save.htm", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				String account = q.p("accountNo");
				if (account != null && Backend.has(q.user, "fdAccountNo") && !account.equals(q.user.get("fdAccountNo"))) {
					return Backend.fail("账号只能修改一次");
				}
				String[][] fields = { { "nickName", "fdNickName" }, { "accountNo", "fdAccountNo" }, { "sex", "fdSex" },
						{ "remark", "fdRemark" }, { "area", "fdArea" }, { "addrName", "fdAddrName" }, { "addrTel", "fdAddrTel" },
						{ "address", "fdAddress" }, { "telPurview", "fdTelPurview" }, { "email", "fdEmail" },
						{ "emailPurview", "fdEmailPurview" } };
				for (String[] f : fields) {
					if (q.p(f[0]) != null) {
						q.user.put(f[1], q.p(f[0]));
					}
				}
				List<byte[]> icon = q.parts.get("icon");
				if (icon != null && icon.get(0).length > 0) {
					q.user.put("fdHeadImage", b.keep(icon.get(0)));
				}
				return done("数据保存成功！");
			}
		});
		b.routes.put("me/approve.htm", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				if ("1".equals(q.user.get("fdAuthStatus")) || "2".equals(q.user.get("fdAuthStatus"))) {
					return Backend.fail("资质已提交，不能重复申请");
				}
				String type = q.p("credentialsType");
				List<byte[]> images = q.parts.get("attachments");
				int n = images == null ? 0 : images.size();
				if ("0".equals(type) ? n != 3 : n < 1 || n > 3) {
					return Backend.fail("0".equals(type) ? "身份证认证，需上传三张图片" : "需上传1-3张图片");
				}
				if (q.p("credentialsNo") == null || q.p("credentialsOwner") == null) {
					return Backend.fail("请输入完整信息");
				}
				StringBuilder urls = new StringBuilder();
				for (byte[] img : images) {
					urls.append(urls.length() == 0 ? "" : ",").append(b.keep(img));
				}
				Map<String, Object> rec = Backend.map("userId", q.user.get("id"), "fdCredentialsType", type,
						"fdCredentialsNo", q.p("credentialsNo"), "fdCredentialsOwner", q.p("credentialsOwner"),
						"fdAgencyName", q.p("agencyName"), "fdCredentialsImages", urls.toString(), "fdAuthStatus", "1",
						"fdTime", String.valueOf(System.currentTimeMillis()));
				b.table("approves").add(rec);
				for (String k : rec.keySet()) {
					if (k.startsWith("fd") && !k.equals("fdTime")) {
						q.user.put(k, rec.get(k));
					}
				}
				return done("资质认证已提交");
			}
		});
		b.routes.put("me/myApprove.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				return Backend.ok(b.userInfo(q.user));
			}
		});
	}

	static Map<String, Object> byPhone(Backend b, String phone) {
		for (Map<String, Object> u : b.users) {
			if (phone != null && phone.equals(u.get("fdTelephome"))) {
				return u;
			}
		}
		return null;
	}

	/** The code the SMS gateway sent to the phone, with the validateDate of that sending. */
	static boolean codeOk(Backend b, Map<String, String> sent, String phone, Backend.Req q) {
		return phone != null && q.p("validateCode") != null && q.p("validateCode").equals(b.smsCodes.get(phone))
				&& q.p("validateDate") != null && q.p("validateDate").equals(sent.get(phone));
	}

	static Map<String, Object> done(String message) {
		Map<String, Object> r = Backend.ok(null);
		r.put("message", message);
		return r;
	}

	/** A refused login: LoginActivity reads info even then. */
	static Map<String, Object> refused(String message) {
		Map<String, Object> r = Backend.fail(message);
		r.put("info", new HashMap<String, Object>());
		return r;
	}

	/** A new session, in the shape LoginActivity reads (password = the chat password). */
	static Map<String, Object> session(Backend b, Map<String, Object> u) {
		Map<String, Object> t = b.login(u);
		Map<String, Object> r = Backend.ok(Backend.map("tokenValue", t.get("fdAccessToken"), "userId", u.get("id"),
				"userName", u.get("fdNickName"), "fdRefreshToken", t.get("fdRefreshToken"),
				"account", u.get("fdAccountNo") == null ? u.get("fdTelephome") : u.get("fdAccountNo"),
				"password", u.get("password"), "icon", u.get("fdHeadImage")));
		r.put("message", "登录成功");
		return r;
	}
}
