/*
 * Starts the program through main, as a command line would, and checks the window it opens. The
 * check covers the title, the three action buttons with their labels, and the cancel button and
 * progress bar, which stay hidden while idle. The class does not extend Gui, so the window is
 * found among the open frames and disposed here.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JProgressBar;

import org.junit.Test;

public class StartTest
{
    @Test
    public void mainOpensTheWindowWithTheLibraryLoaded() throws Exception {
        FileConverter.main(new String[0]);
        FileConverter[] window = new FileConverter[1];
        // main may show the window after it returns, so the open frames are polled until a
        // FileConverter is showing.
        Gui.await(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof FileConverter && f.isShowing())
                    window[0] = (FileConverter) f;
            return window[0] != null;
        });
        FileConverter w = window[0];

        assertTrue(w.getTitle().endsWith("File Converter"));
        String[][] buttons = {{"convert_butt", "Convert"}, {"jCopy", "Non-Fragmented Copy"}, {"clear_butt", "Clear All"}};
        for (String[] b : buttons) {
            JButton button = Gui.field(w, b[0]);
            assertTrue(button.isShowing());
            assertEquals(b[1], button.getText());
        }
        assertFalse(Gui.<JButton>field(w, "cancel_button").isVisible());
        assertFalse(Gui.find(w, JProgressBar.class).isVisible());
        // No fixture closes this window, so the test disposes it.
        w.dispose();
    }
}
