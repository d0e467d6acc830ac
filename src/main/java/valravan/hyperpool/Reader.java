package valravan.hyperpool;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Reads a source, transformed by an XSL if one is given, as a java.beans script. The reader is the
 * owner of the script's decoder, and each top-level object goes to put.
 */
public class Reader {
	
	private Templates templates;
	
	/**
	 * @param transformer a class-path resource naming the XSL, or null to read sources as they are
	 */
	public Reader(String transformer) throws TransformerConfigurationException {
		templates = getTemplates(transformer);
	}
	
	static Templates getTemplates(String transformer) throws TransformerConfigurationException {
		if (transformer == null)
			return null;
		return TransformerFactory.newInstance().newTemplates(new StreamSource(Reader.class.getResource(transformer).toString()));
	}
	
	/**
	 * @param source a URL, or else a file path
	 * @return the last top-level object of the script
	 */
	public Object getObject(String source) throws IOException, TransformerException {
		URL url;
		try {
			url = new URL(source);
		} catch (MalformedURLException e) {
			return getObject(new File(source));
		}
		return getObject(url.openStream(), url.toString());
	}
	
	public Object getObject(File file) throws IOException, TransformerException {
		file = Utils.getFile(file);
		return getObject(new FileInputStream(file), file.toURI().toString());
	}
	
	protected Object getObject(InputStream input, String id) throws IOException, TransformerException {
		if (templates != null) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			try {
				templates.newTransformer().transform(new StreamSource(input, id), new StreamResult(output));
			} finally {
				input.close();
			}
			input = new java.io.ByteArrayInputStream(output.toByteArray());
		}
		XMLDecoder decoder = new XMLDecoder(input, this, new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				Start.logger.log(Level.WARNING, e.toString(), e);
			}
		}, Reader.class.getClassLoader());
		Object object = null;
		try {
			// readObject throws ArrayIndexOutOfBoundsException after the last object.
			for (;;) {
				object = decoder.readObject();
				put(object);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		} finally {
			decoder.close();
		}
		return object;
	}
	
	/**
	 * Receives each top-level object of a script, in order. Does nothing here.
	 */
	protected void put(Object object) {
	}
	
}
