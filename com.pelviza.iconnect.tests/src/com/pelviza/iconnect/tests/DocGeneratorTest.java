/*
 * Checks what the documentation generator has done by the time the workbench has started. The test
 * class has no base class and runs in its own workbench, whose connector setting comes from
 * plug-in customization. Before each test the startup dialogs are closed, and the test waits up to
 * 30 seconds for the RefreshDoc marker files in both doc bundles to disappear. The tests then read
 * the generated tables of contents and index from the bundle folders, and ask the help system for
 * the served page and the registered tables.
 */
package com.pelviza.iconnect.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IToc;
import org.eclipse.help.ITopic;
import org.eclipse.ui.PlatformUI;
import org.junit.Before;
import org.junit.Test;

/**
 * DocGenerator at workbench start. This test runs in its own workbench, whose IDIGIDIR
 * default points at the connector installation in data/connector through plug-in customization.
 */
public class DocGeneratorTest {

	/**
	 * The folders of the two doc bundles on disk, found through FileLocator so that the generated
	 * files can be read directly.
	 */
	private File api;
	private File doc;

	@Before
	public void waitForTheGeneration() throws Exception {
		TestSupport.closeStartupDialogs();
		api = FileLocator.getBundleFile(Platform.getBundle("com.pelviza.iconnect.api.doc"));
		doc = FileLocator.getBundleFile(Platform.getBundle("com.pelviza.iconnect.doc"));
		// The absence of both markers is the only sign of finished generation used here; the
		// message names the failure if they never go.
		assertTrue("markers deleted", TestSupport.waitFor(
				() -> !new File(api, "RefreshDoc").exists() && !new File(doc, "RefreshDoc").exists(), 30_000));
	}

	@Test
	public void startupWritesTheTablesOfContentsAndDeletesTheMarkers() throws Exception {
		String apiToc = Files.readString(new File(api, "connectorAPIToc.xml").toPath());
		assertTrue(apiToc, apiToc.contains("<topic label=\"iDigi Connector library 1.0.0\" href=\"html/1.0.0/html/index.html\"/>"));
		// The placeholder must be replaced, and the library must appear as a topic rather than as
		// a nested toc.
		assertFalse(apiToc, apiToc.contains("%APITocs%") || apiToc.contains("<toc label=\"iDigi Connector library"));
		String index = Files.readString(new File(api, "html/index.html").toPath());
		assertTrue(index, index.contains("<a class=\"biglink\" href=\"1.0.0/html/index.html\">"));

		String references = Files.readString(new File(doc, "html/xml/referencestoc.xml").toPath());
		assertTrue(references, references.contains(
				"<topic label='4. Remote Configuration Interface' href='html/references/rci.html' id='rci_reference'/>"));
	}

	@Test
	public void theHelpSystemServesTheGettingStartedPageAndTheTables() throws Exception {
		// The page that the wizard's Finish and the Getting Started dialog open, as the help server answers it.
		URL url = PlatformUI.getWorkbench().getHelpSystem().resolve("/com.pelviza.iconnect.doc/html/gs_introduction.html", false);
		assertTrue(String.valueOf(url), url.toString().endsWith("/help/topic/com.pelviza.iconnect.doc/html/gs_introduction.html"));
		try (InputStream in = url.openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("<h1>Getting Started with the iDigi Connector for MQX</h1>"));
		}

		// Help Contents: the iDigi book with the generated References, and the generated API table.
		IToc[] tocs = HelpSystem.getTocs();
		IToc book = Arrays.stream(tocs).filter(t -> t.getLabel().equals("iDigi Connector for MQX")).findFirst().get();
		// The References topic is expected second among the book's topics, with the generated
		// reference entry as its first subtopic.
		ITopic references = book.getTopics()[1];
		assertEquals("2. References", references.getLabel());
		assertEquals("4. Remote Configuration Interface", references.getSubtopics()[0].getLabel());
		IToc apiToc = Arrays.stream(tocs).filter(t -> t.getLabel().equals("iDigi Connector API")).findFirst().get();
		assertEquals("iDigi Connector library 1.0.0", apiToc.getTopics()[0].getLabel());
	}
}
