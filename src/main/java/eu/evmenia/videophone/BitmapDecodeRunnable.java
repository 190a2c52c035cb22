/*
 * Decodes the view's current stream into a bitmap and stores it in the view's frame field;
 * BitmapFactory yields null when the bytes cannot be decoded.
 */
package eu.evmenia.videophone;

import android.graphics.BitmapFactory;

final class BitmapDecodeRunnable implements Runnable {
    
    final VPCamView view;

    BitmapDecodeRunnable(VPCamView view) {
        super();
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.frame = BitmapFactory.decodeStream(this.view.stream);
    }
}
