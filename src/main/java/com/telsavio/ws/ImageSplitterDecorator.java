/*
 * Keeps only the top or bottom half of the bitmap a wrapped command returns, the top by default.
 * Both execute paths crop the wrapped "bitmap" result and then recycle it, so the wrapped
 * command's own bitmap is unusable afterwards. getResult("bitmap") returns the crop; other names
 * pass through.
 */
package com.telsavio.ws;

import android.graphics.Bitmap;

public class ImageSplitterDecorator implements WSCommand {

	private WSCommand decoratedCmd;
	private Bitmap cropedBitmap;
	private boolean upper;

	private void init(WSCommand imageCommand, boolean upper) {
		this.decoratedCmd = imageCommand;
		this.upper = upper;
	}

	public ImageSplitterDecorator(WSCommand imageCommand) {
		init(imageCommand, true);
	}

	public ImageSplitterDecorator(WSCommand imageCommand, boolean upper) {
		init(imageCommand, upper);
	}

	@Override
	public void setParameter(String name, Object value) {
		decoratedCmd.setParameter(name, value);
	}

	@Override
	public boolean execute() {
		boolean success = false;
		if (decoratedCmd.execute()) {
			Bitmap srcBmp = (Bitmap) decoratedCmd.getResult("bitmap");
			if (upper) {
				// Half height is integer division: for a 101-row image the top half is rows 0 to
				// 49 and the bottom half rows 50 to 99, leaving row 100 out. A 1-row image gives
				// height 0, which createBitmap rejects with an exception that execute() does not
				// catch.
				cropedBitmap = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight() / 2);
			} else {
				cropedBitmap = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight() / 2, srcBmp.getWidth(),
						srcBmp.getHeight() / 2);
			}
			srcBmp.recycle();
			success = true;
		}

		return success;
	}

	@Override
	public Object getResult(String name) {
		return name.equals("bitmap") ? cropedBitmap : decoratedCmd.getResult(name);
	}

	@Override
	public boolean execute(String fromString) {
		boolean success = decoratedCmd.execute(fromString);
		if (success) {
			// A replayed response is cropped as a live one is.
			Bitmap srcBmp = (Bitmap) decoratedCmd.getResult("bitmap");
			cropedBitmap = Bitmap.createBitmap(srcBmp, 0, upper ? 0 : srcBmp.getHeight() / 2, srcBmp.getWidth(),
					srcBmp.getHeight() / 2);
			srcBmp.recycle();
		}
		return success;
	}

	@Override
	public String status() {
		return decoratedCmd.status();
	}

}
