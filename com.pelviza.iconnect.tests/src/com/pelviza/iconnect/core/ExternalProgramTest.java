/*
 * Checks ExternalProgram by running small shell commands in temporary folders. start() runs the
 * command, passes stdout and stderr to the writers set on it, and returns false on a failed launch
 * or on any error output. start(false) returns while the process still runs, isRunning follows the
 * process, and stopExternalProgramm ends it in either mode.
 */
package com.pelviza.iconnect.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

import com.pelviza.iconnect.tests.TestSupport;
import com.pelviza.iconnect.tests.WorkbenchTest;

/**
 * External programs.
 */
public class ExternalProgramTest extends WorkbenchTest {

	@Test
	public void runsInItsFolderAndHandsAllTheOutputToTheSink() throws Exception {
		File folder = tmp.newFolder("work");
		ExternalProgram program = new ExternalProgram(new String[] { "/bin/sh", "-c", "pwd; seq 1 2000" }, folder.getPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		program.setOutputWritter(out);
		assertTrue(program.start());
		String[] lines = out.toString().split("\n");
		assertEquals(folder.getCanonicalPath(), lines[0]);
		// One line from pwd plus 2000 from seq gives 2001 lines, with 2000 as the last.
		assertEquals(2001, lines.length);
		assertEquals("2000", lines[2000]);
	}

	@Test
	public void stderrOutputOrAFailedLaunchGivesFalseAndTheError() throws Exception {
		File folder = tmp.newFolder("work");
		ExternalProgram program = new ExternalProgram(new String[] { "/bin/sh", "-c", "echo building; echo cannot link >&2" },
				folder.getPath());
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		program.setErrorWritter(err);
		assertFalse(program.start());
		// The error message is the stderr text without its line end, while the writer receives it
		// raw; the stdout line does not make the result true.
		assertEquals("cannot link", program.getErrorMessage());
		assertEquals("cannot link\n", err.toString());

		// Without a working folder the program runs in its own folder, here one that has no such program.
		program = new ExternalProgram(new String[] { folder.getPath() + "/missing" });
		assertFalse(program.start());
		assertTrue(program.getErrorMessage(), program.getErrorMessage().startsWith("Error launching process: "));
	}

	@Test
	public void aProgramNamedWithoutAFolderRunsFromThePath() {
		ExternalProgram program = new ExternalProgram(new String[] { "echo", "found" });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		program.setOutputWritter(out);
		assertTrue(program.start());
		assertEquals("found\n", out.toString());
	}

	@Test
	public void stopEndsARunningProgram() throws Exception {
		ExternalProgram program = new ExternalProgram(new String[] { "/bin/sleep", "60" }, tmp.getRoot().getPath());
		// start() blocks until the process ends, so it runs on its own thread while this one polls
		// isRunning and then stops it.
		Thread runner = new Thread(program::start);
		runner.start();
		assertTrue(TestSupport.waitFor(program::isRunning, 10_000));
		program.stopExternalProgramm();
		// The bounded join keeps a stop that fails from hanging the suite; the asserts after it
		// report the failure.
		runner.join(10_000);
		assertFalse(runner.isAlive());
		assertFalse(program.isRunning());
	}

	@Test
	public void runsInTheBackgroundUntilItEndsOrIsStopped() throws Exception {
		ExternalProgram program = new ExternalProgram(new String[] { "/bin/sh", "-c", "sleep 1; echo late" }, tmp.getRoot().getPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		program.setOutputWritter(out);
		assertTrue(program.start(false));
		assertTrue(program.isRunning());
		assertTrue(TestSupport.waitFor(() -> !program.isRunning(), 10_000));
		assertTrue(TestSupport.waitFor(() -> out.toString().equals("late\n"), 10_000));
		// After a clean run getErrorOnProcess is false; if it is not, the error message is shown.
		assertFalse(program.getErrorMessage(), program.getErrorOnProcess());

		ExternalProgram sleeper = new ExternalProgram(new String[] { "/bin/sleep", "60" }, tmp.getRoot().getPath());
		assertTrue(sleeper.start(false));
		assertTrue(sleeper.isRunning());
		sleeper.stopExternalProgramm();
		assertTrue(TestSupport.waitFor(() -> !sleeper.isRunning(), 10_000));
		// Reading the process field directly shows that the operating system process is gone, not
		// only the flag.
		assertFalse(sleeper.externalProgramProcess.isAlive());
	}
}
