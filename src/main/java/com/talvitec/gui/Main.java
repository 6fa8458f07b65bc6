/*
 * Starts the desktop application: it checks the Java version, loads the saved option sets and
 * language, parses command-line options, and then either runs a command-line export and exits or
 * builds the Swing UI. Most UI work is queued with SwingUtilities.invokeLater, so it runs on the
 * event dispatch thread in the order it was posted. The setup tasks from initUi (tooltips, font,
 * icons, look and feel, Swing locale) are posted before the task that creates the main window and
 * its shared dialogs. Public static fields hold process-wide state: option sets, dialogs, export
 * settings and feature flags.
 */
package com.talvitec.gui;

import com.formdev.flatlaf.FlatLightLaf;
import com.talvitec.model.core2.AbstractTemplate;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.PrototypeDocument;
import com.talvitec.model.core2.Template;
import com.talvitec.model.core2.lsc.LscTemplate;
import com.talvitec.model.io2.CachedOutputStream;
import com.talvitec.model.system.EmptyTranslator;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.IconUIResource;

import org.freehep.graphicsbase.util.UserProperties;
import org.swixml.SwingEngine;

import unnamed.ChoiceDialog;
import unnamed.ExportDialog;
import unnamed.FileFormat;
import unnamed.IconLoader;
import unnamed.LscExporter;
import unnamed.MessageDialog;
import unnamed.NullOutputStream;
import unnamed.OperatingSystem;
import unnamed.TemplateDrawingEditor;
import unnamed.SystemInspector;
import unnamed.ThemeOption;

//Program entry class
public class Main {
	/**
	 * Each flag is true when its system property is present with any value, even an empty one, and
	 * is read once at class load.
	 */
	public static final boolean EXTRA_FEATURES = (System.getProperty("talvitec.extra") != null);
	public static final boolean YGGDRASIL_FEATURES = (System.getProperty("talvitec.yggdrasil") != null);
	public static final boolean LSC = (System.getProperty("talvitec.lsc") != null);

	public static final String DEFAULT_NEW_SYSTEM = "com/talvitec/resource/default.xml";
	public static final String DEFAULT_OPTIONS = "com/talvitec/resource/options.xml";

	public static final PrototypeDocument protoDoc = new PrototypeDocument();
	public static float defaultEditorZoom = 1.0f;
	public static float defaultSimulatorZoom = 0.75f;

	public static String DOCUMENTATION_URL = "https://docs.example";

	/**
	 * Set by parseArguments from --export and --export-xta. A non-null value makes handleExport
	 * run that export and exit before any window is created.
	 */
	public static String exportTemplate = null;
	public static String exportFile = null;
	public static String exportXTAFile = null;
	public static boolean showSplash = true;

	/**
	 * All five dialogs stay null until the window-creation task on the event thread builds them,
	 * and the uncaught-exception handler checks this before using fatalErrorDialog.
	 */
	public static MessageDialog warningDialog;
	public static ChoiceDialog choiceDialog;
	public static MessageDialog errorDialog;
	public static MessageDialog fatalErrorDialog;
	public static MessageDialog queryResultDialog;

	private static SystemInspector mainFrame;

	public static boolean antialias = true;

	private static final ResourceBundle releaseBundle = ResourceBundle.getBundle("com.talvitec.resource.talvitec");
	/**
	 * Reassigned in main after the saved language becomes the default locale, because this first
	 * load used the locale current at class load.
	 */
	public static ResourceBundle LOCALE = ResourceBundle.getBundle("locale.Main");
	public static Locale supportedLocales[] = {
		Locale.getDefault(),
		new Locale("en"),
		new Locale("da"),
		new Locale("fr"),
		new Locale("ja"),
		new Locale("zh"),
		new Locale("ru"),
		new Locale("lt")};

	/**
	 * Property key that exportToFile sets to true on the export properties.
	 */
	public static final String ENCAPSULATED = "Talvitec.Encapsulated";

