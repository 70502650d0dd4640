import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Shared test fixture and helpers: a window and a temporary folder for each test, rows filled as
 * the choose buttons do, button presses, answers to the dialogs the workers show, and small
 * QuickTime movies.
 */
public abstract class Gui
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    FileConverter window;

    @Before
    public void openWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            window = new FileConverter();
            window.setVisible(true);
        });
    }

    @After
    public void closeWindow() {
        window.dispose();
    }

    static void from(FileConverter c, int p, File f) {
        c.dirs_from[p] = f;
        c.pathsFrom[p] = f.getAbsolutePath();
    }

    static void to(FileConverter c, int p, File f) {
        c.dirs_to[p] = f;
        c.pathsTo[p] = f.getAbsolutePath();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Presses a button of the window, named by its field, without waiting for what it opens. */
    static void press(FileConverter c, String button) throws Exception {
        AbstractButton b = field(c, button);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Presses Convert or Copy and answers the dialog at the end of the run: "title: message". */
    static String run(FileConverter c, String button) throws Exception {
        press(c, button);
        String answer = answer();
        await(() -> c.cancel_done && !c.clicked);
        return answer;
    }

    /** Closes the message dialog a worker waits on, as its OK button does. */
    static String answer() throws Exception {
        JOptionPane pane = showing(JOptionPane.class);
        String title = ((JDialog) SwingUtilities.getWindowAncestor(pane)).getTitle();
        SwingUtilities.invokeAndWait(() -> find(pane, AbstractButton.class).doClick());
        return title + ": " + pane.getMessage();
    }

    static <T extends Component> T showing(Class<T> type) throws Exception {
        Object[] found = new Object[1];
        await(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && (found[0] = find(w, type)) != null)
                    return true;
            return false;
        });
        return type.cast(found[0]);
    }

    static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    static byte[] movie(int mdat) {
        ByteBuffer b = ByteBuffer.allocate(16 + 48 + 8 + mdat);
        b.putInt(16).put("ftypqt  ".getBytes()).putInt(0);
        b.putInt(48).put("moov".getBytes()).put(new byte[40]);
        b.putInt(8 + mdat).put("mdat".getBytes());
        while (b.hasRemaining())
            b.put((byte) b.position());
        return b.array();
    }

    static File write(File dir, String name, byte[] bytes) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /**
     * A named pipe holds the converter library in its open() until the test opens it for
     * writing, which keeps a file in progress for as long as the test needs.
     */
    static File pipe(File dir, String name) throws Exception {
        File f = new File(dir, name);
        new ProcessBuilder("mkfifo", f.getPath()).start().waitFor();
        return f;
    }

    static void release(File pipe) throws Exception {
        new FileOutputStream(pipe).close();
    }
}
