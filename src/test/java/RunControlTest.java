import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Before;
import org.junit.Test;

/**
 * Cancel and close during a run. Row 1's only movie is a named pipe, which keeps it in progress
 * until the test releases it, and has no destination, so it writes into its own folder; row 2 is a
 * movie that a stopped run never reaches.
 */
public class RunControlTest extends Gui
{
    private File held;
    private File dst;
    private JLabel status;

    @Before
    public void startRun() throws Exception {
        File first = tmp.newFolder("first");
        dst = tmp.newFolder("dst");
        held = pipe(first, "a.mov");
        from(window, 0, first);
        from(window, 1, write(tmp.getRoot(), "b.mov", movie(10)));
        to(window, 1, dst);
        status = window.jStatus2;
        press(window, "convert_butt");
        await(() -> status.getText().startsWith("Converting to a.mxf"));
    }

    @Test(timeout = 60000)
    public void cancelStopsAfterTheFileInProgress() throws Exception {
        press(window, "cancel_button");
        await(() -> status.getText().startsWith("Cancelling"));
        release(held);
        await(() -> !window.proceed_to_cancel && status.getText().equals("Cancelled"));

        assertTrue(window.cancel_done);
        assertFalse(new File(dst, "b.mxf").exists());
        assertFalse(Gui.<JButton>field(window, "cancel_button").isVisible());
        assertNull(window.pathsTo[0]);

        held.delete();
        write(held.getParentFile(), "a.mov", movie(10));
        assertEquals("Success: 2 of 2 files converted.", run(window, "convert_butt"));
        assertTrue(new File(held.getParentFile(), "a.mxf").exists() && new File(dst, "b.mxf").exists());
    }

    @Test(timeout = 60000)
    public void closeWaitsForTheFileInProgress() throws Exception {
        Thread closing = new Thread(() -> window.formWindowClosing(null));
        closing.start();
        await(() -> status.getText().startsWith("Closing"));
        closing.join(1000);
        assertTrue(closing.isAlive());

        release(held);
        closing.join(20000);
        assertFalse(closing.isAlive());
        assertTrue(window.cancel_done);
        assertFalse(new File(dst, "b.mxf").exists());

        window.formWindowClosing(null);  // idle: returns at once
    }
}
