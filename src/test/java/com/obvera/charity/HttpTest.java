package com.obvera.charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.JSONComplie;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** The AndBase HTTP replacement that every job's request goes through. */
public class HttpTest extends AppTest {

	private final List<String> events = new ArrayList<String>();

	private AbStringHttpResponseListener recorder() {
		return new AbStringHttpResponseListener() {
			public void onStart(int rc) {
				record("start " + rc);
			}

			public void onSuccess(int rc, int status, String content) {
				record("success " + rc + " " + status + " " + content);
			}

			public void onFailure(int rc, int status, String content, Throwable error) {
				record("failure " + rc + " " + status);
			}

			public void onFinish(int rc) {
				record("finish " + rc);
			}
		};
	}

	private void record(String e) {
		assertTrue("callbacks run on the main looper", Looper.myLooper() == Looper.getMainLooper());
		events.add(e);
	}

	private void echo() {
		server.routes.put("test/echo.ajax", new Backend.Route() {
			public Object answer(Backend.Req q) {
				Map<String, Object> parts = Backend.map();
				for (String k : q.parts.keySet()) {
					List<String> sizes = new ArrayList<String>();
					for (byte[] b : q.parts.get(k)) {
						sizes.add(String.valueOf(b.length));
					}
					parts.put(k, sizes);
				}
				return Backend.ok(Backend.map("token", q.token, "params", q.params, "parts", parts));
			}
		});
	}

	private void waitForFinish(final int rc) throws Exception {
		waitFor("finish", new Check() {
			public boolean ok() {
				return events.contains("finish " + rc);
			}
		});
	}

	@Test
	public void formPostReachesTheServerWithTheTokenAndCallsBackInOrder() throws Exception {
		echo();
		AbHttpUtil http = AbHttpUtil.getInstance(context());
		http.setTaken("u1,t1");
		AbRequestParams params = new AbRequestParams();
		params.put("name", "爱心 & 公益");
		params.put("dropped", (String) null);
		http.post(7, "http://charity.example:8080/web-app/app/test/echo.ajax", params, recorder());
		waitForFinish(7);
		assertEquals(3, events.size());
		assertEquals("start 7", events.get(0));
		assertTrue(events.get(1), events.get(1).startsWith("success 7 200 "));
		Map<?, ?> info = (Map<?, ?>) ((Map<?, ?>) JSONComplie.json2Object(events.get(1).substring(14))).get("info");
		assertEquals("u1,t1", info.get("token"));
		assertEquals("{name=[爱心 & 公益]}", info.get("params").toString());
	}

	@Test
	public void multipartUploadCarriesFilesBytesAndRepeatedParts() throws Exception {
		echo();
		File f = new File(context().getCacheDir(), "head.jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[1234]);
		out.close();
		AbRequestParams params = new AbRequestParams();
		params.put("nickName", "小红");
		params.put("icon", f);
		params.put("png", "png", new byte[10]);
		params.putSameKey("attachments", "png", new byte[20]);
		params.putSameKey("attachments", "png", new byte[30]);
		AbHttpUtil.getInstance(context()).post(8, "http://api.example:8080/web-app/app/test/echo.ajax", params, recorder());
		waitForFinish(8);
		Map<?, ?> info = (Map<?, ?>) ((Map<?, ?>) JSONComplie.json2Object(events.get(1).substring(14))).get("info");
		assertEquals("{nickName=[小红]}", info.get("params").toString());
		assertEquals("{icon=[1234], png=[10], attachments=[20, 30]}", info.get("parts").toString());
	}

	@Test
	public void aFailedRequestReachesOnFailure() throws Exception {
		AbHttpUtil.getInstance(context()).post(9, "http://app.example:8080/web-app/app/no/such.ajax", recorder());
		waitForFinish(9);
		assertEquals("[start 9, failure 9 404, finish 9]", events.toString());
	}
}
