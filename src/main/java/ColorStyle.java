/**
 * Pairs a background and foreground colour value, defaulting to 0xFFFFFF and 0.
 */
public final class ColorStyle {
  public int background, foreground;

  public ColorStyle() {
    background = 0xFFFFFF;
    foreground = 0x0;
  }

  public ColorStyle(int background, int foreground) {
    this.background = background;
    this.foreground = foreground;
  }

}
