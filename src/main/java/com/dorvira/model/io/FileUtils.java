/*
 * Copies one stream to another in 1 KB chunks until end of stream, then closes input and flushes
 * and closes output.
 */
package com.dorvira.model.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void copyFile(InputStream in, OutputStream out) throws IOException  {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	    in.close();		
	    out.flush();
	    out.close();
	}

}
