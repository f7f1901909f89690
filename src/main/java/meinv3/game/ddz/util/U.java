/*
 * Converts between density-independent pixels and pixels using the display density, and between
 * Bitmap and Drawable.
 */
package meinv3.game.ddz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class U {

    public static int dip2px(Context context, float dipValue){  
        int returnValue = 0;  
        if(context != null){  
            final float scale = context.getResources().getDisplayMetrics().density;  
            // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5
            // gives 4.5 + 0.5 = 5 px.
            returnValue = (int)(dipValue * scale + 0.5f);  
        }else{  
            // Without a context the value passes through unscaled, truncated to int.
            returnValue = (int)dipValue;  
        }  
        return returnValue;  
    }  
      
      
    public static int px2dip(Context context, float pxValue){  
        int returnValue = 0;  
        if(context != null){  
            final float scale = context.getResources().getDisplayMetrics().density;  
            returnValue = (int)(pxValue / scale + 0.5f);  
        }else{  
            returnValue = (int)pxValue;  
        }  
        return returnValue;  
    }  
    
    
    
    public static Bitmap drawable2bitmap(Drawable drawable){
        // The cast throws ClassCastException for any Drawable that is not a BitmapDrawable.
        BitmapDrawable bd = (BitmapDrawable)drawable;
        return bd.getBitmap();
    }
    
   public static Drawable bitmap2drawable(Bitmap bitmap){
    return new BitmapDrawable(bitmap);
   }
	
}
