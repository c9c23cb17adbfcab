/*
 * Runs a ghost live wallpaper as a draw loop on the main looper. The loop repeats every 40 ms
 * while the wallpaper is visible, and a hidden or destroyed surface stops it. Each frame paints
 * the background crop-scaled to the canvas, reusing the scaled copy until the background object or
 * the canvas width changes. It then paints each ghost at the position StickerPositioner moves on
 * from its last one. positions is indexed like BackgroundManager.wallpapers. A change between
 * portrait and landscape updates the shared orientation and reloads the background.
 */
package com.km.ghostcamera.ghostwallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.km.ghostcamera.data.AppConstants;
import com.km.ghostcamera.data.FrameLayoutHelper;
import com.km.ghostcamera.util.BackgroundManager;
import com.km.ghostcamera.util.BitmapScaler;
import com.km.ghostcamera.util.StickerPositioner;

import java.util.ArrayList;
import java.util.List;

/**
 * The ghost live wallpaper: the chosen set's background fitted to the screen, with its ghosts
 * drifting across it and turning at the edges.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GhostEngine();
    }

    public class GhostEngine extends Engine {
        /**
         * This is the delay before the next frame is scheduled, so the frame time is 40 ms plus
         * the drawing time.
         */
        private static final int FRAME_MILLIS = 40;
        /**
         * The same value is passed as both step arguments to StickerPositioner on every frame.
         */
        private static final int STEP = 3;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Entry i holds ghost i's position from the last frame. The list grows when more ghosts
         * appear than positions exist.
         */
        private final List<FrameLayoutHelper> positions = new ArrayList<FrameLayoutHelper>();
        private SurfaceHolder holder;
        private boolean visible;
        /**
         * scaledFrom remembers which background bitmap scaled was made from, so the costly rescale
         * runs only when it changes.
         */
        private Bitmap scaledFrom, scaled;

        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Loading happens here so that the first draw finds a background and ghosts.
            BackgroundManager.loadBackground(LiveWallpaperService.this);
            BackgroundManager.loadWallpapers(LiveWallpaperService.this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Removing the pending frame first leaves at most one frame queued when drawing
            // restarts.
            handler.removeCallbacks(drawFrame);
            if (visible) {
                draw();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
            holder = surfaceHolder;
            // A surface wider than it is tall counts as landscape: 1920x1080 gives 90, and
            // 1080x1920 gives 0.
            int orientation = width > height ? 90 : 0;
            // The background is reloaded only on a real orientation change, after the shared field
            // is updated.
            if (orientation != AppConstants.orientation) {
                AppConstants.orientation = orientation;
                BackgroundManager.loadBackground(LiveWallpaperService.this);
            }
            draw();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Clearing visible keeps a frame already running from queuing another on a dead
            // surface.
            visible = false;
            handler.removeCallbacks(drawFrame);
            super.onSurfaceDestroyed(surfaceHolder);
        }

        private void draw() {
            // Without this, a draw from onVisibilityChanged or onSurfaceChanged would start a
            // second loop beside the queued one.
            handler.removeCallbacks(drawFrame);
            // There is no canvas before the first surface change or when locking fails. That frame
            // is skipped, but the loop still continues while visible.
            Canvas canvas = holder == null ? null : holder.lockCanvas();
            if (canvas != null) {
                try {
                    // The bitmaps are compared by identity, so a bitmap newly loaded by
                    // BackgroundManager triggers a rescale, as does a canvas width change such as
                    // on rotation.
                    if (scaledFrom != BackgroundManager.background || scaled.getWidth() != canvas.getWidth()) {
                        scaledFrom = BackgroundManager.background;
                        scaled = BitmapScaler.scaleBitmap(scaledFrom, canvas.getWidth(), canvas.getHeight(), BitmapScaler.ScaleMode.CROP);
                    }
                    canvas.drawBitmap(scaled, 0, 0, null);
                    List<Bitmap> ghosts = BackgroundManager.wallpapers;
                    for (int i = 0; i < ghosts.size(); i++) {
                        Bitmap ghost = ghosts.get(i);
                        FrameLayoutHelper at = StickerPositioner.place(canvas, ghost.getWidth(), ghost.getHeight(),
                                i < positions.size() ? positions.get(i) : null, STEP, STEP);
                        if (i < positions.size()) {
                            positions.set(i, at);
                        } else {
                            positions.add(at);
                        }
                        canvas.drawBitmap(ghost, at.getX(), at.getY(), null);
                    }
                } finally {
                    // Posting in finally means the surface is unlocked even when drawing throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Only a visible wallpaper schedules its next frame. Once hidden, the loop ends after
            // this frame.
            if (visible) {
                handler.postDelayed(drawFrame, FRAME_MILLIS);
            }
        }
    }
}
