/*
 * Checks three static helpers of the plug-in activator: the version string, which here equals the
 * bundle version; the absolute path of a file inside another bundle; and logging of errors and
 * warnings. A log listener collects each status written while the two log calls run, and the
 * asserts then find each status by the end of its message.
 */
package com.pelviza.iconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

import com.pelviza.iconnect.tests.WorkbenchTest;

/**
 * Version, bundle paths and the error log.
 */
public class HelpersTest extends WorkbenchTest {

	@Test
	public void versionPathsAndLog() throws Exception {
		// No feature is installed, so the version is the bundle's.
		assertEquals(IConnectPlugin.getDefault().getBundle().getVersion().toString(), IConnectPlugin.getVersion());
		assertTrue(new File(IConnectPlugin.getAbsolutePath("com.pelviza.iconnect.doc", "html/gs_introduction.html")).isFile());

		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		IConnectPlugin.getDefault().getLog().addLogListener(listener);
		Exception failure = new Exception("no connector");
		try {
			IConnectPlugin.logError("Cannot link the library", failure);
			IConnectPlugin.logWarning("Project value not saved", null);
		} finally {
			// Removing the listener in finally keeps later tests in the same workbench from adding
			// to this list, even when a log call throws.
			IConnectPlugin.getDefault().getLog().removeLogListener(listener);
		}
		// Matching on the text after a newline lets the check hold whatever the logger puts before
		// the message; if nothing matches, get() throws NoSuchElementException.
		IStatus error = logged.stream().filter(s -> s.getMessage().endsWith("\nCannot link the library")).findFirst().get();
		assertEquals(IStatus.ERROR, error.getSeverity());
		assertEquals(IConnectPlugin.PLUGIN_ID, error.getPlugin());
		assertSame(failure, error.getException());
		IStatus warning = logged.stream().filter(s -> s.getMessage().endsWith("\nProject value not saved")).findFirst().get();
		assertEquals(IStatus.WARNING, warning.getSeverity());
	}
}
