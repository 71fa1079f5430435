package com.pelviza.iconnect.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * Job 12: DocGenerator at workbench start. This test runs in its own workbench, whose IDIGIDIR
 * default points at the connector installation in data/connector through plug-in customization.
 */
public class DocGeneratorTest {

	@Test
	public void startupWritesTheTablesOfContentsAndDeletesTheMarkers() throws Exception {
		TestSupport.closeStartupDialogs();
		File api = FileLocator.getBundleFile(Platform.getBundle("com.pelviza.iconnect.api.doc"));
		File doc = FileLocator.getBundleFile(Platform.getBundle("com.pelviza.iconnect.doc"));
		assertTrue("markers deleted", TestSupport.waitFor(
				() -> !new File(api, "RefreshDoc").exists() && !new File(doc, "RefreshDoc").exists(), 30_000));

		String apiToc = Files.readString(new File(api, "connectorAPIToc.xml").toPath());
		assertTrue(apiToc, apiToc.contains("<topic label=\"iDigi Connector library 1.0.0\" href=\"html/1.0.0/html/index.html\"/>"));
		assertFalse(apiToc, apiToc.contains("%APITocs%") || apiToc.contains("<toc label=\"iDigi Connector library"));
		String index = Files.readString(new File(api, "html/index.html").toPath());
		assertTrue(index, index.contains("<a class=\"biglink\" href=\"1.0.0/html/index.html\">"));

		String references = Files.readString(new File(doc, "html/xml/referencestoc.xml").toPath());
		assertTrue(references, references.contains(
				"<topic label='4. Remote Configuration Interface' href='html/references/rci.html' id='rci_reference'/>"));

		// The getting-started page that the wizard and the Getting Started dialog open.
		assertNotNull(FileLocator.find(Platform.getBundle("com.pelviza.iconnect.doc"), new Path("html/gs_introduction.html")));
	}
}
