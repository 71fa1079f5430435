package com.pelviza.iconnect;

import com.pelviza.iconnect.models.boards.IBoard;
import com.pelviza.iconnect.models.boards.TWRK60n512Board;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * Resolves boards by name from a fixed list. Every name-based method goes through getBoard, so an
 * unknown name gets the same null result as a null name.
 */
public class BoardsHandler {

	/**
	 * Stays null until getSupportedBoards first runs, so any method that loops over it must call
	 * that first.
	 */
	private ArrayList<IBoard> supportedBoardTypes = null;


	/**
	 * Get the supported boards list.
	 * 
	 * @return the supported board types
	 */
	public ArrayList<IBoard> getSupportedBoards() {
		// Returns the stored list itself, not a copy, so a caller's add or remove changes what
		// every later lookup sees.
		if (supportedBoardTypes == null) {
			supportedBoardTypes = new ArrayList<IBoard>();
			supportedBoardTypes.add(new TWRK60n512Board());
		}
		return supportedBoardTypes;
	}
	
	/**
	 * Returns the list of supported boards by the plug-in.
	 * 
	 * @return The list of all supported boards.
	 */
	public ArrayList<String> getSupportedBoardNames() {
		ArrayList<String> names = new ArrayList<String>();
		getSupportedBoards(); // Make sure supported boards are inititalized
		for (IBoard board : supportedBoardTypes)
			names.add(board.getBoardName());

		return names;
	}
	
	/**
	 * Returns the supported board for the given name.
	 * 
	 * @param name
	 * 		The name of the board to get.
	 * 
	 * @return The supported board, null if not supported.
	 */
	public IBoard getBoard(String name) {
		if (name == null)
			return null;
		
		getSupportedBoards(); // Make sure supported boards are inititalized
		for (IBoard board : supportedBoardTypes) {
			// String.equals is exact and case-sensitive. If two boards share a name, the first in
			// the list wins.
			if (board.getBoardName().equals(name))
				return board;
		}
		
		return null;
	}
	
	/**
	 * Returns whether the given name is a supported board or not.
	 * 
	 * @return true if the given name is a supported board, false otherwise.
	 */
	public boolean isSupportedBoard(String name)  {
		IBoard board = getBoard(name);
		if (board != null)
			return true;
		
		return false;
	}
	
	/**
	 * Returns the brief name of the given board.
	 * 
	 * @param board
	 * 		The board to get its brief name.
	 * 
	 * @return The board brief name, null if board is null.
	 */
	public String getBriefName(IBoard board) {
		if (board == null)
			return null;
		
		return board.getBriefName();
	}
	
	/**
	 * Returns the brief name of the board with the given name.
	 * 
	 * @param boardName
	 * 		The name of the board to get its brief name.
	 * 
	 * @return The board brief name, null if board name is null.
	 */
	public String getBriefName(String boardName) {
		if (boardName == null)
			return null;
		
		// An unsupported name becomes a null board, which the IBoard overload turns into null. The
		// same holds for every String overload below.
		return getBriefName(getBoard(boardName));
	}
	
	/**
	 * Returns the list of supported connections for the given board.
	 * 
	 * @param board
	 * 		The board to get its supported connections.
	 * 
	 * @return The list supported connections, null if board is null.
	 */
	public ArrayList<String> getSupportedConnections(IBoard board) {
		if (board == null)
			return null;
		
		return board.getSupportedConnections();
	}
	
	/**
	 * Returns the list of supported connections for the board with the given name.
	 * 
	 * @param boardName
	 * 		The name of the board to get its supported connections.
	 * 
	 * @return The list of supported connections, null if board name is null.
	 */
	public ArrayList<String> getSupportedConnections(String boardName) {
		if (boardName == null)
			return null;
		
		return getSupportedConnections(getBoard(boardName));
	}
	
	/**
	 * Returns the default list of connections for the given board.
	 * 
	 * @param board
	 * 		The board to get its default connections.
	 * 
	 * @return The list of default connections, null if board is null.
	 */
	public ArrayList<String> getDefaultConnections(IBoard board) {
		if (board == null)
			return null;
		
		return board.getDefaultConnections();
	}
	
	/**
	 * Returns the default list of connections for the board with the given name.
	 * 
	 * @param boardName
	 * 		The name of the board to get its default connections.
	 * 
	 * @return The list of default connections, null if board name is null.
	 */
	public ArrayList<String> getDefaultConnections(String boardName) {
		if (boardName == null)
			return null;
		
		return getDefaultConnections(getBoard(boardName));
	}

	/**
	 * Returns the list of supported MQX libraries for the given board.
	 * 
	 * @param board
	 * 		The board to get its MQX libraries.
	 * 
	 * @return The list of supported MQX libraries, null if board is null.
	 */
	public ArrayList<String> getMQXLibraries(IBoard board) {
		if (board == null)
			return null;
		
		return board.getMQXLibraries();
	}

	/**
	 * Returns the list of supported MQX libraries for the board with the given name.
	 * 
	 * @param boardName
	 * 		The name of the board to get its MQX libraries.
	 * 
	 * @return The list of supported MQX libraries, null if board name is null.
	 */
	public ArrayList<String> getMQXLibraries(String boardName) {
		if (boardName == null)
			return null;
		
		return getMQXLibraries(getBoard(boardName));
	}

	/**
	 * Returns the default list of supported MQX libraries for the given board.
	 * 
	 * @param board
	 * 		The board to get its default MQX libraries.
	 * 
	 * @return The list of default MQX libraries, null if board is null.
	 */
	public ArrayList<String> getDefaultMQXLibraries(IBoard board) {
		if (board == null)
			return null;
		
		return board.getDefaultMQXLibraries();
	}
	
	/**
	 * Returns the default list of supported MQX libraries for the board with the given name.
	 * 
	 * @param boardName
	 * 		The name of the board to get its default MQX libraries.
	 * 
	 * @return The list of default MQX libraries, null if board name is null.
	 */
	public ArrayList<String> getDefaultMQXLibraries(String boardName) {
		if (boardName == null)
			return null;
		
		return getDefaultMQXLibraries(getBoard(boardName));
	}
	
	/**
	 * Returns the image icon for the board with the given name.
	 * 
	 * @param boardName
	 * 		The name of the board to get its image icon.
	 * 
	 * @return The board image icon, null if board name is null.
	 */
	public Image getBoardImage(String boardName) {
		if (boardName == null)
			return null;
		
		// Null covers both a null name and an unsupported one.
		IBoard board = getBoard(boardName);
		if (board != null)
			return board.getImage();
		
		return null;
	}

	/**
	 * Returns the linker files path relative to the board.
	 * 
	 * @param board
	 * 		The board to get its linker files path.
	 * 
	 * @return The linker files path, null if board is null.
	 */
	public String getLinkerRelativeDir(IBoard board) {
		if (board == null)
			return null;
		
		return board.getLinkerFilesRelativePath();
	}
	
	/**
	 * Returns the linker files path relative to the board with the given name.
	 * 
	 * @param boardName
	 * 		The name of the board to get its linker files path.
	 * 
	 * @return The linker files path, null if board name is null.
	 */
	public String getLinkerRelativeDir(String boardName) {
		if (boardName == null)
			return null;
		
		return getLinkerRelativeDir(getBoard(boardName));
	}
}