	public static MainOptions mainOptions;
	public static ViewOptions editorOptions;
	public static ViewOptions displayOptions;
	public static OSLCOptions oslcRequirementOptions;
	public static OSLCOptions oslcModelOptions;
	public static OSLCOptions oslcSuiteOptions;
	public static OSLCOptions oslcUploadOptions;

	//Set up the references to the available Look and Feels
	public final static ThemeOption[] themes = new ThemeOption[3];
	static {
		// System.out is swapped for a discarding stream only around isMacOSX and restored right
		// after, so that call's console output is hidden and later prints still appear.
		PrintStream main_out = System.out;
		System.setOut(new PrintStream(new NullOutputStream())); // Suppress output from isMac
		SwingEngine.isMacOSX();
		System.setOut(main_out);
		// Index 0, the native look, is the default in MainOptions and in initUi whenever the saved
		// theme key matches none of these.
		themes[0] = new ThemeOption("NATIVE", LOCALE.getString("m_theme_NATIVE"), UIManager.getSystemLookAndFeelClassName());
		themes[1] = new ThemeOption("JAVA",   LOCALE.getString("m_theme_JAVA"),   UIManager.getCrossPlatformLookAndFeelClassName());
		themes[2] = new ThemeOption("FLATLAF",   LOCALE.getString("m_theme_FLATLAF"),   FlatLightLaf.class.getName());
	}

	public static void main(String[] args) {
		final String javaVersion;
		// Only the number before the first dot is compared: "17.0.2" gives 17, "21" gives 21, and
		// "1.8.0_301" gives 1, which is below 11 and exits with status 1. A value the parse
		// rejects, such as "11-ea", is reported and startup continues.
		if ((javaVersion = System.getProperty("java.version")) != null && !javaVersion.isBlank()) {
			try {
				final int dot_pos;
				final int version;
				if ((dot_pos = javaVersion.indexOf('.')) < 0)
					version = Integer.parseInt(javaVersion);
				else
					version = Integer.parseInt(javaVersion.substring(0, dot_pos));
				if (version < 11) {
					System.err.println(MessageFormat.format("TALVITEC requires JAVA virtual machine {0} or higher.", 11));
					System.exit(1);
				}
			} catch (final Exception e) {
				System.err.println("JRE version check failed: " + e.getLocalizedMessage());
			}
		}

		// Must come before parseArguments and handleExport, which print localized messages and
		// read mainOptions.language.
		mainOptions = new MainOptions();
		if (mainOptions.language != null && !mainOptions.language.isEmpty()) {
			final Locale locale = new Locale(mainOptions.language);
			Locale.setDefault(locale);
			SwingEngine.setDefaultLocale(locale);
			LOCALE = ResourceBundle.getBundle("locale.Main");
		}

		editorOptions = new ViewOptions("editor");
		displayOptions = new ViewOptions("display");
		oslcRequirementOptions = new OSLCOptions("oslcRequirements");
		oslcModelOptions = new OSLCOptions("oslcModels");
		oslcSuiteOptions = new OSLCOptions("oslcSuite");
		oslcUploadOptions = new OSLCOptions("oslcUpload");

		final File appdir = getAppDir();
		final URL fileURL = parseArguments(args);
		// Runs before the headless check, so an export given on the command line finishes and
		// exits without reaching the headless message.
		handleExport(fileURL);

		// If in headless mode show error message and terminate
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println(LOCALE.getString("m_gui_headlessModeNotSupported"));
			return;
		}

