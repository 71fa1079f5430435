/*
 * Supplies the connection, MQX library and board define lists that every Kinetis board shares,
 * held in static lists built once when the class loads; subclasses add only the name, brief name,
 * image and linker path. Each getter returns the shared static list itself, so a change a caller
 * makes to it is seen by every board instance.
 */
package com.pelviza.iconnect.models.boards;

import com.pelviza.iconnect.utils.IDigiFileMessages;

import java.util.ArrayList;

import org.eclipse.osgi.util.NLS;

/**
 * This class represents an iDigi Kinetis Connect Java board.
 * 
 */
public abstract class KinetisBoard implements IBoard {

	// Variables.
	
	protected final static ArrayList<String> BOARD_CONNECTIONS = new ArrayList<String>();
	static {
		// The order of these eight entries is the order getSupportedConnections returns.
		BOARD_CONNECTIONS.add(BOARD_CONNECTION_PE_USB_MULTILINK);
		BOARD_CONNECTIONS.add(BOARD_CONNECTION_PE_CYCLONE_MAX_USB);
		BOARD_CONNECTIONS.add(BOARD_CONNECTION_PE_CYCLONE_MAX_ETHERNET);
		BOARD_CONNECTIONS.add(BOARD_CONNECTION_PE_CYCLONE_MAX_SERIAL);
		BOARD_CONNECTIONS.add(BOARD_CONNECTION_OPEN_SOURCE_JTAG);
		BOARD_CONNECTIONS.add(BOARD_CONNECTION_PE_TRACELINK_USB);
		BOARD_CONNECTIONS.add(BOARD_CONNECTION_PE_TRACELINK_ETHERNET);
		BOARD_CONNECTIONS.add(BOARD_CONNECTION_SEGGER_JLINK);
	}
	
	public static final ArrayList<String> DEFAULT_BOARD_CONNECTIONS = new ArrayList<String>();
	static {
		// Only the USB MultiLink connection, one of the eight supported, is selected by default.
		DEFAULT_BOARD_CONNECTIONS.add(BOARD_CONNECTION_PE_USB_MULTILINK);
	}
	
	protected final static ArrayList<String> MQX_LIBRARIES = new ArrayList<String>();
	static {
		MQX_LIBRARIES.add(MFS_LIBRARY);
		MQX_LIBRARIES.add(SHELL_LIBRARY);
		MQX_LIBRARIES.add(USB_HDK_LIBRARY);
		MQX_LIBRARIES.add(USB_DDK_LIBRARY);
	}
	
	/**
	 * Nothing is ever added here, so getDefaultMQXLibraries returns an empty list.
	 */
	public static final ArrayList<String> DEFAULT_MQX_LIBRARIES = new ArrayList<String>();
	protected static ArrayList<String[]> BOARD_DEFINES = new ArrayList<String[]>();
	static {
		// Each define is a one-element array whose text NLS.bind builds by putting the argument
		// into the DEFINE message pattern.
		BOARD_DEFINES.add(new String[] {NLS.bind(IDigiFileMessages.DEFINE, "IDIGI_LITTLE_ENDIAN")});
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iconnect.models.boards.IBoard#getSupportedConnections()
	 */
	public ArrayList<String> getSupportedConnections() {
		return BOARD_CONNECTIONS;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iconnect.models.boards.IBoard#getDefaultConnections()
	 */
	public ArrayList<String> getDefaultConnections() {
		return DEFAULT_BOARD_CONNECTIONS;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iconnect.models.boards.IBoard#getMQXLibraries()
	 */
	public ArrayList<String> getMQXLibraries() {
		return MQX_LIBRARIES;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iconnect.models.boards.IBoard#getDefaultMQXLibraries()
	 */
	public ArrayList<String> getDefaultMQXLibraries() {
		return DEFAULT_MQX_LIBRARIES;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iconnect.models.boards.IBoard#getBoardDefines()
	 */
	@Override
	public ArrayList<String[]> getBoardDefines() {
		return BOARD_DEFINES;
	}
}
