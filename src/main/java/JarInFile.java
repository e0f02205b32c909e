/*
 * Opens a classpath resource instead of a file and gives it to InFile's read methods, assigning
 * the inherited breader directly after InFile's protected no-argument constructor.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

class JarInFile extends InFile {

	/**
	 * Class.getResource resolves the path relative to this class's package unless it starts with
	 * "/"; a malformed URI ends the process.
	 */
	private File getFile(String resourcePath){
		File file = null;
		try {
			URI uri = getClass().getResource(resourcePath).toURI();
			file = new File(uri);
		} catch (URISyntaxException e) {
			System.err.println("URISyntaxException");
			e.printStackTrace();
			System.exit(1);
		}
		return file;
	}
	
	public JarInFile(String resourcePath) {
		InputStream instream = getClass().getClassLoader().getResourceAsStream(resourcePath);
		breader = new BufferedReader(new InputStreamReader(instream));
	}
	
	public static String readFileQuick(String resourcePath, String encoding) {
		InFile inf = new JarInFile(resourcePath, encoding);
		return inf.readAll();
	}
	
	/**
	 * A missing resource yields a null stream. The assert checks it only when assertions are
	 * enabled; otherwise InputStreamReader throws NullPointerException, which is caught to print
	 * the arguments and exit.
	 */
	public JarInFile(String resourcePath, String encoding) {
		try {
			InputStream instream = getClass().getClassLoader().getResourceAsStream(resourcePath);
			assert instream != null;
			try {
				breader = new BufferedReader(new InputStreamReader(instream, encoding));
			} catch (NullPointerException e) {
				e.printStackTrace();
				System.err.println(resourcePath);
				System.err.println(instream);
				System.err.println(encoding);
				System.exit(1);
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
}