		// Headless and missing-class errors end the process at once. Any other uncaught error is
		// shown in the fatal-error dialog on the event thread, or exits with status 1 if that
		// dialog does not exist yet.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			e.printStackTrace();
			if (e instanceof HeadlessException || e instanceof NoClassDefFoundError)
				System.exit(1);
			else
				SwingUtilities.invokeLater(() -> {
					if (fatalErrorDialog != null)
						fatalErrorDialog.showException(e);
					else
						System.exit(1);
				});
		});

		SwingUtilities.invokeLater(Main::paintSplashVersion);

		// initUi queues its setup tasks before the window task below is queued, so look and feel,
		// fonts and icons are already in place when the frame is constructed.
		initUi(appdir);

		SwingUtilities.invokeLater(() -> {
			try {
				mainFrame = new SystemInspector();
			} catch (final Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, e.getMessage(), LOCALE.getString("m_error"), JOptionPane.INFORMATION_MESSAGE);
				System.exit(1); // last resort, we terminate without saving
			}
			// The dialogs are created only after the frame exists, so each one is owned by it; if
			// construction failed, the process has already exited.
			choiceDialog = new ChoiceDialog(mainFrame, LOCALE.getString("m_choose"));
			warningDialog = new MessageDialog(mainFrame, LOCALE.getString("m_warning"), JOptionPane.WARNING_MESSAGE);
			errorDialog = new MessageDialog(mainFrame, LOCALE.getString("m_error"), JOptionPane.ERROR_MESSAGE);
			fatalErrorDialog = new MessageDialog(mainFrame, LOCALE.getString("m_internalError"), JOptionPane.ERROR_MESSAGE);
			queryResultDialog = new MessageDialog(mainFrame, LOCALE.getString("m_queryResult"), JOptionPane.INFORMATION_MESSAGE);

			try {
				if (fileURL != null) {
					mainFrame.loadSystem(fileURL);
					// Only a local file updates the current directory, setting it to the folder
					// that holds the loaded file.
					if ("file".equals(fileURL.getProtocol())) {
						mainOptions.currentDir = new File(fileURL.getFile()).getAbsoluteFile().getParentFile();
					}
				} else
					mainFrame.newSystem();
			} catch (final IOException e) {
				// A load failure still leaves an empty new system open, and the error is then
				// reported.
				mainFrame.newSystem();
				errorDialog.showMessage(e.getMessage());
			}
			mainFrame.setLocationByPlatform(true);
			mainFrame.setVisible(true);
		});
	}

	private static void paintSplashVersion() {
		// The drawing is queued again, so it runs in a later event-thread task than the one main
		// posted.
		SwingUtilities.invokeLater(() -> {
			final SplashScreen splash;
			if ((splash = SplashScreen.getSplashScreen()) != null && splash.isVisible()) {
				final String version = "(Academic) TALVITEC " + Main.releaseBundle.getString("release.version") + " ("
						+ Main.releaseBundle.getString("release.revision") + "), " + Main.releaseBundle.getString("release.date");
        final String finalVersion = version + ".";
				final Graphics2D g = splash.createGraphics();
				final Rectangle bounds = splash.getBounds();
				final FontMetrics fontMetrics = g.getFontMetrics();

				@SuppressWarnings("unchecked")
				final Map<? extends java.awt.RenderingHints.Key, Object> hints;
				// Desktop font rendering hints from the toolkit are applied when the platform
				// supplies them, so the text uses the platform's font settings.
				if ((hints = (Map<? extends java.awt.RenderingHints.Key, Object>)java.awt.Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints")) != null)
					g.addRenderingHints(hints);

				// The text is centered horizontally, with its descent one pixel above the bottom
				// edge. For example, a 400-pixel-wide splash and 200-pixel-wide text put x at 100.
				g.drawString(finalVersion, ((int)bounds.getWidth() - fontMetrics.stringWidth(finalVersion)) / 2, (int)bounds.getHeight() - 1 - fontMetrics.getDescent());
				splash.update();
			}
		});
	}

 private static void initUi(final File appdir) {
		// Tooltips stay visible for 100000 ms instead of closing after the default dismiss delay.
		SwingUtilities.invokeLater(() -> ToolTipManager.sharedInstance().setDismissDelay(100000));

		final File fontDir = new File(appdir, "fonts");
		try {
			final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			// Every .ttf file under appdir/fonts is registered, searching at any depth and
			// ignoring case. A missing directory makes find throw, which is ignored; a single
			// unreadable font is reported and skipped. The search is closed when it is done.
			try (Stream<Path> fonts = Files.find(Paths.get(fontDir.getAbsolutePath()), Integer.MAX_VALUE,
			(path, attr) -> attr.isRegularFile() && path.getFileName().toString().toUpperCase().endsWith(".TTF")
			)) {
				fonts.forEach(path -> {
					try {
						ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, path.toFile()));
					}
					catch (FontFormatException | IOException ex) {
						System.out.println("Error loading font " + path.getFileName());
					}
				});
			}
		}
		catch (IOException ex) {
		}

    //Set default font
		SwingUtilities.invokeLater(() -> {
			// The default text field font supplies only the size; the family comes from the saved
			// options, and ligatures are switched on. Nothing changes when the look and feel has
			// no such font.
			final Font f = UIManager.getFont("TextField.font");
			if (f != null) {
				final Font base = new Font(mainOptions.font_family, Font.PLAIN, f.getSize());
				@SuppressWarnings("unchecked")
				final java.util.Map<java.awt.font.TextAttribute, Object> attrs = (java.util.Map<java.awt.font.TextAttribute, Object>) base.getAttributes();
				attrs.put(java.awt.font.TextAttribute.LIGATURES,
					java.awt.font.TextAttribute.LIGATURES_ON);
				final Font ligatureFont = base.deriveFont(attrs);
				UIManager.put("TextField.font", ligatureFont);
				// The same ligature font at 14 points also becomes the shared document font.
				com.talvitec.model.core2.PrototypeDocument.FONT = ligatureFont.deriveFont(14f);
			}
		});

		// iconnames and iconfiles are parallel arrays: the icon for key i is replaced by file i,
		// so both arrays must keep the same length and order.
		final String[] iconnames = {"FileView.fileIcon", "FileView.directoryIcon","FileChooser.homeFolderIcon","FileChooser.upFolderIcon",
			"FileChooser.newFolderIcon", "Tree.leafIcon", "Tree.closedIcon", "Tree.openIcon",
			"OptionPane.errorIcon", "OptionPane.informationIcon", "OptionPane.questionIcon", "OptionPane.warningIcon"};
		final String location = "com/talvitec/resource/svg/";
		final String[] iconfiles = {
			"document.svg", "folder.svg", "folder-home.svg", "folder-up.svg", "folder-new.svg",
			"document.svg", "folder.svg", "folder-open.svg",
			"dialog-error.svg", "dialog-information.svg", "dialog-question.svg", "dialog-warning.svg"};
		for(int i = 0; i < iconfiles.length; ++i)
			iconfiles[i] = location + iconfiles[i];

		SwingUtilities.invokeLater(() -> {
			final UIDefaults defaults = UIManager.getLookAndFeelDefaults();
			// Each replacement keeps the width and height of the icon it replaces, and keys with
			// no current icon are skipped.
			for(int i = 0; i < iconnames.length; ++i) {
				final Icon icon;
				if ((icon = defaults.getIcon(iconnames[i])) != null) {
					final ImageIcon newIcon = IconLoader.loadIcon(iconfiles[i], icon.getIconWidth(), icon.getIconHeight());
					// Wrapping in IconUIResource keeps the replacement marked as a look-and-feel
					// resource when the original was one.
					UIManager.put(iconnames[i], (icon instanceof javax.swing.plaf.IconUIResource) ? new IconUIResource(newIcon) : newIcon);
				}
			}
		});

		// Default to the native OS look
		String themeLnF = themes[0].lookAndFeel;
		// The last theme whose key equals the saved theme wins; an unknown or null key keeps the
		// native look.
		for(final ThemeOption theme : themes)
			if (theme.key.equals(mainOptions.theme))
				themeLnF = theme.lookAndFeel;

		final String lnf = themeLnF;
		SwingUtilities.invokeLater(() -> {
			try {
				UIManager.setLookAndFeel(lnf);
			} catch (final Exception ex) { System.out.println("Warning: failed setting the Look and Feel"); }
		});

		SwingUtilities.invokeLater(() -> {
			//Set swing locale
			try {
				// This task is queued after the look-and-feel task, and a failure here only prints
				// a message.
				UIManager.getDefaults().addResourceBundle("locale.Swing");
			} catch(final Exception e) {
				System.err.println("While setting Swing locale: "+e);
			}
		});
	}

	public static void openBrowser(final String url) {
		try {
			// The desktop browse action is used directly when it is available. Otherwise a
			// platform command is run, and if that command exits non-zero, browse is tried anyway.
			final Desktop d = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
			final URI uri = new URI(url);
			if (!(Desktop.isDesktopSupported() && d.isSupported(Desktop.Action.BROWSE)))
				switch(OperatingSystem.current()) {
				case LINUX:
					{
						final String currentDesktop;
						// When XDG_CURRENT_DESKTOP names no desktop session, sensible-browser is
						// tried; otherwise xdg-open is used.
						if ((currentDesktop = System.getenv("XDG_CURRENT_DESKTOP")) == null || currentDesktop.isBlank())
							{
								// not in desktop environment
								if (Runtime.getRuntime().exec(new String[] { "sensible-browser", url }).waitFor() != 0)
									d.browse(uri);
							}
						else
							{
								final Process browser = Runtime.getRuntime().exec(new String[] { "xdg-open", url });
								browser.waitFor();
								if (browser.exitValue() != 0)
									d.browse(uri);
							}
					}
					break;
				case MACOS:
					{
						final Process browser = Runtime.getRuntime().exec(new String[]{"open", url});
						browser.waitFor();
						if(browser.exitValue() != 0) d.browse(uri);
					}
					break;
				case WIN:{
					// The empty argument fills the window-title slot of start, so the URL is not
					// taken as the title.
					final Process browser = Runtime.getRuntime().exec(new String[]{"cmd", "/c", "start", "", url});
					browser.waitFor();
					if(browser.exitValue() != 0) d.browse(uri);}
					break;
				default:
					d.browse(uri);
					break;
				}
			else
				d.browse(uri);
		} catch (final Exception e) {
			// Any failure, from a malformed URI to a command that cannot run, ends in this dialog
			// naming the URL.
			JOptionPane.showMessageDialog(null, MessageFormat.format(LOCALE.getString("m_browserfailed"), url), "Failed to open Browser", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private static void handleExport(final URL fileURL) {
		// Text antialiasing is turned on through system properties unless --no-antialias was
		// given.
		if (antialias) {
			System.setProperty("awt.useSystemAAFontSettings","on");
			System.setProperty("swing.aatext", "true");
		}

		if (mainOptions.language != null && !mainOptions.language.isEmpty())
			Locale.setDefault(new Locale(mainOptions.language));
		if (exportTemplate != null) {
			if (fileURL == null) {
				System.err.println(LOCALE.getString("m_provideSpecError"));
				System.exit(1);
			}
			if (exportFile == null) {
				System.err.println(LOCALE.getString("m_provideExportFilename"));
				System.exit(1);
			}
			try {
				final Document document = protoDoc.load(fileURL);
				// The name system exports every template into the export file's folder. Each file
				// is named after its template, with the suffix taken from the first dot of the
				// export file name. For out/pic.svg and templates A and B, this writes out/A.svg
				// and out/B.svg. A name with no dot gets .eps, and a.b.pdf gives .b.pdf.
				if ("system".equals(exportTemplate)) {
					final File file = new File(exportFile).getAbsoluteFile();
					final String dir = file.getParent();
					final String suffix;
					final int pos = file.getName().indexOf('.');
					suffix = pos < 0 ? ".eps" : file.getName().substring(pos);
					AbstractTemplate t = (AbstractTemplate)document.getFirst();
					while (t != null) {
						final String templateName = (String)t.getPropertyValue("name");
						exportToFile(t, new File(dir, templateName + suffix).getPath());
						t = (AbstractTemplate)t.getNext();
					}
				} else {
					// Any other name selects a single template, and an unknown name exits with
					// status 1.
					final AbstractTemplate t = document.findTemplate(exportTemplate);

					if (t == null) {
						System.err.println(MessageFormat.format(LOCALE.getString("m_templateNotFoundError"), exportTemplate));
						System.exit(1);
					}
					exportToFile(t, exportFile);
				}
			} catch (final Exception e) {
				// Any failure during export prints the message and stack trace and exits with
				// status 1; success exits with status 0 below.
				System.err.println(e.getMessage());
				e.printStackTrace(System.err);
				System.exit(1);
			}
			System.exit(0);
		}
		if (exportXTAFile != null) {
			if (fileURL == null) {
				System.err.println(LOCALE.getString("m_provideSpecError"));
				System.exit(1);
			}
			try {
				final Document document = protoDoc.load(fileURL);
				// Loads the system and saves it again under the --export-xta file name, then
				// exits.
				document.save(exportXTAFile);
			} catch (final Exception e) {
				System.err.println(e.getMessage());
				e.printStackTrace(System.err);
				System.exit(1);
			}
			System.exit(0);
		}
	}

	/**
	 * Main.class is located through the system class loader, and its path is cut just before the
	 * jar or class file name. If that step throws for any reason, the class path is searched for
	 * talvitec.jar, then for any jar inside a "lib" directory, whose parent is returned. The last
	 * resort is ".".
	 */
	public static File getAppDir() {
		try {
			// For classes in a directory, /home/u/classes/com/talvitec/gui/Main.class is cut at
			// the package path, which gives /home/u/classes.
			final String file = Main.class.getName().replace(".","/")+".class";
			// A null resource or a missing cut position throws, and the empty catch turns that
			// into the class-path search below.
			final URL mainUrl = ClassLoader.getSystemResource(file);
			final String path = mainUrl.getPath();
			int end = path.lastIndexOf("talvitec.jar!/"+file);
			if (end < 0)
				end = path.lastIndexOf("/"+file);
			return new File(new URL("file",null,path.substring(0,end)).toURI());
		} catch(final Exception e) {}
		{
			final String classpath = System.getProperty("java.class.path");
			for(final String path : classpath.split(File.pathSeparator))
				if (path.endsWith("talvitec.jar")) {
					final File file = new File(path).getParentFile();
					return file == null ? new File(".") : file;
				}
			for(final String path : classpath.split(File.pathSeparator))
				if (path.endsWith(".jar")) {
					final File file = new File(path).getAbsoluteFile().getParentFile();
					if ("lib".equals(file.getName())) {
						final File dir = file.getParentFile();
						return dir == null ? new File(".") : dir;
					}
				}
		}
		return new File(".");
	}

	// Returns the URL of the system to be loaded, or null if none is given.
	private static URL parseArguments(final String argv[]) {
		// Options are read until the first entry that does not start with a dash, and null or
		// empty entries are skipped. Each option sets shifts to the number of values it consumed,
		// so --export T out.pdf sys.xml consumes two values and stops at sys.xml, the system to
		// load.
		int i = 0;
		while (i < argv.length) {
			if (argv[i] == null || argv[i].length() == 0) {
				i += 1;
				continue;
			}
			if (argv[i].charAt(0) != '-')
				break;
			int j = i;

			final int shifts;
			if ("--antialias".equals(argv[j]))
				{ antialias = true; shifts = 0; }
			else if ("--no-antialias".equals(argv[j]))
				{ antialias = false; shifts = 0; }
			else if ("--export".equals(argv[j])) {
				showSplash = false;
				// The pre-increment moves j to the template argument before the length check.
				if (argv.length >= 1 + ++j && argv[j] != null && argv[j].length() > 0) {
					exportTemplate = argv[j++];
					if (j < argv.length && argv[j] != null && argv[j].length() > 0) {
						exportFile = argv[j];
						shifts = 2;
					} else {
						System.out.println(LOCALE.getString("m_handleOption_illegalValueExport"));
						// printUsage exits with status 1, so a missing export value ends the
						// process here.
						printUsage();
						shifts = 1;
					}
				} else {
					System.out.println(LOCALE.getString("m_handleOption_illegalValueExport"));
					printUsage();
					shifts = 1;
				}
			} else if ("--export-xta".equals(argv[j])) {
				showSplash = false;
				if (argv.length >= 1 + ++j && argv[j] != null && argv[j].length() > 0)
					exportXTAFile = argv[j];
				shifts = 1;
			} else if ("--help".equals(argv[j]))
				{ printUsage(); shifts = 0; }
			else {
				System.out.println(MessageFormat.format(LOCALE.getString("m_handleOption_unknownOption"), argv[j]));
				printUsage();
				shifts = 1;
			}

			i += 1 + shifts;
		}
		// At most one positional argument is allowed; a second one is reported, and printUsage
		// then exits.
		if (i + 1 < argv.length) {
			System.err.println(MessageFormat.format(LOCALE.getString("m_invalidArgument"), argv[i + 1]));
			printUsage();
		}
		if (i < argv.length) {
			try {
				// A string without a URL protocol, such as sys.xml, fails here and is retried as a
				// file URL with that path.
				return new URL(argv[i]);
			} catch(final MalformedURLException e) {
				try {
					return new URL("file",null,argv[i]);
				} catch(final MalformedURLException e2) {
					System.err.println(e2.getMessage());
					System.exit(1);
				}
			}
		}
		return null;
	}

	private static void printUsage() {
		System.out.println(LOCALE.getString("m_usage"));
		System.exit(1);
	}

	public static String getReleaseString(final String key) {
		return releaseBundle.getString(key);
	}

	public static void showMessage(final JFrame owner, final String key) {
		// Both key.Message and key.Title must exist in the release bundle; a missing entry throws
		// MissingResourceException.
		final String message = releaseBundle.getString(key + ".Message");
		final String title = releaseBundle.getString(key + ".Title");
		JOptionPane.showMessageDialog(owner, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static String getVersionTitle() {
		return "TALVITEC " + releaseBundle.getString("release.version");
	}

	public static String getVersionHtml() {
		return "TALVITEC " + releaseBundle.getString("release.version") + " (" + releaseBundle.getString("release.revision") + "), " + releaseBundle.getString("release.date") + "<br>Academic and non-commercial use only";
	}

	public static boolean isPreviewBuild() {
		return Boolean.parseBoolean(releaseBundle.getString("release.previewbuild"));
	}

	private static void exportToFile(final AbstractTemplate t, final String fileName) {
		try
		{
			// The stream is created before the format is checked, and a file name with an
			// unsupported format exits with status 1.
			final OutputStream stream = new CachedOutputStream(new File(fileName));
			final EmptyTranslator translator = new EmptyTranslator();
			final UserProperties up = ExportDialog.createProperties();
			ExportDialog.setTemplateName(up,(String)t.getPropertyValue("name"));
			up.setProperty(ENCAPSULATED, true);
			final FileFormat format = new FileFormat();
			if (!format.supports(fileName)) {
				System.err.println(MessageFormat.format(LOCALE.getString("m_handleOption_formatNotSupported"),fileName));
				System.exit(1);
			}
			// LSC templates use their own exporter. Every other template is cast to Template and
			// drawn through the editor export with the editor view options at scale 1.0.
			if (t instanceof LscTemplate)
				LscExporter.export((LscTemplate)t, stream, format, up, 1.0);
			else
				TemplateDrawingEditor.export((Template)t, stream, format, up, editorOptions, translator, 1.0);
			stream.close();
		}
		catch (Throwable t1)
		{
			// Any throwable, checked or not, is passed on unchanged through rethrow, without
			// wrapping.
			throw rethrow(t1);
		}
	}

	public static File getCurrentDir() {
		return mainOptions.currentDir;
	}

	public static void setCurrentDir(final File currentDir) {
		mainOptions.currentDir = currentDir;
	}

	public static File getExportDir() {
		return mainOptions.exportDir;
	}

	public static void setExportDir(final File exportDir) {
		mainOptions.exportDir = exportDir;
	}

	public static File getImportDir() {
		return mainOptions.importDir;
	}

	public static void setImportDir(final File importDir) {
		mainOptions.importDir = importDir;
	}

	public static void saveOptions() {
		mainOptions.save();
		editorOptions.save();
		displayOptions.save();
		oslcRequirementOptions.save();
		oslcModelOptions.save();
		oslcSuiteOptions.save();
		oslcUploadOptions.save();
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast is erased at run time, so the original throwable is thrown unchanged. Because T
		// is inferred as RuntimeException at call sites, no throws clause is needed, and the
		// return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
