/*
 * Reads a GIF file into whole-canvas frames for GifAnimationDrawable. It reads the header, the
 * global and local colour tables, the graphic control extension (delay, transparent index,
 * disposal) and the LZW image data, interlaced or not. Each frame is the canvas as it stands after
 * its image is drawn, so a frame that covers only part of the canvas keeps what lies around it.
 */
package com.norrivan.ui;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDecoder {

	private static final int MAX_CODES = 4096;

	public static class GifFrame {
		public final Bitmap image;
		/** milliseconds, as AnimationDrawable.addFrame takes them */
		public final int delay;

		GifFrame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}
	}

	private final List<GifFrame> frames = new ArrayList<GifFrame>();
	private InputStream in;
	private int width;
	private int height;
	private int[] globalTable;
	private int[] canvas;

	// The graphic control extension applies to the one image that follows it.
	private int delay = 0;
	private int transIndex = -1;
	private int disposal = 0;

	/**
	 * Frames read before a broken or cut-off part of the file are kept.
	 */
	public void read(InputStream is) {
		in = new BufferedInputStream(is);
		try {
			readHeader();
			boolean done = false;
			while (!done) {
				int code = in.read();
				if (code == 0x2C) {
					readImage();
				} else if (code == 0x21) {
					readExtension();
				} else {
					// 0x3B is the trailer; anything else ends the file too.
					done = true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public List<GifFrame> getFrames() {
		return frames;
	}

	private int readByte() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException("GIF ends early");
		return b;
	}

	private int readShort() throws IOException {
		return readByte() | (readByte() << 8);
	}

	private void readHeader() throws IOException {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++)
			id.append((char) readByte());
		if (!id.toString().startsWith("GIF"))
			throw new IOException("not a GIF file: " + id);

		width = readShort();
		height = readShort();
		int packed = readByte();
		readByte(); // background colour index: disposed areas become transparent
		readByte(); // pixel aspect ratio
		if ((packed & 0x80) != 0)
			globalTable = readColorTable(2 << (packed & 7));
		canvas = new int[width * height];
	}

	private int[] readColorTable(int size) throws IOException {
		int[] table = new int[size];
		for (int i = 0; i < size; i++)
			table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		return table;
	}

	private void readExtension() throws IOException {
		int label = readByte();
		if (label == 0xF9) {
			readByte(); // block size, always 4
			int packed = readByte();
			disposal = (packed >> 2) & 7;
			delay = readShort() * 10;
			int index = readByte();
			transIndex = (packed & 1) != 0 ? index : -1;
		}
		readBlocks();
	}

	/**
	 * Reads data sub-blocks up to the empty block that ends them.
	 */
	private byte[] readBlocks() throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0) {
			for (int i = 0; i < size; i++)
				data.write(readByte());
		}
		return data.toByteArray();
	}

	private void readImage() throws IOException {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = readByte();
		boolean interlaced = (packed & 0x40) != 0;
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;

		int minCodeSize = readByte();
		byte[] pixels = decodeLzw(minCodeSize, readBlocks(), iw * ih);
		int[] rows = rowOrder(ih, interlaced);
		int[] previous = disposal == 3 ? canvas.clone() : null;

		for (int r = 0; r < ih; r++) {
			int y = iy + rows[r];
			if (y >= height)
				continue;
			for (int x = 0; x < iw && ix + x < width; x++) {
				int index = pixels[r * iw + x] & 0xFF;
				if (index != transIndex && table != null && index < table.length)
					canvas[y * width + ix + x] = table[index];
			}
		}
		frames.add(new GifFrame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888),
			delay));

		// The disposal readies the canvas for the next frame.
		if (disposal == 2) {
			for (int y = iy; y < iy + ih && y < height; y++)
				for (int x = ix; x < ix + iw && x < width; x++)
					canvas[y * width + x] = 0;
		} else if (disposal == 3) {
			canvas = previous;
		}
		delay = 0;
		transIndex = -1;
		disposal = 0;
	}

	/**
	 * The canvas row of each decoded row: interlaced images come in four passes, every 8th row
	 * from 0, every 8th from 4, every 4th from 2 and every 2nd from 1.
	 */
	private static int[] rowOrder(int rowCount, boolean interlaced) {
		int[] rows = new int[rowCount];
		if (interlaced) {
			int[] start = {0, 4, 2, 1};
			int[] step = {8, 8, 4, 2};
			int n = 0;
			for (int pass = 0; pass < 4; pass++)
				for (int r = start[pass]; r < rowCount; r += step[pass])
					rows[n++] = r;
		} else {
			for (int r = 0; r < rowCount; r++)
				rows[r] = r;
		}
		return rows;
	}

	/**
	 * Variable-length LZW: codes grow from minCodeSize + 1 bits up to 12, a clear code resets the
	 * table and an end code stops. Pixels missing from short data stay 0.
	 */
	private static byte[] decodeLzw(int minCodeSize, byte[] data, int count) {
		byte[] out = new byte[count];
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int[] prefix = new int[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int i = 0; i < clear; i++)
			suffix[i] = (byte) i;

		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		int old = -1;
		byte first = 0;
		int bits = 0, datum = 0, pos = 0, n = 0;

		while (n < count) {
			while (bits < codeSize) {
				if (pos >= data.length)
					return out;
				datum |= (data[pos++] & 0xFF) << bits;
				bits += 8;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end)
				break;
			if (old == -1) {
				if (code >= clear)
					break;
				first = suffix[code];
				out[n++] = first;
				old = code;
				continue;
			}

			int current = code;
			int top = 0;
			if (code >= next) {
				// the code being defined right now: the old string plus its own first byte
				stack[top++] = first;
				code = old;
			}
			while (code > end) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code];
			stack[top++] = first;

			if (next < MAX_CODES) {
				prefix[next] = old;
				suffix[next] = first;
				next++;
				if (next == (1 << codeSize) && codeSize < 12)
					codeSize++;
			}
			old = current;
			while (top > 0 && n < count)
				out[n++] = stack[--top];
		}
		return out;
	}
}
