/*
 * Decodes an image file into a Bitmap reduced by a sample factor chosen from a target size:
 * decodeSampledBitmapFromFile first reads only the image bounds, passes them to
 * calculateInSampleSize, then decodes the pixels with that factor.
 */
package com.privotix.unityplugin.images2mp4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // 计算出实际宽高和目标宽高的比率
        if(height > reqHeight || width > reqWidth) {
            // Each ratio is rounded and the smaller one is used; for a 4000x3000 source and a
            // 1000x1000 target, widthRatio is 4 and heightRatio is 3, so the result is 3.
            final int heightRatio = Math.round((float)height / (float)reqHeight);
            final int widthRatio = Math.round((float)width / (float)reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 不需要显示图片，不需要为其分配内存空间
        options.inJustDecodeBounds = true;
        //加载
        BitmapFactory.decodeFile(pathName, options);

        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        //必须置为false
        options.inJustDecodeBounds = false;
        // 使用获得到的inSampleSize值再次解析图片
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);

        return bitmap;
    }
}
