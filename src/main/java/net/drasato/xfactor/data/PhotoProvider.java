/*
 * Wraps the Universal Image Loader library in a lazily created singleton that loads images from
 * URLs into ImageViews, with placeholders and caching. The constructor runs initImageLoader once.
 * That method prepares a disk cache folder, configures and initialises the shared ImageLoader, and
 * builds five reusable DisplayImageOptions presets. Each display method picks one preset, repeats
 * setup if the loader is still null, and hands the URL and view to the loader. displayProfilePhoto
 * instead builds its options on every call. Every public method swallows exceptions, so a failure
 * shows nothing instead of crashing the caller.
 */
package net.drasato.xfactor.data;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;

import net.drasato.xfactor.R;

public class PhotoProvider 
{
	private static PhotoProvider			photoProvider		= null;
	/**
	 * Static, while the option presets are per instance; the display methods check this field to
	 * decide whether setup must run again.
	 */
	private	static ImageLoader				imageLoader			= null;
	private DisplayImageOptions				optionsFade			= null;
	private DisplayImageOptions				optionsNormal		= null;
	private DisplayImageOptions				optionsUser			= null;
	private DisplayImageOptions				optionsTeam			= null;
	private DisplayImageOptions				optionsGallery		= null;
	
	private PhotoProvider()
	{
		initImageLoader();
	}
	
	public static PhotoProvider getInstance()
	{
		if(photoProvider == null)
		{
			photoProvider = new PhotoProvider();
		}
		
		return photoProvider;
	}

	/**
	 * Any exception stops setup at the failing step and is swallowed, so the loader and any
	 * presets built after that step stay null until a display method calls this again.
	 */
	void initImageLoader()
	{
		try
		{
			// External cache is preferred; getExternalCacheDir returns null when external storage
			// is unavailable, hence the fallback to internal cache.
			File cacheDir = Configuration.getAppContext().getExternalCacheDir();
			
			if(cacheDir == null)
			{
				cacheDir = Configuration.getAppContext().getCacheDir();
			}
			
			cacheDir = new File(cacheDir.getPath(), "xfactor");
			
			// If the path is missing or is a plain file, any file there is deleted and a directory
			// is made in its place; an existing directory is kept along with its cached images.
			if(!cacheDir.isDirectory() || cacheDir.isFile())
			{
				cacheDir.delete();
				cacheDir.mkdir();
			}
			
			try 
			{
				File file = new File(cacheDir, ".nomedia");
				// An empty .nomedia file tells the Android media scanner to skip this folder, so
				// cached images do not show up in gallery apps; a failure here is ignored because
				// caching still works without it.
				file.createNewFile();
			} 
			catch (IOException e) 
			{
			}
			
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(Configuration.getAppContext());
			// Keeps one decoded size per image URI in memory instead of one per target view size.
			builder.denyCacheImageMultipleSizesInMemory();
			// The memory cache limit is 2 * 1000 * 1000 = 2,000,000 bytes; when it is full, the
			// least often used bitmaps are evicted first.
			builder.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000));
			// The disk cache has no size limit and uses the xfactor folder prepared above.
			builder.diskCache(new UnlimitedDiscCache(cacheDir));
			
			try
			{
				//turn off image loader logging
				L.writeLogs(false);
			}
			catch(Exception e)
			{
			}
			
