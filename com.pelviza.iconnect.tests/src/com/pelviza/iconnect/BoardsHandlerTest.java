/*
 * Checks the board catalogue held by the running plug-in's BoardsHandler. Exactly one board name
 * is supported, and each lookup for it returns its brief name, connections, MQX libraries, linker
 * folder, image and defines. Lookups for a name outside the catalogue give false or null.
 */
package com.pelviza.iconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

import com.pelviza.iconnect.models.boards.IBoard;
import com.pelviza.iconnect.tests.WorkbenchTest;

/**
 * The boards catalogue.
 */
public class BoardsHandlerTest extends WorkbenchTest {

	@Test
	public void catalogueDescribesTheSupportedBoardAndNoOther() {
		BoardsHandler boards = IConnectPlugin.getDefault().getBoardsHandler();
		String name = "TWRK60n512 Board";
		assertEquals(List.of(name), boards.getSupportedBoardNames());
		assertTrue(boards.isSupportedBoard(name));
		assertEquals("twrk60n512", boards.getBriefName(name));
		// Only the number of supported connections is checked, not their names or order, so
		// changing them leaves this check passing unless the count changes.
		assertEquals(8, boards.getSupportedConnections(name).size());
		assertEquals(List.of(IBoard.BOARD_CONNECTION_PE_USB_MULTILINK), boards.getDefaultConnections(name));
		assertEquals(List.of("MFS", "Shell", "USB Host", "USB Device"), boards.getMQXLibraries(name));
		assertEquals(List.of(), boards.getDefaultMQXLibraries(name));
		assertEquals("lib" + File.separator + "twrk60n512.cw10" + File.separator + "bsp" + File.separator,
				boards.getLinkerRelativeDir(name));
		assertNotNull(boards.getBoardImage(name));
		IBoard board = boards.getBoard(name);
		assertEquals(1, board.getBoardDefines().size());
		assertArrayEquals(new String[] { "#define IDIGI_LITTLE_ENDIAN" }, board.getBoardDefines().get(0));

		// A similar but absent board name: every lookup for it gives false or null, never a
		// fallback board.
		String unknown = "TWRK53n512 Board";
		assertFalse(boards.isSupportedBoard(unknown));
		assertNull(boards.getBoard(unknown));
		assertNull(boards.getBriefName(unknown));
		assertNull(boards.getSupportedConnections(unknown));
		assertNull(boards.getBoardImage(unknown));
	}
}
