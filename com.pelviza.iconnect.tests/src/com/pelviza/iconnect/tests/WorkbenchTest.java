package com.pelviza.iconnect.tests;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the tests that need a quiet workbench and a temporary folder.
 */
public abstract class WorkbenchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void quietWorkbench() {
		TestSupport.closeStartupDialogs();
	}
}
