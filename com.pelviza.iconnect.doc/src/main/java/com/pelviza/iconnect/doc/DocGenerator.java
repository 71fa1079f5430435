package com.pelviza.iconnect.doc;

import com.pelviza.iconnect.IConnectPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.osgi.framework.Bundle;

/**
 * Regenerates the help documents once per workbench start, but only for a plugin that ships a
 * RefreshDoc marker file; the marker is deleted after a successful run, so later starts skip
 * generation.
 */
public class DocGenerator implements IStartup {
	
	// Plugins and files used to generate the doc. The refresh file has to exist in a plugin to trigger its generation.
	private static final String API_DOC_PLUGIN_ID      = "com.pelviza.iconnect.api.doc";         //$NON-NLS-1$
	private static final String MAIN_DOC_PLUGIN_ID     = "com.pelviza.iconnect.doc";             //$NON-NLS-1$
	private static final String REFRESH_FILE           = "/RefreshDoc";                       //$NON-NLS-1$
	private static final String API_TOC_FILE           = "/connectorAPIToc.xml";              //$NON-NLS-1$
	private static final String API_INDEX_FILE         = "/html/index.html";                  //$NON-NLS-1$
	private static final String API_TOC_TEMPLATE_FILE  = "/templates/connectorAPIToc.xml";    //$NON-NLS-1$
	private static final String API_INDEX_TEMPLATE_FILE= "/templates/index.html";             //$NON-NLS-1$
	private static final String REFERENCES_TOC_FILE    = "/html/xml/referencestoc.xml";       //$NON-NLS-1$
	private static final String REFERENCES_TOC_TEMPLATE_FILE = "/templates/referencestoc.xml";//$NON-NLS-1$
	private static final String INFO_FILE              = "info.txt";                          //$NON-NLS-1$
	
	private static final String DOC_FOLDER             = "doc";                               //$NON-NLS-1$
	private static final String API_DOC_LINK           = "<li class=\"list\"><a class=\"biglink\" href=\"%s/html/index.html\">Etherios Cloud Connector library %s documentation</a></li>";  //$NON-NLS-1$
	private static final String MAIN_DOC_LINK          = "<topic label='%s' href='%s' id='%s'/>";  //$NON-NLS-1$

	private static final String XML_HEADER             = "<?xml";                    //$NON-NLS-1$
	private static final String NLS_HEADER             = "<?NLS";                    //$NON-NLS-1$
	private static final String TOC_PREFIX             = "toc_";                     //$NON-NLS-1$
	private static final String TOC_TAG_PREFIX         = "<toc ";                    //$NON-NLS-1$
	private static final String TOC_TAG_SUFIX          = "</toc>";                   //$NON-NLS-1$
	
	private static final String DOC_LINKS_TAG           = "%DocLinks%";                 //$NON-NLS-1$
	private static final String API_TOCS_TAG           = "%APITocs%";                  //$NON-NLS-1$
	private static final String REFERENCES_TOCS_TAG    = "%ReferencesTocs%";           //$NON-NLS-1$
	
	private static final String PROPERTY_TITLE         = "TITLE";                     //$NON-NLS-1$
	private static final String PROPERTY_HREF          = "HREF";                      //$NON-NLS-1$
	private static final String PROPERTY_ID            = "ID";                        //$NON-NLS-1$
	
	// API tocs variable to optimize search.
	private ArrayList<String> apiTocs = null;
	
