/*
 * Wraps a BufferedWriter for writing text files piece by piece or line by line. Any IOException
 * while opening, writing, flushing or closing prints a stack trace and ends the process with
 * status -1, so callers never receive an exception. With alwaysFlush set, every write is flushed
 * at once.
 */
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class OutFile {
	protected BufferedWriter bwriter;
	protected boolean alwaysFlush;
	protected boolean append;
	
	/**
	 * Opens with truncation, not append, writes one line and closes.
	 */
	static void quickWrite(String fileName, String charSet, String line) {
		OutFile o = new OutFile(fileName, charSet);
		o.write(line);
		o.newLine();
		o.close();
	}
	
	public OutFile(String fileName, String charSet, boolean alwaysFlush, boolean append) {
		this.alwaysFlush = alwaysFlush;
		this.append = append;
		
		// With append false an existing file is truncated; with true the text is added to its end.
		try { bwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, append), charSet)); }
		
		catch(IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	public OutFile(String fileName, boolean alwaysFlush) {
		this.alwaysFlush = alwaysFlush;
		
		// FileWriter uses the platform default charset and always truncates; the append field is
		// left false here.
		try { bwriter = new BufferedWriter(new FileWriter(fileName)); }
		
		catch(IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	public OutFile(String fileName) {
		this(fileName, false);
	}
	
	public OutFile(String fileName, String charSet, boolean alwaysFlush) {
		this(fileName, charSet, alwaysFlush, false);
	}
	
	public OutFile(String fileName, String charSet) {
		this(fileName, charSet, false, false);
	}	
	
	public void write(String s) {
		write(s, false);
	}
	
	public void writeLine(String s) {
		write(s, true);
	}
	
	public void newLine() {
		write(null, true);
	}
	
	private void write(String s, boolean newLine) {
		try {
			// A null string writes nothing, which newLine relies on to emit only a line separator.
			if(s != null)
				bwriter.write(s);
			
			if(newLine)
				bwriter.newLine();
			
			if(alwaysFlush)
				bwriter.flush();
		}
		
		catch(IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	public void flush() {
		try { bwriter.flush(); }
		
		catch(IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	public void close() {
		try {
			bwriter.flush();
			bwriter.close();
		}
		
		catch(IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
}
