/*
 * Tests four low-level pieces. A transport response and a zipped, checksummed object are sent
 * through Java serialization. A ThreadedQueue subclass records dispatch order and throws on one
 * value. A GlavBall archive is packed from a temp directory, unpacked, and refused when its zip
 * comment names a newer format. A Zipper lists an entry as soon as its stream closes. The queue
 * test counts worker threads by their name prefix, which the queue's unique name makes distinct.
 */
package com.calsatro.common;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.common.threading.threadedqueue.ThreadedQueue;
import com.calsatro.common.util.GlavBall;
import com.calsatro.common.util.Stoppable;
import com.calsatro.common.util.Zipper;
import com.calsatro.transport.Response;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.common.util.ChecksummedData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Zipped objects of the transport, the thread queue and GlavBall archives. */
class FoundationCoreTest {
	@TempDir
	File dir;

	@Test
	void zippedResponseCrossesTheWireAndACorruptedOneIsRefused() throws Exception {
		// The round trip is checked with Map.equals, so the copy only needs equal keys and values.
		Map<String, Object> payload = new TreeMap<>(Map.of("map", "Keep", "ids", new ArrayList<>(List.of(3, 1, 2))));
		Response.ObjectResponse sent = new Response.ObjectResponse((short) 7, (java.io.Serializable) payload, true);
		// the socket carries it by serialization, as the connections write it
		Response.ObjectResponse got = ObjectLibrary.deepCloneUsingSerialization(sent);
		// Both the request number 7 and the payload must survive the serialization round trip.
		assertEquals(7, got.getRequestNumber());
		assertEquals(payload, got.getResponseObject());

		// The zipped object is itself serialized to bytes, so the gzip stream sits somewhere
		// inside the Java serialization framing.
		byte[] wire = ObjectLibrary.convertToByteArrayUsingSerialization(com.sengent.common.ObjectLibrary.generateZippedObject((java.io.Serializable) payload));
		// Scans for the first 0x1f 0x8b pair, the gzip magic bytes, to find where the compressed
		// data starts.
		int gzip = 0;
		while (!(wire[gzip] == (byte) 0x1f && wire[gzip + 1] == (byte) 0x8b))
			gzip++;
		// Flipping one bit 20 bytes after the gzip start lands past the fixed 10-byte gzip header.
		// Deserializing the wrapper therefore still works, and only decoding has to detect the
		// damage.
		wire[gzip + 20] ^= 0x10;
		ChecksummedData corrupted = (ChecksummedData) ObjectLibrary.convertFromByteArrayUsingSerialization(wire);
		assertThrows(VerificationException.class, () -> com.sengent.common.ObjectLibrary.decodeZippedObject(corrupted));
	}

	@Test
	@Timeout(30)
	void queueDispatchesInOrderPastFailuresAndEndsIdleWorkers() throws Exception {
		List<Object> seen = Collections.synchronizedList(new ArrayList<>());
		List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());
		CountDownLatch gate = new CountDownLatch(1);
		String name = "t1-queue-" + System.nanoTime();
		ThreadedQueue queue = new ThreadedQueue(name, 1, 0, Thread.NORM_PRIORITY, true) {
			{
				setTimeOut(1);
				// The wait on notifier below depends on the queue notifying once an object has
				// been dispatched.
				setNotifiesAfterDispatching(true);
			}

			@Override
			protected void dispatch(Object obj) {
				seen.add(obj);
				if ("gate".equals(obj))
					try {
						gate.await();
					} catch (InterruptedException ie) {
						throw new IllegalStateException(ie);
					}
				if ("boom".equals(obj))
					throw new IllegalStateException("boom");
			}

			@Override
			protected void handleThreadException(Throwable t) {
				failures.add(t);
			}
		};
		Object last = new Object();
		Object notifier = ThreadedQueue.registerNotifier(last);
		// Every add happens while the notifier's lock is held, so the notification for last cannot
		// arrive before wait starts; wait releases the lock.
		synchronized (notifier) {
			// "gate" blocks the worker inside dispatch, so the later adds pile up behind it and
			// the second "a" is found still waiting.
			queue.addForDispatching("gate");
			assertTrue(queue.addUniqueForDispatching("a"));
			assertFalse(queue.addUniqueForDispatching("a"), "an equal object already waits");
			queue.addForDispatching("boom");
			queue.addForDispatching("b");
			queue.addForDispatching(last);
			// Released only once every object is queued.
			gate.countDown();
			// Bounded at ten seconds, so a missed notification fails the assertions instead of
			// hanging the test.
			notifier.wait(10000);
		}
		// Order is kept and "boom" did not stop the worker, since "b" and last still ran. Its
		// exception reached handleThreadException exactly once.
		assertEquals(List.of("gate", "a", "boom", "b", last), new ArrayList<>(seen));
		assertEquals(1, failures.size());

