// Stand-in for the player engine's database: the download table, in memory.
package com.akamai.amp.exoplayer2.database;

import android.content.Context;

import com.akamai.amp.exoplayer2.offline.Download;

import java.util.*;

public class StandaloneDatabaseProvider {
	/**
	 * Memory only here, unlike the library's SQLite database.
	 */
	public final Map<String, Download> downloads = new LinkedHashMap<>();

	public StandaloneDatabaseProvider(Context context) {}
}
