/*
 * Static helpers for screens: a short toast, reading the installed version name, an update notice,
 * a confirm dialog and opening the dialer.
 */
package com.app.demos.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * 应用工具：提示、版本、对话框、拨号
 */
public class AppUtil {

	public static void toast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	//版本名，读不到时为空串
	public static String getVersion(Context context) {
		try {
			// The lookup is for the app's own package; the checked exception is mapped to an empty
			// string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	//提示去更新
	public static void updateAlertDialog(Context context) {
		// The positive button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本，请更新")
				.setPositiveButton("确定", null).show();
	}

	//确认对话框：view 不为空时放在消息下面，ok 执行 listener，cancel 只关闭
	public static void AlertDialog(View view, Context context, String title, String message, String ok,
								   String cancel, DialogInterface.OnClickListener listener) {
		// With a null listener, the ok button also just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(ok, listener).setNegativeButton(cancel, null);
		if (view != null) {
			builder.setView(view);
		}
		builder.show();
	}

	//打开拨号界面
	public static void doCallPhone(Context context, String phone) {
		// ACTION_DIAL only fills the number into the dialer screen and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
}
