/*
 * Helpers that send the user out of the app through the package manager: opening a package's store
 * page, opening a URL, checking whether a package is installed and starting a package's launcher
 * activity. Each method takes the caller's Context and only builds and fires intents or queries,
 * keeping no state. openInMarket calls hasAppMarket first so the store intent is only fired when
 * some store app can take it.
 */
package com.quavidex.btsmartaudio.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.ui.ToastUtils;

import java.util.List;

public class AppUtils {
	public static void openInMarket(Context context, String packageName) {
		if (!hasAppMarket(context)) {
			ToastUtils.showToast(R.string.AppsMarketplace);
			return;
		}
		Uri uri = Uri.parse("market://details?id="
							+ packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	/**
	 * A successful getPackageInfo lookup means installed; NameNotFoundException means not, so a
	 * missing package prints a stack trace and yields false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName)
	{
		boolean isInstalled = false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * Asks for activities answering ACTION_MAIN in CATEGORY_APP_MARKET; any single match counts as
	 * a store being present.
	 */
	public static boolean hasAppMarket(Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_MARKET);

		List<ResolveInfo> resolveInfoList = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (resolveInfoList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The string is parsed as given and sent in a VIEW intent, so the system picks the handler by
	 * scheme.
	 */
	public static void openUrl(Context context,String strUrl) {
		Uri uri = Uri.parse(strUrl);
		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		context.startActivity(intent);
	}
	
	/**
	 * Looks up the package, queries its LAUNCHER activities and starts the first one by explicit
	 * component. FLAG_ACTIVITY_NEW_TASK lets this run from a non-Activity context. An unknown
	 * package prints a stack trace and launches nothing.
	 */
	public static void launchApp(Context context, String packageName) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					packageName, 0);

			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);
			List<ResolveInfo> apps = context.getPackageManager()
					.queryIntentActivities(resolveIntent, 0);

			// packages without a launcher activity have nothing to start
			ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
			if (ri != null) {
				String activityPackage = ri.activityInfo.packageName;
				String activityName = ri.activityInfo.name;

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				ComponentName cn = new ComponentName(activityPackage, activityName);

				intent.setComponent(cn);
				context.startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