	// References infos variable to optimize search.
	private ArrayList<File> referencesInfos = null;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	@Override
	public void earlyStartup() {
		File refreshAPIFile;
		try {
			// Null when the plugin is not installed; the null checks below then skip that plugin's
			// generation.
			refreshAPIFile = getAbsoluteFile(API_DOC_PLUGIN_ID, REFRESH_FILE);
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}
		File refreshReferencesFile;
		try {
			refreshReferencesFile = getAbsoluteFile(MAIN_DOC_PLUGIN_ID, REFRESH_FILE);
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}
		
		// If the file to refresh the API doc exists, generate the API doc and remove it.
		if (refreshAPIFile != null && refreshAPIFile.isFile()){
			try {
				generateAPIToc();
				generateAPIIndex();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			// The marker is removed only after both API files were written; on an IOException the
			// method returns first, so the marker stays and generation is retried on the next
			// start, and the references step is not attempted.
			refreshAPIFile.delete();
		}
		
		// If the file to refresh the references exists, generate the references and remove it.
		if (refreshReferencesFile != null && refreshReferencesFile.isFile()){
			try {
				generateReferencesToc();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			refreshReferencesFile.delete();
		}
	}
	
	/**
	 * Generates the API index file.
	 * 
	 * @throws IOException
	 */
	private void generateAPIIndex() throws IOException{
		StringBuffer indexBuffer = getFileContents(getAbsoluteFile(API_DOC_PLUGIN_ID, API_INDEX_TEMPLATE_FILE), false);
		
		// Get the index file to write.
		FileWriter indexFileWriter = new FileWriter(getAbsoluteFile(API_DOC_PLUGIN_ID, API_INDEX_FILE));
		
		// Create the links to the API documentation.
		StringBuffer docLinks = new StringBuffer();
		for (String toc : getAPITocs()){
			// The version is used both as the folder in the link and as its label; e.g.
			// "toc_3_1_0.xml" gives "3.1.0".
			docLinks.append(String.format(API_DOC_LINK, getAPIVersion(toc), getAPIVersion(toc)) + "\r\n"); //$NON-NLS-1$
		}
		
		// Every occurrence of the placeholder in the template is replaced.
		indexFileWriter.write(indexBuffer.toString().replace(DOC_LINKS_TAG, docLinks.toString()));
		indexFileWriter.close();
	}
	
	/**
	 * Generates the main API TOC files.
	 * 
	 * @throws IOException
	 */
	private void generateAPIToc() throws IOException{
		StringBuffer mainTocBuffer = getFileContents(getAbsoluteFile(API_DOC_PLUGIN_ID, API_TOC_TEMPLATE_FILE), false);
		
		// Concatenate the contents of every API TOC, without their headers and toc tags.
		StringBuffer tocsContent = new StringBuffer();
		for (String toc : getAPITocs()){
			// Each TOC is copied without its XML, NLS and toc tag lines, so its topics nest inside
			// the single toc of the main template.
			tocsContent.append(getFileContents(getAbsoluteFile(API_DOC_PLUGIN_ID, File.separator + toc), true).toString());
		}
		
		// Get the main TOC file to write, once every TOC was read, so a failed read keeps the old one.
		FileWriter mainTocFileWriter = new FileWriter(getAbsoluteFile(API_DOC_PLUGIN_ID, API_TOC_FILE));
		mainTocFileWriter.write(mainTocBuffer.toString().replace(API_TOCS_TAG, tocsContent.toString()));
		mainTocFileWriter.close();
	}
	
	/**
	 * Generates the main references TOC files.
	 * 
	 * @throws IOException
	 */
	private void generateReferencesToc() throws IOException{
		StringBuffer mainTocBuffer = getFileContents(getAbsoluteFile(MAIN_DOC_PLUGIN_ID, REFERENCES_TOC_TEMPLATE_FILE), false);
		
		// Get the main TOC file to write.
		FileWriter mainTocFileWriter = new FileWriter(getAbsoluteFile(MAIN_DOC_PLUGIN_ID, REFERENCES_TOC_FILE));
		
		// Create a numbered topic link for every reference, starting at 4.
		StringBuffer referencesLinks = new StringBuffer();
		// Numbering starts at 4 and goes up by one per info file, in the order listFiles returns
		// the folders, which is not guaranteed to be sorted.
		int index = 4;
		for (File f : getReferencesInfos()){
			// A missing property is formatted as the text "null"; an unreadable info file gives
			// empty strings.
			referencesLinks.append(String.format(MAIN_DOC_LINK, index+". " + getInfoProperty(f, PROPERTY_TITLE), getInfoProperty(f, PROPERTY_HREF), getInfoProperty(f, PROPERTY_ID)) + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			index++;
		}
		
		mainTocFileWriter.write(mainTocBuffer.toString().replace(REFERENCES_TOCS_TAG, referencesLinks.toString()));
		mainTocFileWriter.close();
	}
	
	/**
	 * Retrieves a list of the API TOC files, available at the API doc plugin root.
	 * 
	 * @return ArrayList of API TOCs.
	 * @throws IOException
	 */
	private ArrayList<String> getAPITocs() throws IOException{
		// Built once per instance and shared by the TOC and index generation, so both use the same
		// list.
		if (apiTocs == null) {
			apiTocs = new ArrayList<String>();
			// The bundle must be unpacked as a directory, since listFiles returns null for
			// anything else; an empty path gives the bundle root.
			File[] files = getAbsoluteFile(API_DOC_PLUGIN_ID, "").listFiles();//$NON-NLS-1$
			for (File f : files){
				if (f.getName().startsWith(TOC_PREFIX)){
					apiTocs.add(f.getName());
				}
			}
		}
		
		return apiTocs;
	}
	
	/**
	 * Retrieves a list of the References info files, available in the subfolders of the
	 * environment doc folder.
	 * 
	 * @return ArrayList of references info files.
	 * @throws IOException
	 */
	private ArrayList<File> getReferencesInfos() throws IOException{
		if (referencesInfos == null) {
			referencesInfos = new ArrayList<File>();
			// Each subfolder of the connector directory's doc folder is one reference; plain files
			// there are ignored.
			File[] files = getEnvironmentFile(DOC_FOLDER, "").listFiles();
			// Without a doc folder there are no references.
			if (files == null)
				return referencesInfos;
			for (File f : files){
				if (f.isDirectory()){
					File infoFile = getInfoFile(f);
					if (infoFile != null){
						referencesInfos.add(infoFile);
					}
				}
			}
		}
		
		return referencesInfos;
	}
	
	/**
	 * Obtains the info file contained in the received folder.
	 * 
	 * @param folder The folder to retrieve the info file from.
	 * @return The info file if available, {@code null} if not.
	 */
	private File getInfoFile(File folder){
		for (File f : folder.listFiles()){
			// The name is matched case-insensitively and the first match wins.
			if (f.getName().toLowerCase().equals(INFO_FILE)){
				return f;
			}
		}
		return null;
	}
	
	/**
	 * Returns the API version by extracting it from the received toc name.
	 * 
	 * @param tocFile The toc file to obtain the API version from.
	 * @return The API version.
	 */
	private String getAPIVersion(String tocFile){
		// Takes the text between "toc_" and the first ".xml", so the name must contain ".xml"
		// after the prefix, or substring throws.
		String apiVersion = tocFile.substring(tocFile.indexOf(TOC_PREFIX)+TOC_PREFIX.length(), tocFile.indexOf(".xml"));		//$NON-NLS-1$
		// Underscores become dots, e.g. "3_1_0" becomes "3.1.0".
		apiVersion = apiVersion.replace("_", ".");							//$NON-NLS-1$ //$NON-NLS-2$
		return apiVersion;
	}
	
	/**
	 * Returns the absolute path of the received file in the specified plugin.
	 * 
	 * @param pluginID the ID of the plugin where the file to get path belongs.
	 * @param file The name of the file to get its absolute path.
	 * 
	 * @return the absolute path of the received file in the specified plugin,
	 *         {@code null} if the plugin is not available.
	 * @throws IOException
	 */
	private File getAbsoluteFile(String pluginID, String file) throws IOException{
		Bundle bundle = Platform.getBundle(pluginID);
		if (bundle == null)
			return null;
		File bundleFile = FileLocator.getBundleFile(bundle);
		
		// Plain concatenation, so the file argument must begin with a separator.
		return new File(bundleFile.getPath() + file);
	}
	
	/**
	 * Returns the absolute path of the received file in the plugin environment.
	 * 
	 * @param folder The folder inside plugin environment where the file is located.
	 * @param file The name of the file to get its absolute path.
	 * 
	 * @return the absolute path of the received file in the plugin environment.
	 * @throws IOException
	 */
	private File getEnvironmentFile(String folder, String file) throws IOException{
		String filePath = IConnectPlugin.getDefault()
			.getDefaultIDigiConnectorDirPreference() + File.separator + folder + File.separator + file;
		return new File(filePath);
	}
	
	/**
	 * Returns the value of the specified property.
	 * 
	 * @param file The file where the property is located.
	 * @param property The property to know the value.
	 * @return The value of the property, {@code null} if it doesn't exist, an empty
	 *         string if the file could not be read.
	 */
	private String getInfoProperty(File file, String property){
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			props.load(in);
			return props.getProperty(property);
		} catch (IOException e) {
			// The file could not be read.
			return "";		//$NON-NLS-1$
		}
	}
	
	/**
	 * Retrieves the contents of the received file.
	 * 
	 * @param file File to get the contents.
	 * @param filter Flag to indicate if the XML headers and toc tags must be left out.
	 * 
	 * @return the contents of the received file.
	 * @throws IOException
	 */
	private StringBuffer getFileContents(File file, boolean filter) throws IOException{
		StringBuffer sb = new StringBuffer();

		// Read from the file and copy the contents to the buffer.
		BufferedReader br = new BufferedReader(new FileReader(file));		
		try {
			String line = br.readLine();
			while( line != null ){
				if (!filter){
					// Lines are rejoined with CRLF whatever the source file used.
					sb.append(line + "\r\n");	//$NON-NLS-1$
				}else{
					// Whole lines are dropped by their trimmed start, so these tags must sit on lines
					// of their own, or content sharing that line is lost.
					if ( !line.trim().startsWith(XML_HEADER) && !line.trim().startsWith(NLS_HEADER)
							&& !line.trim().startsWith(TOC_TAG_PREFIX) && !line.trim().startsWith(TOC_TAG_SUFIX)){
						sb.append(line + "\r\n");	//$NON-NLS-1$
					}
				}
				line = br.readLine();
			}
		} finally {
			br.close();
		}
			
		return sb;
	}

}
