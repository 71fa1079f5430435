package com.pelviza.iconnect.core;

import com.pelviza.iconnect.IConnectPlugin;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

/**
 *  Encapsulates the operation of an External Program. 
 *  Runs a command through ProcessBuilder. Stderr and stdout are each drained on their own
 *  thread into optional sinks, and any stderr line marks the run as failed.
 */
public class ExternalProgram {
	
	// Flag indicating if the external program is running
	protected boolean running;
	// Anchor to the thread's display server
	protected Display display;
	// The execution command
	protected String[] command;
	protected BufferedOutputStream outputStream;
	// Anchor to the process executing externally
	protected Process externalProgramProcess;
	protected Thread errorAppender;
	
	// Working directory for the program
	protected String workingDir;
	
	// Errors for monitoring
	protected boolean errorOnProcess = false;
	/**
	 * Holds the last stderr line or the last launch or read failure. Reset at every start.
	 */
	protected String errorMessage = "";
	
	/**
	 * Read only inside start, where they are wrapped in new buffers. A sink set after start takes
	 * effect on the next run.
	 */
	protected OutputStream outputWritter;
	protected OutputStream errorWritter;
	
	protected  BufferedOutputStream outputWritterBuffer;
	protected  BufferedOutputStream errorWritterBuffer;
	
	/**
	 * When debugging, lines sent to a sink are also echoed to the console.
	 */
	private boolean debug = IConnectPlugin.getDefault().isDebugging();

	/**
	 * Constructor
	 */
	public ExternalProgram() {
		running = false;
		display = IConnectPlugin.getStandardDisplay();
	} // ExternalProgram

	/**
	 * Constructor
	 * 
	 * @param cmd The shell command to execute.
	 */
	public ExternalProgram(String[] cmd) {
		running = false;
		command = cmd;
		display = IConnectPlugin.getStandardDisplay();
	} // ExternalProgram

	/**
	 * Constructor
	 * 
	 * @param cmd The shell command to execute.
	 * @param workingDir Program's working directory.
	 */
	public ExternalProgram(String[] cmd, String workingDir) {
		running = false;
		command = cmd;
		display = IConnectPlugin.getStandardDisplay();
		if (workingDir != null)
			this.workingDir = workingDir;
	} // ExternalProgram

	/**
	 * Sets the external program to invoke 
	 * 
	 * @param command The external program to invoke.
	 */
	public void setCommand(String[] command) {
		this.command = command;
	} // setCommand

	/**
	 * Gets the external program to execute 
	 * 
	 * @return The external program to invoke.
	 */
	public String[] getCommand() {
		return command;
	} // getCommand

	/**
	 * Stops the external program.
	 */
	public void stopExternalProgramm() {
		// destroy is only called while running is set. start(true) clears that flag before it
		// returns; after start(false) it stays set until the program ends.
		if (running)
			externalProgramProcess.destroy();
	} // stopExternalProgramm
	
	/**
	 * Invokes and waits for the external program to execute.
	 */
	public boolean start() {
		return start(true);
	} // start

