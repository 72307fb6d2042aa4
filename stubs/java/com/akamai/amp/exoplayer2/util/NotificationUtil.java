// Stand-in for the player engine's NotificationUtil.
package com.akamai.amp.exoplayer2.util;

import android.app.*;
import android.content.Context;

import androidx.annotation.Nullable;

public class NotificationUtil {
	public static void setNotification(Context context, int id, @Nullable Notification notification) {
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		if (notification != null) manager.notify(id, notification);
		else manager.cancel(id);
	}
}
