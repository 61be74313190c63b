// Stand-in for the app's backend: orders, payments, balances, bank cards.
// Order states: 1 unpaid, 2 paid, 3 shipped, 4 refund asked, 5 done, 6 closed, 7 refund refused.
// WeChat Pay and UnionPay tell the server of a payment on their own channel (pay/wxnotify.ajax,
// unionpay/notify.ajax, called by their stand-ins in stubs/libs only when a test set the payment paid);
// orderquery/unionquery credit an order or a recharge only for a payment so notified.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class OrderRoutes {

	static void register(final Backend b) {
		b.routes.put("product/productOrder.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				Map<String, Object> p = null;
				for (Map<String, Object> r : b.products) {
					if (r.get("id").equals(q.p("productId"))) {
						p = r;
					}
				}
				if (p == null || !"2".equals(p.get("fdType"))) {
					return Backend.fail("宝贝不存在或不可购买");
				}
				if (p.get("fdUserId").equals(q.user.get("id"))) {
					return Backend.fail("不能购买自己的宝贝");
				}
				int num = q.num("num", 0);
				int stock = Integer.parseInt(String.valueOf(p.get("fdQuantity")));
				if (num < 1 || num > stock) {
					return Backend.fail("库存不足");
				}
				if (blank(q.p("addrName")) || blank(q.p("addrTel")) || blank(q.p("address"))) {
					return Backend.fail("请填写收货地址");
				}
				p.put("fdQuantity", String.valueOf(stock - num));
				double price = Double.parseDouble(String.valueOf(p.get("fdSalePrice")));
				Map<String, Object> seller = b.user((String) p.get("fdUserId"));
				long now = System.currentTimeMillis();
				Map<String, Object> o = Backend.map("id", Backend.newId(), "fdOrderNo", String.valueOf(now), "fdProductId", p.get("id"),
						"fdQuantity", num, "fdPrice", price, "fdAmount", round(price * num), "fdOrderStatus", "1",
						"fdOrderDate", now, "fdUserId", q.user.get("id"), "userName", q.user.get("fdNickName"),
						"userTel", q.user.get("fdTelephome"), "sellerId", seller.get("id"), "sellerName", seller.get("fdNickName"),
						"sellerTel", seller.get("fdTelephome"), "fdAddrName", q.p("addrName"), "fdAddrTel", q.p("addrTel"),
						"fdAddress", q.p("address"), "fdShipmentType", q.p("shipmentType"), "productName", p.get("fdSubjectName"),
						"productImage", firstImage(p), "helpId", p.get("fdObjctId"));
				Map<String, Object> help = find(b.table("helps"), "id", p.get("fdObjctId"));
				if (help != null) {
					o.put("helpTitle", help.get("fdSubjectName"));
					o.put("helpImage", firstImage(help));
				}
				b.table("orders").add(0, o);
				return Backend.ok(Backend.map("id", o.get("id"), "fdAmount", money((Double) o.get("fdAmount"))));
			}
		});
		b.routes.put("product/getOrder.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> o = mine(b, q, null);
				return o == null ? refuse(q) : Backend.ok(o);
			}
		});
		b.routes.put("user/updateBalance.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> o = mine(b, q, "buyer");
				if (o == null || !"1".equals(o.get("fdOrderStatus"))) {
					return o == null ? refuse(q) : Backend.fail("订单不是待付款状态");
				}
				if (!String.valueOf(q.p("tradePassword")).equals(q.user.get("tradePassword"))) {
					return Backend.fail("支付密码错误");
				}
				double amount = (Double) o.get("fdAmount");
				if (balance(q.user) < amount) {
					return Backend.fail("账号余额不足");
				}
				q.user.put("fdBalance", round(balance(q.user) - amount));
				paid(b, o);
				return Backend.ok(Backend.map("info", o));
			}
		});
		Backend.Route prepay = new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				boolean wx = q.path.startsWith("pay/");
				String orderId = q.p("orderId");
				double amount;
				String type = "2";
				if (blank(orderId)) {
					type = "0";
					orderId = Backend.newId();
					try {
						amount = Double.parseDouble(q.p("money"));
					} catch (Exception e) {
						return Backend.fail("充值金额有误");
					}
					if (amount <= 0) {
						return Backend.fail("充值金额不能为0");
					}
				} else {
					Map<String, Object> o = mine(b, q, "buyer");
					if (o == null || !"1".equals(o.get("fdOrderStatus"))) {
						return o == null ? refuse(q) : Backend.fail("订单不是待付款状态");
					}
					amount = (Double) o.get("fdAmount");
				}
				String id = Backend.newId();
				String txnTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				b.table("payments").add(Backend.map("id", id, "orderId", orderId, "tradeType", type, "money", round(amount),
						"userId", q.user.get("id"), "txnTime", txnTime, "state", "NOTPAY"));
				if (wx) {
					return Backend.ok(Backend.map("orderId", orderId, "map", Backend.map("prepayid", id, "noncestr", Backend.newId(),
							"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Backend.newId())));
				}
				return Backend.ok(Backend.map("tn", id, "txnTime", txnTime, "orderId", orderId));
			}
		};
		b.routes.put("pay/unifiedorder.ajax", prepay);
		b.routes.put("unionpay/unionorder.ajax", prepay);
		Backend.Route notify = new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> pay = find(b.table("payments"), "id", q.path.startsWith("pay/") ? q.p("prepayid") : q.p("tn"));
				if (pay == null) {
					return Backend.fail("交易不存在");
				}
				pay.put("state", "SUCCESS");
				return Backend.ok(null);
			}
		};
		b.routes.put("pay/wxnotify.ajax", notify);
		b.routes.put("unionpay/notify.ajax", notify);
		Backend.Route query = new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				Map<String, Object> pay = null;
				for (Map<String, Object> r : b.table("payments")) {
					if (r.get("orderId").equals(q.p("orderId")) && r.get("userId").equals(q.user.get("id"))
							&& r.get("tradeType").equals(q.p("tradeType")) && (q.p("txnTime") == null || r.get("txnTime").equals(q.p("txnTime")))
							&& !"NOTPAY".equals(r.get("state"))) {
						pay = r;
					}
				}
				if (pay == null) {
					return Backend.fail("未支付");
				}
				Map<String, Object> o = find(b.table("orders"), "id", pay.get("orderId"));
				if ("SUCCESS".equals(pay.get("state"))) {
					pay.put("state", "CREDITED");
					double amount = (Double) pay.get("money");
					if (o != null && "1".equals(o.get("fdOrderStatus"))) {
						paid(b, o);
					} else {
						q.user.put("fdBalance", round(balance(q.user) + amount));
						trade(b, q.user, "0", "充值", "+" + money(amount), o == null ? "" : (String) o.get("id"), "", "");
					}
				}
				return Backend.ok(Backend.map("info", o));
			}
		};
		b.routes.put("pay/orderquery.ajax", query);
		b.routes.put("unionpay/unionquery.ajax", query);
		b.routes.put("product/updateOrderMoney.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> o = mine(b, q, "seller");
				if (o == null || !"1".equals(o.get("fdOrderStatus"))) {
					return o == null ? refuse(q) : Backend.fail("只能修改待付款订单的价格");
				}
				double m = amount(q.p("money"));
				if (m <= 0) {
					return Backend.fail("价格有误");
				}
				o.put("fdAmount", round(m));
				return done("修改价格成功");
			}
		});
		b.routes.put("product/closeOrder.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> o = mine(b, q, null);
				if (o == null) {
					return refuse(q);
				}
				String st = (String) o.get("fdOrderStatus");
				if ("1".equals(st)) {
					restock(b, o);
				} else if ("2".equals(st) && o.get("sellerId").equals(q.user.get("id"))) {
					refund(b, o, (Double) o.get("fdAmount"));
				} else {
					return Backend.fail("订单当前不能关闭");
				}
				o.put("fdOrderStatus", "6");
				return done("订单已关闭");
			}
		});
		b.routes.put("product/shipOrder.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> o = mine(b, q, "seller");
				if (o == null) {
					return refuse(q);
				}
				String st = (String) o.get("fdOrderStatus");
				if (!"2".equals(st) && !("7".equals(st) && o.get("fdExpressNo") == null)) {
					return Backend.fail("订单当前不能发货");
				}
				if (find(list(b, "couriers"), "fdName", q.p("expressCode")) == null || blank(q.p("expressNo"))) {
					return Backend.fail("请输入正确的物流信息");
				}
				o.put("fdExpressCode", q.p("expressCode"));
				o.put("fdExpressNo", q.p("expressNo"));
				o.put("fdShipDate", System.currentTimeMillis());
				o.put("fdOrderStatus", "3");
				return done("发货成功");
			}
		});
		b.routes.put("product/confirmOrder.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> o = mine(b, q, "buyer");
				if (o == null) {
					return refuse(q);
				}
				String st = (String) o.get("fdOrderStatus");
				if (!"3".equals(st) && !("7".equals(st) && o.get("fdExpressNo") != null)) {
					return Backend.fail("订单当前不能确认收货");
				}
				pay(b, o, (Double) o.get("fdAmount"));
				o.put("fdReceiveDate", System.currentTimeMillis());
				o.put("fdOrderStatus", "5");
				return done("确认收货成功");
			}
		});
		b.routes.put("product/applyRefundOrder.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> o = mine(b, q, "buyer");
				if (o == null) {
					return refuse(q);
				}
				String st = (String) o.get("fdOrderStatus");
				if (!"2".equals(st) && !"3".equals(st) && !"7".equals(st)) {
					return Backend.fail("订单当前不能申请退款");
				}
				double m = amount(q.p("money"));
				if (m <= 0 || m > (Double) o.get("fdAmount")) {
					return Backend.fail("退款金额有误");
				}
				o.put("fdRefundAmount", money(m));
				o.put("fdRefundDate", System.currentTimeMillis());
				o.put("fdOrderStatus", "4");
				return done("已申请退款");
			}
		});
		b.routes.put("product/refundOrder.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> o = mine(b, q, "seller");
				if (o == null || !"4".equals(o.get("fdOrderStatus"))) {
					return o == null ? refuse(q) : Backend.fail("没有待处理的退款");
				}
				o.put("fdRefundContent", q.p("refundContent"));
				o.put("fdOrderStatus", "7");
				return done("已拒绝退款");
			}
		});
		b.routes.put("product/agreeOrder.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> o = mine(b, q, "seller");
				if (o == null || !"4".equals(o.get("fdOrderStatus"))) {
					return o == null ? refuse(q) : Backend.fail("没有待处理的退款");
				}
				agree(b, o);
				return done("已同意退款");
			}
		});
		b.routes.put("product/queryExpress.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> o = null;
				for (Map<String, Object> r : b.table("orders")) {
					if (q.p("num") != null && q.p("num").equals(r.get("fdExpressNo")) && q.p("company").equals(r.get("fdExpressCode"))) {
						o = r;
					}
				}
				if (o == null) {
					return Backend.fail("查询不到物流信息");
				}
				List<Object> steps = new ArrayList<Object>();
				if (o.get("fdReceiveDate") != null) {
					steps.add(step("已签收，签收人：" + o.get("fdAddrName"), (Long) o.get("fdReceiveDate")));
				}
				steps.add(step("【" + o.get("fdExpressCode") + "】已揽件，运单号" + o.get("fdExpressNo") + "，发往" + o.get("fdAddress"),
						(Long) o.get("fdShipDate")));
				return Backend.ok(Backend.map("data", steps));
			}
		});
		b.routes.put("index/queryCourierList.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return Backend.ok(Backend.map("curierList", Backend.page(list(b, "couriers"), q, 20)));
			}
		});
		Backend.Route orders = new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				boolean sold = q.path.contains("Sale");
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> o : b.table("orders")) {
					if (q.user.get("id").equals(o.get(sold ? "sellerId" : "fdUserId"))) {
						expire(b, o);
						Map<String, Object> p = find(b.products, "id", o.get("fdProductId"));
						Map<String, Object> other = b.user((String) o.get(sold ? "fdUserId" : "sellerId"));
						rows.add(Backend.map("id", o.get("id"), "productId", o.get("fdProductId"), "fdType", "2",
								"fdSubjectName", o.get("productName"), "fdDescription", p == null ? "" : p.get("fdDescription"),
								"fdPosition", p == null ? "" : p.get("fdPosition"), "fdPublicDate", String.valueOf(o.get("fdOrderDate")),
								"fdSalePrice", money((Double) o.get("fdPrice")), "fdAmount", money((Double) o.get("fdAmount")),
								"fdQuantity", String.valueOf(o.get("fdQuantity")), "orderStatus", o.get("fdOrderStatus"),
								"fdImageUrl", o.get("productImage"), "fdExpressNo", o.get("fdExpressNo"), "fdUserId", other.get("id"),
								"nickName", other.get("fdNickName"), "headImage", other.get("fdHeadImage")));
					}
				}
				return Backend.ok(Backend.map("list", Backend.page(rows, q, 20)));
			}
		};
		b.routes.put("me/mySaleEdProduct.ajax", orders);
		b.routes.put("me/myBuyProduct.ajax", orders);
		b.routes.put("config/setChangeConfig.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				if (!"transcation".equals(q.p("fdKey")) && !"amount".equals(q.p("fdKey")) || !"0".equals(q.p("fdCode")) && !"1".equals(q.p("fdCode"))) {
					return Backend.fail("设置有误");
				}
				Map<String, Object> c = null;
				for (Map<String, Object> r : b.table("configs")) {
					if (r.get("userId").equals(q.user.get("id")) && r.get("fdKey").equals(q.p("fdKey"))) {
						c = r;
					}
				}
				if (c == null) {
					c = Backend.map("userId", q.user.get("id"), "fdKey", q.p("fdKey"));
					b.table("configs").add(c);
				}
				c.put("fdCode", q.p("fdCode"));
				return Backend.ok(Backend.map("fdKey", c.get("fdKey"), "fdCode", c.get("fdCode")));
			}
		});
		b.routes.put("me/myTradeLog.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> t : b.table("trades")) {
					if (t.get("userId").equals(q.user.get("id")) && (q.p("tradeType") == null || q.p("tradeType").equals(t.get("fdTradeType")))) {
						rows.add(0, t);
					}
				}
				return Backend.ok(Backend.map("list", Backend.page(rows, q, 20)));
			}
		});
		b.routes.put("index/queryBankList.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return Backend.ok(Backend.map("bankList", Backend.map("rows", list(b, "banks"))));
			}
		});
		b.routes.put("me/myBankDetail.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> c : b.table("bankCards")) {
					if (c.get("fdUserId").equals(q.user.get("id"))) {
						rows.add("1".equals(c.get("fdChose")) ? 0 : rows.size(), c);
					}
				}
				return Backend.ok(Backend.map("list", Backend.page(rows, q, 20)));
			}
		});
		b.routes.put("user/checkTradePassword.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				return String.valueOf(q.p("tradePassword")).equals(q.user.get("tradePassword")) ? done("验证成功")
						: Backend.fail("支付密码错误");
			}
		});
		b.routes.put("me/addBankDetail.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				if (!"2".equals(q.user.get("fdAuthStatus"))) {
					return Backend.fail("请先通过实名认证");
				}
				if (find(list(b, "banks"), "fdName", q.p("bankName")) == null || q.p("cardNo") == null || !q.p("cardNo").matches("\\d{12,19}")
						|| blank(q.p("branch")) || blank(q.p("area"))) {
					return Backend.fail("银行卡信息有误");
				}
				int n = cards(b, q.user).size();
				b.table("bankCards").add(Backend.map("id", Backend.newId(), "fdUserId", q.user.get("id"), "fdBankName", q.p("bankName"),
						"fdAccountName", q.user.get("fdCredentialsOwner"), "fdCardNo", q.p("cardNo"), "fdBranch", q.p("branch"),
						"fdArea", q.p("area"), "fdChose", n == 0 ? "1" : "0"));
				q.user.put("bankNum", String.valueOf(n + 1));
				return done("添加银行卡成功");
			}
		});
		b.routes.put("me/choseBankDetail.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> card = card(b, q);
				if (card == null) {
					return q.user == null ? Backend.expired() : Backend.fail("银行卡不存在");
				}
				for (Map<String, Object> c : cards(b, q.user)) {
					c.put("fdChose", c == card ? "1" : "0");
				}
				return done("已设为默认银行卡");
			}
		});
		b.routes.put("me/deleteBankDetail.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> card = card(b, q);
				if (card == null) {
					return q.user == null ? Backend.expired() : Backend.fail("银行卡不存在");
				}
				b.table("bankCards").remove(card);
				q.user.put("bankNum", String.valueOf(cards(b, q.user).size()));
				return done("解除绑定成功");
			}
		});
		b.routes.put("fetch/list.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return Backend.ok(list(b, "fees"));
			}
		});
		b.routes.put("user/balanceToBank.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> card = card(b, q);
				if (card == null) {
					return q.user == null ? Backend.expired() : Backend.fail("请选择银行卡");
				}
				if (!String.valueOf(q.p("tradePassword")).equals(q.user.get("tradePassword"))) {
					return Backend.fail("支付密码错误");
				}
				double m = amount(q.p("money"));
				if (m < 1 || m > balance(q.user)) {
					return Backend.fail(m < 1 ? "最少提现1元" : "账号余额不足");
				}
				Map<String, Object> fee = null;
				for (Map<String, Object> f : list(b, "fees")) {
					if (fee == null && (Double) f.get("fdMinAmount") <= m && m <= (Double) f.get("fdMaxAmount")) {
						fee = f;
					}
				}
				List<Map<String, Object>> fees = list(b, "fees");
				fee = fee == null ? fees.get(fees.size() - 1) : fee;
				double cost = "1".equals(fee.get("fdUnit")) ? (Double) fee.get("fdFee") : m * (Double) fee.get("fdFee");
				if (Math.abs(cost - amount(q.p("withdrawFee"))) > 0.005) {
					return Backend.fail("手续费有误");
				}
				q.user.put("fdBalance", round(balance(q.user) - m));
				trade(b, q.user, "1", "余额转出", "-" + money(m), "", "", card.get("fdBankName") + " 尾号"
						+ ((String) card.get("fdCardNo")).substring(((String) card.get("fdCardNo")).length() - 4));
				return done("转出成功，实际到账" + money(m - cost) + "元");
			}
		});
	}

	// ---- the work behind the paths ---------------------------------------------------------------

	/** The order of q's orderId when the caller is its buyer or seller (side: "buyer", "seller" or null for either). */
	static Map<String, Object> mine(Backend b, Backend.Req q, String side) {
		Map<String, Object> o = find(b.table("orders"), "id", q.p("orderId"));
		if (q.user == null || o == null) {
			return null;
		}
		expire(b, o);
		Object me = q.user.get("id");
		boolean buyer = me.equals(o.get("fdUserId")), seller = me.equals(o.get("sellerId"));
		return "buyer".equals(side) ? (buyer ? o : null) : "seller".equals(side) ? (seller ? o : null) : buyer || seller ? o : null;
	}

	/** What the system does once a deadline has passed: unpaid for 30 minutes closes, shipped but unconfirmed for
	 * 15 days pays the seller, a refund unanswered for 10 days goes back to the buyer. */
	static void expire(Backend b, Map<String, Object> o) {
		long now = System.currentTimeMillis(), day = 24 * 3600000L;
		String st = (String) o.get("fdOrderStatus");
		if ("1".equals(st) && now - (Long) o.get("fdOrderDate") > 30 * 60000L) {
			restock(b, o);
			o.put("fdOrderStatus", "6");
		} else if (("3".equals(st) || "7".equals(st) && o.get("fdExpressNo") != null) && now - (Long) o.get("fdShipDate") > 15 * day) {
			pay(b, o, (Double) o.get("fdAmount"));
			o.put("fdOrderStatus", "5");
		} else if ("4".equals(st) && now - (Long) o.get("fdRefundDate") > 10 * day) {
			agree(b, o);
		}
	}

	static void restock(Backend b, Map<String, Object> o) {
		Map<String, Object> p = find(b.products, "id", o.get("fdProductId"));
		if (p != null) {
			p.put("fdQuantity", String.valueOf(Integer.parseInt(String.valueOf(p.get("fdQuantity"))) + (Integer) o.get("fdQuantity")));
		}
	}

	/** The asked refund to the buyer, the rest of the price to the seller; the order closes. */
	static void agree(Backend b, Map<String, Object> o) {
		double back = Double.parseDouble((String) o.get("fdRefundAmount"));
		refund(b, o, back);
		pay(b, o, round((Double) o.get("fdAmount") - back));
		o.put("fdOrderStatus", "6");
	}

	static Map<String, Object> done(String message) {
		Map<String, Object> m = Backend.ok(null);
		m.put("message", message);
		return m;
	}

	static Map<String, Object> refuse(Backend.Req q) {
		return q.user == null ? Backend.expired() : Backend.fail("订单不存在");
	}

	/** An order paid (by balance, or a payment service that told the server so): buyer's record and the donation. */
	static void paid(Backend b, Map<String, Object> o) {
		long now = System.currentTimeMillis();
		o.put("fdOrderStatus", "2");
		o.put("fdPaymentDate", now);
		Map<String, Object> buyer = b.user((String) o.get("fdUserId"));
		trade(b, buyer, "2", "购买", "-" + money((Double) o.get("fdAmount")), (String) o.get("id"), (String) o.get("sellerId"),
				(String) o.get("productName"));
		if (o.get("helpId") != null) {
			b.table("contributions").add(Backend.map("helpId", o.get("helpId"), "userId", buyer.get("id"), "fdNickName",
					buyer.get("fdNickName"), "fdHeadImage", buyer.get("fdHeadImage"), "money", money((Double) o.get("fdAmount")),
					"time", String.valueOf(now), "orderId", o.get("id")));
		}
	}

	/** Money back to the buyer's balance; the charity-sale donation shrinks by as much. */
	static void refund(Backend b, Map<String, Object> o, double back) {
		Map<String, Object> buyer = b.user((String) o.get("fdUserId"));
		buyer.put("fdBalance", round(balance(buyer) + back));
		trade(b, buyer, "4", "退款", "+" + money(back), (String) o.get("id"), (String) o.get("sellerId"), (String) o.get("productName"));
		Map<String, Object> c = find(b.table("contributions"), "orderId", o.get("id"));
		if (c != null) {
			double left = round(Double.parseDouble((String) c.get("money")) - back);
			if (left <= 0) {
				b.table("contributions").remove(c);
			} else {
				c.put("money", money(left));
			}
		}
	}

	/** The sale's money to the seller's balance. */
	static void pay(Backend b, Map<String, Object> o, double amount) {
		if (amount > 0) {
			Map<String, Object> seller = b.user((String) o.get("sellerId"));
			seller.put("fdBalance", round(balance(seller) + amount));
			trade(b, seller, "3", "求助收入", "+" + money(amount), (String) o.get("id"), (String) o.get("fdUserId"), (String) o.get("productName"));
		}
	}

	static void trade(Backend b, Map<String, Object> u, String type, String name, String amount, String orderId, String linkId, String title) {
		b.table("trades").add(Backend.map("userId", u.get("id"), "fdTradeType", type, "fdTradeName", name, "fdTradeAmount", amount,
				"fdOrderId", orderId, "fdLinkId", linkId, "linkTitle", title, "fdTradeDate", String.valueOf(System.currentTimeMillis())));
	}

	static List<Map<String, Object>> cards(Backend b, Map<String, Object> u) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : b.table("bankCards")) {
			if (c.get("fdUserId").equals(u.get("id"))) {
				l.add(c);
			}
		}
		return l;
	}

	/** The caller's card named by "id" or "bankDetailId". */
	static Map<String, Object> card(Backend b, Backend.Req q) {
		Map<String, Object> c = find(b.table("bankCards"), "id", q.p("id") != null ? q.p("id") : q.p("bankDetailId"));
		return q.user == null || c == null || !c.get("fdUserId").equals(q.user.get("id")) ? null : c;
	}

	static Map<String, Object> step(String context, long time) {
		return Backend.map("context", context, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Backend b, String key) {
		return (List<Map<String, Object>>) b.data.get(key);
	}

	static Map<String, Object> find(List<Map<String, Object>> l, String key, Object value) {
		for (Map<String, Object> r : l) {
			if (value != null && value.equals(r.get(key))) {
				return r;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static String firstImage(Map<String, Object> row) {
		List<Map<String, Object>> imgs = (List<Map<String, Object>>) row.get("imglist");
		return imgs == null || imgs.isEmpty() ? null : (String) imgs.get(0).get("fdImageUrl");
	}

	static double balance(Map<String, Object> u) {
		Object v = u.get("fdBalance");
		return v == null ? 0 : ((Number) v).doubleValue();
	}

	static double amount(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return -1;
		}
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
