package com.eightbitlab.blurview;

public final class R {

  private R() {}

  public static final class attr {
    public static final int blurOverlayColor = 0x7f040087;

    private attr() {
    }
  }

  public static final class drawable {
    public static final int blue_noise = 0x7f08009c;

    private drawable() {
    }
  }

  public static final class styleable {
    public static final int BlurView_blurOverlayColor = 0;
    public static final int[] BlurView = {
      0x7f040087
    };

    private styleable() {
    }
  }
}
