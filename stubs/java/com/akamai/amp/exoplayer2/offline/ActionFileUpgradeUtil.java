// Stand-in for the player engine's ActionFileUpgradeUtil.
package com.akamai.amp.exoplayer2.offline;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.*;
import java.util.List;

public class ActionFileUpgradeUtil {
	public interface DownloadIdProvider {
		String getId(DownloadRequest request);
	}

	/**
	 * downloadIdProvider is ignored here and ids are always the URI; the library uses the
	 * provider's id when one is given.
	 */
	public static void upgradeAndDelete(File actionFile, @Nullable DownloadIdProvider downloadIdProvider,
			DefaultDownloadIndex downloadIndex, boolean deleteOnFailure, boolean addNewDownloadsAsCompleted)
			throws IOException {
		if (!actionFile.exists()) return;
		try (DataInputStream in = new DataInputStream(new FileInputStream(actionFile))) {
			if (in.readInt() != 0) throw new IOException("Unsupported action file version");
			for (int count = in.readInt(); count > 0; count--) {
				String uri = in.readUTF();
				boolean isRemoveAction = in.readBoolean();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (isRemoveAction) {
					downloadIndex.removeDownload(uri);
				} else if (downloadIndex.getDownload(uri) == null) {
					downloadIndex.putDownload(new Download(new DownloadRequest(uri, Uri.parse(uri), List.of(), null, data),
							addNewDownloadsAsCompleted ? Download.STATE_COMPLETED : Download.STATE_QUEUED));
				}
			}
		} catch (IOException e) {
			if (deleteOnFailure) actionFile.delete();
			throw e;
		}
		actionFile.delete();
	}
}
