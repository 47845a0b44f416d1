/*
 * Draws the heads-up elements onto MainCanvas.backGraphics: the clock text, outlined hint labels,
 * a tiled background, lines, and icons cut from two downloaded or bundled sprite sheets. It also
 * builds images in memory: createGradientImage paints into the shared buffer by making it the
 * render target through swapGraphics, and makeTintedImage then reads buffer back to add tint, a
 * frame and cut corners. Because buffer and backGraphics are shared static state, the gradient
 * step must run before the tint step. Throughout, Engine.getWidth() is used as the vertical extent
 * and Engine.getHeight() as the horizontal one.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

public final class HudRenderer {
    /**
     * Scratch image shared by the gradient and tint steps; between the two swapGraphics calls it
     * holds the previous render target instead.
     */
    public static Image buffer;
    public static Image background;
    public static String timeText = "";
    public static int barHeight = 0;

    public static Image arrowImage;
    public static Image arrowRotated;

    /**
     * Source string last loaded into each icon slot, used to skip reloading the same source.
     */
    public static String[] iconUrls = new String[2];
    private static int hour;
    private static int minute;
    private static int meridiem;
    public static Image[] icons = new Image[2];
    public static Calendar calendar;

    public HudRenderer() {
    }

    // Loads the arrow image and a rotated copy of it.
    public static void loadArrow() {
		TextView.measureWidth(" сохранить ");

		arrowImage = ResourceLoader.loadImage("arrow.png");
		// Transform 3 is Sprite.TRANS_ROT180, so arrowRotated is the arrow turned by 180 degrees.
		arrowRotated = Image.createImage(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 3);
    }

	/**
	 * Builds an HH:MM string: the 12-hour field plus 12 for PM gives 0 to 23, then the offset in
	 * RecordStorage.settings[9] is added and 6 subtracted. For example 3 PM with setting 3 gives
	 * 15 + 3 - 6 = 12, and minute 7 then gives "12:07".
	 */
	public static String formatTime() {
        MainCanvas.backGraphics.setColor(Palette.menuTextColor);
        timeText = "";
		calendar = Calendar.getInstance();
        // Calendar fields 10, 9 and 12 are HOUR, AM_PM and MINUTE.
        hour = calendar.get(10);
        meridiem = calendar.get(9);

        if(meridiem == 1) {
            hour += 12;
        }

        hour = (hour + TextUtil.parseIntOrZero(RecordStorage.settings[9])) - 6;

        // A single wrap, so the hour lands in 0 to 23 only while the offset keeps the sum within
        // one day either way.
        if(hour > 23) {
            hour = hour - 24;
        }

        if(hour < 0) {
            hour = hour + 24;
        }

        if(hour < 10) {
            timeText += "0" + hour;
        } else {
            timeText += hour;
        }

        timeText += ":";
        minute = calendar.get(12);

        if(minute < 10) {
            timeText += "0" + minute;
        } else {
            timeText += minute;
        }

        calendar.setTime(new Date(System.currentTimeMillis()));
        return timeText;
    }

	/**
	 * Draws the text four times in titleBackgroundColor at the diagonal one-pixel offsets, then
	 * once in color on top, so the outline has to come first.
	 */
	public static void drawOutlinedText(String text, int x, int y, int anchor, int color) {
		MainCanvas.backGraphics.setColor(Palette.titleBackgroundColor);
		MainCanvas.backGraphics.drawString(text, x - 1, y - 1, anchor);
		MainCanvas.backGraphics.drawString(text, x - 1, y + 1, anchor);
		MainCanvas.backGraphics.drawString(text, x + 1, y - 1, anchor);
		MainCanvas.backGraphics.drawString(text, x + 1, y + 1, anchor);
		MainCanvas.backGraphics.setColor(color);
		MainCanvas.backGraphics.drawString(text, x, y, anchor);
	}

	// Redraws the left (corner 1) or right hint label for five frames.
	public static void drawHint(int corner) {
		Engine.selectFont(true);
		for (int frame = 0; frame < 5; frame++) {
			// Anchor 20 is TOP|LEFT at x 5; anchor 24 is TOP|RIGHT at 5 pixels from the far edge.
			// Both sit above aticImage by half its height, half the small font and labelOffset.
			if (corner == 1) {
				drawOutlinedText(BookReader.leftLabel, 5, Engine.getWidth() - Engine.aticImage.getHeight() / 2 - Engine.fontSmallSize / 2 - BookReader.labelOffset, 20, Palette.selectionColor);
			} else {
				drawOutlinedText(BookReader.rightLabel, Engine.getHeight() - 5, Engine.getWidth() - Engine.aticImage.getHeight() / 2 - Engine.fontSmallSize / 2 - BookReader.labelOffset, 24, Palette.selectionColor);
			}
			// Five frames of 50 ms each keep the hint up for about a quarter second, repainting
			// after each.
			Engine.sleepMs(50);
			Engine.repaintScreen();
		}
    }

	/**
	 * Only sources starting with http or local are loaded, and only when they differ from the one
	 * recorded for the slot. Local sources drop their first eight characters to get the resource
	 * name. The source is recorded even when neither branch loaded it.
	 */
	public static void loadIcon(String source, int slot) {
		if (source.startsWith("http") && !iconUrls[slot].equals(source)) {
			icons[slot] = ResourceLoader.downloadImage(source);
			Engine.log("DOWNLOAD [" + slot + "] " + source);
		}

		if (source.startsWith("local") && !iconUrls[slot].equals(source)) {
			icons[slot] = ResourceLoader.loadImage(source.substring(8));
			Engine.log("LOAD [" + slot + "] " + source);
		}

		iconUrls[slot] = source;
    }

	public static void drawBackground() {
		// Draws the background image at each row from 0 up to Engine.getWidth(), anchored TOP|LEFT
		// at x 0.
		for (int i = 0; i < Engine.getWidth(); i++) {
            MainCanvas.backGraphics.drawImage(background, 0, i, 20);
        }
    }

	public static void drawVLine(int x, int y1, int y2) {
        MainCanvas.backGraphics.drawLine(x, y1, x, y2);
    }

	public static void drawHLine(int x1, int y, int x2) {
        MainCanvas.backGraphics.drawLine(x1, y, x2, y);
    }

	/**
	 * Direction 90 or 45 blends the colours row by row, 0 blends them column by column, and
	 * anything else returns a blank image. Channels use integer division, e.g. r1 0 to r2 255 over
	 * h 4 gives rows 0, 63, 127, 191, so the end colour itself is never drawn.
	 */
	private static Image createGradientImage(int width, int height, int r1, int g1, int b1, int r2, int g2, int b2, int direction) {
		if ((direction == 90) | (direction == 45)) {
			int w = width, h = height;
			buffer = Image.createImage(w, h);
			// Makes the new image the render target and leaves the old target in buffer; the
			// second swap restores it and puts the finished gradient back in buffer.
			swapGraphics();

			for (int y = 0; y < h; y++) {
				int r = r1 + (r2 - r1) * y / h;
				int g = g1 + (g2 - g1) * y / h;
				int b = b1 + (b2 - b1) * y / h;
				MainCanvas.backGraphics.setColor(r, g, b);
				MainCanvas.backGraphics.drawLine(0, y, w, y);
			}

			swapGraphics();
			return buffer;
		}

		if (direction == 0) {
			int w = width, h = height;
			buffer = Image.createImage(w, h);
			swapGraphics();

			for (int x = 0; x < w; x++) {
				int r = r1 + (r2 - r1) * x / w;
				int g = g1 + (g2 - g1) * x / w;
				int b = b1 + (b2 - b1) * x / w;
				MainCanvas.backGraphics.setColor(r, g, b);
				MainCanvas.backGraphics.drawLine(x, 0, x, h);
			}

			swapGraphics();
			return buffer;
		}

		return ListMenu.getBlankImage();
    }

	/**
	 * Copies the region with alpha kept; a region outside the source makes getRGB throw and yields
	 * a 1x1 image instead.
	 */
	public static Image cropImage(Image src, int x, int y, int w, int h) {
		try {
			int[] pixels = new int[w * h];
			src.getRGB(pixels, 0, w, x, y, w, h);
			return Image.createRGBImage(pixels, w, h, true);
		} catch (Exception e) {
			return Image.createImage(1, 1);
		}
    }

	/**
	 * Adding 300 puts any non-negative index outside 0 to 99, so getIconFrame reads from icons[0].
	 */
	public static Image getIcon(int index) {
		return getIconFrame(index + 300);
    }

	/**
	 * Indices 0 to 99 read icons[1], all others icons[0]; the cell is index % 100 counted row by
	 * row. A sheet 32 pixels high uses 32-pixel cells, width/32 per row; a 140-pixel-wide sheet
	 * uses 28-pixel cells, 5 per row; any other has 8 columns of width/8. For example index 305 on
	 * a 256x32 sheet is row 0, column 5, cut at x 160. Any failure, such as an empty slot, logs
	 * and returns a blank image.
	 */
	private static Image getIconFrame(int index) {
        int cols;
        int size;
        try {
			int tex = (index >= 0 ? 1 : 0) & (index < 100 ? 1 : 0);
			if (tex != 0) {
				tex = 1;
			} else {
				tex = 0;
			}

            cols = 8;
            if(icons[tex].getHeight() == 32) {
                cols = icons[tex].getWidth() / 32;
            }
            size = icons[tex].getWidth() / cols;

            if(icons[tex].getWidth() == 140) {
                size = 28;
                cols = 5;
            }

            if(tex == 5) {
                return icons[5];
            }

            int row = (index % 100) / cols;
            int col = (index % 100) - (row * cols);
            int[] pixels = new int[size * size];
            icons[tex].getRGB(pixels, 0, size, col * size, row * size, size, size);
            return Image.createRGBImage(pixels, size, size, true);
        } catch (Exception e) {
			Engine.log("ICON NOT FOUND: " + index);
            return ListMenu.getBlankImage();
        }
    }

	/**
	 * Language 1 always maps to 5; any other language returns frameIndex unchanged.
	 */
	public static int adjustValue(int frameIndex, int lang) {
		switch (lang) {
            case 1:
                return 5;
            default:
                return frameIndex;
        }
    }

	public static Image getFrameImage(int index) {
		return getIconFrame(index);
    }

	/**
	 * Reads the current buffer, so buildImage must assign it first. A non-zero tintColor keeps
	 * each pixel's low 24 colour bits and ORs in tintColor, e.g. 0x80000000 gives every pixel
	 * alpha 0x80. addFrame paints the outer one-pixel border in frameColor.
	 */
	private static Image makeTintedImage(int type, boolean addFrame, int frameColor, int tintColor) {
		int w, h;
		int[] pixels = new int[buffer.getWidth() * buffer.getHeight()];
		buffer.getRGB(pixels, 0, w = buffer.getWidth(), 0, 0, w, h = buffer.getHeight());

		if (tintColor != 0) {
			for (int px = 0; px < pixels.length; px++) {
				pixels[px] = pixels[px] & 0xFFFFFF | tintColor;
			}
		}

		if (addFrame) {
			for (int x = 0; x < w; x++) {
				pixels[x + (w * (h - 1))] = frameColor;
				pixels[x] = frameColor;
			}
			for (int y = 1; y < h - 1; y++) {
				pixels[y * w + w - 1] = frameColor;
				pixels[y * w] = frameColor;
			}
		}

		// Clear the four corner pixels
		if (type == 1) {
			// Zero is a fully transparent pixel, since the image is created with processAlpha
			// true.
			pixels[(w * h) - 1] = 0;
			pixels[w * (h - 1)] = 0;
			pixels[w - 1] = 0;
			pixels[0] = 0;
		}

		// Round the corners by clearing three pixels at each
		if (type == 2) {
			pixels[w] = 0;
			pixels[1] = 0;
			pixels[0] = 0;
			pixels[w + w - 1] = 0;
			pixels[w - 1] = 0;
			pixels[w - 2] = 0;
			pixels[w * (h - 1)] = 0;
			pixels[(w * (h - 1)) + 1] = 0;
			pixels[w * (h - 2)] = 0;
			pixels[(w * (h - 1)) + w - 1] = 0;
			pixels[(w * (h - 1)) + w - 2] = 0;
			pixels[(w * (h - 2)) + w - 1] = 0;

			if (addFrame) {
				// frame pixels on the diagonal inside each rounded corner
				pixels[w * (h - 1) - 2] = frameColor;
				pixels[w * (h - 2) + 1] = frameColor;
				pixels[(w * 2) - 2] = frameColor;
				pixels[w + 1] = frameColor;
			}
		}

		return Image.createRGBImage(pixels, w, h, true);
    }

	/**
	 * Builds a w by h vertical gradient from the first RGB triple to the second, then applies
	 * corner type and optional frame with no tint; the result is also left in buffer.
	 */
	public static Image buildImage(int w, int h, int color1, int color2, int color3, int gradColor1, int gradColor2, int gradColor3, int type, boolean addFrame, int frameColor) {
        buffer = createGradientImage(w, h, color1, color2, color3, gradColor1, gradColor2, gradColor3, 90);
		buffer = makeTintedImage(type, addFrame, frameColor, 0);
        return buffer;
    }

	/**
	 * Each argument is masked to 8 bits, e.g. packArgb(255, 16, 32, 48) gives 0xFF102030.
	 */
	public static int packArgb(int a, int r, int g, int b) {
        int result = b & 255;
        result |= (g & 255) << 8;
        result |= (r & 255) << 16;
        result |= (a & 255) << 24;
        return result;
    }

	// Exchanges buffer with the current render target and points backGraphics at it.
	private static void swapGraphics() {
        try {
            Image previous;
            // With ImageTransform.transform non-zero the swap targets ImageTransform.sourceImage
            // instead of MainCanvas.backBuffer. If getGraphics throws, the target field is already
            // replaced while buffer and backGraphics keep their old values.
            if(ImageTransform.transform == 0) {
                previous = MainCanvas.backBuffer;
                MainCanvas.backBuffer = buffer;
            } else {
                previous = ImageTransform.sourceImage;
                ImageTransform.sourceImage = buffer;
            }

            MainCanvas.backGraphics = buffer.getGraphics();
            buffer = previous;
        } catch (Exception ex1) {
        }
    }
}
