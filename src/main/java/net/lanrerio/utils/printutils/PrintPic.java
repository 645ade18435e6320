package net.lanrerio.utils.printutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws pictures on a white canvas and turns the drawn part into a thermal printer raster.
 */
public class PrintPic {

	Bitmap bitmap;
	Canvas canvas;
	Paint paint;
	int width;
	/** Height drawn so far; only these rows are printed. */
	int length;

	/** A white canvas of the printer's width in dots. */
	public void initCanvas(int w) {
		width = w;
		// Ten widths tall; length never exceeds this.
		bitmap = Bitmap.createBitmap(w, w * 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		canvas = new Canvas(bitmap);
	}

	public void initPaint() {
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	/** Draws the picture file with its top left corner at (x, y). */
	public void drawImage(float x, float y, String path) {
		Bitmap picture = BitmapFactory.decodeFile(path);
		canvas.drawBitmap(picture, x, y, paint);
		// Max keeps the lowest edge drawn so far.
		length = Math.max(length, Math.min(bitmap.getHeight(), (int) y + picture.getHeight()));
	}

	/** ESC/POS GS v 0 raster bit image: one bit per dot, set for a dark dot, rows top down. */
	public byte[] printDraw() {
		// 384 dots take 48 bytes a row, 385 take 49.
		int rowBytes = (width + 7) / 8;
		byte[] data = new byte[8 + rowBytes * length];
		data[0] = 0x1d;
		data[1] = 0x76;
		data[2] = 0x30;
		// Little-endian: 300 rows give 0x2C, 0x01.
		data[4] = (byte) rowBytes;
		data[5] = (byte) (rowBytes >> 8);
		data[6] = (byte) length;
		data[7] = (byte) (length >> 8);
		int[] row = new int[width];
		for (int y = 0; y < length; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				int p = row[x];
				// The weights sum to 1000, so luminance below 128 of 255 prints dark.
				if (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114 < 128000) {
					// x 9 sets 0x40 in byte 1.
					data[8 + y * rowBytes + x / 8] |= 0x80 >> (x % 8);
				}
			}
		}
		return data;
	}
}
