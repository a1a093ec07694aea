/*
 * Puts a disk cache in front of an image command: when the file for the current URL exists in the
 * "images" directory, execute() loads it and reports success without running the wrapped command.
 * On a miss the wrapped command runs and, if it succeeds, its "bitmap" result is saved under that
 * file name. setParameter must come before execute(), because the URL it records picks the file.
 */
package com.telsavio.ws;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.telsavio.carstatuscheck.cache.CacheService;

public class ImageCacheDecorator implements WSCommand {

	private final String DIR = "images";
	private String url;
	private CacheService cacheService;
	private WSCommand decoratedCommand;
	private Bitmap cachedBitmap;

	@Override
	public void setParameter(String name, Object value) {
		// Any parameter's value is taken as the URL, so a non-string value fails here with
		// ClassCastException.
		url = (String) value;
		decoratedCommand.setParameter(name, value);
	}

	protected String urlToFileName(String url) {
		// The name comes from String.hashCode, which can be negative: a hash of -42 gives
		// "img_-42.png".
		return String.format( "img_%d.png", url.hashCode());		
	}

	public ImageCacheDecorator(Context context, WSCommand decoratedCommand) {
		this.decoratedCommand = decoratedCommand;
		cacheService = new CacheService(context);
	}
	
	@Inject
	public ImageCacheDecorator(Provider<Context> context) {		
		cacheService = new CacheService(context.get());
	}
	
	
	public void init(WSCommand decoratedCommand) {
		this.decoratedCommand = decoratedCommand;
	}
	
	
	@Override
	public boolean execute() {
		boolean result;
		
		if(isInCache()) {
			getFromCache();
			result = true;
		}
		else {
			// A miss drops the bitmap of an earlier hit.
			cachedBitmap = null;
			result = decoratedCommand.execute();
			if (result) {
				Bitmap bitmap = (Bitmap) decoratedCommand.getResult("bitmap");
				saveToCache(bitmap);

			}
		}

		return result;
	}

	private void saveToCache(Bitmap bitmap) {
		cacheService.saveBitmap(DIR, urlToFileName(url), bitmap);

	}

	private void getFromCache() {
		cachedBitmap = cacheService.getEntryAsBitmap(DIR, urlToFileName(url));
	}

	private boolean isInCache() {
		
		String entry = urlToFileName(url);
		return cacheService.hasEntry(DIR, entry);
	}

	@Override
	public boolean execute(String fromString) {
		return false;
	}

	@Override
	public String status() {
		return null;
	}

	@Override
	public Object getResult(String name) {
		// After a hit the cached bitmap answers "bitmap"; other names reach the wrapped command.
		return (cachedBitmap != null && name.equals("bitmap")) ? cachedBitmap : decoratedCommand.getResult(name);
	}

}
