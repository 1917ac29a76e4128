/*
 * Each filter copies the source pixels into an int array and rewrites every ARGB value with that
 * effect's channel arithmetic. It then builds a new ARGB_8888 bitmap from them, so the source
 * bitmap is not written to. Channels are clamped to 0..255 and alpha is carried over unchanged.
 * The Drawable variants accept only a BitmapDrawable and return null for anything else.
 */
package com.quarivio.client.kaikai.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * 滤镜：FilterActivity 的各种照片效果，逐像素处理后返回新的 Drawable。
 */
public class PhotoRender {

	/** Shifts red, green and blue of every pixel by the given amounts. */
	public static Drawable getFilterDrawable(Drawable photo, int red, int green, int blue) {
		Bitmap src = bitmapOf(photo);
		if (src == null) {
			return null;
		}
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			// c >>> 24 shifts without sign, so alpha stays in 0..255. A red of 250 shifted by 20
			// gives 270, which is clamped to 255.
			px[i] = argb(c >>> 24, ((c >> 16) & 0xFF) + red, ((c >> 8) & 0xFF) + green, (c & 0xFF) + blue);
		}
		return drawable(src, px);
	}

	/** Grey by luminance. */
	public static Drawable getBlackWhiteDrawable(Drawable photo) {
		Bitmap src = bitmapOf(photo);
		if (src == null) {
			return null;
		}
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			int y = lum(c);
			px[i] = argb(c >>> 24, y, y, y);
		}
		return drawable(src, px);
	}

	/** Brannan: stronger contrast, half the colour, warm yellowish tint. */
	public static Drawable getBrannanFilter(Bitmap src) {
		if (src == null) {
			return null;
		}
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			int y = lum(c);
			// Halves the colour by averaging each channel with the grey, then stretches it around
			// 128. A channel of 200 over grey 200 gives (72 × 1.3) + 128 = 221, and the tint then
			// adds 20 for 241.
			int r = contrast((((c >> 16) & 0xFF) + y) / 2, 1.3f);
			int g = contrast((((c >> 8) & 0xFF) + y) / 2, 1.3f);
			int b = contrast(((c & 0xFF) + y) / 2, 1.3f);
			px[i] = argb(c >>> 24, r + 20, g + 10, b - 20);
		}
		return drawable(src, px);
	}

	/** X-Pro (cross process): strong contrast on red and green, blue lifted in shadows, dark corners. */
	public static Drawable getXProFilter(Bitmap src) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			// Pixels are stored row by row with stride w, so i % w is the column and i / w is the
			// row.
			float dx = i % w - cx, dy = i / w - cy;
			// vignette: 1 in the centre, 0.6 in the corners
			float v = 1f - 0.4f * (dx * dx + dy * dy) / max;
			int r = contrast((c >> 16) & 0xFF, 1.5f);
			int g = contrast((c >> 8) & 0xFF, 1.3f);
			// Maps blue 0..255 onto 64..191, lifting the shadows and lowering the highlights.
			int b = (c & 0xFF) / 2 + 64;
			px[i] = argb(c >>> 24, (int) (r * v), (int) (g * v), (int) (b * v));
		}
		return drawable(src, px);
	}

	/** The photo with the mask frame drawn over it. */
	public static Drawable makeLayeredDrawable(Drawable photo, BitmapDrawable mask) {
		LayerDrawable layers = new LayerDrawable(new Drawable[] { photo, mask });
		layers.setBounds(0, 0, layers.getIntrinsicWidth(), layers.getIntrinsicHeight());
		return layers;
	}

	private static Bitmap bitmapOf(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static int[] pixels(Bitmap src) {
		int[] px = new int[src.getWidth() * src.getHeight()];
		src.getPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return px;
	}

	private static Drawable drawable(Bitmap src, int[] px) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		out.setDensity(src.getDensity());
		BitmapDrawable d = new BitmapDrawable(Resources.getSystem(), out);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	private static int lum(int c) {
		// Integer luma whose weights sum to 1000: pure red 255 gives 299 × 255 / 1000 = 76.
		return (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
	}

	private static int contrast(int v, float k) {
		// The result may leave 0..255, and argb clamps it: 20 with k 1.5 gives (−108 × 1.5) + 128
		// = −34, which becomes 0.
		return (int) ((v - 128) * k + 128);
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private static int argb(int a, int r, int g, int b) {
		return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}
}
