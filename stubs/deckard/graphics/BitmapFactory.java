package deckard.graphics;

/** Stand-in for the commerce SDK maker's platform layer (deckard), which no registry serves: the members this project calls, backed by Android. */
public interface BitmapFactory {
    /** The bitmap the image bytes encode, or null when they are no image. */
    Bitmap createBitmap(byte[] data);
}
