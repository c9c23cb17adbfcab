package com.km.ghostcamera.data;

/**
 * Where a wallpaper ghost is and which way it moves (the direction codes of StickerPositioner).
 */
public class FrameLayoutHelper {
    /**
     * The ghost's top-left corner on the canvas, since the wallpaper draws the ghost's bitmap at
     * x, y.
     */
    private int x, y, direction;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
