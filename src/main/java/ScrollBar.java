/**
 * Draws a three-pixel-wide vertical scroll thumb near the right edge, its length and position
 * proportional to the visible span of a list. updateLayout recomputes the track from the current
 * bar images on every draw, so it follows changes to Engine.barsHidden.
 */
public final class ScrollBar {
    private static int topOffset;
    private static int barLength;

	public static int getBarWidth() {
        return 5;
    }

	// Uses the whole screen height when barsHidden is set,
	// else the strip between roofImage and aticImage.
	private static void updateLayout() {
		if (Engine.barsHidden) {
			topOffset = 0;
			barLength = Engine.getWidth();
		} else {
			topOffset = Engine.roofImage.getHeight();
			barLength = Engine.getWidth() - Engine.roofImage.getHeight() - Engine.aticImage.getHeight();
		}
	}

	/**
	 * A total of 0 is treated as 1; e.g. total 100, start 20, span 10 on a 200-pixel track gives a
	 * thumb from 40 to 60.
	 */
	public static void drawScrollBar(int total, int start, int span) {
        updateLayout();
		if (total == 0) {
            total = 1;
        }

        int startPx = start * barLength / total;
        int endPx = ((start + span) * barLength) / total;

        MainCanvas.backGraphics.setColor(Palette.silver);
        HudRenderer.drawVLine(Engine.getHeight() - 2, topOffset + startPx + 1, topOffset + endPx - 1);

        MainCanvas.backGraphics.setColor(Palette.scrollBarColor);
        HudRenderer.drawVLine(Engine.getHeight() - 3, topOffset + startPx, topOffset + endPx);

        MainCanvas.backGraphics.setColor(Palette.darkGray);
        HudRenderer.drawVLine(Engine.getHeight() - 4, topOffset + startPx + 1, topOffset + endPx - 1);
    }
}
