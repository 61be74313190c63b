// Stand-in for the app's backend: publishing goods and my goods.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PublishRoutes {

	/** days an item is shown after it was published or last polished */
	static final int SHOW_DAYS = 30;

	static void register(final Backend b) {
		// the same as GoodsRoutes has (the goods helper's): conditions, and the item as its detail reads it
		b.routes.put("index/queryAppearance.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				return Backend.ok(Backend.map("appearanceList", Backend.map("rows", b.data.get("appearances"))));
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
		// copied from GoodsRoutes and MyRoutes (the search's and my page's): where a published item shows
		b.routes.put("index/searchProduct.ajax", new Backend.Route() {
			public Object answer(final Backend.Req q) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : b.products) {
					if ("1".equals(p.get("fdStatus")) && (q.p("type") == null || q.p("type").equals(p.get("fdType")))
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

	static Map<String, Object> product(Backend b, String id) {
		for (Map<String, Object> p : b.products) {
			if (p.get("id").equals(id)) {
				return p;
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

	/** The caller's own item named by productId, or null. */
	static Map<String, Object> owned(Backend b, Backend.Req q) {
		Map<String, Object> p = product(b, q.p("productId"));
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
		if (empty(q.p("subjectName")) || empty(q.p("description")) || category == null || appearance == null
				|| empty(q.p("position"))) {
			return Backend.fail("请填写完整的宝贝信息");
		}
		Map<String, Object> row = Backend.map("fdType", type, "fdSubjectName", q.p("subjectName"), "fdDescription",
				q.p("description"), "fdCategory", q.p("category"), "categoryName", category, "fdAppearance",
				q.p("appearance"), "appearanceName", appearance, "fdPrice", q.p("price"), "fdSalePrice", q.p("salePrice"),
				"fdQuantity", empty(q.p("quantity")) ? "1" : q.p("quantity"), "fdPosition", q.p("position"));
		if (type.equals("1")) {
			if (empty(q.p("exchangeGoods"))) {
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
			if (empty(q.p("salePrice"))) {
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
		old.put("fdStatus", "4".equals(q.p("status")) ? "4" : "1");
		return Backend.reply("0", update ? "修改成功" : "发布成功");
	}
	// ---- copied from GoodsRoutes (searchProduct's helpers) and MyRoutes (myDynamic's) ----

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

	static String count(List<Map<String, Object>> rows, String key, Object value) {
		int n = 0;
		for (Map<String, Object> r : rows) {
			n += value.equals(r.get(key)) ? 1 : 0;
		}
		return String.valueOf(n);
	}
}
