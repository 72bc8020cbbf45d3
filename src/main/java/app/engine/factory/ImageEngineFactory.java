package app.engine.factory;

import app.engine.ImageEngine;

/**
 * Hands out the one image engine of the process.
 */
public class ImageEngineFactory {
    private static final ImageEngine ENGINE = new ImageEngine();

    public static ImageEngine getImageEngine() {
        return ENGINE;
    }
}
