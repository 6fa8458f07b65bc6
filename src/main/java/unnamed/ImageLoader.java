package unnamed;

import com.formdev.flatlaf.extras.FlatSVGUtils;

import java.awt.Image;
import java.net.URL;

/** Renders an SVG class-path resource to an image at its own size. */
public final class ImageLoader {

    private ImageLoader() {
    }

    // A missing resource gives null.
    public static Image load(String path) {
        final URL url = ImageLoader.class.getClassLoader().getResource(path);
        return url == null ? null : FlatSVGUtils.svg2image(url, 1f);
    }
}