	/**
	 * Invokes the external program, optionally waiting for it to complete
	 * 
	 * @param waitToFinish true if we wish the method to wait for the program to end.
	 * @return true if no error was detected, false otherwise.
	 */
	public boolean start(boolean waitToFinish) {

		// Starting again first kills a run that is still marked running.
		if (running)
			stopExternalProgramm();
		
		boolean result = true;
		try {
	
			errorOnProcess = false;
			errorMessage = "";
			String[] command = getCommand();
			// Uses the explicit working dir, or else the folder of command[0].
			File dir = new File(getWorkingDir());
	        ProcessBuilder pb = new ProcessBuilder(command);
	        pb.directory(dir);
	        // Streams stay separate so that only stderr lines count as failures.
	        pb.redirectErrorStream(false);
	        externalProgramProcess  = pb.start();
	        
	        if (outputWritter != null)
	        	outputWritterBuffer = new BufferedOutputStream(outputWritter);
	        if (errorWritter != null)
	        	errorWritterBuffer = new BufferedOutputStream(errorWritter);
	        
	        running = true;
	        errorAppender = new Thread() {
	        	public void run() {
	        		
	        		String line;
	        		InputStream is = externalProgramProcess.getErrorStream();
	        		InputStreamReader isr = new InputStreamReader(is);
	        		// The 100-char buffer only limits reads; readLine still returns whole lines.
	        		BufferedReader br = new BufferedReader(isr, 100);
	        		
	        		try {
	        			do {
	        				line = br.readLine();
	        				if (line != null) {
	        					if (errorWritterBuffer != null) {
	        						errorWritterBuffer.write(line.getBytes());
	        						errorWritterBuffer.write(System.getProperty(
	        								"line.separator").getBytes());
	        						if (debug) {
	        							System.err.println(line);
	        						}
	        					} else {
	        						// With no error sink, stderr goes to System.err regardless of
	        						// debug.
	        						System.err.println(line);
	        					}
	        					// Any stderr output, warnings included, makes start return false.
	        					// Only the last line is kept.
	        					errorOnProcess = true;
	        					errorMessage = line;
	        				}
	        			} while (line != null);
	        			
	        			if (errorWritterBuffer != null) {
	        				errorWritterBuffer.flush();
	        			}
	        			br.close();
	        		} catch(IOException e) {
	        			errorOnProcess = true;
	        			errorMessage =
	        					"Problem reading spawn input"+e.getMessage(); //$NON-NLS-1$
	        		}
	        	}
	        };
	        errorAppender.start();
	        Thread outputAppender = new Thread() {
	        	public void run() {
	        		String line;
	        		InputStream is = externalProgramProcess.getInputStream();
	        		InputStreamReader isr = new InputStreamReader(is);
	        		BufferedReader br = new BufferedReader(isr, 100);
	        		
	        		try {
	        			do {
	        				line = br.readLine();
	        				if (line != null) {
	        					// With no output sink, stdout is read and dropped. Draining it
	        					// keeps the child from blocking on a full pipe.
	        					if (outputWritterBuffer != null) {
	        						outputWritterBuffer.write(line.getBytes());
	        						outputWritterBuffer.write(System.getProperty(
	        								"line.separator").getBytes());
	        						if (debug) {
	        							System.out.println(line);
	        						}
	        					}
	        				}
	        			} while (line != null);
	        			
	        			if (outputWritterBuffer != null) {
	        				outputWritterBuffer.flush();
	        			}
	        			br.close();
	        		} catch(IOException e) {
	        			errorOnProcess = true;
	        			errorMessage =
	        					"Problem reading spawn input"+e.getMessage(); //$NON-NLS-1$
	        		}
	        	}
	        };
	        outputAppender.start();

	        if (waitToFinish) {
	        	try {
	        		// Blocks until the process exits and both readers reach the end of their streams,
	        		// so the sinks and the result hold all the output. An interrupt restores the
	        		// thread's interrupt flag instead of swallowing it.
	        		externalProgramProcess.waitFor();
	        		errorAppender.join();
	        		outputAppender.join();
	        	}
	        	catch (InterruptedException e) {
	        		Thread.currentThread().interrupt();
	        		running = false;
	        	}
	        } else {
	        	// Without waiting, the readers keep the streams and the handler clears running.
	        	new TerminationHandler().start();
	        	return !errorOnProcess;
	        }
	        
	        running = false;

	        externalProgramProcess.getInputStream().close();
	        externalProgramProcess.getOutputStream().close();
	        externalProgramProcess.getErrorStream().close();
	        
	        // True only if no stderr line or read error was recorded.
	        return !errorOnProcess;
       
        } catch (SWTException e) {
			// Launch failures are reported through false and errorMessage, not thrown.
			errorOnProcess = true;
			errorMessage =
				"Error launching process: " + e.getMessage(); //$NON-NLS-1$
			result = false;
		} catch (IOException e) {
			errorOnProcess = true;
			errorMessage =
				"Error launching process: " + e.getMessage(); //$NON-NLS-1$
			result = false;
		}

		return result;
	} // start

	/**
	 * Thread that waits for the external program to terminate and then clears the running flag
	 */
	class TerminationHandler extends Thread {
		public void run() {
			try {
				externalProgramProcess.waitFor();
			} catch (InterruptedException e) {
			}
			running = false;
		} // run
	} // TerminationHandler

	/**
	 * Sets the output writer that will receive all output generated by the program
	 * @param writter
	 */
	public void setOutputWritter(OutputStream writter) {
		outputWritter = writter;
	}

	/**
	 * Sets the error writer that will receive all error output
	 * @param writter
	 */
	public void setErrorWritter(OutputStream writter) {
		errorWritter = writter;
	}

	/**
	 * Returns the program working directory. If the working directory is not specifically
	 * set, it uses commands's path, or the current folder for a command without one.
	 * @return String
	 */
	protected String getWorkingDir() {
		// "/opt/tool/run" gives "/opt/tool"; "C:\tools\run.exe" gives "C:\tools".
		if (workingDir != null)
			return workingDir;
		if (command == null || command.length ==0)
			return null;
		// Any forward slash wins, even in a path that also holds backslashes.
		if (command[0].contains("/"))
			return command[0].substring(0, command[0].lastIndexOf("/"));
		if (command[0].contains("\\"))
			return command[0].substring(0, command[0].lastIndexOf("\\"));
		// A bare program name is looked up on the PATH and runs in the current folder.
		return ".";
	} // getWorkingDir

	/**
	 * Returns the stream from which to read the standard output.
	 */
	public InputStream getInputputStream() {
		// Null until the first start launches a process.
		if (externalProgramProcess != null)
			return externalProgramProcess.getInputStream();
		return null;
	} // getInputputStream

	/**
	 * Returns the stream from which to read the error output.
	 */
	public InputStream getErrorStream() {
		if (externalProgramProcess != null)
			return externalProgramProcess.getErrorStream();
		return null;
	} // getErrorStream


	/**
	 * Returns the running status of this program
	 * @return true if running, false otherwise
	 */
	public boolean isRunning() {
		return running;
	} // isRunning

	/**
	 * Returns whether we had an error while processing the output of the program
	 */
	public boolean getErrorOnProcess() {
		return errorOnProcess;
	} // getErrorOnProcess

	/**
	 * Returns the last error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	} // getErrorMessage
	
} // ExternalProgram
