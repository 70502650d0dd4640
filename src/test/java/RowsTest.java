/*
 * Tests the choose buttons and Clear All through the window itself. choose() works a real file
 * chooser on the event thread, as a user picking files and pressing OK would. The tests then check
 * the row arrays and text fields the window filled, and the filter the chooser offers. The Clear
 * All test captures the console to read what the library reports.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

/** The choose buttons, which fill the rows, and Clear All, which empties them. */
public class RowsTest extends Gui
{
    /**
     * The chooser is returned so the caller can check the filters it offered.
     */
    private JFileChooser choose(String button, File dir, File... picked) throws Exception {
        press(window, button);
        JFileChooser chooser = showing(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setCurrentDirectory(dir);
            chooser.setSelectedFiles(picked);
            chooser.approveSelection();
        });
        return chooser;
    }

    @Test
    public void chooseButtonsFillTheRows() throws Exception {
        File dir = tmp.getRoot();
        File m1 = write(dir, "m1.mov", movie(1)), m2 = write(dir, "m2.mov", movie(1));
        File card = tmp.newFolder("card");
        new File(card, "}CLP{").mkdir();

        // Two files picked with row 1's button fill rows 1 and 2 in order and leave row 3 empty.
        JFileChooser chooser = choose("jFolderDrop1", dir, m1, m2);
        // The rows are filled after the chooser closes, so the test waits for the second one.
        await(() -> window.pathsFrom[1] != null);
        assertEquals(m1.getAbsolutePath(), window.pathsFrom[0]);
        // dirs_from holds the picked file itself, not its parent folder.
        assertEquals(m2, window.dirs_from[1]);
        assertEquals(m2.getAbsolutePath(), Gui.<JTextField>field(window, "jFolder2").getText());
        assertNull(window.pathsFrom[2]);

        // Picking the card folder with row 2's destination button records its }CLP{ subfolder,
        // both in pathsTo and in the text field.
        choose("jToFolderDrop2", dir, card);
        await(() -> window.pathsTo[1] != null);
        String clp = new File(card, "}CLP{").getAbsolutePath();
        assertEquals(clp, window.pathsTo[1]);
        assertEquals(clp, Gui.<JTextField>field(window, "jToFolder2").getText());

        FileFilter filter = chooser.getChoosableFileFilters()[1];
        assertEquals("CF volumes, folders, Quicktime files, or MXF files", filter.getDescription());
        // The filter accepts folders, .mov files and upper-case .MXF files, and rejects other
        // extensions.
        assertTrue(filter.accept(card) && filter.accept(m1));
        assertTrue(filter.accept(write(dir, "C0001.MXF", new byte[0])));
        assertFalse(filter.accept(write(dir, "x.txt", new byte[0])));
    }

    @Test
    public void clearAllEmptiesEveryRowAndAsksTheLibrary() throws Exception {
        for (int p = 0; p < 4; p++) {
            from(window, p, tmp.getRoot());
            to(window, p, tmp.getRoot());
        }
        // Clear All's report goes to System.out, so the console is captured, then restored in
        // finally even if the wait times out.
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(console, true));
        try {
            press(window, "clear_butt");
            await(() -> console.size() > 0);
        } finally {
            System.setOut(out);
        }

        // The console holds just the library's return value, as printed.
        assertEquals("returned -7", console.toString().trim());
        for (int p = 0; p < 4; p++)
            assertTrue(window.pathsFrom[p] == null && window.dirs_from[p] == null
                       && window.pathsTo[p] == null && window.dirs_to[p] == null);
        // Each of the eight text fields is reset to a single space, not to an empty string.
        for (String name : new String[] {"jFolder", "jToFolder"})
            for (int row = 1; row <= 4; row++)
                assertEquals(" ", Gui.<JTextField>field(window, name + row).getText());
    }
}
