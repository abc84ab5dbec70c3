// Stand-in for Yandex MapKit's com.yandex.runtime.image.ImageProvider (library not available): fromAsset opens the
// asset to check that it exists and remembers its name (getAssetName) so a test can see which icon was set.
package com.yandex.runtime.image;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class ImageProvider {

    private final String assetName;

    private ImageProvider(String assetName) {
        this.assetName = assetName;
    }

    public static ImageProvider fromAsset(Context context, String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            in.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("Asset not found: " + assetName, e);
        }
        return new ImageProvider(assetName);
    }

    public String getAssetName() {
        return assetName;
    }
}
