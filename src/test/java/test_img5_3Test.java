/*
 * JUnit tests that check a running Processing sketch by queueing work onto its animation thread.
 * Each test calls onFrame, which adds a FutureTask to the shared queue and blocks until the
 * registered post hook runs it after a frame. Reads and writes of sketch fields therefore happen
 * between frames rather than alongside drawing. The sketch is started once for the whole class, so
 * every test sees the state earlier tests left.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.core.PImage;
import processing.event.MouseEvent;

// Runs the sketch once for the class, as main does, and reads or sets its fields between two
// frames: every task is run by the sketch's own "post" hook on its animation thread.
public class test_img5_3Test {
	static test_img5_3 sketch = new test_img5_3();
	static BlockingQueue<FutureTask<?>> tasks = new LinkedBlockingQueue<>();

	public void post(){
		// Only one task runs per frame, so consecutive onFrame calls are at least a frame apart.
		FutureTask<?> task = tasks.poll();
		if(task != null){
			task.run();
		}
	}

	// Runs the call after the next frame that ends and gives its result.
	static <T> T onFrame(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		tasks.add(task);
		// The timeout makes the call throw TimeoutException instead of blocking forever when the
		// sketch stops drawing.
		return task.get(120, TimeUnit.SECONDS);
	}

	static void mouse(int action, int x, int y){
		// postEvent queues the event for the sketch's own thread, so it is handled at a later
		// frame, not during this call.
		sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, 1));
	}

	@BeforeAll
	static void start(){
		// registerMethod needs an instance, while the queue it drains is static and shared.
		sketch.registerMethod("post", new test_img5_3Test());
		PApplet.runSketch(new String[] { "test_img5_3" }, sketch);
	}

	@Test
	void startOpensTheWindowAndLoadsEveryImage() throws Exception {
		int first = onFrame(() -> sketch.frameCount);
		// A larger count on a later frame shows the draw loop is advancing.
		assertTrue(onFrame(() -> sketch.frameCount) > first);
		assertEquals(800, sketch.width);
		assertEquals(600, sketch.height);
		for(PImage img : new PImage[] { sketch.cat1, sketch.cat2, sketch.floor1, sketch.pigeon, sketch.part[0].tex }){
			assertTrue(img != null && img.width > 0);
		}
	}

	// Sets seek_count between two frames and gives the frames drawn since, seek_count, px and py
	// at the end of a later frame.
	static int[] scanFrom(int count) throws Exception {
		int set = onFrame(() -> { sketch.seek_count = count; return sketch.frameCount; });
		return onFrame(() -> new int[] { sketch.frameCount - set, sketch.seek_count, sketch.px, sketch.py });
	}

	@Test
	void scanStepsOverTheGridAndWraps() throws Exception {
		int[] s = scanFrom(300);
		assertEquals(300 + s[0], s[1]);
		// For example, with s[0] = 1, seek_count is 301, so px is 300 % 128 = 44 and py is 300 /
		// 128 = 2.
		assertEquals((300 + s[0] - 1) % 128, s[2]);
		assertEquals((300 + s[0] - 1) / 128, s[3]);

		s = scanFrom(128 * 128);
		// Starting from 128 * 128 wraps back to the grid start, so with s[0] = 1 the expected
		// values are seek_count 1, px 0 and py 0.
		assertArrayEquals(new int[] { s[0], s[0] - 1, 0 }, new int[] { s[1], s[2], s[3] });
	}

	@Test
	void viewEasesTowardTheMouse() throws Exception {
		mouse(MouseEvent.MOVE, 600, 450);
		long end = System.currentTimeMillis() + 120000;
		// This checks one frame at a time until both are within one pixel, and fails after two
		// minutes.
		while(!onFrame(() -> Math.abs(sketch.mosX - 600) < 1 && Math.abs(sketch.mosY - 450) < 1)){
			assertTrue(System.currentTimeMillis() < end);
		}
	}

	static int[][] targets(){
		int[][] t = new int[sketch.part_num][];
		for(int i = 0;i < sketch.part_num;i++){
			t[i] = sketch.part[i].t_rand.clone();
		}
		return t;
	}

	@Test
	void pressGivesEveryPartNewTargets() throws Exception {
		int[][] before = onFrame(test_img5_3Test::targets);
		mouse(MouseEvent.PRESS, 400, 300);
		// This empty task waits out a frame so the queued press is handled before the targets are
		// read again.
		onFrame(() -> null);
		int[][] after = onFrame(test_img5_3Test::targets);
		for(int i = 0;i < sketch.part_num;i++){
			assertFalse(Arrays.equals(before[i], after[i]));
		}
	}

	@Test
	void stripVerticesReachTheirTargets() throws Exception {
		test_img5_3.Parts p = sketch.part[0];
		int set = onFrame(() -> {
			p._speed = 5;
			Arrays.fill(p.rand, 0);
			Arrays.fill(p.t_rand, 4);
			return sketch.frameCount;
		});
		while(onFrame(() -> sketch.frameCount) < set + 12);
		float[] rand = onFrame(() -> p.rand.clone());
		for(int i = 0;i < 12;i++){
			assertEquals(4, rand[i], 1);
		}
	}
}
