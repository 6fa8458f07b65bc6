package unnamed;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

import org.talvitec.oslc.AuthoredVersionedResource;

/** Opens the model resource chosen in the OSLC model window in the editor. */
final class ModelConnectionListener implements ConnectionListener {
	private SystemInspector frame;

	ModelConnectionListener(SystemInspector frame) {
		this.frame = frame;
	}

	@Override
	public final void select(AuthoredVersionedResource resource) {
		if (!frame.confirmDiscardChanges()) {
			return;
		}
		try {
			// The window is titled by the name= parameter.
			frame.loadSystem(new URL(resource.getAbout() + "?name=" + URLEncoder.encode(resource.getShortTitle(), StandardCharsets.UTF_8)));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
