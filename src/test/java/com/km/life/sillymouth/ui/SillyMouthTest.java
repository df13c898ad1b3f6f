/*
 * Drives SillyMouth under Robolectric with a fake microphone. Each AudioRecord read blocks on a
 * queue and fills the whole chunk with one level, so a test picks loudness chunk by chunk, and
 * feed waits until the recorder thread has taken every level given. The tests check the start
 * toast and wake lock, that loud chunks after a quiet stretch start recording and change the lip
 * frame, that quiet chunks end it, what reaches recordingFile, and that a stopped screen reads no
 * more.
 */
package com.km.life.sillymouth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.km.life.sillymouth.R;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SillyMouthTest {
	private static final short QUIET = 100, LOUD = 10000;

	/** Each chunk that the microphone gives is filled with the next level put here. */
	private final LinkedBlockingQueue<Short> microphone = new LinkedBlockingQueue<>();
	/**
	 * Counts calls to the fake read, including the one that is blocked waiting for the next level.
	 */
	private final AtomicInteger reads = new AtomicInteger();
	/**
	 * Levels queued so far; once feed returns, reads equals fed + 1 because the recorder is
	 * already parked in its next read.
	 */
	private int fed;
	private ActivityController<SillyMouth> controller;
	private SillyMouth mouth;

	@Before
	public void openMouth() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				reads.incrementAndGet();
				try {
					// take blocks the recorder thread until a test queues a level, which keeps
					// that thread in step with feed.
					Arrays.fill(buffer, offset, offset + size, microphone.take());
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		// With style 2 the first test expects six frames, starting with the one decoded from
		// lip21.
		SillyMouth.type = 2;
		controller = Robolectric.buildActivity(SillyMouth.class).setup();
		mouth = controller.get();
		// An empty feed only waits for the first read, so every test starts with the recorder
		// blocked and nothing handled.
		feed();
	}

	@After
	public void closeMouth() {
		controller.stop();
		// Releases the read that is still blocked, so the recorder thread can return instead of
		// waiting forever on the queue.
		microphone.add(QUIET);
	}

	/** Gives the recorder these chunks and waits until it has handled them all. */
	private void feed(short... levels) throws Exception {
		for (short level : levels) {
			microphone.add(level);
		}
		fed += levels.length;
		// The read after the last level has begun only once every queued chunk has been handled.
		idleUntil(() -> reads.get() > fed);
		// More than one extra read would mean the recorder read without any level to take.
		assertEquals(fed + 1, reads.get());
		// Runs whatever the recorder thread posted to the main thread, such as frame changes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	private static void idleUntil(BooleanSupplier condition) throws Exception {
		// Ten seconds in nanoseconds; on timeout it returns quietly and leaves the failure to the
		// caller's assertion.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean() && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * The tests rely on seven quiet chunks being enough for the app to settle its quiet level, and
	 * it must not record during them.
	 */
	private void quietUntilTheFloorIsKnown() throws Exception {
		short[] quiet = new short[7];
		Arrays.fill(quiet, QUIET);
		feed(quiet);
		assertFalse(mouth.recording);
	}

	@Test
	public void talkingMovesTheMouthAndSavesTheLoudSamples() throws Exception {
		ImageView view = mouth.findViewById(R.id.bottomRightView);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(6, mouth.talkingBMP.length);
		assertEquals(R.drawable.lip21, shadowOf(mouth.talkingBMP[0]).getCreatedFromResId());
		assertSame(mouth.talkingBMP[0], ((BitmapDrawable) view.getDrawable()).getBitmap());
		assertEquals("You can start talking with silly month", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		quietUntilTheFloorIsKnown();
		feed(LOUD, LOUD);
		assertTrue(mouth.recording);
		// The new frame is posted from the recorder thread and may land later, so the test waits
		// for it.
		idleUntil(() -> ((BitmapDrawable) view.getDrawable()).getBitmap() != mouth.talkingBMP[0]);
		assertNotSame(mouth.talkingBMP[0], ((BitmapDrawable) view.getDrawable()).getBitmap());
		feed(QUIET, QUIET);
		assertFalse(mouth.recording);

		// getMinBufferSize gives bytes, and the tests expect each chunk to hold that many samples.
		int chunk = AudioRecord.getMinBufferSize(11025, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Only the two loud chunks are saved, at 2 bytes per sample: with a chunk of 1000, the
		// file holds 4000 bytes.
		assertEquals(2 * 2 * chunk, mouth.recordingFile.length());
		try (DataInputStream in = new DataInputStream(new FileInputStream(mouth.recordingFile))) {
			for (int i = 0; i < 2 * chunk; i++) {
				// readShort is big-endian, so this also checks the byte order the app writes.
				assertEquals(LOUD, in.readShort());
			}
		}
		controller.stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		microphone.add(QUIET);
		// Gives the released recorder thread time to read again if it wrongly kept running.
		Thread.sleep(300);
		assertEquals("the recorder reads no more once stopped", fed + 1, reads.get());
	}

	@Test
	public void stoppingWhileTheFramesLoadStartsNoRecorder() throws Exception {
		controller.stop();
		microphone.add(QUIET);
		// Holds the next loader in AsyncTask's queue until the screen has stopped again.
		CountDownLatch decoding = new CountDownLatch(1), loaded = new CountDownLatch(1);
		// Fills the serial executor so the loader that restart queues waits behind this task.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				decoding.await();
			} catch (InterruptedException e) {
			}
		});
		// The screen stops again while its frame loader is still held back.
		controller.restart().stop();
		decoding.countDown();
		// A serial executor runs tasks in order, so loaded counts down only after the held loader
		// has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await();
		// Runs what the loader posted to the main thread, where a recorder could still be started
		// after the stop.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertEquals("the recorder reads nothing while stopped", fed + 1, reads.get());
	}

	@Test
	public void moreAppsOpensOverTheMouthScreen() {
		mouth.findViewById(R.id.moreapps).performClick();
		// Unlike the starter screen, the mouth screen stays open beneath MoreApps.
		assertEquals(MoreApps.class.getName(), shadowOf(mouth).getNextStartedActivity().getComponent().getClassName());
		assertFalse(mouth.isFinishing());
	}

	@Test
	public void averageDecibelsIsTheMeanBelowFullScale() {
		// The magnitudes average 328, about 1/100 of 16-bit full scale, so about -40 dB; getting
		// -39 shows the value is cut toward zero, not rounded.
		assertEquals(-39, mouth.averageDecibels(new short[] {328, -328, 300, -356}, 4));
		assertEquals(Integer.MIN_VALUE, mouth.averageDecibels(new short[4], 4));
	}

	@Test
	public void silenceFromTheStartNeverRecords() throws Exception {
		// Eight all-zero chunks give no level, so nothing is written to the file.
		feed(new short[8]);
		assertFalse(mouth.recording);
		assertEquals(0, mouth.recordingFile.length());
	}

	@Test
	public void quietChunkRightAfterTheStartStopsTheRecordingAtOnce() throws Exception {
		quietUntilTheFloorIsKnown();
		// One quiet chunk right after the first loud one is enough to stop.
		feed(LOUD);
		assertTrue(mouth.recording);
		feed(QUIET);
		assertFalse(mouth.recording);
	}

	@Test
	public void recordingEndsOnItsSecondQuietChunk() throws Exception {
		quietUntilTheFloorIsKnown();
		// After two loud chunks a single quiet chunk does not stop, and the next loud chunk resets
		// the count.
		feed(LOUD, LOUD, QUIET, LOUD);
		assertTrue(mouth.recording);
		feed(QUIET);
		assertFalse(mouth.recording);
	}
}
