/*
 * Wraps a BufferedReader over a file and reads its text whole, as lines, or one line at a time. A
 * constructor opens the reader, and all read methods then consume that one reader from its current
 * position, so after readAll or readLines further reads get nothing; close should come last. Most
 * I/O failures print a trace and end the process, but readFileSafe opens and closes its own reader
 * and passes IOException to the caller.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

class InFile {

	/**
	 * Shared by every read method; subclasses using the protected constructor must assign it
	 * themselves.
	 */
	protected BufferedReader breader;
	
	protected InFile() {
	}
	
	/**
	 * FileReader decodes with the platform default charset; use the two-argument constructor to
	 * choose one.
	 */
	public InFile(String fileName) {
		try {
			breader = new BufferedReader(new FileReader(fileName));
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	public InFile(String fileName, String encoding) {
		try {
			breader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	public static String readFileSafe(String fileName, String encoding) throws IOException {
		BufferedReader breader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));
		final int BLOCKSIZE = 10240;
		// At most 10 * 1024 * 1024 = 10,485,760 chars; the check runs before appending, so a block
		// that would pass the limit throws instead of being added.
		final int MAXTOTALSIZE = 10 * 1024 * 1024;
		char[] bcontent = new char[BLOCKSIZE];
		String lines = "";

		try {
			int n = 0;
			n = breader.read(bcontent, 0, BLOCKSIZE);
			while (n >= 0) {
				if (n + lines.length() > MAXTOTALSIZE) {
					throw new RuntimeException("This file is too big.  It must be less than " + MAXTOTALSIZE + ".");
				}
				lines = lines + String.valueOf(bcontent, 0, n);
				n = breader.read(bcontent, 0, BLOCKSIZE);
			}
		} finally {
			breader.close();
		}
		return lines;
	}
	
	/**
	 * Reads from the current position and leaves the reader open; unlike readFileSafe, an I/O
	 * error ends the process.
	 */
	public String readAll() {
		final int BLOCKSIZE = 10240;
		final int MAXTOTALSIZE = 10 * 1024 * 1024;
		char[] bcontent = new char[BLOCKSIZE];
		String lines = "";
		try {
			int n = 0;
			n = breader.read(bcontent, 0, BLOCKSIZE);
			while (n >= 0) {
				if (n + lines.length() > MAXTOTALSIZE) {
					throw new RuntimeException("This file is too big.  It must be less than " + MAXTOTALSIZE + ".");
				}
				lines = lines + String.valueOf(bcontent, 0, n);
				n = breader.read(bcontent, 0, BLOCKSIZE);
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		return lines;
	}
	
	public String[] readLines() {
		LinkedList<String> lines = new LinkedList<String>();
		String line = null;
		try {
			line = breader.readLine();
			while (line != null) {
				lines.add(line);
				line = breader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		return lines.toArray(new String[lines.size()]);
	}
	
	public String readLine() {
		String line = null;
		try {
			line = breader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		return line;
	}

	public void close() {
		try {
			breader.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

}
