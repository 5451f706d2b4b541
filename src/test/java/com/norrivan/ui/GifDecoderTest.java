/*
 * Decodes the rules.gif test resource with GifDecoder and checks the composed frames pixel by
 * pixel, then checks that a cut-off file keeps only the frames read before the cut and that a
 * non-GIF stream gives no frames.
 */
package com.norrivan.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
	/** rules.gif's first frame: an interlaced 10x10 image, each row in its own colour. */
	private static final int[] ROWS = {0xFFFF0000, 0xFFFFA500, 0xFFFFFF00, 0xFF00FF00, 0xFF008000,
		0xFF00FFFF, 0xFF0000FF, 0xFF000080, 0xFF800080, 0xFFFF00FF};

	/**
	 * The second frame is a 4x4 patch at (3,3) with a local colour table, its left half
	 * transparent, disposed to background; the third is one white pixel at (0,0).
	 */
	@Test
	public void composesInterlacedTransparentAndDisposedFrames() {
		GifDecoder decoder = new GifDecoder();
		decoder.read(getClass().getResourceAsStream("rules.gif"));
		List<GifDecoder.GifFrame> frames = decoder.getFrames();
		assertEquals(3, frames.size());
		// Each delay is the graphic control value times 10, so the frames last 50, 70 and 90 ms.
		assertEquals(50, frames.get(0).delay);
		assertEquals(70, frames.get(1).delay);
		assertEquals(90, frames.get(2).delay);

		Bitmap first = frames.get(0).image;
		Bitmap patched = frames.get(1).image;
		Bitmap disposed = frames.get(2).image;
		for (int y = 0; y < 10; y++) {
			// Columns 2, 7 and 8 lie outside the patch at columns 3 to 6, so every frame keeps
			// each row's colour there, which shows the interlaced rows were put back in canvas
			// order.
			assertEquals(ROWS[y], first.getPixel(7, y));
			assertEquals(ROWS[y], patched.getPixel(2, y));
			assertEquals(ROWS[y], disposed.getPixel(8, y));
		}
		for (int y = 3; y < 7; y++) {
			assertEquals(ROWS[y], patched.getPixel(4, y));
			// Inside the patch, column 4 falls in the transparent left half and keeps the first
			// frame's row colour, while column 5 takes black from the local table.
			assertEquals(0xFF000000, patched.getPixel(5, y));
			// Disposal to background clears the patch to 0, fully transparent, before the third
			// frame draws its one pixel.
			assertEquals(0, disposed.getPixel(4, y));
			assertEquals(0, disposed.getPixel(5, y));
		}
		assertEquals(0xFFFFFFFF, disposed.getPixel(0, 0));
	}

	@Test
	public void keepsFramesReadBeforeTheFileEnds() throws Exception {
		byte[] whole = getClass().getResourceAsStream("rules.gif").readAllBytes();
		// Dropping the last 20 bytes loses the third frame, while the two frames read before the
		// cut are kept.
		byte[] cut = java.util.Arrays.copyOf(whole, whole.length - 20);
		GifDecoder decoder = new GifDecoder();
		decoder.read(new ByteArrayInputStream(cut));
		assertEquals(2, decoder.getFrames().size());

		decoder = new GifDecoder();
		// A header that does not start with GIF throws inside read, which catches it and leaves
		// the frame list empty.
		decoder.read(new ByteArrayInputStream("PNG data".getBytes()));
		assertEquals(0, decoder.getFrames().size());
	}
}
