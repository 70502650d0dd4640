/*
 * Drives the Convert button from end to end. Each test writes small QuickTime movies into
 * temporary folders and fills rows with from and to. run() then presses Convert, answers the
 * dialog that ends the run, and returns its "title: message" text. The test checks that text
 * against the files left behind. The cases cover output naming, free names beside existing files,
 * output split into parts, the log of refused files, and rows whose destination is kept between
 * runs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;

/** Convert, through the window's Convert button and the converter library stand-in. */
public class ConvertTest extends Gui
{
    private File src;
    private File dst;

    @Before
    public void folders() throws Exception {
        src = tmp.newFolder("src");
        dst = tmp.newFolder("dst");
    }

    @Test
    public void convertsEveryMovieOfAFolder() throws Exception {
        byte[] a = movie(100), b = movie(200);
        write(src, "a.mov", a);
        write(src, "B.MOV", b);
        write(src, "notes.txt", a);
        from(window, 0, src);
        to(window, 0, dst);
        from(window, 1, new File(tmp.getRoot(), "removed"));  // a card taken out: nothing to list

        // Only the two .mov names count, in either letter case. notes.txt is skipped, and the
        // missing folder in row 1 adds nothing to the total.
        assertEquals("Success: 2 of 2 files converted.", run(window, "convert_butt"));
        // Each output takes the movie's name with .mxf in place of .mov and holds exactly the
        // input bytes.
        assertArrayEquals(a, read(new File(dst, "a.mxf")));
        assertArrayEquals(b, read(new File(dst, "B.mxf")));
        // Two entries means no log file was written in the destination on success.
        assertEquals(2, dst.list().length);
    }

    @Test
    public void writesBesideASingleFileUnderAFreeName() throws Exception {
        byte[] c = movie(50);
        // A row whose source is a single file and whose destination is unset writes into the
        // file's own folder.
        from(window, 0, write(src, "c.mov", c));
        write(src, "c.mxf", new byte[] {1});

        // c.mxf is already taken, so the output goes to c_1.mxf and the existing file keeps its
        // one byte.
        assertEquals("Success: 1 of 1 files converted.", run(window, "convert_butt"));
        assertArrayEquals(c, read(new File(src, "c_1.mxf")));
        assertArrayEquals(new byte[] {1}, read(new File(src, "c.mxf")));
        // The run does not fill in the row's missing destination.
        assertNull(window.pathsTo[0]);
    }

    @Test
    public void goesOnIntoFurtherFilesWhileMoreAreToCome() throws Exception {
        // The test run sets CONVERTERLIB_PART_SIZE to 1000 bytes.
        byte[] d = movie(2400);
        // The movie is 16 + 48 + 8 + 2400 = 2472 bytes, so 1000-byte parts give three files:
        // d.mxf, d_1.mxf and d_2.mxf.
        from(window, 0, write(src, "d.mov", d));
        to(window, 0, dst);

        assertEquals("Success: 1 of 1 files converted.", run(window, "convert_butt"));
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (String part : new String[] {"d.mxf", "d_1.mxf", "d_2.mxf"})
            joined.write(read(new File(dst, part)));
        // Joined in name order, the parts rebuild the input byte for byte.
        assertArrayEquals(d, joined.toByteArray());
        assertEquals(3, dst.list().length);
    }

    @Test
    public void logsWhatTheLibraryRefuses() throws Exception {
        write(src, "e.mov", "not a movie".getBytes());
        // Sparse: larger than the size limit without taking the room.
        try (RandomAccessFile big = new RandomAccessFile(new File(src, "f.mov"), "rw")) {
            // The length is one byte past SIZE_4GIG times MULTIPLE_4GIG.
            big.setLength(FileConverter.SIZE_4GIG * FileConverter.MULTIPLE_4GIG + 1);
        }
        from(window, 0, src);
        to(window, 0, dst);

        // startsWith is used because the message goes on after the count.
        assertTrue(run(window, "convert_butt").startsWith("Check logs: 0 of 2 files converted."));
        String log = new String(read(new File(dst, "FileConverterLog.txt")));
        assertTrue(log.contains("error parsing quicktime file: e.mov"));
        // The size refusal is logged under the output name f.mxf, not the source name.
        assertTrue(log.contains("Unsupported file: size is greater than 4 Gbytes: f.mxf"));
        // Only the log is left in the destination; neither refused file leaves output.
        assertEquals(1, dst.list().length);

        // The next run starts without the logged state.
        write(src, "e.mov", movie(10));
        new File(src, "f.mov").delete();
        assertEquals("Success: 1 of 1 files converted.", run(window, "convert_butt"));
    }

    @Test
    public void saysWhenTheLogCannotBeOpened() throws Exception {
        write(src, "e.mov", "not a movie".getBytes());
        // A folder in the log file's place makes opening the log fail.
        new File(dst, "FileConverterLog.txt").mkdir();
        from(window, 0, src);
        to(window, 0, dst);

        // press, not run, because two dialogs follow one another and each answer() closes one.
        press(window, "convert_butt");
        assertTrue(answer().startsWith("Could not open log file: "));
        // The run still ends with its summary after the log could not be opened.
        assertTrue(answer().startsWith("Check logs: 0 of 1 files converted."));
    }

    @Test
    public void keepsTheChosenDestinationsOfLaterRows() throws Exception {
        from(window, 0, write(src, "g.mov", movie(10)));
        File second = tmp.newFolder("second");
        write(second, "h.mov", movie(20));
        from(window, 1, second);
        to(window, 1, dst);

        // On the second run h.mxf exists, so the output goes to h_1.mxf; g.mov is written beside
        // itself each time.
        for (int run = 0; run < 2; run++)
            assertEquals("Success: 2 of 2 files converted.", run(window, "convert_butt"));
        assertTrue(new File(dst, "h.mxf").exists());
        assertTrue(new File(dst, "h_1.mxf").exists());
        // Row 1's chosen destination is used, not the folder of its source.
        assertFalse(new File(second, "h.mxf").exists());
        assertEquals(dst.getAbsolutePath(), window.pathsTo[1]);
    }
}
