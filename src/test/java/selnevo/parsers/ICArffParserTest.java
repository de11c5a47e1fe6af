/*
 * Parses a small ARFF text with a comment, a quoted label containing a space and '?' for missing
 * values, both from a file and from a reader. It saves the result and loads it again to compare,
 * and it checks that the parser rejects an unknown label and a row with the wrong number of
 * values.
 */
package selnevo.parsers;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import selnevo.core.ICAttribute;
import selnevo.core.ICData;
import selnevo.exceptions.ICParserException;

public class ICArffParserTest {

    static final String ARFF = "% a comment\n@relation weather\n\n"
            + "@attribute outlook {sunny,'over cast',rainy}\n@attribute temp numeric\n@attribute play {no,yes}\n\n"
            + "@data\nsunny,85,no\n'over cast',?,yes\nrainy,70.5,?\n";

    @Test
    public void readsAFileAndWritesItBack() throws Exception {
        File f = File.createTempFile("weather", ".arff");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) {
            w.write(ARFF);
        }
        ICData data = new ICData(f.getPath());
        assertEquals("weather", data.getName());
        // The text declares no class attribute, so no class indexes are set.
        assertNull(data.getClassIndexes());
        assertEquals(3, data.numAttributes());
        assertEquals(3, data.numInstances());
        assertEquals(ICAttribute.ICAttType.categorical, data.attribute(0).getType());
        assertEquals(ICAttribute.ICAttType.numeric, data.attribute(1).getType());
        // The quoted 'over cast' is read as label index 1, with its quotes removed.
        assertEquals(1.0, data.instance(1).getAttValue(0), 0);
        assertEquals(70.5, data.instance(2).getAttValue(1), 0);
        assertTrue(data.instance(1).isMissing(1));
        // A '?' counts as missing for the numeric column and for the categorical one alike.
        assertTrue(data.instance(2).isMissing(2));

        StringWriter out = new StringWriter();
        // Writing to a StringWriter and loading it back keeps the round trip in memory. The
        // values, missing markers included, must come back the same.
        ICArffParser.save(data, out);
        ICData again = ICArffParser.load(new StringReader(out.toString()));
        assertEquals(data.getAttList(), again.getAttList());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(data.instance(i).getInstanceValues(), again.instance(i).getInstanceValues(), 0);
        }
    }

    @Test(expected = ICParserException.class)
    public void rejectsAValueOutsideTheLabels() throws Exception {
        // z is not one of the declared labels x and y.
        ICArffParser.load(new StringReader("@relation r\n@attribute a {x,y}\n@data\nz\n"));
    }

    @Test(expected = ICParserException.class)
    public void rejectsARowOfTheWrongLength() throws Exception {
        // One attribute is declared but the row has two values.
        ICArffParser.load(new StringReader("@relation r\n@attribute a {x,y}\n@data\nx,y\n"));
    }
}
