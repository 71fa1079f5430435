/*
 * Checks per-project settings and the workspace links from a project to a connector library. Each
 * test gets a fresh open project named iconnect_app and a connector installation in a temporary
 * folder. Teardown deletes the project with its contents and resets the connector preference that
 * one test sets. Settings are written through the plug-in and read back both through its getter
 * and straight from the project scope and the persistent property. The link tests check that the
 * update calls move the same resources from one library to another.
 */
package com.pelviza.iconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.pelviza.iconnect.tests.TestSupport;
import com.pelviza.iconnect.tests.WorkbenchTest;

/**
 * Project settings and the links of a workspace project to the connector library.
 */
public class ProjectTest extends WorkbenchTest {

	/**
	 * Created and opened before each test and deleted after it, so no test sees another's settings
	 * or links.
	 */
	private IProject project;
	private File connector;

	@Before
	public void createProject() throws Exception {
		connector = TestSupport.connector(tmp.newFolder("connector"));
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("iconnect_app");
		project.create(null);
		project.open(null);
	}

	@After
	public void deleteProject() throws Exception {
		project.delete(true, true, null);
		// Resets the connector folder preference that the first test sets, so later tests start
		// from the default.
		IConnectPlugin.getDefault().getPreferenceStore().setToDefault(IConnectPlugin.P_IDIGI_FRAMEWORK);
	}

	@Test
	public void settingsAreKeptInTheProjectScopeAndProperties() throws Exception {
		String key = IConnectPlugin.P_BOARD_TYPE;
		IConnectPlugin.setProjectValue(project, key, "TWRK60n512 Board");
		assertEquals("TWRK60n512 Board", IConnectPlugin.getProjectValue(project, key));
		// The value lands in two stores: the plug-in's node of the project scope, and a persistent
		// property whose qualifier is the plug-in id plus the key.
		assertEquals("TWRK60n512 Board", new ProjectScope(project).getNode(IConnectPlugin.PLUGIN_ID).get(key, null));
		assertEquals("TWRK60n512 Board",
				project.getPersistentProperty(new QualifiedName(IConnectPlugin.PLUGIN_ID + "." + key, key)));
		// A null value removes the key.
		IConnectPlugin.setProjectValue(project, key, null);
		assertNull(new ProjectScope(project).getNode(IConnectPlugin.PLUGIN_ID).get(key, null));
		// Reading a removed key gives an empty string, not null.
		assertEquals("", IConnectPlugin.getProjectValue(project, key));

		// The library of the project: by version in the connector of the preferences, or a custom path.
		IConnectPlugin.getDefault().setIDigiConnectorDirPreference(connector.getPath());
		// While the version switch is on, the library folder is resolved from the connector
		// preference set just above. The custom path wins once the version switch is off and the
		// custom one is on.
		IConnectPlugin.setProjectValue(project, IConnectPlugin.P_USE_IDIGI_LIBRARY_VERSION, "true");
		IConnectPlugin.setProjectValue(project, IConnectPlugin.P_IDIGI_LIBRARY_VERSION, "2.0");
		assertEquals(new File(connector, "library/library_2.0").getAbsolutePath(), IConnectPlugin.getIDigiLibraryDirectory(project));
		IConnectPlugin.setProjectValue(project, IConnectPlugin.P_USE_IDIGI_LIBRARY_VERSION, "false");
		IConnectPlugin.setProjectValue(project, IConnectPlugin.P_USE_IDIGI_LIBRARY_CUSTOM, "true");
		IConnectPlugin.setProjectValue(project, IConnectPlugin.P_IDIGI_LIBRARY_CUSTOM, "/opt/idigi/library");
		assertEquals("/opt/idigi/library", IConnectPlugin.getIDigiLibraryDirectory(project));

		// A list is kept as one string with @@ between items; splitting and joining round-trip
		// this example.
		List<String> connections = IConnectPlugin.getArrayFromString("P&E Cyclone MAX USB@@Open Source JTAG");
		assertEquals(List.of("P&E Cyclone MAX USB", "Open Source JTAG"), connections);
		assertEquals("P&E Cyclone MAX USB@@Open Source JTAG", IConnectPlugin.getStringfromArray(new ArrayList<>(connections)));

		File sources = new File(project.getLocation().toFile(), "Sources");
		// By the time the header file is returned, the Sources folder exists on disk, as the next
		// assert checks.
		assertEquals(new File(sources, "idigi_config.h"), IConnectPlugin.getHeaderFile(project));
		assertTrue(sources.isDirectory());
		assertEquals(new File(sources, "idigi_hooks.c"), IConnectPlugin.getHooksFile(project));
	}

	@Test
	public void linksFollowTheLibraryAndUpdatesReplaceThem() throws Exception {
		File library12 = new File(connector, "library/library_1.2");
		File library20 = new File(connector, "library/library_2.0");
		// The path variable is pointed at the library before the links are made, and again at the
		// new library before the update.
		ResourcesPlugin.getWorkspace().getPathVariableManager().setURIValue(IConnectPlugin.IDIGI_CONNECTOR_LIB_ENV_VAR,
				library12.toURI());
		IConnectPlugin.createSourcesLinks(library12, project);
		IConnectPlugin.createHeadersLinks(new File(library12, "include"), project);
		IFolder sources = project.getFolder("Sources/iDigiConnector");
		assertLink(sources, new File(library12, "source"));
		assertTrue(sources.isDerived());
		IFile header = project.getFile("Project_Headers/idigi_api.h");
		assertLink(header, new File(library12, "include/idigi_api.h"));
		assertLink(project.getFolder("Project_Headers/private"), new File(library12, "include/private"));

		ResourcesPlugin.getWorkspace().getPathVariableManager().setURIValue(IConnectPlugin.IDIGI_CONNECTOR_LIB_ENV_VAR,
				library20.toURI());
		// Updating keeps the same resource handles but resolves them into library_2.0.
		// include/private, which only library_1.2 has, loses its link.
		IConnectPlugin.updateSourcesLinks(library20, project);
		IConnectPlugin.updateHeadersLinks(new File(library20, "include"), project);
		assertLink(sources, new File(library20, "source"));
		assertLink(header, new File(library20, "include/idigi_api.h"));
		assertTrue(!project.getFolder("Project_Headers/private").exists());
		// Only the links go, never what they point at.
		assertTrue(new File(library12, "source").isDirectory());
		assertTrue(new File(library12, "include/idigi_api.h").isFile());
	}

	/**
	 * Checks that a resource is a link and that its location equals the target's absolute file.
	 */
	private static void assertLink(IResource resource, File target) {
		assertTrue(resource.getFullPath() + " is a link", resource.isLinked());
		assertEquals(target.getAbsoluteFile(), resource.getLocation().toFile());
	}
}
