package deckard.graphics;

import java.io.OutputStream;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public interface Bitmap {

    enum Config {
        ARGB_8888, RGB_565, ALPHA_8
    }

    enum CompressFormat {
        PNG, JPEG
    }

    int getWidth();

    int getHeight();

    int getRGB(int x, int y);

    void initialize(int width, int height, Config config);

    void scaleImage(int width, int height, boolean keepAspectRatio);

    void fillWithColor(int left, int top, int right, int bottom, Color color);

    void convertToBlackAndWhite();

    void overlayWithText(String text, Color color);

    void trimWhiteSpaceAroundEdges();

    boolean compress(CompressFormat format, int quality, OutputStream stream);
}
