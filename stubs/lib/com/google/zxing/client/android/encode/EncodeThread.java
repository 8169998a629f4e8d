package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the zxing Android client's EncodeThread: run() encodes the contents with zxing core
 * into a black-on-white ARGB_8888 bitmap of size x size pixels and sends it to the handler as a
 * Message with what == 1 and obj = the bitmap. Nothing is sent when encoding fails.
 */
public class EncodeThread extends Thread {
	private final String contents;
	private final Handler handler;
	private final int size;
	private final BarcodeFormat format;

	public EncodeThread(String contents, Handler handler, int size, BarcodeFormat format) {
		this.contents = contents;
		this.handler = handler;
		this.size = size;
		this.format = format;
	}

	@Override
	public void run() {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			matrix = new MultiFormatWriter().encode(contents, format, size, size, hints);
		} catch (WriterException e) {
			return;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		handler.obtainMessage(1, bitmap).sendToTarget();
	}
}
