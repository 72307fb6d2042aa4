// Stand-in for the player engine's PlatformScheduler.
package com.akamai.amp.exoplayer2.scheduler;

import android.app.job.*;
import android.content.*;

public class PlatformScheduler {
	private final JobScheduler jobScheduler;
	private final int jobId;

	public PlatformScheduler(Context context, int jobId) {
		jobScheduler = context.getSystemService(JobScheduler.class);
		this.jobId = jobId;
	}

	/**
	 * Fixes the network constraint; the library's version takes Requirements instead.
	 */
	public void schedule(String servicePackage, String serviceClassName) {
		jobScheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(servicePackage, serviceClassName))
				.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
	}

	public void cancel() { jobScheduler.cancel(jobId); }
}
