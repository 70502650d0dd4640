/*
 * Drives the Non-Fragmented Copy button. A temporary source folder is copied onto a card
 * destination, given as the nested folder card/}CLP{. The tests check the summary text, the copied
 * bytes, and the refusal of rows whose destination is not such a card folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JButton;

import org.junit.Before;
import org.junit.Test;

/** Non-fragmented copy, through the window's Non-Fragmented Copy button. */
public class CopyTest extends Gui
{
    private File src;
    private File card;

    @Before
    public void folders() throws Exception {
        src = tmp.newFolder("src");
        card = tmp.newFolder("card", "}CLP{");
    }

    @Test
    public void copiesEveryEntryOntoTheCard() throws Exception {
        byte[] clip = movie(300), notes = "notes".getBytes();
        write(src, "C0001.MXF", clip);
        write(src, "x.txt", notes);
        write(card, "C0001.MXF", new byte[] {1});
        from(window, 0, src);
        to(window, 0, card);

        // Every entry is copied, not only movies. C0001.MXF already exists on the card, so the
        // copy takes C0001_1.MXF.
        assertEquals("Success: 2 of 2 files copied.", run(window, "jCopy"));
        assertArrayEquals(clip, read(new File(card, "C0001_1.MXF")));
        assertArrayEquals(notes, read(new File(card, "x.txt")));
        assertArrayEquals(new byte[] {1}, read(new File(card, "C0001.MXF")));
    }

    @Test
    public void refusesRowsWithoutACardDestination() throws Exception {
        File plain = tmp.newFolder("plain");
        from(window, 0, write(src, "C0002.MXF", movie(10)));
        to(window, 1, plain);
        // Row 0 gets no destination, then the card, while row 1 keeps a plain folder and has no
        // source. Both layouts get the same refusal.
        for (File[] rowTo : new File[][] {{null, plain}, {card, plain}}) {
            window.dirs_to[0] = rowTo[0];
            window.pathsTo[0] = rowTo[0] == null ? null : rowTo[0].getAbsolutePath();

            assertEquals("Missing Destination folders: Missing destination CF card volume(s)",
                         run(window, "jCopy"));
            // A refused run copies nothing anywhere.
            assertEquals(0, card.list().length + plain.list().length);
            // The Copy button is enabled again after the refusal.
            assertTrue(Gui.<JButton>field(window, "jCopy").isEnabled());
        }
    }
}
