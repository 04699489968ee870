/*
 * Stand-in for StackBlur (com.enrique.stackblur), which no registry here serves. It blurs a copy of the bitmap it
 * is given: process(radius) averages each pixel with its neighbours within the radius, first along the rows, then
 * along the columns (twice, which comes close to a gaussian blur). The given bitmap is left as it is.
 */
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {
    private final Bitmap image;
    private Bitmap result;

    public StackBlurManager(Bitmap image) {
        this.image = image;
        this.result = image;
    }

    /** Blurs the image with the given radius in pixels and returns the blurred copy. */
    public Bitmap process(int radius) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] buffer = new int[pixels.length];
            for (int pass = 0; pass < 2; pass++) {
                blur(pixels, buffer, width, height, radius, 1, width);
                blur(buffer, pixels, height, width, radius, width, 1);
            }
        }
        result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return result;
    }

    /** The result of the last process call, or the image itself when process has not run. */
    public Bitmap returnBlurredImage() {
        return result;
    }

    /**
     * Averages each line of src into dst over a window of 2 * radius + 1 pixels (clamped at the ends of the line),
     * keeping running sums as the window slides. step is the distance between two pixels of a line and lineStep the
     * distance between two lines.
     */
    private static void blur(int[] src, int[] dst, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int k = 0; k <= Math.min(length - 1, radius); k++) {
                int color = src[start + k * step];
                a += color >>> 24; r += (color >> 16) & 0xff; g += (color >> 8) & 0xff; b += color & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                int leaving = i - radius;
                if (leaving >= 0) {
                    int color = src[start + leaving * step];
                    a -= color >>> 24; r -= (color >> 16) & 0xff; g -= (color >> 8) & 0xff; b -= color & 0xff;
                    count--;
                }
                int entering = i + radius + 1;
                if (entering < length) {
                    int color = src[start + entering * step];
                    a += color >>> 24; r += (color >> 16) & 0xff; g += (color >> 8) & 0xff; b += color & 0xff;
                    count++;
                }
            }
        }
    }
}
