// Stand-in for the app's backend: publishing goods and my goods.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PublishRoutes {

	/** days an item is shown after it was published or last polished */
	static final int SHOW_DAYS = 30;

	static void register(final Backend b) {
		Backend.Route save = new Backend.Route() {
			public Object answer(Backend.Req q) {
				return save(b, q, q.path.contains("Exchange") ? "1" : "2", q.path.contains("/update"));
			}
		};
		for (String path : new String[] { "product/addProductExchange.htm", "product/updateProductExchange.htm",
				"product/addProductOffer.htm", "product/updateProductOffer.htm" }) {
			b.routes.put(path, save);
		}
		b.routes.put("me/mySaleProduct.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				if (q.user == null) {
					return Backend.expired();
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : b.products) {
					if (q.user.get("id").equals(p.get("fdUserId"))) {
						rows.add(shown(p));
					}
				}
				return Backend.ok(Backend.map("myDynamicList", Backend.page(rows, q, 20)));
			}
		});
		b.routes.put("product/polishTime.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> p = owned(b, q);
				if (p == null) {
					return q.user == null ? Backend.expired() : Backend.fail("宝贝不存在或已删除");
				}
				p.put("fdPublicDate", String.valueOf(System.currentTimeMillis()));
				b.products.remove(p);
				b.products.add(0, p);
				return Backend.reply("0", "擦亮成功");
			}
		});
		b.routes.put("product/delete.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> p = owned(b, q);
				if (p == null) {
					return q.user == null ? Backend.expired() : Backend.fail("宝贝不存在或已删除");
				}
				b.products.remove(p);
				return Backend.reply("0", "删除成功");
			}
		});
	}

	/** The caller's own item named by productId, or null. */
	static Map<String, Object> owned(Backend b, Backend.Req q) {
		Map<String, Object> p = GoodsRoutes.product(b, q.p("productId"));
		return q.user == null || p == null || !q.user.get("id").equals(p.get("fdUserId")) ? null : p;
	}

	/** The row as the lists show it: with the days of showing left. */
	static Map<String, Object> shown(Map<String, Object> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(p);
		long days = (System.currentTimeMillis() - Long.parseLong((String) p.get("fdPublicDate"))) / 86400000L;
		m.put("dateNum", String.valueOf(Math.max(0, SHOW_DAYS - days)));
		return m;
	}

	static String name(Backend b, String list, String id) {
		for (Object o : (List<?>) b.data.get(list)) {
			if (((Map<?, ?>) o).get("id").equals(id)) {
				return (String) ((Map<?, ?>) o).get("fdName");
			}
		}
		return null;
	}

	/** Publishes (or updates) an exchange ("1") or charity-sale ("2") item from the form the app posts. */
	static Object save(Backend b, Backend.Req q, String type, boolean update) {
		if (q.user == null) {
			return Backend.expired();
		}
		Map<String, Object> old = null;
		if (update) {
			old = owned(b, q);
			if (old == null) {
				return Backend.fail("宝贝不存在或已删除");
			}
			if ("1".equals(old.get("fdStatus"))) {
				return Backend.fail("审核中不能编辑哦~");
			}
		}
		List<byte[]> photos = q.parts.get("attachments");
		String category = name(b, "categories", q.p("category"));
		String appearance = name(b, "appearances", q.p("appearance"));
		if (photos == null || photos.isEmpty()) {
			return Backend.fail("请上传宝贝图片");
		}
		if (GoodsRoutes.empty(q.p("subjectName")) || GoodsRoutes.empty(q.p("description")) || category == null || appearance == null
				|| GoodsRoutes.empty(q.p("position"))) {
			return Backend.fail("请填写完整的宝贝信息");
		}
		Map<String, Object> row = Backend.map("fdType", type, "fdSubjectName", q.p("subjectName"), "fdDescription",
				q.p("description"), "fdCategory", q.p("category"), "categoryName", category, "fdAppearance",
				q.p("appearance"), "appearanceName", appearance, "fdPrice", q.p("price"), "fdSalePrice", q.p("salePrice"),
				"fdQuantity", GoodsRoutes.empty(q.p("quantity")) ? "1" : q.p("quantity"), "fdPosition", q.p("position"));
		if (type.equals("1")) {
			if (GoodsRoutes.empty(q.p("exchangeGoods"))) {
				return Backend.fail("请输入置换物品");
			}
			row.put("fdExchangeGoods", q.p("exchangeGoods"));
			row.put("telephone", q.p("telephone"));
			row.put("fdTelephone", q.p("telephone"));
			row.put("fdShowTel", q.p("showTel"));
		} else {
			Map<String, Object> help = null;
			for (Map<String, Object> h : b.table("helps")) {
				if (h.get("id").equals(q.p("helpId"))) {
					help = h;
				}
			}
			if (help == null) {
				return Backend.fail("请选择捐助对象");
			}
			if (GoodsRoutes.empty(q.p("salePrice"))) {
				return Backend.fail("请输入宝贝估价");
			}
			row.put("expressType", q.p("expressType"));
			row.put("fdObjctId", help.get("id"));
			row.put("objectName", help.get("fdSubjectName"));
			row.put("objectImage", help.get("fdImage"));
		}
		if (old == null) {
			old = b.publish(q.user, row);
		} else {
			old.putAll(row);
		}
		List<Object> imgs = new ArrayList<Object>();
		for (byte[] photo : photos) {
			imgs.add(Backend.map("id", Backend.newId(), "fdImageUrl", b.keep(photo), "fdProductId", old.get("id")));
		}
		old.put("imglist", imgs);
		old.put("fdImageUrl", ((Map<?, ?>) imgs.get(0)).get("fdImageUrl"));
		// A draft stays 4; the stand-in's reviewer passes a submitted item at once (2).
		old.put("fdStatus", "4".equals(q.p("status")) ? "4" : "2");
		return Backend.reply("0", update ? "修改成功" : "发布成功");
	}

}
