package unnamed;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Turns a class-path resource path into an icon.
 */
final class IconAttributeConverter {

	private IconAttributeConverter() {
	}

	// Returns null when no image exists at that path.
	static Icon createIconByPath(String path) {
		if (path == null) {
			return null;
		}
		String name = path.startsWith("/") ? path.substring(1) : path;
		URL url = IconAttributeConverter.class.getClassLoader().getResource(name);
		return url == null ? null : new ImageIcon(url);
	}
}
