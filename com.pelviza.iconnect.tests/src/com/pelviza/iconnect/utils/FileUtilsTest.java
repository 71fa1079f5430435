/*
 * Exercises the file utilities on one temporary tree: a single-file copy, a recursive folder copy,
 * file counts with and without recursion, then recursive deletion, each step checking what the one
 * before wrote.
 */
package com.pelviza.iconnect.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

import com.pelviza.iconnect.tests.WorkbenchTest;

/**
 * File utilities.
 */
public class FileUtilsTest extends WorkbenchTest {

	@Test
	public void copiesCountsAndDeletesATree() throws Exception {
		File source = tmp.newFolder("source");
		// The size needs three full buffers plus a seven-byte remainder, and the fixed seed keeps
		// the content repeatable.
		byte[] big = new byte[3 * FileUtils.BUFFER_SIZE + 7];
		new Random(1).nextBytes(big);
		Files.write(new File(source, "main.c").toPath(), big);
		new File(source, "include/private").mkdirs();
		Files.writeString(new File(source, "include/private/one.h").toPath(), "x");
		Files.writeString(new File(source, "include/api.h").toPath(), "");

		File copy = new File(tmp.getRoot(), "copy");
		File single = new File(tmp.getRoot(), "single.c");
		assertEquals(0, FileUtils.makeSingleCopy(new File(source, "main.c"), single, null));
		assertArrayEquals(big, Files.readAllBytes(single.toPath()));
		// A missing source is expected to give 2, where a successful copy gave 0.
		assertEquals(2, FileUtils.makeSingleCopy(new File(source, "missing.c"), single, null));

		copy.mkdir();
		FileUtils.copyFolder(source, copy, null);
		assertArrayEquals(big, Files.readAllBytes(new File(copy, "main.c").toPath()));
		assertEquals("x", Files.readString(new File(copy, "include/private/one.h").toPath()));
		// Counts main.c, one.h and the empty api.h recursively; without recursion only main.c at
		// the top level.
		assertEquals(3, FileUtils.countFiles(copy, true));
		assertEquals(1, FileUtils.countFiles(copy, false));

		assertTrue(FileUtils.deleteCompleteDir(copy));
		assertFalse(copy.exists());
		// Deleting a folder that no longer exists is expected to report false.
		assertFalse(FileUtils.deleteCompleteDir(copy));
	}
}
