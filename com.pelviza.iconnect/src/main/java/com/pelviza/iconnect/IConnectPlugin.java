package com.pelviza.iconnect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.ide.AboutInfo;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The activator class controls the plug-in life cycle
 */
public class IConnectPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.pelviza.iconnect";
	
	// Feature ID
	public static final String ICONNECT_FEATURE_ID = "com.pelviza.iconnect.feature";

	// Constants
	public static final String ICONNECT_NATURE_ID = "com.pelviza.iconnect.build.iDigiPrjNature";

	/* "Preferences" keys */
	public static final String P_IDIGI_FRAMEWORK = "IDIGIDIR";
	public static final String P_IDIGI_LIBRARY_DIR = "IDIGILIBRARYDIR";
	public static final String P_IDIGI_LIBRARY_VERSION_SELECTION = "IDIGILIBRARYVERSIONSELECTION";
	public static final String P_SHOW_GSG_DIALOG = "SHOWGSGDIALOG";
	public static final String P_BOARD = "BOARDTYPE";
	public static final String P_MAC_ADDRESS = "MACADDRESS";

	/* Default values */
	public static final String DEFAULT_IDIGI_LIBRARY_DIR = "";
	public static final String DEFAULT_IDIGI_FRAMEWORK = "";
	public static final boolean DEFAULT_IDIGI_LIBRARY_VERSION_SELECTION = true;
	public static final boolean DEFAULT_SHOW_GSG_DIALOG = true;

	/* "Project variables" keys */
	public static final String P_USE_IDIGI_LIBRARY_VERSION = "USEIDIGILIBRARYVERSION";
	public static final String P_IDIGI_LIBRARY_VERSION = "IDIGILIBRARYVERSION";
	public static final String P_USE_IDIGI_LIBRARY_CUSTOM = "USEIDIGILIBRARYCUSTOM";
	public static final String P_IDIGI_LIBRARY_CUSTOM = "IDIGI_LIBRARYCUSTOM";
	/**
	 * Same key text as P_BOARD, but this one is used for project variables and P_BOARD for the
	 * plug-in preference store.
	 */
	public static final String P_BOARD_TYPE = "BOARDTYPE";
	public static final String P_BOARD_CONNECTIONS = "BOARDCONNECTIONS";
	public static final String P_MQX_LIBRARIES = "MQXLIBRARIES";
	public static final String P_USE_BOOTLOADER = "USEBOOTLOADER";

	/* Default board type */
	public static final String DEFAULT_BOARD_TYPE = "TWRK60n512 Board";

	/* iDigi folder names for templates */
	public static final String IDIGI_LIBRARY_LINK_FOLDER_NAME = "iDigiConnector";
	public static final String IDIGI_LIBRARY_FOLDER_NAME = "library";
	public static final String PROJECT_TEMPLATE_FOLDER = "project_template";
	public static final String IDIGI_LIBRARY_SOURCE_FOLDER_NAME = "source";
	public static final String IDIGI_LIBRARY_UTILS_FOLDER_NAME = "utils";
	public static final String IDIGI_LIBRARY_TOOLS_FOLDER_NAME = "tools";
	public static final String IDIGI_LIBRARY_RCI_CONFIG_FOLDER_NAME = "rci_config";
	public static final String IDIGI_LIBRARY_INCLUDE_FOLDER_NAME = "include";
	public static final String IDIGI_LIBRARY_PLATFORM_FOLDER_NAME = "platform";
	public static final String IDIGI_LIBRARY_PRIVATE_FOLDER_NAME = "private";
	public static final String IDIGI_LIBRARY_VERSION_FILE_NAME = "version.txt";

	/* Project template folders */
	public static final String PROJECT_SOURCES_FOLDER = "Sources";
	public static final String PROJECT_HEADERS_FOLDER = "Project_Headers";
	public static final String PROJECT_SETTINGS_FOLDER = "Project_Settings";
	public static final String MAIN_FILE = "main.c";
	public static final String HEADER_FILE = "idigi_config.h";
	public static final String HOOKS_FILE = "idigi_hooks.c";
	public static final String CONFIG_FILE_NAME = "idigi_config.xml";
	public static final String RCI_CONFIG_FILE_NAME = "config.rci";
	public static final String MAIN_FILE_PATH = PROJECT_SOURCES_FOLDER + "/" + MAIN_FILE;
	public static final String HEADER_FILE_PATH = PROJECT_SOURCES_FOLDER + "/" + HEADER_FILE;
	public static final String HOOKS_FILE_PATH = PROJECT_SOURCES_FOLDER + "/" + HOOKS_FILE;
	public static final String LAUNCH_FILES_EXTENSION = ".launch";

	/* Connector library version */
	public static final String IDIGI_LIBRARY_DIR_PREFIX = "library_";
	/**
	 * Must match the whole line, so "version = 1.0.0" gives "1.0.0" and "version=2.1" gives "2.1",
	 * but a line with leading spaces or other text before "version" is skipped. At most one space
	 * is allowed on each side of '='.
	 */
	public static final String IDIGI_LIBRARY_VERSION_PATTERN = "version ?= ?(.*)";
	/**
	 * Optional "library_" prefix in group 1; group 2 holds the whole version of one to three
	 * dot-separated parts, each one or two digits. "library_1.2.3" gives "1.2.3" and "4.1" gives
	 * "4.1", while "library_" alone or a part like "100" does not match.
	 */
	public static final String IDIGI_LIBRARY_VERSION_DIR_PATTERN = "(" + IDIGI_LIBRARY_DIR_PREFIX + ")?"
			+ "((?:([0-9]?[0-9])(\\.(?:([0-9]?[0-9])))?(\\.(?:([0-9]?[0-9])))?)){1}";

	/* Variable used as base of the iDigi Connector library link location */
	public static String IDIGI_CONNECTOR_LIB_ENV_VAR = "IDIGI_CONNECTOR_LIB";

	/* **************************************************************************************************************** */

	//The shared instance
	private static IConnectPlugin plugin;
	private BoardsHandler boardsHandler;

	/**
	 * The constructor
	 */
	public IConnectPlugin() {}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault() returns null before start completes and after stop begins, and the static
		// helpers that log or read preferences depend on it.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so no caller gets an instance that is shutting down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static IConnectPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the default display
	 * 
	 * @return the default display
	 */
	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		// Off the UI thread there is no current display, so the default one is used.
		if (display == null) {
			display= Display.getDefault();
		}
		return display;
	}

	/**
	 * Completes the given path adding the '/' character at the end of the
	 * path if it was not present.
	 * 
	 * @param path
	 *            The path.
	 */
	public static String completePath(String path) {
		final String separator = "/";
		final String completedPath;
		// null, "" and paths already ending in '/' come back unchanged, so "C:/x" becomes "C:/x/".
		// A backslash path "C:\x" becomes "C:\x/" and only the getters turn it into "C:/x/".
		if (path != null && path.length() > 0 && !path.endsWith(separator)) {
			completedPath = path + separator;
		} else {
			completedPath = path;
		}
		return completedPath;
	}

	/**
	 * Retrieves the boards handler command associated to this plugin.
	 * 
	 * @return The {@link BoardsHandler}.
	 */
	public BoardsHandler getBoardsHandler() {
		// Created on first use and then reused for the life of this instance.
		if (boardsHandler == null)
			boardsHandler = new BoardsHandler();
		return boardsHandler;
	}

	/**
	 * Gets the default iDigi Connector directory.
	 * 
	 * @return The default iDigi Connector directory.
	 * 
	 * @see #getIDigiConnectorDirPreference()
	 */
	public String getDefaultIDigiConnectorDirPreference() {
		return completePath(getPreferenceStore().getDefaultString(P_IDIGI_FRAMEWORK));
	}

	/**
	 * Gets the current iDigi Connector directory.
	 * 
	 * @return The current iDigi Connector directory.
	 * 
	 * @see #getDefaultIDigiConnectorDirPreference()
	 * @see #setIDigiConnectorDirPreference(String)
	 */
	public String getIDigiConnectorDirPreference() {
		// Stored values may contain backslashes; readers always get '/' separators and a trailing
		// '/'.
		return completePath(getPreferenceStore().getString(P_IDIGI_FRAMEWORK)).replace("\\","/");
	}

	/**
	 * Sets the new iDigi Connector directory.
	 *
	 * @param iDigiConnectorDir
	 *            The new iDigi Connector directory.
	 */
	public void setIDigiConnectorDirPreference(String iDigiConnectorDir) {
		// Stored with a trailing '/' but without separator normalisation.
		getPreferenceStore().setValue(P_IDIGI_FRAMEWORK, completePath(iDigiConnectorDir));
	}

	/**
	 * Gets the default iDigi library directory.
	 * 
	 * @return The default iDigi library directory.
	 * 
	 * @see #getIDigiLibraryDir()
	 */
	public String getDefaultIDigiLibraryDir() {
		return completePath(getPreferenceStore().getDefaultString(P_IDIGI_LIBRARY_DIR)).replace("\\","/");
	}

	/**
	 * Gets the current iDigi library directory.
	 * 
	 * @return The current iDigi library directory.
	 * 
	 * @see #getDefaultIDigiLibraryDir()
	 * @see #setIDigiLibraryDirPreference(String)
	 */
	public String getIDigiLibraryDir() {
		return completePath(getPreferenceStore().getString(P_IDIGI_LIBRARY_DIR)).replace("\\","/");
	}
	
	/**
	 * Sets the new iDigi library directory.
	 * 
	 * @param iDigiLibraryDir
	 *            The new iDigi library directory.
	 *            
	 * @see #getIDigiLibraryDir()
	 */
	public void setIDigiLibraryDirPreference(String iDigiLibraryDir){
		getPreferenceStore().setValue(P_IDIGI_LIBRARY_DIR, completePath(iDigiLibraryDir));
	}

	/**
	 * Gets the default iDigi library version selection option.
	 * 
	 * @return The default iDigi library version selection option.
	 * 
	 * @see #getIDigiLibraryVersionSelection()
	 */
	public boolean getDefaultIDigiLibraryVersionSelection() {
		return getPreferenceStore().getDefaultBoolean(P_IDIGI_LIBRARY_VERSION_SELECTION);
	}

	/**
	 * Gets the current iDigi library version selection option.
	 * 
	 * @return The current iDigi library version selection option.
	 * 
	 * @see #getDefaultIDigiLibraryVersionSelection()
	 * @see #setIDigiLibraryVersionSelectionPreference(boolean)
	 */
	public boolean getIDigiLibraryVersionSelection() {
		return getPreferenceStore().getBoolean(P_IDIGI_LIBRARY_VERSION_SELECTION);
	}

	/**
	 * Sets the new iDigi library version selection option.
	 * 
	 * @param iDigiLibraryVersionSelection
	 *            The new iDigi library version selection option.
	 *            
	 * @see #getIDigiLibraryVersionSelection()
	 */
	public void setIDigiLibraryVersionSelectionPreference(boolean iDigiLibraryVersionSelection){
		getPreferenceStore().setValue(P_IDIGI_LIBRARY_VERSION_SELECTION, iDigiLibraryVersionSelection);
	}

	/**
	 * Gets the default board type.
	 * 
	 * @return The default board type.
	 * 
	 * @see #getBoardTypePreference()
	 */
	public String getDefaultBoardTypePreference() {
		return getPreferenceStore().getDefaultString(P_BOARD);
	}

	/**
	 * Gets the current board type.
	 * 
	 * @return The board type.
	 * 
	 * @see #getDefaultBoardTypePreference()
	 * @see #setBoardTypePreference(String)
	 */
	public String getBoardTypePreference() {
		return getPreferenceStore().getString(P_BOARD);
	}

	/**
	 * Sets the new board type.
	 *
	 * @param boardType
	 *            The new board type.
	 *            
	 * @see #getBoardTypePreference()
	 */
	public void setBoardTypePreference(String boardType){
		getPreferenceStore().setValue(P_BOARD, boardType);
	}

	/**
	 * Gets the default MAC address.
	 * 
	 * @return The default MAC address.
	 * 
	 * @see #getMACAddrPreference()
	 */
	public String getDefaultMACAddrPreference() {
		return getPreferenceStore().getDefaultString(P_MAC_ADDRESS);
	}

	/**
	 * Gets the current MAC address.
	 * 
	 * @return The MAC address.
	 * 
	 * @see #getDefaultMACAddrPreference()
	 * @see #setMACAddrPreference(String)
	 */
	public String getMACAddrPreference() {
		return getPreferenceStore().getString(P_MAC_ADDRESS);
	}

	/**
	 * Sets the new MAC address.
	 *
	 * @param mac
	 *            The new MAC address.
	 *            
	 * @see #getMACAddrPreference()
	 */
	public void setMACAddrPreference(String mac){
		getPreferenceStore().setValue(P_MAC_ADDRESS, mac);
	}

	/**
	 * Parses a given iDigi library version file searching for the version 
	 * contained in it.
	 * 
	 * @param iDigiLibraryVersionFile A {@link File} containing an iDigi library 
	 * 				version file.
	 * @return The iDigi library version or {@code null} if something was wrong.
	 */
	private static String parseIDigiLibraryVersion(File iDigiLibraryVersionFile) {
		// Initialize the version
		String version = null;
		// Verify the file
		if (iDigiLibraryVersionFile == null || !iDigiLibraryVersionFile.exists() || !iDigiLibraryVersionFile.isFile())
			return version;
		// Read it
		try (FileInputStream in = new FileInputStream(iDigiLibraryVersionFile)) {
			Reader r = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(r);
			String line;
			// The first matching line wins; later "version" lines are ignored.
			while ((line = reader.readLine()) != null) {
				Matcher m = Pattern.compile(IDIGI_LIBRARY_VERSION_PATTERN).matcher(line);
				if (m.matches()) {
					version = m.group(1).trim();
					break;
				}
			}
		} catch (FileNotFoundException e) {
			// No need to do anything here
		} catch (IOException e) {
			// No need to do anything here
		}

		// null when no line matches or reading fails.
		return version;
	}

	/**
	 * Parses a given iDigi library directory searching for the version 
	 * contained in it and returns it. 
	 *   
	 * @param path Path to an iDigi library directory.
	 * @return The iDigi library version or {@code null} if something was wrong.
	 */
	public static String getIDigiLibraryVersion(String path) {
		if (path == null || path.length() == 0)
			return null;
		return getIDigiLibraryVersion(new File(path));
	}

	/**
	 * Returns the {@code plugin} version.
	 * 
	 * @return The {@code plugin} version.
	 */
	@SuppressWarnings("unchecked")
	public static String getVersion() {
		// The bundle version is the fallback, and appending "" turns a missing header into the
		// text "null".
		String version = getDefault().getBundle().getHeaders().get(org.osgi.framework.Constants.BUNDLE_VERSION) + "";
		AboutInfo[] infos = IDEWorkbenchPlugin.getDefault().getFeatureInfos();
		for (AboutInfo info: infos)
			if (info.getFeatureId().equals(ICONNECT_FEATURE_ID)) {
				version = info.getVersionId();
				break;
			}
		return version;

	}

	/**
	 * Parses a given iDigi library directory searching for the version 
	 * contained in it and returns it. It can be done in two steps, firstly 
	 * opening the <i>version.txt</i> file contained in it and then with the
	 * directory name. 
	 * 
	 * @param iDigiLibraryDir An {@link File} containing an iDigi library.
	 * @return The iDigi library version or {@code null} if something was wrong.
	 */
	public static String getIDigiLibraryVersion(File iDigiLibraryDir) {
		// Verify the parent folder
		if (iDigiLibraryDir == null)
			return null;
		// Verify the folder is an iDigi library folder
		if (!isIDigiLibraryDirectory(iDigiLibraryDir))
			return null;

		// Firstly, try to read the version file
		String version = null;
		File iDigiLibraryVersionFile = new File (iDigiLibraryDir, IDIGI_LIBRARY_VERSION_FILE_NAME);
		if (iDigiLibraryVersionFile.exists() && iDigiLibraryVersionFile.isFile()) {
			version = IConnectPlugin.parseIDigiLibraryVersion (iDigiLibraryVersionFile);
		}
		// An empty version line counts as no version, and the folder name is tried next.
		if (version != null && version.length() > 0)
			return version;

		// Use the name
		Matcher m = Pattern.compile(IDIGI_LIBRARY_VERSION_DIR_PATTERN).matcher(iDigiLibraryDir.getName());
		if (m.matches()) {
			// Group 2 leaves out the "library_" prefix, so "library_1.2" gives "1.2".
			return m.group(2).trim();
		}

		return null;
	}	

	/**
	 * Returns the path to an iDigi Connector library given a base iDigi 
	 * Connector path and a version. 
	 * 
	 * @param iDigiConnectorPath iDigi Connector base path.
	 * @param version The version of the iDigi library to search.
	 *   
	 * @return The path to the specified library or {@code null} if something
	 * 		was wrong.
	 */
	public static String getIDigiLibraryDirectory(String iDigiConnectorPath, String version) {
		// Verify the arguments
		if (iDigiConnectorPath == null || iDigiConnectorPath.length() == 0)
			return null;

		// Verify the iDigi Connector path
		File iDigiConnectorDir = new File (iDigiConnectorPath);

		if (!isIDigiConnectorDirectory(iDigiConnectorDir))
			return null;

		// Verify if the iDigi library version exists
		File iDigiLibraryGeneralDir = new File(iDigiConnectorDir, IDIGI_LIBRARY_FOLDER_NAME);
		// The version is first taken literally as a sub-folder name under "library", e.g.
		// library/1.2.
		File iDigiLibraryDir = new File(iDigiLibraryGeneralDir, version);
		if (iDigiLibraryDir.exists() && iDigiLibraryDir.isDirectory())
			return iDigiLibraryDir.getAbsolutePath();
		// Try again, returning the path with '/' separators
		iDigiLibraryDir = new File(iDigiLibraryGeneralDir, version);
		if (iDigiLibraryDir.exists() && iDigiLibraryDir.isDirectory())
			return iDigiLibraryDir.getAbsolutePath().replace('\\', '/');
		// Not found, parse all the folders searching for the version inside their version file
		File[] libSubDirs = iDigiLibraryGeneralDir.listFiles();
		if (libSubDirs == null)
			return null;
		// The first sub-folder whose read version equals the requested one wins, so with duplicate
		// versions the result depends on listing order.
		for (int i = 0; i < libSubDirs.length; i++) {
			if (!isIDigiLibraryDirectory(libSubDirs[i]))
				continue;
			String readVersion = getIDigiLibraryVersion(libSubDirs[i]);
			if (readVersion != null && readVersion.equals(version))
				return libSubDirs[i].getAbsolutePath();
		}
		return null;
	}

	/**
	 * Returns the path to the iDigi Connector library linked to the given
	 * project.
	 * 
	 * @param project The project where to search the iDigi Connector library.
	 *   
	 * @return The path to the iDigi Connector library linked to the project or
	 * 		{@code null} if the iDigi Connector library was not found.
	 */
	public static String getIDigiLibraryDirectory(IProject project) {
		String iDigiLibPath = null;
		// Verify if using the iDigi library version
		boolean useIDigiLibVersion = Boolean.valueOf(getProjectValue (project, IConnectPlugin.P_USE_IDIGI_LIBRARY_VERSION));
		boolean useIDigiLibCustom = Boolean.valueOf(getProjectValue (project, IConnectPlugin.P_USE_IDIGI_LIBRARY_CUSTOM));

		// The version option takes precedence over the custom path when both flags are true.
		if (useIDigiLibVersion) {
			iDigiLibPath = getIDigiLibraryDirectory(getDefault().getIDigiConnectorDirPreference(), 
					getProjectValue(project, IConnectPlugin.P_IDIGI_LIBRARY_VERSION));
		} else if (useIDigiLibCustom) {
			iDigiLibPath = getProjectValue(project, IConnectPlugin.P_IDIGI_LIBRARY_CUSTOM);
		}

		return iDigiLibPath;
	}

	/**
	 * Verifies that the provided path is a valid iDigi Connector directory.
	 *  
	 * @param iDigiConnectorDirFile {@link File} with the path of the iDigi 
	 * 				Connector directory.
	 * @return {@code true} if it was correct, {@code false} otherwise.
	 */
	public static boolean isIDigiConnectorDirectory (File iDigiConnectorDirFile) {
		// Verify directory
		if (iDigiConnectorDirFile == null)
			return false;
		// A connector directory only needs an existing "library" sub-folder; its contents are
		// checked elsewhere.
		if (!iDigiConnectorDirFile.exists() || !iDigiConnectorDirFile.isDirectory())
			return false;
		// Verify it has library directory
		File file = new File (iDigiConnectorDirFile, IDIGI_LIBRARY_FOLDER_NAME);
		if (!file.exists() || !file.isDirectory())
			return false;
		return true;
	}

	/**
	 * Verifies that the provided path is a valid iDigi library directory.
	 *  
	 * @param path Path to an iDigi library.
	 * @return {@code true} if it was correct, {@code false} otherwise.
	 */
	public static boolean isIDigiLibraryDirectory(String path) {
		if (path == null || path.length() == 0)
			return false;
		return isIDigiLibraryDirectory(new File(path));
	}

	/**
	 * Verifies that the provided path is a valid iDigi library directory.
	 *  
	 * @param iDigiLibraryDirFile {@link File} with the path of the iDigi 
	 * 				Connector library directory.
	 * @return {@code true} if it was correct, {@code false} otherwise.
	 */
	public static boolean isIDigiLibraryDirectory(File iDigiLibraryDirFile) {
		// Verify directory
		if (iDigiLibraryDirFile == null)
			return false;
		// A library directory needs version.txt as a file plus "source" and "project_template" as
		// folders; any one missing rejects it.
		if (!iDigiLibraryDirFile.exists() || !iDigiLibraryDirFile.isDirectory())
			return false;
		// Verify it has a library version file
		File file = new File(iDigiLibraryDirFile, IDIGI_LIBRARY_VERSION_FILE_NAME);
		if (!file.exists() || !file.isFile())
			return false;
		// Verify it has a source directory
		file = new File(iDigiLibraryDirFile, IDIGI_LIBRARY_SOURCE_FOLDER_NAME);
		if (!file.exists() || !file.isDirectory())
			return false;
		// Verify it has the project_template folder
		file = new File(iDigiLibraryDirFile, PROJECT_TEMPLATE_FOLDER);
		if (!file.exists() || !file.isDirectory())
			return false;

		return true;
	}

	/**
	 * Returns an array with all the iDigi Connector library versions 
	 * available in a given iDigi Connector folder. The version is retrieved
	 * from the <i>version.txt</i> file contained in each iDigi Connector 
	 * library directory, or if it is not possible, from the folder name 
	 * itself. 
	 *  
	 * @param path Path to the iDigi Connector directory.
	 *   
	 * @return An {@link ArrayList} with all the versions retrieved or 
	 * 		{@code null} if something was wrong. The list will be empty if 
	 * 		no versions were found.
	 */
	public static ArrayList<String> getIDigiLibraryInstalledVersions(String path) {
		if (path == null || path.length() == 0)
			return null;
		return getIDigiLibraryInstalledVersions(new File(path));
	}

	/**
	 * Returns an array with all the iDigi Connector library versions 
	 * available in a given iDigi Connector folder. The version is retrieved
	 * from the <i>version.txt</i> file contained in each iDigi Connector 
	 * library directory, or if it is not possible, from the folder name 
	 * itself. 
	 *  
	 * @param iDigiConnectorDirFile {@link File} with the path of the iDigi 
	 * 				Connector directory.
	 *   
	 * @return An {@link ArrayList} with all the versions retrieved or 
	 * 		{@code null} if something was wrong. The list will be empty if 
	 * 		no versions were found.
	 */
	public static ArrayList<String> getIDigiLibraryInstalledVersions(File iDigiConnectorDirFile) {
		// Verify directory
		if (!isIDigiConnectorDirectory (iDigiConnectorDirFile))
			return null;

		// Verify iDigi Connector library path
		ArrayList<String> iDigiLibraryVersions = new ArrayList<String>();
		File iDigiLibraryDir = new File (iDigiConnectorDirFile, IDIGI_LIBRARY_FOLDER_NAME);
		// List all the subfolders
		File[] iDigiLibrarySubDirs = iDigiLibraryDir.listFiles();
		// The connector folder was already validated, so a failed listing gives an empty list, not
		// null.
		if (iDigiLibrarySubDirs == null)
			return iDigiLibraryVersions;
		for (int i = 0; i < iDigiLibrarySubDirs.length; i++) {
			// Verify the folder is an iDigi Connector library
			if (!isIDigiLibraryDirectory(iDigiLibrarySubDirs[i]))
				continue;
			// Try to read the version first
			String version = null;
			File iDigiLibraryVersionFile = new File (iDigiLibrarySubDirs[i], 
					IDIGI_LIBRARY_VERSION_FILE_NAME);
			if (iDigiLibraryVersionFile.exists() && iDigiLibraryVersionFile.isFile()) {
				version = parseIDigiLibraryVersion(iDigiLibraryVersionFile);
			}
			// Add it to the list if was successfully parsed
			if (version != null && version.length() > 0) {
				iDigiLibraryVersions.add(version);
			} else {
				// If it was not correctly read, try to parse the version from the folder name 
				Matcher m = Pattern.compile(IDIGI_LIBRARY_VERSION_DIR_PATTERN).matcher(iDigiLibrarySubDirs[i].getName());
				if (m.matches()) {
					iDigiLibraryVersions.add(m.group(2).trim());
				}
			}
		}

		return iDigiLibraryVersions;
	}

	/**
	 * Verifies that the provided path is a valid iDigi Connector directory.
	 *  
	 * @param path Path for the iDigi Connector directory.
	 * @return {@code true} if it was correct, {@code false} otherwise.
	 */
	public static boolean isIDigiConnectorDirectory (String path) {
		// Verify directory
		if (path == null || path.length() == 0)
			return false;
		return isIDigiConnectorDirectory(new File(path));
	}

	/**
	 * Sets a project variable value.
	 * 
	 * @param project The project to set value to.
	 * @param key The key of the value to set.
	 * @param value The value of the project variable.
	 * 
	 * @see #getProjectValue(IProject, String)
	 */
	public static void setProjectValue (IProject project, String key, String value) {
		try {
			IScopeContext projectContext = new ProjectScope(project);
			IEclipsePreferences projectNode = projectContext.getNode(IConnectPlugin.PLUGIN_ID);
			// Nothing to do if the node does not exist.
			if (projectNode == null || !projectNode.nodeExists("")) {
				return;
			}

			// A null value deletes the key instead of storing it, and it also clears the mirrored
			// properties below.
			if (value == null) {
				projectNode.remove(key);
			} else {
				projectNode.put(key, value);
			}

			try {
				// A failed flush is only logged; the session property is still updated, so this
				// session sees the new value even though it may not be persisted.
				projectNode.flush();
			} catch (BackingStoreException e) {
				logWarning (null, e);
			}
			// Set as attribute also
			setProperty (project, key, value);
		} catch (BackingStoreException e) {
			// Reached when nodeExists fails; neither the preference nor the property is changed.
			logWarning ("Project value not saved: '" + key + "'='" + value + "'", e);
		}
	}

	/**
	 * Sets a project property.
	 * 
	 * @param project The project to set property to.
	 * @param key The key of the property to set.
	 * @param value The value of the project property.
	 * 
	 * @see #getProperty(IProject, String)
	 */
	private static void setProperty (IProject project, String key, String value) {
		// This qualifier/local-name pair must stay identical to the one in getProperty, e.g.
		// ("com.pelviza.iconnect.BOARDTYPE", "BOARDTYPE").
		QualifiedName qName = new QualifiedName(IConnectPlugin.PLUGIN_ID + "." + key ,  key);

		try {
			// A null value removes the session property, which makes getProjectValue read the
			// preference node again.
			project.setSessionProperty(qName, value);
		} catch (CoreException e) {
			logError ("Error setting project properties: " + project.getName(), e);
		}

		try {
			// The persistent copy is written only when the workspace property manager is
			// available; the session copy above is written regardless.
			if(((Project) project).getPropertyManager() != null) {
				project.setPersistentProperty(qName, value);
			}
		} catch (CoreException e) {
			logError("Error setting project properties: " + project.getName(), e);
		}    	
	}

	/**
	 * Reads the value of a project variable.
	 * 
	 * @param project The project.
	 * @param key The key of the project variable.
	 * 
	 * @return The project variable value or an empty string if the project
	 * variable was not set.
	 * 
	 * @see #setProjectValue(IProject, String, String)
	 */
	public static String getProjectValue (IProject project, String key) {
		String defaultValue = "";
		// The session property acts as a cache, so once set it is returned without reading the
		// preference node again. Values put in the node by other means are not seen until the
		// session property is cleared.
		String value = IConnectPlugin.getProperty(project, key);
		if(value != null) {
			return value;
		}
		IScopeContext projectContext = new ProjectScope(project);
		IEclipsePreferences projectNode = projectContext.getNode(IConnectPlugin.PLUGIN_ID);
		// A missing node or key yields "", and that "" is also cached below, so callers never get
		// null from this method.
		value = defaultValue;
		if (projectNode != null)
			value = projectNode.get(key, defaultValue);
		// Set as attribute also    
		setProperty(project, key, value);
		return value;
	}

	/**
	 * Reads the value of a project property.
	 * 
	 * @param project The project.
	 * @param key The key of the property project variable.
	 * 
	 * @return The project property value or {@code null} if the project
	 * property was not set.
	 * 
	 * @see #setProperty(IProject, String, String)
	 */
	private static String getProperty (IProject project, String key) {
		if(project == null) {
			return null;
		}
		// Must build the same qualified name as setProperty or cached values are never found.
		QualifiedName qName = new QualifiedName(IConnectPlugin.PLUGIN_ID + "." + key, key);
		try {
			return (String) project.getSessionProperty(qName);
		} catch (CoreException e) {
			logError ("Error reading project properties: " + project.getName(), e);
			return null;
		}
	}

	/**
	 * Updates the links target of the Sources folder of the project.
	 * 
	 * @param destSourcesFolder Directory where the iDigi library was located.
	 * @param project The {@link IProject} to update.
	 * 
	 * @throws CoreException An exception was catched.
	 */
	public static void updateSourcesLinks (File destSourcesFolder, IProject project) throws CoreException {
		// Remove all the links
		IFolder sourcesFolder = project.getFolder(IConnectPlugin.PROJECT_SOURCES_FOLDER);
		IResource[] children = sourcesFolder.members();
		for (IResource resource : children) {
			if (resource.isLinked()) {
				// Only linked children are deleted, so regular files in Sources stay.
				resource.delete(IResource.FORCE, new NullProgressMonitor());
			} 
		}

		// The workspace sees the removals before the links are recreated.
		project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		// Force update
		createSourcesLinks(destSourcesFolder, project);
	}

	/**
	 * Updates the links target of the Project Headers folder of the project.
	 * 
	 * @param destSourcesFolder Directory where the iDigi library was located.
	 * @param project The {@link IProject} to update.
	 * 
	 * @throws CoreException An exception was catched.
	 */
	public static void updateHeadersLinks (File destSourcesFolder, IProject project) throws CoreException {
		// Remove all the links
		IFolder headersFolder = project.getFolder(IConnectPlugin.PROJECT_HEADERS_FOLDER);
		IResource[] children = headersFolder.members();
		for (IResource resource : children) {
			if (resource.isLinked()) {
				resource.delete(IResource.FORCE, new NullProgressMonitor());
			} 
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		// Force update
		createHeadersLinks(destSourcesFolder, project);
	}

	/**
	 * Creates a link to the iDigi library in the project folder.
	 * 
	 * @param destSourcesFolder Directory where the iDigi library is located.
	 * @param project The {@link IProject} where to create the link.
	 * 
	 * @throws CoreException An exception was caught.
	 */
	public static void createSourcesLinks(File destSourcesFolder, IProject project) throws CoreException {

		IFolder sourcesFolder = project.getFolder(IConnectPlugin.PROJECT_SOURCES_FOLDER);
		if(!sourcesFolder.exists()){
			sourcesFolder.create(true, true, new NullProgressMonitor());
		}
		IFolder link = sourcesFolder.getFolder(IConnectPlugin.IDIGI_LIBRARY_LINK_FOLDER_NAME);
		// The location starts with the path variable name, giving "IDIGI_CONNECTOR_LIB/source", so
		// the link resolves through that workspace path variable and not through
		// destSourcesFolder.
		IPath location = new Path (IConnectPlugin.IDIGI_CONNECTOR_LIB_ENV_VAR +
				File.separator + IDIGI_LIBRARY_SOURCE_FOLDER_NAME);
		// When the location does not validate, no link is created and no error is raised.
		if (ResourcesPlugin.getWorkspace().validateLinkLocation(link, location).isOK()) {
			link.createLink(location, IResource.NONE, null);
			// Marked derived so the linked library sources are treated as generated content rather
			// than project sources.
			link.setDerived(true, new NullProgressMonitor());
		}
	}

	/**
	 * Creates a link to the iDigi library headers in the project folder.
	 * 
	 * @param destHeadersFolder Directory where the iDigi library headers are.
	 * @param project The {@link IProject} where to create the link.
	 * 
	 * @throws CoreException An exception was caught.
	 */
	public static void createHeadersLinks(File destHeadersFolder, IProject project) throws CoreException {
		IFolder headersFolder = project.getFolder(IConnectPlugin.PROJECT_HEADERS_FOLDER);
		if(!headersFolder.exists()){
			headersFolder.create(true, true, new NullProgressMonitor());
		}
		// Get all the files that will be linked
		File[] files = destHeadersFolder.listFiles();
		for (File file : files) {
			// Link all directories inside subFolder (private folder for example)
			if (file.isDirectory()) {
				IFolder linkFolder = project.getFolder(
						IConnectPlugin.PROJECT_HEADERS_FOLDER + 
						File.separator + file.getName());

				Path destFolderPath = new Path (file.getAbsolutePath());

				// ALLOW_MISSING_LOCAL lets the link be created even if the target disappears
				// later.
				linkFolder.createLink(destFolderPath, IResource.ALLOW_MISSING_LOCAL, new NullProgressMonitor());
				linkFolder.setDerived(true, new NullProgressMonitor());
			} 
			else if (file.isFile()) {
				IFile linkFile = project.getFile(
						IConnectPlugin.PROJECT_HEADERS_FOLDER + 
						File.separator + file.getName());
				Path destFilePath = new Path (file.getAbsolutePath());
				// An existing file at the link path is deleted first, because createLink fails on
				// an existing resource.
				if (linkFile.exists()) {
					linkFile.delete(true, new NullProgressMonitor());
				}
				linkFile.createLink(destFilePath, IResource.ALLOW_MISSING_LOCAL, new NullProgressMonitor());
				linkFile.setDerived(true, new NullProgressMonitor());
			}
		}
	}

	/**
	 * Calculate the path to be able to access an instance file within a bundle. Some external tools 
	 * like gcc need a real File
	 * 
	 * @param pluginID ID of the plugin.
	 * @param relPath relative path of the file (or folder) inside the bundle
	 * @return Absolute path of the given resource inside of the bundle
	 * @throws IOException Error caught when translating the path.
	 */
	public static String getAbsolutePath(String pluginID, String relPath) throws IOException{
		Bundle bundle = Platform.getBundle(pluginID);
		// For a bundle installed as a jar this is the jar file, so the returned path points inside
		// an archive and not to a real file.
		File bundleFile = FileLocator.getBundleFile(bundle);
		// The relative path is appended as given, e.g. relPath "tools/x" gives "<bundle
		// dir>/tools/x" using the platform separator.
		return bundleFile.getPath() + File.separator + relPath;
	}

	/**
	 * Logs the specified error.
	 * 
	 * @param errorMsg The error message.
	 * @param t The throwable that requested the logging.
	 */
	public static void logError(String errorMsg, Throwable t) {
		getDefault().getLog().log(
				new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR,
						"Error occurred in the " + PLUGIN_ID + " plug-in. " + "\n" + errorMsg, t));
	}

	/**
	 * Logs the specified warning message.
	 * 
	 * @param warningMsg The warning message.
	 * @param t The throwable that requested the logging
	 */
	public static void logWarning(String warningMsg, Throwable t) {
		getDefault().getLog().log(
				new Status(IStatus.WARNING, PLUGIN_ID, IStatus.WARNING,
						"A warning occurred in the " + PLUGIN_ID + " plug-in. " + "\n" + warningMsg, t));
	}

	/**
	 * Retrieves the header file inside the {@code project}'s sources folder.
	 * 
	 * @param project The project where to retrieve the file.
	 * 
	 * @return The header file for the {@code project}.
	 */
	public static File getHeaderFile(IProject project){
		String projectPath = project.getLocation().toOSString();
		File headerFile = new File (projectPath + File.separator + HEADER_FILE_PATH);
		// mkdir creates only the Sources level, so the project location itself must already exist
		// on disk. The project must have a local location or this throws.
		if(!headerFile.getParentFile().isDirectory()){
			headerFile.getParentFile().mkdir();
		}
		return headerFile;
	}

	/**
	 * Retrieves the hooks file inside the {@code project}'s sources folder.
	 * 
	 * @param project The project where to retrieve the file.
	 * 
	 * @return The hooks file for the {@code project}.
	 */
	public static File getHooksFile(IProject project){
		String projectPath = project.getLocation().toOSString();
		File mainFile = new File (projectPath + File.separator + HOOKS_FILE_PATH);
		// Same rule as getHeaderFile: only the Sources folder is created, and only when missing.
		if (!mainFile.getParentFile().isDirectory()){
			mainFile.getParentFile().mkdir();
		}
		return mainFile;
	}

	/**
	 * Retrieves the given array list from the specified string.
	 * 
	 * @param string The string to retrieve the array list from.
	 * 
	 * @return The array parsed from the given string.
	 */
	public static ArrayList<String> getArrayFromString(String string){
		ArrayList<String> arrayList = new ArrayList<String>();
		// "a@@b" gives [a, b] and "" gives [""]. Trailing empty items are dropped by split, so
		// "a@@" gives [a]. A null string throws.
		String[] connectionsList = string.split("@@");
		for(int i =0;i < connectionsList.length;i++){
			arrayList.add(connectionsList[i]);
		}

		return arrayList;
	}

	/**
	 * Retrieves a string from the given array list.
	 * 
	 * @param arrayList The array list to retrieve the string from.
	 * 
	 * @return The string parsed from the given array.
	 */
	public static String getStringfromArray(ArrayList<String> arrayList){
		String string = "";
		// The inverse of getArrayFromString: [a, b] becomes "a@@b" and an empty list becomes "".
		// Items containing "@@" do not survive a round trip.
		for (int i =0 ;i < arrayList.size(); i++){
			string = string + arrayList.get(i);
			if(i != arrayList.size()-1){
				string = string + "@@";
			}
		}
		return string;
	}
}
