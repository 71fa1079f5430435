package com.pelviza.iconnect.tests;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers of the tests, which run on the UI thread of the running workbench.
 */
public final class TestSupport {

	/** The dialogs that the startup check opened, as they were when they appeared. */
	public static final List<Window> startupWindows = new ArrayList<>();
	private static boolean startupDone;

	private TestSupport() {
	}

	/**
	 * Waits (bounded) for the preference dialog and the welcome wizard that IConnectStartup opens
	 * at workbench start and closes them, so that a test finds a quiet workbench. They are modal
	 * and may open while a test waits, so a timer that runs in their own event loops closes them.
	 */
	public static synchronized void closeStartupDialogs() {
		if (startupDone)
			return;
		startupDone = true;
		Display display = Display.getCurrent();
		Runnable poller = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!shell.isDisposed() && (shell.getData() instanceof PreferenceDialog || shell.getData() instanceof WizardDialog)
							&& !startupWindows.contains(shell.getData()) && shell.isVisible()) {
						startupWindows.add((Window) shell.getData());
						((Window) shell.getData()).close();
					}
				}
				if (startupWindows.size() < 2)
					display.timerExec(100, this);
			}
		};
		display.timerExec(100, poller);
		waitFor(() -> startupWindows.size() >= 2, 60_000);
	}

	/**
	 * Makes an iDigi Connector installation in a folder: library/library_1.2 whose version.txt
	 * gives version 1.2.1, library/library_2.0 whose version.txt has no version line, each with
	 * source/, project_template/ and include/idigi_api.h, and library/notalib, which is no library.
	 */
	public static File connector(File folder) throws IOException {
		for (String library : new String[] { "library_1.2", "library_2.0" }) {
			File dir = new File(folder, "library/" + library);
			new File(dir, "source").mkdirs();
			new File(dir, "project_template").mkdirs();
			new File(dir, "include").mkdirs();
			Files.writeString(new File(dir, "include/idigi_api.h").toPath(), "/* " + library + " */\n");
			Files.writeString(new File(dir, "version.txt").toPath(),
					library.equals("library_1.2") ? "version = 1.2.1\n" : "iDigi Connector library\n");
		}
		new File(folder, "library/library_1.2/include/private").mkdirs();
		new File(folder, "library/notalib").mkdirs();
		Files.writeString(new File(folder, "library/notalib/version.txt").toPath(), "version = 3.0\n");
		return folder;
	}

	/** Runs the event loop until the condition holds or the time is over. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		return condition.getAsBoolean();
	}

	/** Returns the controls of the given type under a composite, in tree order. */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}
}
