/*
 * Robolectric tests that drive AmpDownloadHandler over temporary files and an in-process HTTP
 * server. Every callback is recorded in events, so each test can assert exactly what arrived and
 * in what order. Work finishes on other threads and reports through the paused main looper, which
 * idleUntil keeps idling. DownloadSession.downloadManager is cleared before each handler is built.
 */
package com.akamai.amp.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.JobScheduler;
import android.net.Uri;
import android.os.Looper;

import com.akamai.amp.downloader.listener.*;
import com.akamai.amp.media.elements.MediaResource;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AmpDownloadHandlerTest implements PrepareDownloadListener, OfflineLicenseDownloadListener {
	private final Application context = RuntimeEnvironment.getApplication();
	private final List<Object> events = new ArrayList<>();
	private AmpDownloadHandler handler = newHandler();

	private AmpDownloadHandler newHandler() {
		DownloadSession.downloadManager = null;
		return new AmpDownloadHandler(context);
	}

	/**
	 * Callbacks store plain values, so whole event lists compare with List.of.
	 */
	public void onPrepared(MediaResource mediaResource) { events.add(mediaResource.isMultipleTracksAvailable()); }
	public void onPrepareError(MediaResource mediaResource, IOException e) { events.add(e); }
	public void onLicenseDownloaded(byte[] keySetId) { events.add(new String(keySetId)); }
	public void onLicenseDownloadFailed(Exception e) { events.add(e); }

	private MediaResource resource(String content) throws IOException {
		File file = File.createTempFile("media", null, context.getFilesDir());
		Files.writeString(file.toPath(), content);
		MediaResource resource = new MediaResource(file.toURI().toString());
		resource.setTitle(file.getName());
		return resource;
	}

	/**
	 * Up to 300 rounds of 10 ms, about 3 s, each idling the main looper so posted callbacks run;
	 * fails if the condition still does not hold.
	 */
	private void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private int state(MediaResource resource) { return handler.getDownloadList().get(uri(resource)).state; }
	private static Uri uri(MediaResource resource) { return Uri.parse(resource.getResourceUrl()); }

	@Test
	public void toggleDownload() throws Exception {
		// Added then removed, so it must receive nothing; the count of 4 is onPrepared's flag plus
		// three changes seen by the second listener.
		AmpDownloaderListener removed = events::add;
		handler.addListener(removed);
		handler.removeListener(removed);
		handler.addListener(events::add);
		MediaResource resource = resource("video");
		handler.toggleDownload(context, resource, this);
		idleUntil(() -> handler.isVideoDownloaded(uri(resource)) && events.size() == 4);
		// A second handler must also see the completion.
		assertTrue(new AmpDownloadHandler(context).isVideoDownloaded(uri(resource)));
		// The source is deleted first, so the read below can only come from the downloaded copy.
		new File(uri(resource).getPath()).delete();
		assertEquals("video", new String(handler.getDataSource().createDataSource().open(uri(resource), null).readAllBytes()));
		handler.toggleDownload(context, resource, this);
		assertNull(handler.getDownloadRequest(uri(resource)));
	}

	@Test
	public void headersAndOfflineLicense() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Echoes the Test header followed by the request body; a missing header shows as
			// "null".
			String answer = exchange.getRequestHeaders().getFirst("Test") + new String(exchange.getRequestBody().readAllBytes());
			events.add(answer);
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(answer.getBytes());
			exchange.close();
		});
		server.start();
		MediaResource resource = new MediaResource("http://127.0.0.1:" + server.getAddress().getPort());
		resource.setTitle("");
		handler.toggleDownload(context, resource, this, new HashMap<>(Map.of("Test", "yes")));
		// Expected: "yes" from the preparation request, which carries the header; false from
		// onPrepared for one track; then "null" from the download fetch, which arrives without
		// that header.
		idleUntil(() -> events.equals(List.of("yes", false, "null")));
		resource.setLicenseUrl(resource.getResourceUrl());
		handler.updateDownloadDRMConfiguration(context, resource, this);
		// Three more events follow: a new preparation request, the license request and
		// onLicenseDownloaded; the stored key set id must be the header value plus the media URL,
		// which is sent as the license request body.
		idleUntil(() -> events.size() == 6);
		assertEquals("yes" + resource.getResourceUrl(), new String(handler.getDownloadRequest(uri(resource)).keySetId));
	}

	@Test
	public void chooseTracks() throws Exception {
		// Two variant entries make two tracks, so onPrepared reports true and nothing downloads
		// yet.
		MediaResource master = resource("#EXTM3U\n#EXT-X-STREAM-INF:\na\n#EXT-X-STREAM-INF:\nb");
		handler.toggleDownload(context, master, this);
		idleUntil(() -> events.equals(List.of(true)));
		handler.extractSelectedRenderers((selectedTracks, trackCount) -> {
			events.add(List.copyOf(selectedTracks));
			selectedTracks.remove(0);
		});
		handler.startDownload(master);
		assertEquals(List.of(true, List.of(0, 1)), events);
		assertEquals(List.of(1), handler.getDownloadRequest(uri(master)).streamKeys);
	}

	@Test
	public void listPauseCancelAndDelete() throws Exception {
		MediaResource a = resource("a");
		MediaResource b = resource("b");
		handler.pauseAllDownloads();
		handler.startDownload(a);
		handler.startDownload(b);
		handler.cancelDownload(uri(b), false);
		assertEquals(List.of(0, 1), List.of(state(a), state(b)));
		assertEquals(Set.of(uri(b)), handler.getDownloadList(1).keySet());
		handler.resumeAllDownloads();
		idleUntil(() -> handler.isVideoDownloaded(uri(a)));
		handler.deleteDownload(uri(a));
		handler.cancelAllDownloads(true);
		assertEquals(0, handler.getDownloadList().size() + new File(context.getExternalFilesDir(null), "downloads").list().length);
	}

	@Test
	public void cancelToggleAndReleaseCache() throws Exception {
		// Cancelling right after toggling must suppress both prepare callbacks, and once the cache
		// is released the handler's data source must refuse to open.
		handler.toggleDownload(context, resource(""), this);
		handler.cancelToggle();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.isEmpty() && handler.getDownloadList().isEmpty());
		handler.releaseCache();
		assertThrows(IllegalStateException.class, () -> handler.getDataSource().createDataSource().open(Uri.EMPTY, null));
	}

	@Test
	public void serviceNotifiesAndSchedulesRestart() throws Exception {
		// The service is built from the start intent recorded while paused. It must show
		// Downloading, stop itself when idle and post the completion as id 2; when destroyed with
		// work pending it must leave job 1 scheduled.
		handler.pauseAllDownloads();
		handler.startDownload(resource(""));
		AmpDownloadService service = Robolectric.buildService(AmpDownloadService.class,
				shadowOf(context).getNextStartedService()).create().startCommand(0, 1).get();
		handler.resumeAllDownloads();
		assertEquals("Downloading", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
		idleUntil(() -> shadowOf(service).isStoppedBySelf());
		NotificationManager notifications = context.getSystemService(NotificationManager.class);
		assertEquals("Download completed", shadowOf(shadowOf(notifications).getNotification(2)).getContentTitle());
		handler.pauseAllDownloads();
		handler.startDownload(resource(""));
		service.onDestroy();
		assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(1));
	}

	@Test
	public void firstHandlerMigratesActionFileAndLimitsParallelDownloads() throws Exception {
		MediaResource queued = resource("");
		MediaResource waiting = resource("");
		File actions = new File(context.getExternalFilesDir(null), "actions");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(actions))) {
			out.writeInt(0);
			out.writeInt(1);
			out.writeUTF(queued.getResourceUrl());
			out.writeBoolean(false);
			out.writeInt(0);
		}
		DownloadSession.downloadManager = null;
		handler = new AmpDownloadHandler(context, 1);
		assertFalse(actions.exists());
		handler.startDownload(waiting);
		idleUntil(() -> state(queued) == 2 && state(waiting) == 0);
	}
}
