/*
 * Stretches the bitmap a wrapped command returns to exactly w by h pixels, scaling each axis on
 * its own so the aspect ratio is not kept. Both execute paths scale the wrapped "bitmap" result;
 * getResult("bitmap") returns the scaled copy while other names pass through.
 */
package com.telsavio.ws;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ScaleImageDecorator implements WSCommand {

	private int w;
	private int h;
	private WSCommand decoratedCommand;
	private Bitmap scaledImage;

	public ScaleImageDecorator(WSCommand decoratedCommand, int w, int h) {
		this.decoratedCommand = decoratedCommand;
		this.w = w;
		this.h = h;
	}

	@Override
	public void setParameter(String name, Object value) {
		decoratedCommand.setParameter(name, value);
	}

	@Override
	public boolean execute() {
		boolean result = decoratedCommand.execute();
		if (result) {
			try {
				Bitmap srcBitmap = (Bitmap) decoratedCommand.getResult("bitmap");
				scaledImage = doScale(srcBitmap, w, h);
			} catch (Exception e) {
				// Any exception while scaling, such as a missing or non-bitmap result, turns a
				// successful fetch into false.
				result = false;
			}
		}
		return result;
	}

	private static final Bitmap doScale(Bitmap bm, int newWidth, int newHeight) {
				
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Float division gives per-axis factors: a 200x100 source scaled to 100x100 yields 0.5
		// across and 1.0 down. The last createBitmap argument, false, turns filtering off.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// RECREATE THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
		
		
	}

	@Override
	public boolean execute(String fromString) {
		boolean result = decoratedCommand.execute(fromString);
		if (result) {
			try {
				// A replayed response is scaled as a live one is.
				scaledImage = doScale((Bitmap) decoratedCommand.getResult("bitmap"), w, h);
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public String status() {
		return decoratedCommand.status();
	}

	@Override
	public Object getResult(String name) {
		return name.equals("bitmap") ? scaledImage : decoratedCommand.getResult(name);
	}

}
