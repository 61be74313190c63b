/*
 * Shows toast messages through one shared Toast that is reused across calls, so a new message
 * replaces the one on screen instead of queueing behind it.
 */
package com.obvera.charity.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 自定义弹框，防止生命过长
 *
 */
public class MyToast {
  /**
   * Posting to the main looper lets showMessage be called from any thread.
   */
  private static Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Created on the first call with that call's context and reused afterwards; every access is
   * guarded by synObj.
   */
  private static Toast   toast   = null;
  private static Object  synObj  = new Object();
  private static int     sysVersion = Integer.parseInt(Build.VERSION.SDK);

  public static void showMessage(final Context act, final String msg) {
    showMessage(act, msg, Toast.LENGTH_SHORT);
  }

  public static void showMessage(final Context act, final int msg) {
    showMessage(act, act.getResources().getString(msg), Toast.LENGTH_SHORT);
  }

  public static void showMessage(final Context act, final String msg, final int len) {
    handler.post(new Runnable() {
      public void run() {
        synchronized (synObj) {
          if (toast != null) {
            // On API level 14 and below the visible toast is cancelled before its text and
            // duration are replaced.
            if (sysVersion <= 14) {
              toast.cancel();
            }
            toast.setText(msg);
            toast.setDuration(len);
          } else {
            toast = Toast.makeText(act, msg, len);
          }
          toast.show();
        }
      }
    });
  }
}
