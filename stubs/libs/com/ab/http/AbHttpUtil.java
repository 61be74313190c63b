package com.ab.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ab.task.AbTask;

// Stand-in for AndBase's AbHttpUtil (com.ab.http): requests over HttpURLConnection on a background pool,
// callbacks (onStart, onSuccess or onFailure, onFinish) on the main looper.
public class AbHttpUtil {

	private static AbHttpUtil instance;
	private Handler handler = new Handler(Looper.getMainLooper());
	private int timeout = 10000;
	private String token;

	/**
	 * The context is ignored here, while AndBase builds its HTTP client with it.
	 */
	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Sent with every request as the header "token". */
	public void setTaken(String token) {
		this.token = token;
	}

	public void post(int requestCode, String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		send(requestCode, url, params == null ? new AbRequestParams() : params, listener);
	}

	public void post(int requestCode, String url, AbStringHttpResponseListener listener) {
		send(requestCode, url, new AbRequestParams(), listener);
	}

	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		post(0, url, params, listener);
	}

	public void get(String url, AbFileHttpResponseListener listener) {
		send(0, url, null, listener);
	}

	private void send(final int requestCode, final String url, final AbRequestParams params,
			final AbHttpResponseListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onStart(requestCode);
			}
		});
		final String header = token;
		AbTask.POOL.execute(new Runnable() {
			public void run() {
				int status = 600;
				String content = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					if (header != null) {
						conn.setRequestProperty("token", header);
					}
					if (params != null) {
						writeBody(conn, params);
					}
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (status == 200 && listener instanceof AbFileHttpResponseListener) {
						copy(in, new FileOutputStream(((AbFileHttpResponseListener) listener).file));
					} else if (in != null) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						copy(in, bytes);
						content = bytes.toString("UTF-8");
					}
					if (status != 200) {
						error = new IOException("HTTP " + status);
					}
				} catch (IOException e) {
					content = e.getMessage();
					error = e;
				}
				final int s = status;
				final String c = content;
				final Throwable t = error;
				handler.post(new Runnable() {
					public void run() {
						if (t != null) {
							listener.onFailure(requestCode, s, c, t);
						} else if (listener instanceof AbFileHttpResponseListener) {
							((AbFileHttpResponseListener) listener).onSuccess(s, ((AbFileHttpResponseListener) listener).file);
						} else {
							((AbStringHttpResponseListener) listener).onSuccess(requestCode, s, c);
						}
						listener.onFinish(requestCode);
					}
				});
			}
		});
	}

	private static void writeBody(HttpURLConnection conn, AbRequestParams params) throws IOException {
		conn.setDoOutput(true);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params.containFile || !params.fileParams.isEmpty()) {
			String boundary = "----AbBoundary" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Object[] part : params.fileParams) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0]
						+ "\"; filename=\"" + part[1] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				if (part[2] instanceof File) {
					copy(new FileInputStream((File) part[2]), body);
				} else {
					body.write((byte[]) part[2]);
				}
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			body.write(form.toString().getBytes("UTF-8"));
		}
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}
}
