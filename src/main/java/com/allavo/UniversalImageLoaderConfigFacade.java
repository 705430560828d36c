/*
 * Configures the global Universal Image Loader singleton. The configuration uses a FIFO-limited
 * memory cache of one eighth of the maximum heap, MD5-named disk cache files and two low-priority
 * worker threads processing tasks in FIFO order. initialize must run before the shared ImageLoader
 * is used to display images.
 */
package com.allavo;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.allavo.interfaces.IImageLoadingFacade;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class UniversalImageLoaderConfigFacade implements IImageLoadingFacade {
    /**
     * Computed once per instance from the VM heap limit. For example, a 128 MB maximum heap gives
     * a 16 MB memory cache.
     */
    int memCacheSize=Math.round(Runtime.getRuntime().maxMemory() / 8);
	
	@Override
	public void initialize(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);
		
        // NORM_PRIORITY - 2 is 3. denyCacheImageMultipleSizesInMemory keeps only one decoded size
        // of each image in memory.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new FIFOLimitedMemoryCache(memCacheSize))
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.FIFO)
			.threadPoolSize(2);
            
        // for api >=14, unlimited
    	if (Build.VERSION.SDK_INT >= 14) {
    		// On API 14 and above, the disk cache in the app cache directory has no size bound.
    		config.diskCache(new UnlimitedDiskCache(cacheDir));
    	}
        
    	else {
    		// Below API 14, the disk cache is capped at 50 × 1024 × 1024 = 52,428,800 bytes.
    		config.diskCacheSize(50 * 1024 * 1024); 
    	}
        
        ImageLoaderConfiguration imageLoaderConfig = config.build();
        ImageLoader.getInstance().init(imageLoaderConfig);
	}
    @Override
    public void displayImage(Context context, String url, ImageView ivPhoto, int photoWidth) {
    }
}