			ImageLoaderConfiguration config = builder.build();
			
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);

			// The fade preset waits 100 ms before loading, then fades in over 300 ms for images
			// from network or disk but not from memory, so images already in memory appear without
			// animation.
			optionsFade = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo_placeholder)	
				.showImageForEmptyUri(R.drawable.photo_placeholder) 
				.showImageOnFail(R.drawable.photo_placeholder) 
				.considerExifParams(true)
				.delayBeforeLoading(100)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true, true, false))
				.build();
			
			optionsNormal = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo_placeholder)	
				.showImageForEmptyUri(R.drawable.photo_placeholder) 
				.showImageOnFail(R.drawable.photo_placeholder) 
				.considerExifParams(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
			
			// Using half the photo dimension as the corner radius turns a square image of that
			// size into a circle; for example, 80 px gives a radius of 40 px. The 0 passed to
			// RoundedBitmapDisplayer is the margin.
			int cornerRadiusPixels = Configuration.getAppContext().getResources().getDimensionPixelSize(R.dimen.user_photo_dimen_normal);
			cornerRadiusPixels = cornerRadiusPixels / 2;
			optionsUser = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_placeholder)
				.showImageForEmptyUri(R.drawable.user_placeholder) 
				.showImageOnFail(R.drawable.user_placeholder)	
				.considerExifParams(true)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels, 0))
				.cacheOnDisk(true)
				.build();
			
			// Uses the same halving as user photos, but based on the team header photo dimension.
			int cornerTeamRadiusPixels = Configuration.getAppContext().getResources().getDimensionPixelSize(R.dimen.team_info_header_photo_res);
			cornerTeamRadiusPixels = cornerTeamRadiusPixels / 2;
			optionsTeam = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shape_team_placeholder)
				.showImageForEmptyUri(R.drawable.shape_team_placeholder) 
				.showImageOnFail(R.drawable.shape_team_placeholder)
				.considerExifParams(true)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(cornerTeamRadiusPixels, 0))
				.cacheOnDisk(true)
				.build();
			
			// The gallery preset fades in like optionsFade but has no 100 ms delay.
			optionsGallery = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.gallery_placeholder)
				.showImageForEmptyUri(R.drawable.gallery_placeholder) 
				.showImageOnFail(R.drawable.gallery_placeholder)
				.considerExifParams(true)
				.cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(300, true, true, false))
				.cacheOnDisk(true)
				.build();
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * The five displayPhoto methods differ only in the preset they pass; a null or empty URL shows
	 * that preset's placeholder.
	 */
	public void displayPhotoFade(String photoUrl, ImageView iv)
	{
		try
		{
			if(imageLoader == null)
			{
				initImageLoader();
			}
			
			imageLoader.displayImage(photoUrl, iv, optionsFade);
		}
		catch(Exception e)
		{
		}
	}
	
	public void displayPhotoNormal(String photoUrl, ImageView iv)
	{
		try
		{
			if(imageLoader == null)
			{
				initImageLoader();
			}
			
			imageLoader.displayImage(photoUrl, iv, optionsNormal);
		}
		catch(Exception e)
		{
		}
	}
	
	public void displayPhotoGallery(String photoUrl, ImageView iv)
	{
		try
		{
			if(imageLoader == null)
			{
				initImageLoader();
			}
			
			imageLoader.displayImage(photoUrl, iv, optionsGallery);
		}
		catch(Exception e)
		{
		}
	}
	
	public void displayPhotoUser(String photoUrl, ImageView iv)
	{
		try
		{
			if(imageLoader == null)
			{
				initImageLoader();
			}
			
			imageLoader.displayImage(photoUrl, iv, optionsUser);
		}
		catch(Exception e)
		{
		}
	}
	
	public void displayPhotoTeam(String photoUrl, ImageView iv)
	{
		try
		{
			if(imageLoader == null)
			{
				initImageLoader();
			}
			
			imageLoader.displayImage(photoUrl, iv, optionsTeam);
		}
		catch(Exception e)
		{
		}
	}
	
	public void displayProfilePhoto(String photoUrl, ImageView iv)
	{
		try
		{
			if(imageLoader == null)
			{
				initImageLoader();
			}
			
			// Options are rebuilt on each call with the radius halved from the profile photo
			// dimension, so this method does not rely on the presets built during setup.
			int cornerRadiusPixels = Configuration.getAppContext().getResources().getDimensionPixelSize(R.dimen.user_profile_photo_dimen);
			cornerRadiusPixels = cornerRadiusPixels / 2;
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_profile_placeholder)
				.showImageForEmptyUri(R.drawable.user_profile_placeholder) 
				.showImageOnFail(R.drawable.user_profile_placeholder)	
				.considerExifParams(true)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels, 0))
				.cacheOnDisk(true)
				.build();
			
			imageLoader.displayImage(photoUrl, iv, options);
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Stops any pending load for this view, for example before the view is reused for another URL;
	 * exceptions are swallowed.
	 */
	public void cancelDisplay(ImageView iv)
	{
		try
		{
			imageLoader.cancelDisplayTask(iv);
		}
		catch(Exception e)
		{
		}
	}
}
