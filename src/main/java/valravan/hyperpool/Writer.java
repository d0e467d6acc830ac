package valravan.hyperpool;

import java.beans.ExceptionListener;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Writes an object as a java.beans script, transformed by an XSL if one is given. Reader reads it
 * back.
 */
public class Writer {
	
	private Templates templates;
	
	/**
	 * @param transformer a class-path resource naming the XSL, or null to keep the script as it is
	 */
	public Writer(String transformer) throws TransformerConfigurationException {
		templates = Reader.getTemplates(transformer);
	}
	
	public byte[] get(Object object) throws TransformerException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(output);
		encoder.setExceptionListener(new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				Start.logger.fine(e.toString());
			}
		});
		encoder.writeObject(object);
		encoder.close();
		if (templates == null)
			return output.toByteArray();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		templates.newTransformer().transform(new StreamSource(new ByteArrayInputStream(output.toByteArray())), new StreamResult(result));
		return result.toByteArray();
	}
	
	/**
	 * Writes get(object) to the file, making its folders.
	 */
	public void putObject(Object object, File file) throws IOException, TransformerException {
		byte[] data = get(object);
		file = Utils.getFile(file);
		file.getParentFile().mkdirs();
		OutputStream output = new FileOutputStream(file);
		try {
			output.write(data);
		} finally {
			output.close();
		}
	}
	
}
