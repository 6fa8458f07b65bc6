package unnamed;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import javax.swing.ImageIcon;

/** Loads an SVG icon from the class path, drawn at the given size. */
public final class IconLoader {

    private IconLoader() {
    }

    // path is a class-path resource such as "com/talvitec/resource/svg/zoom-in.svg".
    public static ImageIcon loadIcon(String path, int width, int height) {
        return new FlatSVGIcon(path, width, height, IconLoader.class.getClassLoader());
    }
}
