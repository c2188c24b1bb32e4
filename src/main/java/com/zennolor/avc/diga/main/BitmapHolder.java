/*
 * Caches one decoded drawable resource along with a text resource id: loadBitmap decodes on the
 * first call and returns the same Bitmap afterwards, and recycleBitmap frees it so that the next
 * load decodes again.
 */
package com.zennolor.avc.diga.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHolder
{
    private Bitmap cachedBitmap = null;

    private Integer firstValue;
    private Integer resourceId;
    private Integer textResId;
    
    public BitmapHolder(Integer firstValue, Integer resourceId, Integer textResId)
    {
        this.firstValue = firstValue;
        this.resourceId = resourceId;
        this.textResId = textResId;
    }

    public Bitmap loadBitmap(Activity context)
    {
        if (cachedBitmap == null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at the resource's own pixel size instead of scaling it for screen density.
            options.inScaled = false;
            cachedBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        }
        
        return cachedBitmap;
    }
    
    public Integer getTextResId()
    {
        return textResId;
    }
    
    public void recycleBitmap()
    {
        if (cachedBitmap != null)
        {
            // A Bitmap returned earlier becomes unusable at this point, so callers must drop their
            // old references.
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }
}
