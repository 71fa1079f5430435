package com.pelviza.iconnect.models.boards;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * This interface represents an iDigi Connect board.
 * 
 */
public interface IBoard {

	// Supported connections.
	/**
	 * Each connection constant is literal display text, and the board lists hold these same
	 * strings, so editing one changes the entries the boards return.
	 */
	public static final String BOARD_CONNECTION_PE_USB_MULTILINK = "P&E USB MultiLink Universal [FX] / USB MultiLink"; //$NON-NLS-1$
	public static final String BOARD_CONNECTION_PE_CYCLONE_MAX_USB = "P&E Cyclone MAX USB"; //$NON-NLS-1$
	public static final String BOARD_CONNECTION_PE_CYCLONE_MAX_ETHERNET = "P&E Cyclone MAX Ethernet"; //$NON-NLS-1$
	public static final String BOARD_CONNECTION_PE_CYCLONE_MAX_SERIAL = "P&E Cyclone MAX Serial"; //$NON-NLS-1$
	public static final String BOARD_CONNECTION_OPEN_SOURCE_JTAG = "Open Source JTAG"; //$NON-NLS-1$
	public static final String BOARD_CONNECTION_PE_TRACELINK_USB = "P&E TraceLink USB"; //$NON-NLS-1$
	public static final String BOARD_CONNECTION_PE_TRACELINK_ETHERNET = "P&E TraceLink Ethernet"; //$NON-NLS-1$
	public static final String BOARD_CONNECTION_SEGGER_JLINK = "Segger J-Link / J-Trace / SWO (SWD Based)"; //$NON-NLS-1$
	
	// Supported libraries.
	public static final String USB_LIBRARY_PREFIX = "USB"; //$NON-NLS-1$
	public static final String MFS_LIBRARY = "MFS"; //$NON-NLS-1$
	/**
	 * RTCS is declared here but is not among the libraries the Kinetis boards list.
	 */
	public static final String RTCS_LIBRARY = "RTCS"; //$NON-NLS-1$
	public static final String SHELL_LIBRARY = "Shell"; //$NON-NLS-1$
	/**
	 * Both USB library names begin with USB_LIBRARY_PREFIX, so a prefix test on that value matches
	 * either one.
	 */
	public static final String USB_HDK_LIBRARY = "USB Host"; //$NON-NLS-1$
	public static final String USB_DDK_LIBRARY = "USB Device"; //$NON-NLS-1$

	/**
	 * Returns the board name.
	 * 
	 * @return The board name.
	 * 
	 * @see String
	 */
	public String getBoardName();
	
	/**
	 * Returns the brief name of the board, which will be used internally
	 * throughout the framework.
	 * 
	 * @return The brief name of the board.
	 * 
	 * @see String
	 */
	public String getBriefName();
	
	/**
	 * Returns the list of supported connections for this board.
	 * 
	 * @return The list of supported connections.
	 * 
	 * @see ArrayList
	 */
	public ArrayList<String> getSupportedConnections();
	
	/**
	 * Returns the list of connections that are used by default for this board.
	 * 
	 * @return The list of default connections.
	 * 
	 * @see ArrayList
	 */
	public ArrayList<String> getDefaultConnections();
	
	/**
	 * Returns the list of supported MQX libraries for this board.
	 * 
	 * @return The list of supported MQX libraries.
	 * 
	 * @see ArrayList
	 */
	public ArrayList<String> getMQXLibraries();
	
	/**
	 * Returns the list of MQX libraries that are used by default for this board.
	 * 
	 * @return The list of default MQX libraries.
	 * 
	 * @see ArrayList
	 */
	public ArrayList<String> getDefaultMQXLibraries();
	
	/**
	 * Returns the list of default board defines for this board.
	 * 
	 * @return The list of default board defines.
	 * 
	 * @see ArrayList
	 */
	public ArrayList<String[]> getBoardDefines();
	
	/**
	 * Returns the board image.
	 * 
	 * @return The board image.
	 * 
	 * @see Image
	 */
	public Image getImage();
	
	/**
	 * Returns the relative path of the linker files for this board.
	 * 
	 * @return The relative path of the linker files for this board.
	 * 
	 * @see String
	 */
	public String getLinkerFilesRelativePath();
}
