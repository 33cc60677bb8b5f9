package me.belvaro.diskinfo.reader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class that executes commands and returns result as String.
 * This is util class so therefore execute() and startProcess() methods are
 * static.
 */
public class CommandExecutor {

	/**
	 * Shared static state: concurrent execute() calls would overwrite each other's process and
	 * reader.
	 */
	private static Process process;
	private static BufferedReader outputReader;
	
	/**
	 * Executes supplied command and returns it's result as String.
	 * @param command	Command that should be executed.
	 * @return String	String value of command output.
	 */
	public static String execute(String command) {
		StringBuilder outputBuilder = new StringBuilder();
		
		try {
			// Only stdout is read; stderr is not consumed.
			startProcess(command);
			
			String line = outputReader.readLine();
			while (line != null) {
				outputBuilder.append(line).append("\n");
				line = outputReader.readLine();
			}
			finishProcess();
		} catch (Exception e) {
			Log.e("CommandsExecutor", "Failed to execute: " + command + ". Exception: " + e.getMessage());
		}
		
		return outputBuilder.toString();
	}
	
	/**
	 * Finish process that reads values from commands output.
	 * Close buffered reader and wait for process.
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	private static void finishProcess() throws IOException, InterruptedException {
		// The reader is closed before waiting so the wait starts after all output has been
		// consumed.
		outputReader.close();
		process.waitFor();
	}

	/**
	 * @param command	Command to start process for.
	 * @throws IOException 
	 */
	private static void startProcess(String command) throws IOException {
		process = Runtime.getRuntime().exec(command);
		outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	}
}
