package com.pelviza.iconnect.utils;

import com.pelviza.iconnect.IConnectPlugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * File utilities.
 */
public class FileUtils {

	/**
	 * Each pass of the copy loop moves one byte plus up to this many, so 1 + 10240 = 10241 bytes
	 * at most.
	 */
	public static int BUFFER_SIZE = 10240;
	
	/**
	 * Copies a single file in another location
	 * 
	 * @param source The source file
	 * @param dest The destination file
	 * @param monitor The progress monitor
	 * 
	 * @return an integer with the operation result: 0 OK, 1 ERROR copying file, 2 file does not exist
	 */
	public static int makeSingleCopy(File source, File dest, IProgressMonitor monitor) {
		int result = 0;		
		if (source.exists()) {			
			try {
				if (monitor != null) monitor.subTask("Copying... " + dest.getName());

				if (dest.exists()) {
					// Any existing destination is removed before the new copy is written.
					dest.delete();
				}
				
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(source));

				int b;
				byte[] b_buf = new byte[BUFFER_SIZE];
	
				// Both streams are closed whether the copy succeeds or fails.
				try (in; BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dest))) {
					while ((b = in.read()) != -1) {
						
						// read the first byte
						out.write(b);
	
						// then use the buffer to read whatever bytes are left
						b = in.read(b_buf);
						// The single byte read above may have been the last, and then this read
						// returns -1, which cannot be used as a length.
						if (b < 0)
							break;
						out.write(b_buf, 0, b);
					}
					
					out.flush();
	
				} catch (IOException IOe) {
					IConnectPlugin.logError("Error copying file " + source.getName(), IOe);
					return 1;
				}
			} catch (FileNotFoundException FNFe) {
				IConnectPlugin.logError("Error copying file " + source.getName(), FNFe);
				return 1;
			}

			// Progress advances one unit only for a copied file; error returns skip it.
			if (monitor != null) monitor.worked(1);
		} else {
			// A missing source gives 2 and leaves the monitor untouched.
			result = 2;
		}
		
		return result;
	}
	
    /**
     * Copies a folder structure and all files and folders under the specified folder.
     *  
     * @param source - source folder
     * @param dest   - destination folder
     * @param monitor - eclipse monitor to provide progress on the operation
     */
    public static void copyFolder(File source, File dest, IProgressMonitor monitor) {
        if (source.exists()) {
	        File[] files = source.listFiles();
	        for (int i = 0; i < files.length; i++) {
	            if (files[i].isFile()) {
	                // Files land directly in dest, which must already exist; only subfolders are
	                // created here.
	                File destFile = new File(dest.toString() + "/" + files[i].getName());                
	                makeSingleCopy(files[i], destFile, monitor);
	            } else {
	            	File subDir = new File(dest.toString() + "/" + files[i].getName());
	            	if (!subDir.exists()) {
	            		subDir.mkdirs();
	            	}
	                copyFolder(files[i], subDir, monitor);
	            }
	        }
        }
    }

    /**
     * Counts files in the specified folder.
     *  
     * @param sourceFolder - source folder
     * @param recursively  - whether to count the folder recursively
     * @return int with the number of files in sourceFolder.
     */
    public static int countFiles(File sourceFolder, boolean recursively) {

    	int numFiles = 0;
    	
        // A plain file or a missing path counts as zero.
        if (sourceFolder.isFile() || !sourceFolder.exists()) return 0;

        File files[] = sourceFolder.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) numFiles++;
            else if (recursively) {
            	// Folders add only the files inside them, never themselves.
            	numFiles = numFiles + countFiles(files[i], recursively);
            }
        }
        
        return numFiles;
    }
    
    /**
     * Delete the specified directory and all files and directories inside.
     * 
     * @param dir The directory to be deleted
     * 
     * @return true if the directory has been deleted, false otherwise
     */
    public static boolean deleteCompleteDir(File dir) {

    	// A null or missing path gives false without touching anything.
    	if (dir == null || !dir.exists()) return false;
    	
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
            	if (children[i].isDirectory()) {
            		// Subfolders are emptied depth first so the final delete of this folder can
            		// succeed. It returns false if anything is left.
            		deleteCompleteDir(children[i]);
            	} else {
	                children[i].delete();
            	}
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }    
}
