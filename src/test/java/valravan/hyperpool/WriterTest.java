/*
 * Checks that an object written by Writer to a file whose folders do not exist yet reads back
 * through Reader as an equal object, here a Rectangle.
 */
package valravan.hyperpool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class WriterTest {
	
	@Test
	void writtenBeanReadsBackEqual() throws Exception {
		File file = new File(Files.createTempDirectory("writer").toFile(), "a/b/rectangle.xml");
		Rectangle rectangle = new Rectangle(1, 2, 3, 4);
		new Writer(null).putObject(rectangle, file);
		assertEquals(rectangle, new Reader(null).getObject(file));
	}
	
}
