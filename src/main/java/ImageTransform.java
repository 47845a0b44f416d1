/*
 * Redirects the canvas's off-screen drawing so that a whole frame can be rotated or mirrored
 * before it is shown. setTransform decides where MainCanvas.backGraphics draws: a plain
 * canvas-sized buffer, or sourceImage. applyTransform and applyTransformRegion then build a
 * transformed copy of sourceImage into MainCanvas.backBuffer and repaint. setTransform must run
 * before the other methods, since they read sourceImage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTransform {

    /**
     * Holds the untransformed frame while transform is nonzero; null after setTransform(0).
     */
    public static Image sourceImage;
    // Sprite transform code, 0 means no transform
    public static int transform = 0;

    public static void setTransform(int trans) {
        if (trans == 0) {
            transform = trans;
            sourceImage = null;
            // A fresh canvas-sized buffer replaces any earlier sourceImage, so content drawn
            // before the reset is dropped.
            MainCanvas.backBuffer = Image.createImage(MainCanvas.canvasInstance.getWidth(),
                                MainCanvas.canvasInstance.getHeight());
            MainCanvas.backGraphics = MainCanvas.backBuffer.getGraphics();
        } else {
            transform = trans;
            // codes below 4 keep the screen orientation, the rest swap width and height
            if (transform < 4) {
                sourceImage = Image.createImage(MainCanvas.canvasInstance.getWidth(),
              					MainCanvas.canvasInstance.getHeight());
            } else {            	
                // For a 240x320 canvas, this gives a 320x240 image; transforming it back yields
                // 240x320.
                sourceImage = Image.createImage(MainCanvas.canvasInstance.getHeight(), 
						MainCanvas.canvasInstance.getWidth());
            }
            MainCanvas.backBuffer = sourceImage;
            // backGraphics stays bound to sourceImage even after applyTransform replaces
            // backBuffer, so later drawing still lands in the untransformed image.
            MainCanvas.backGraphics = sourceImage.getGraphics();
        }
    }

    public static Image captureRegion(int x, int y, int width, int height) {
        Image img = null;
        // just a copy
        if (transform == 0 | transform == 3) {
            img = Image.createImage(width, height);
            img.getGraphics().drawImage(MainCanvas.backBuffer, -x, -y,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            // return image to transform
            img = Image.createImage(width, height);
            img.getGraphics().drawImage(sourceImage, -x, -y,
                                Graphics.TOP | Graphics.LEFT);            	
        }
        return img;
    }

    public static void applyTransform() {
        if (transform != 0 && sourceImage != null) {
            MainCanvas.backBuffer = Image.createImage(sourceImage, 0, 0,
                    sourceImage.getWidth(), sourceImage.getHeight(),
                    transform);

            MainCanvas.canvasInstance.repaint();
            MainCanvas.canvasInstance.serviceRepaints();
        }
    }

    public static void applyTransformRegion(int x, int y, int w, int h) {
        if (transform != 0 && sourceImage != null) {
            // backBuffer becomes only the transformed w-by-h region, not a full frame.
            MainCanvas.backBuffer = Image.createImage(sourceImage, x, y,
                    w, h, transform);

            MainCanvas.canvasInstance.repaint();
            // serviceRepaints blocks until the pending paint has finished.
            MainCanvas.canvasInstance.serviceRepaints();
        }
    }
}