		// the worker beyond the persistent ones (none here) ends after a second idle, and a new one serves later objects
		for (int i = 0; i < 100 && workers(name) > 0; i++)
			Thread.sleep(100);
		assertEquals(0, workers(name));
		queue.addForDispatching("again");
		// The sixth object seen must be "again", served by a newly started worker.
		for (int i = 0; i < 100 && seen.size() < 6; i++)
			Thread.sleep(50);
		assertEquals("again", seen.get(5));
	}

	private static long workers(String name) {
		// Counts live threads whose name is the queue's name followed by a dash; the nanoTime
		// suffix keeps other queues from matching.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith(name + "-")).count();
	}

	@Test
	void glavBallPackedUnpackedAndANewerFormatRefused() throws Exception {
		File src = new File(dir, "src");
		File nested = new File(src, "creature/001Orc.d20_ctr");
		FileLibrary.ensurePathExists(nested);
		Files.writeString(nested.toPath(), "<orc/>");
		// A binary file holding byte 255 checks that content is copied byte for byte, not as text.
		Files.write(new File(src, "manifest.xml").toPath(), new byte[] { 0, 1, 2, (byte) 255 });
		File packed = new File(dir, "product.glav");
		GlavBall.packDirToFile(src, packed, new Stoppable(), null);

		GlavBall ball = new GlavBall(packed, GlavBall.FORMAT_VERSION);
		List<Float> progress = new ArrayList<>();
		File out = new File(dir, "out");
		try {
			// Keys are forward-slash paths relative to the packed directory; they are sorted
			// because archive order is not asserted.
			assertEquals(List.of("creature/001Orc.d20_ctr", "manifest.xml"), ball.getFileKeys().stream().sorted().toList());
			ball.unpackAllToDir(out, new Stoppable(), new com.calsatro.common.control.event.ProgressListener() {
				public void updateProgress(float percent) {
					progress.add(percent);
				}

				public void updateProgress(float percent, String message) {
					progress.add(percent);
				}

				public void updateMessage(String message) {
				}
			});
		} finally {
			ball.close();
		}
		assertEquals("<orc/>", Files.readString(new File(out, "creature/001Orc.d20_ctr").toPath()));
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, Files.readAllBytes(new File(out, "manifest.xml").toPath()));
		// The last progress reported must be exactly 100.
		assertEquals(100f, progress.get(progress.size() - 1));

		File newer = new File(dir, "newer.glav");
		// A hand-built zip whose comment names one format above the supported one; opening it must
		// throw IOException.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(newer))) {
			zip.setComment("GlavBall:" + (GlavBall.FORMAT_VERSION + 1));
			zip.putNextEntry(new ZipEntry("manifest.xml"));
			zip.closeEntry();
		}
		assertThrows(IOException.class, () -> new GlavBall(newer, GlavBall.FORMAT_VERSION));
	}

	@Test
	void entryWrittenIntoAnArchiveIsListedBeforeTheArchiveCloses() throws Exception {
		Zipper zipper = new Zipper(new File(dir, "orc.d20_ctr"));
		try (OutputStream out = zipper.outputStreamFor("creature.xml")) {
			out.write("<orc/>".getBytes());
		}
		// Checked before close: the entry must be known as soon as its own stream is closed.
		assertTrue(zipper.entryExists("creature.xml"));
		assertArrayEquals(new String[] { "creature.xml" }, zipper.getCurrentEntries());
		zipper.close();
	}
}
