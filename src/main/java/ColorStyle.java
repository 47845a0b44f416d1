public final class ColorStyle {
  public int color, weight;

  public ColorStyle() {
    color = 0xFFFFFF;
    weight = 0x0;
  }

  public ColorStyle(int normal, int highlight) {
    color = normal;
    weight = highlight;
  }

}
