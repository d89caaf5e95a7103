package com.garlelio.plug.internal.express;

import com.garlelio.plug.internal.model.AdContext;

/**
 * The aspect ratio (width / height) that a template layout keeps, by express_layout. Splash
 * (2–4) and full (7–8) layouts fill the container they are given, so they keep none (0).
 */
public class ExpressSizeCalc {

    /**
     * adContext is not read. E.g. layout 9 gives 1.78 and layout 5 gives 0.75; 0 means keep the
     * container's size.
     */
    public static float calculate(int layoutType, AdContext adContext) {
        switch (layoutType) {
            case 2: case 3: case 4: case 7: case 8:
                return 0;
            case 9: case 10:
                // card: a 16:9 picture strip
                return 16 / 9f;
            default:
                // interstitial (5, 6 and any other value): a 3:4 portrait card
                return 3 / 4f;
        }
    }
}
