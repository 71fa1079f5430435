/*
 * Checks how the plug-in recognizes a connector installation and its library folders, which
 * TestSupport.connector builds in a temporary folder. Library versions come from version.txt when
 * it names one, else from the folder name: library_2.0 gives 2.0. The test then maps versions back
 * to folders and checks the trailing-separator helper.
 */
package com.pelviza.iconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.pelviza.iconnect.tests.TestSupport;
import com.pelviza.iconnect.tests.WorkbenchTest;

/**
 * Connector library discovery.
 */
public class LibraryDiscoveryTest extends WorkbenchTest {

	@Test
	public void versionsComeFromTheVersionFileElseTheFolderName() throws Exception {
		// The installation holds library_1.2, whose version.txt says 1.2.1; library_2.0, whose
		// version.txt has no version line; and notalib, which has a version.txt but is no library.
		File connector = TestSupport.connector(tmp.newFolder("connector"));
		File library12 = new File(connector, "library/library_1.2");
		File library20 = new File(connector, "library/library_2.0");

		assertTrue(IConnectPlugin.isIDigiConnectorDirectory(connector.getPath()));
		assertFalse(IConnectPlugin.isIDigiConnectorDirectory(library12.getPath()));
		assertFalse(IConnectPlugin.isIDigiConnectorDirectory(""));
		assertTrue(IConnectPlugin.isIDigiLibraryDirectory(library12.getPath()));
		assertFalse(IConnectPlugin.isIDigiLibraryDirectory(new File(connector, "library/notalib").getPath()));

		// notalib is left out although its version.txt names 3.0, and a library folder is not an
		// installation, so asking it for versions gives null.
		assertEquals(Set.of("1.2.1", "2.0"), new HashSet<>(IConnectPlugin.getIDigiLibraryInstalledVersions(connector.getPath())));
		assertNull(IConnectPlugin.getIDigiLibraryInstalledVersions(library12.getPath()));
		assertEquals("1.2.1", IConnectPlugin.getIDigiLibraryVersion(library12.getPath()));
		assertEquals("2.0", IConnectPlugin.getIDigiLibraryVersion(library20.getPath()));
		assertNull(IConnectPlugin.getIDigiLibraryVersion(new File(connector, "library/notalib").getPath()));
		// Each lookup closes the version file again.
		for (File handle : new File("/proc/self/fd").listFiles())
			assertNotEquals(new File(library12, "version.txt").getCanonicalFile(), handle.getCanonicalFile());

		assertEquals(library12.getAbsolutePath(), IConnectPlugin.getIDigiLibraryDirectory(connector.getPath(), "1.2.1"));
		assertEquals(library20.getAbsolutePath(), IConnectPlugin.getIDigiLibraryDirectory(connector.getPath(), "2.0"));
		// The folder name is also accepted in place of a version.
		assertEquals(library20.getAbsolutePath(), IConnectPlugin.getIDigiLibraryDirectory(connector.getPath(), "library_2.0"));
		assertNull(IConnectPlugin.getIDigiLibraryDirectory(connector.getPath(), "3.0"));
		assertNull(IConnectPlugin.getIDigiLibraryDirectory(library12.getPath(), "1.2.1"));

		// One separator is appended unless the path already ends with one, and an empty path stays
		// empty.
		assertEquals("/opt/idigi/", IConnectPlugin.completePath("/opt/idigi"));
		assertEquals("/opt/idigi/", IConnectPlugin.completePath("/opt/idigi/"));
		assertEquals("", IConnectPlugin.completePath(""));
	}
}
