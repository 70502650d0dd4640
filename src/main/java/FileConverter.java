/*
 * Main window of a desktop tool that turns .mov files into .mxf files, or copies files onto }CLP{
 * folders, through native methods from the converterlib library. The user fills up to four source
 * slots and matching destination slots with chooser buttons. Slot i lives in pathsFrom[i] and
 * dirs_from[i], and its destination in pathsTo[i] and dirs_to[i]. Convert and Non-Fragmented Copy
 * call convert_start, which disables every chooser, then start a ConvertWorker or CopyWorker. That
 * worker reads the slots and calls back into the natives, error_check, get_size_as_string and the
 * status labels. A run ends in convert_stop; Cancel and window closing raise proceed_to_cancel and
 * wait for convert_stop to set cancel_done.
 */
import java.awt.Color;
import java.io.File;
import java.util.Objects;

import javax.swing.JFileChooser;

/**
 * Most fields carry no access modifier, so the worker classes in the same package read and write
 * them directly.
 */
public class FileConverter extends javax.swing.JFrame {

    static {
        // Runs once when the class is initialized. The library is looked up by the platform's file
        // name for converterlib. If it cannot be loaded, UnsatisfiedLinkError is thrown and the
        // window is never built.
        System.loadLibrary("converterlib");
        }
    
    native int fwSetMode(int f_mode);
    /**
     * ConvertWorker treats 0 as success and MORE_FILES_TO_COME as a request to create another file
     * and call genNextMxf on it. Any other value it passes to error_check as a failure.
     */
    native int fileconvertToMxf(String from_path, String to_path, int no_frag);
    /**
     * CopyWorker reads its result the same way, except that no further files are requested.
     */
    native int filecopyNonFrag(String from_path, String to_path);
    native int fileconvertToQt(String from_path, String to_path);
    /**
     * Called on each newly created partial file. Its result is read like fileconvertToMxf's, so it
     * can ask for yet another file.
     */
    native int genNextMxf(String seed_path, int skip_play_mode, int my_no_frag);
    /**
     * Negative codes are failures. ERR_TOO_LARGE is also set in Java by the workers before calling
     * native code. error_check logs most of these codes, while ERR_FULLDISK ends the run in both
     * workers.
     */
    public static final int ERR_TEMPLATE =		(-3);
    public static final int ERR_FULLDISK =		(-34);
    public static final int ERR_QT_ACC =		(-4);
    public static final int ERR_QT_PARSE =		(-5);
    public static final int ERR_QT_XDR =		(-6);
    public static final int ERR_MXF =			(-7);
    public static final int ERR_MXF_PARSE =		(-8); 
    public static final int ERR_MXF_XDR =		(-9); 
    public static final int ERR_QT_UNSUPPORTED =	(-10); 
    public static final int ERR_QT_UNSUPPORTED_AUDIO =	(-11); 
    public static final int ERR_TOO_LARGE =            (-12); 
    /**
     * The only positive code and not an error. The workers' partial loops rely on it differing
     * from 0 and from every negative code.
     */
    public static final int MORE_FILES_TO_COME =       (1);
    
    native int sendProgressStatus(int[] progress_data);

    // 4gig		    
    public static final long SIZE_4GIG = 3950000000L;
    /**
     * CopyWorker limits a source to SIZE_4GIG bytes. ConvertWorker limits it to SIZE_4GIG ×
     * MULTIPLE_4GIG = 3,950,000,000 × 8 = 31,600,000,000. Both constants are long, since
     * 3,950,000,000 already exceeds the int range.
     */
    public static final long MULTIPLE_4GIG = (2L * 4L);

    // Variables
    boolean log_open = false;
    /**
     * Writer for the current slot's log. It is valid only while log_open is true and is replaced
     * by open_log when a slot's first logged error arrives.
     */
    java.io.BufferedWriter out;
    /**
     * One chooser shared by all eight chooser buttons. Each handler sets the multi-selection,
     * selection mode and button text before showing it, since the previous handler's settings
     * would otherwise remain.
     */
    private JFileChooser fc;  // FileChooser for drag/drop
    /**
     * Slot arrays are indexed 0 to 3 for the four rows, and null marks an empty slot. The workers
     * test pathsFrom first, then use dirs_from, so a filled slot needs both set.
     */
    String[] pathsFrom = new String[4];  // paths from
    /**
     * A null destination is allowed for Convert, which fills it in from the source, but not for
     * Copy.
     */
    String[] pathsTo = new String[4];  // paths to
    File[] dirs_from = new File[4];  // directories/volumes from
    /**
     * Set only by the to-folder handlers, so it reflects any }CLP{ redirect made when the folder
     * was chosen.
     */
    File[] dirs_to = new File[4];  // directories/volumes to
    /**
     * The current destination file, set by the workers before error_check runs. open_log and
     * error_check read it.
     */
    File file_to;   // file to
    String file_name;
    /**
     * Set by error_check once a line reaches the log. The workers read it at the end of a run to
     * choose the Check logs dialog over Success, and convert_stop clears it.
     */
    boolean log_written = false;
    /**
     * volatile because CancelWorker or CloseWorker writes it while the running worker reads it
     * between files.
     */
    volatile boolean proceed_to_cancel = false;
    /**
     * true means no run is active. convert_start and the button handlers set it to false, and
     * convert_stop sets it to true, which ends the waits in CancelWorker and formWindowClosing.
     */
    volatile boolean cancel_done = true;  // initially set to true
    /**
     * Set by the Convert and Copy handlers and cleared only by convert_stop. A press while it is
     * true is ignored.
     */
    boolean clicked = false;
    /**
     * Scratch list of entries in a folder. It is replaced by File.list() before it is read.
     */
    String[] files_list;
    /**
     * Scratch flag shared by the to-folder handlers and ConvertWorker. The controls are disabled
     * during runs, so the two never use it at once.
     */
    boolean cf_vol_flag = false;
    /**
     * Per-slot flag passed to the native calls. ConvertWorker sets it to 1 when the slot's
     * destination is in a }CLP{ folder and to 0 otherwise.
     */
    int[] no_frag = {0, 0, 0, 0};  // fragmented flag

    /**
     * Colors the workers give the status labels: purple for counts, green while working, red for
     * cancel, close and full disk.
     */
    Color lightBlueColor;
    Color blueColor;
    Color greenColor;
    Color redColor;
    Color purpleColor;
    
    public int progress_percent;
    
    private javax.swing.JButton cancel_button;
    private javax.swing.JButton clear_butt;
    private javax.swing.JButton convert_butt;
    private javax.swing.JButton jCopy;
    private javax.swing.JTextField jFolder1;
    private javax.swing.JTextField jFolder2;
    private javax.swing.JTextField jFolder3;
    private javax.swing.JTextField jFolder4;
    private javax.swing.JButton jFolderDrop1;
    private javax.swing.JButton jFolderDrop2;
    private javax.swing.JButton jFolderDrop3;
    private javax.swing.JButton jFolderDrop4;
    private javax.swing.JPanel jFromVols;
    private javax.swing.JPanel jFromVols1;
    private javax.swing.JPanel jImportPanel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JProgressBar jProgressBar1;
    /**
     * Package-private so the workers can set text and color. jStatus1 shows file counts and
     * jStatus2 the current action or outcome.
     */
    javax.swing.JLabel jStatus1;
    javax.swing.JLabel jStatus2;
    private javax.swing.JTextField jToFolder1;
    private javax.swing.JTextField jToFolder2;
    private javax.swing.JTextField jToFolder3;
    private javax.swing.JTextField jToFolder4;
    private javax.swing.JButton jToFolderDrop1;
    private javax.swing.JButton jToFolderDrop2;
    private javax.swing.JButton jToFolderDrop3;
    private javax.swing.JButton jToFolderDrop4;
    /**
     * The workers call showMessageDialog through this instance. That method is static, so the
     * instance's own state plays no part in the dialogs.
     */
    javax.swing.JOptionPane w_popup_window;
            

    /** Creates new form FileConverter */
    public FileConverter() {
        
        // Must run first, since the lines below use cancel_button and jProgressBar1, which it
        // creates.
        initComponents();
        
        // Add a filter for .mxf and .mov files only
        String[] filter_str = {"mov", "mxf"};

        // Created after the components but before the window is shown, so every chooser handler
        // finds it ready.
        fc = new JFileChooser();
        ExampleFileFilter filter = new ExampleFileFilter(filter_str, "CF volumes, folders, Quicktime files, or MXF files");
        // Adds the filter to the chooser's list, built from the two extensions and the
        // description.
        fc.addChoosableFileFilter(filter);

        // set up colors
        lightBlueColor = new Color(0, 0, 255);
        blueColor = new Color(51, 51, 255);
        greenColor = new Color(0,102,0);
        redColor = new Color(204, 0,0);
        purpleColor = new Color(51,0,153);

        // Cancel is hidden until convert_start shows it, and convert_stop hides it again.
        cancel_button.setVisible(false);
        jProgressBar1.setVisible(false);
    }

    
    // <editor-fold defaultstate="collapsed" desc=" GENERATED INIT -- DO NOT MODIFY ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds the window. A status panel with two labels, Cancel and the progress bar sits
        // above an import panel holding four source rows, four destination rows and the Clear All,
        // Convert and Copy buttons. All of it is laid out with the swing-layout GroupLayout.
        jImportPanel = new javax.swing.JPanel();
        jFromVols = new javax.swing.JPanel();
        jFolder1 = new javax.swing.JTextField();
        jFolder2 = new javax.swing.JTextField();
        jFolder3 = new javax.swing.JTextField();
        jFolder4 = new javax.swing.JTextField();
        jFolderDrop1 = new javax.swing.JButton();
        jFolderDrop2 = new javax.swing.JButton();
        jFolderDrop3 = new javax.swing.JButton();
        jFolderDrop4 = new javax.swing.JButton();
        convert_butt = new javax.swing.JButton();
        jFromVols1 = new javax.swing.JPanel();
        jToFolder1 = new javax.swing.JTextField();
        jToFolder2 = new javax.swing.JTextField();
        jToFolder3 = new javax.swing.JTextField();
        jToFolder4 = new javax.swing.JTextField();
        jToFolderDrop1 = new javax.swing.JButton();
        jToFolderDrop2 = new javax.swing.JButton();
        jToFolderDrop3 = new javax.swing.JButton();
        jToFolderDrop4 = new javax.swing.JButton();
        clear_butt = new javax.swing.JButton();
        jCopy = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jStatus1 = new javax.swing.JLabel();
        jStatus2 = new javax.swing.JLabel();
        cancel_button = new javax.swing.JButton();
        jProgressBar1 = new javax.swing.JProgressBar();
        // This JOptionPane instance is also added to the content pane below, as a 15-pixel
        // component at the top.
        w_popup_window = new javax.swing.JOptionPane();

        // EXIT_ON_CLOSE acts after the windowClosing listeners return, so formWindowClosing can
        // delay the exit until a run has stopped.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Example Labs Flash XDR / nanoFlash File Converter");
        // Routes the window's close request to formWindowClosing.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jImportPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1, new java.awt.Color(51, 102, 255)));

        jFromVols.setBorder(javax.swing.BorderFactory.createTitledBorder(new javax.swing.border.LineBorder(new java.awt.Color(51, 102, 255), 1, true), " Source Folders/ CF Volumes/ Files:", javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Lucida Grande", 0, 13), new java.awt.Color(51, 102, 255)));

        // Path fields are read-only, so only the chooser buttons change what they show, keeping
        // them in step with the slot arrays.
        jFolder1.setEditable(false);
        jFolder1.setText(" ");

        jFolder2.setEditable(false);

        jFolder3.setEditable(false);

        jFolder4.setEditable(false);

        jFolderDrop1.setFont(new java.awt.Font("Dialog", 1, 10));
        jFolderDrop1.setForeground(new java.awt.Color(0, 0, 255));
        // The ">>" button on row 1 can fill all four rows at once; the ">" buttons fill only their
        // own row.
        jFolderDrop1.setText(">>");
        jFolderDrop1.setToolTipText("Select multiple volumes/folders (at the same directory level)");
        // Each button forwards to its own handler below.
        jFolderDrop1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jFolderDrop1ActionPerformed(evt);
            }
        });

        jFolderDrop2.setFont(new java.awt.Font("Dialog", 1, 10));
        jFolderDrop2.setForeground(new java.awt.Color(0, 0, 255));
        jFolderDrop2.setText(">");
        jFolderDrop2.setToolTipText("Select volume/folder");
        jFolderDrop2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jFolderDrop2ActionPerformed(evt);
            }
        });

        jFolderDrop3.setFont(new java.awt.Font("Dialog", 1, 10));
        jFolderDrop3.setForeground(new java.awt.Color(0, 0, 255));
        jFolderDrop3.setText(">");
        jFolderDrop3.setToolTipText("Select volume/folder");
        jFolderDrop3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jFolderDrop3ActionPerformed(evt);
            }
        });

        jFolderDrop4.setFont(new java.awt.Font("Dialog", 1, 10));
        jFolderDrop4.setForeground(new java.awt.Color(0, 0, 255));
        jFolderDrop4.setText(">");
        jFolderDrop4.setToolTipText("Select volume/folder");
        jFolderDrop4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jFolderDrop4ActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jFromVolsLayout = new org.jdesktop.layout.GroupLayout(jFromVols);
        jFromVols.setLayout(jFromVolsLayout);
        // Rows are listed 4 to 1 in the horizontal group, but that order does not matter there,
        // since the vertical group puts row 1 on top. Each row is a button of preferred width 60
        // that may grow, followed by a field fixed at 212 pixels.
        jFromVolsLayout.setHorizontalGroup(
            jFromVolsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jFromVolsLayout.createSequentialGroup()
                .addContainerGap()
                .add(jFromVolsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jFromVolsLayout.createSequentialGroup()
                        .add(jFolderDrop4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jFolder4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 212, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jFromVolsLayout.createSequentialGroup()
                        .add(jFolderDrop3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jFolder3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 212, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jFromVolsLayout.createSequentialGroup()
                        .add(jFolderDrop2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jFolder2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 212, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jFromVolsLayout.createSequentialGroup()
                        .add(jFolderDrop1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jFolder1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 212, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The gap between rows 1 and 2 may stretch; the other row gaps are fixed at 18 pixels.
        jFromVolsLayout.setVerticalGroup(
            jFromVolsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jFromVolsLayout.createSequentialGroup()
                .add(jFromVolsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jFolder1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jFolderDrop1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 18, Short.MAX_VALUE)
                .add(jFromVolsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jFolder2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jFolderDrop2))
                .add(18, 18, 18)
                .add(jFromVolsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jFolder3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jFolderDrop3))
                .add(18, 18, 18)
                .add(jFromVolsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jFolder4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jFolderDrop4))
                .addContainerGap())
        );

        convert_butt.setText("Convert");
        convert_butt.setToolTipText("Convert .MOV to .MXF (XDCAM EX or XDCAM 422 only)");
        // Starts a conversion run through convert_buttActionPerformed.
        convert_butt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                convert_buttActionPerformed(evt);
            }
        });

        jFromVols1.setBorder(javax.swing.BorderFactory.createTitledBorder(new javax.swing.border.LineBorder(new java.awt.Color(51, 102, 255), 1, true), " Corresponding Destination Folders:", javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Lucida Grande", 0, 13), new java.awt.Color(51, 102, 255)));

        jToFolder1.setEditable(false);
        // This hint holds for Convert only. CopyWorker stops unless every filled source has a
        // destination ending in }CLP{.
        jToFolder1.setText("(these default to source folder)");

        jToFolder2.setEditable(false);

        jToFolder3.setEditable(false);

        jToFolder4.setEditable(false);

        jToFolderDrop1.setFont(new java.awt.Font("Dialog", 1, 10));
        jToFolderDrop1.setForeground(new java.awt.Color(0, 0, 255));
        jToFolderDrop1.setText(">>");
        jToFolderDrop1.setToolTipText("Select multiple volumes/folders (at the same directory level)");
        // The ">>" destination button can fill all four destination rows, moving each into its
        // }CLP{ sub-folder when one exists.
        jToFolderDrop1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToFolderDrop1ActionPerformed(evt);
            }
        });

        jToFolderDrop2.setFont(new java.awt.Font("Dialog", 1, 10));
        jToFolderDrop2.setForeground(new java.awt.Color(0, 0, 255));
        jToFolderDrop2.setText(">");
        jToFolderDrop2.setToolTipText("Select volume/folder");
        jToFolderDrop2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToFolderDrop2ActionPerformed(evt);
            }
        });

        jToFolderDrop3.setFont(new java.awt.Font("Dialog", 1, 10));
        jToFolderDrop3.setForeground(new java.awt.Color(0, 0, 255));
        jToFolderDrop3.setText(">");
        jToFolderDrop3.setToolTipText("Select volume/folder");
        jToFolderDrop3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToFolderDrop3ActionPerformed(evt);
            }
        });

        jToFolderDrop4.setFont(new java.awt.Font("Dialog", 1, 10));
        jToFolderDrop4.setForeground(new java.awt.Color(0, 0, 255));
        jToFolderDrop4.setText(">");
        jToFolderDrop4.setToolTipText("Select volume/folder");
        jToFolderDrop4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToFolderDrop4ActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jFromVols1Layout = new org.jdesktop.layout.GroupLayout(jFromVols1);
        jFromVols1.setLayout(jFromVols1Layout);
        // Same row arrangement as the source panel: a growable button, then a 212-pixel field.
        jFromVols1Layout.setHorizontalGroup(
            jFromVols1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jFromVols1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jFromVols1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jFromVols1Layout.createSequentialGroup()
                        .add(jToFolderDrop4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jToFolder4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 212, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jFromVols1Layout.createSequentialGroup()
                        .add(jToFolderDrop3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jToFolder3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 212, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jFromVols1Layout.createSequentialGroup()
                        .add(jToFolderDrop2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jToFolder2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 212, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jFromVols1Layout.createSequentialGroup()
                        .add(jToFolderDrop1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jToFolder1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 212, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // As on the source side, only the first gap between rows stretches.
        jFromVols1Layout.setVerticalGroup(
            jFromVols1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jFromVols1Layout.createSequentialGroup()
                .add(jFromVols1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jToFolder1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jToFolderDrop1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 18, Short.MAX_VALUE)
                .add(jFromVols1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jToFolder2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jToFolderDrop2))
                .add(18, 18, 18)
                .add(jFromVols1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jToFolder3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jToFolderDrop3))
                .add(18, 18, 18)
                .add(jFromVols1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jToFolder4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jToFolderDrop4))
                .addContainerGap())
        );

        clear_butt.setText("Clear All");
        // Clears every slot; it is disabled during runs by convert_start.
        clear_butt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clear_buttActionPerformed(evt);
            }
        });

        jCopy.setText("Non-Fragmented Copy");
        jCopy.setToolTipText("Make a non-fragmented copy of files to formatted CF cards (chosen above) to play on Flash XDR/nanoFlash");
        // Starts a copy run through jCopyActionPerformed.
        jCopy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCopyActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jImportPanelLayout = new org.jdesktop.layout.GroupLayout(jImportPanel);
        jImportPanel.setLayout(jImportPanelLayout);
        // The source and destination panels sit side by side. Below them, Clear All, Convert and
        // Copy form one row with fixed gaps of 187 and 77 pixels and one gap that stretches.
        jImportPanelLayout.setHorizontalGroup(
            jImportPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jImportPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jImportPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jImportPanelLayout.createSequentialGroup()
                        .add(jFromVols, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 305, Short.MAX_VALUE)
                        .add(18, 18, 18)
                        .add(jFromVols1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 308, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(39, 39, 39))
                    .add(jImportPanelLayout.createSequentialGroup()
                        .add(clear_butt)
                        .add(187, 187, 187)
                        .add(convert_butt)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 76, Short.MAX_VALUE)
                        .add(jCopy)
                        .add(77, 77, 77)))
                )
        );
        // The two panels share the top line, and the three buttons share a baseline beneath them.
        jImportPanelLayout.setVerticalGroup(
            jImportPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jImportPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jImportPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jFromVols1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jFromVols, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 26, Short.MAX_VALUE)
                .add(jImportPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(clear_butt)
                    .add(convert_butt)
                    .add(jCopy))
                .addContainerGap())
        );

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(51, 102, 255)));

        // Both status labels start in blue with the introductory text until a run replaces it.
        jStatus1.setFont(new java.awt.Font("Lucida Grande", 1, 13));
        jStatus1.setForeground(new java.awt.Color(51, 102, 255));
        jStatus1.setText("Convert XDCAM EX or XDCAM 422 .MOV files to (Flash XDR/nanoFlash) .MXF files.");

        jStatus2.setFont(new java.awt.Font("Lucida Grande", 1, 13));
        jStatus2.setForeground(new java.awt.Color(51, 102, 255));
        jStatus2.setText("Or make a non-fragmented copy of recorded files to CF cards for playing.");

        cancel_button.setText("Cancel");
        // Each press starts a CancelWorker.
        cancel_button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancel_buttonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The progress bar and both labels share one column of preferred width 569, with Cancel to
        // their right.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jProgressBar1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 569, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jStatus1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 569, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jStatus2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 569, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cancel_button)
                .addContainerGap())
        );
        // Cancel sits on jStatus2's baseline, and the 12-pixel progress bar sits beneath them.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(20, 20, 20)
                .add(jStatus1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cancel_button)
                    .add(jStatus2))
                .add(12, 12, 12)
                .add(jProgressBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 12, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The content pane stacks the popup component, the status panel and the import panel from
        // top to bottom.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, w_popup_window, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jImportPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(w_popup_window, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(5, 5, 5)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jImportPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(20, 20, 20))
        );

        // Sizes the frame to its components' preferred sizes before main shows it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Fills source slots from slot 0 in selection order, accepting files or folders. Two chosen
     * items set slots 0 and 1 and leave slots 2 and 3 as they were. Items past the fourth are
     * ignored.
     */
    private void jFolderDrop1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jFolderDrop1ActionPerformed
        // Handle Import Button presses

        fc.setMultiSelectionEnabled(true);
        fc.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);

        fc.setApproveButtonText("Choose (up to 4 at the same level)");
        // Modal, so the handler waits here until the chooser closes.
        int returnVal = fc.showOpenDialog(FileConverter.this);

        if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
            File[] selected_files = fc.getSelectedFiles();
            
            // The File and its path string are set together, since the workers need both in a
            // filled slot.
            dirs_from[0] = selected_files[0];
            jFolder1.setText(dirs_from[0].getAbsolutePath()); // update label
            pathsFrom[0] = new String(dirs_from[0].getAbsolutePath());

            if (selected_files.length > 1) {
                dirs_from[1] = selected_files[1];
                jFolder2.setText(dirs_from[1].getAbsolutePath()); // update label
                pathsFrom[1] = new String(dirs_from[1].getAbsolutePath());
            }
            if (selected_files.length > 2) {
                dirs_from[2] = selected_files[2];
                jFolder3.setText(dirs_from[2].getAbsolutePath()); // update label
                pathsFrom[2] = new String(dirs_from[2].getAbsolutePath());
            }

            if (selected_files.length > 3) {
                dirs_from[3] = selected_files[3];
                jFolder4.setText(dirs_from[3].getAbsolutePath()); // update label
                pathsFrom[3] = new String(dirs_from[3].getAbsolutePath());
            }
        }
}//GEN-LAST:event_jFolderDrop1ActionPerformed

    /**
     * Replaces only slot 1 with one file or folder. Sources are not checked for }CLP{ here,
     * because the workers do that when a run starts.
     */
    private void jFolderDrop2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jFolderDrop2ActionPerformed
    // Handle Import Button presses

        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);

        fc.setApproveButtonText("Choose");
        int returnVal = fc.showOpenDialog(FileConverter.this);

        if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
            dirs_from[1] = fc.getSelectedFile();
            pathsFrom[1] = new String(dirs_from[1].getAbsolutePath());
            jFolder2.setText(fc.getSelectedFile().getAbsolutePath());
        }
}//GEN-LAST:event_jFolderDrop2ActionPerformed

    /**
     * Replaces only slot 2, as the slot 1 handler does for its row.
     */
    private void jFolderDrop3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jFolderDrop3ActionPerformed
    // Handle Import Button presses

        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);

        fc.setApproveButtonText("Choose");
        int returnVal = fc.showOpenDialog(FileConverter.this);

        if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
            dirs_from[2] = fc.getSelectedFile();
            pathsFrom[2] = new String(dirs_from[2].getAbsolutePath());
            jFolder3.setText(fc.getSelectedFile().getAbsolutePath());
        }
}//GEN-LAST:event_jFolderDrop3ActionPerformed

    /**
     * Replaces only slot 3, as the slot 1 handler does for its row.
     */
    private void jFolderDrop4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jFolderDrop4ActionPerformed
    // Handle Import Button presses

        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);

        fc.setApproveButtonText("Choose");
        int returnVal = fc.showOpenDialog(FileConverter.this);

        if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
            dirs_from[3] = fc.getSelectedFile();
            pathsFrom[3] = new String(dirs_from[3].getAbsolutePath());
            jFolder4.setText(fc.getSelectedFile().getAbsolutePath());
        }
}//GEN-LAST:event_jFolderDrop4ActionPerformed

    /**
     * The clicked guard refuses a second start until convert_stop clears it.
     */
    private void convert_buttActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_convert_buttActionPerformed

        if(clicked == true) return;  // already clicked
        clicked = true;  // Hold off further presses
        // Controls are disabled before the worker starts, so the slot fields cannot change during
        // the run.
        convert_start();
        
        // cancel_done must be false before the worker starts, so a close or cancel during the run
        // waits for convert_stop.
        cancel_done = false;
        cancel_button.setVisible(true);
        // From here the run reports back only through the frame's fields, labels and dialogs.
        new ConvertWorker(this).start();
        

    }//GEN-LAST:event_convert_buttActionPerformed

    /**
     * Chooses up to four destination folders, filling slots from 0 in selection order. A chosen
     * folder that holds a }CLP{ entry is replaced by that sub-folder, so .../CARD becomes
     * .../CARD/}CLP{. That form is what CopyWorker requires and what makes ConvertWorker set
     * no_frag.
     */
    private void jToFolderDrop1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToFolderDrop1ActionPerformed
    // Handle Folder Drop Button presses

    fc.setMultiSelectionEnabled(true);
    fc.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

    fc.setApproveButtonText("Choose (up to 4 at the same level)");
    int returnVal = fc.showOpenDialog(FileConverter.this);

    if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
        File[] selected_files = fc.getSelectedFiles();
        
        // use the }CLP{ sub-folder if present
        dirs_to[0] = selected_files[0];
        pathsTo[0] = new String(dirs_to[0].getAbsolutePath());
        // files_list and cf_vol_flag are the frame's shared scratch fields. Runs disable this
        // button, so this use cannot overlap ConvertWorker's.
        files_list = Objects.requireNonNullElse(dirs_to[0].list(), new String[0]);
        // Reset before each folder's search so one folder's match cannot carry into the next.
        cf_vol_flag = false;
        for(int x = 0; x < files_list.length; x++) {
            if(files_list[x].equals("}CLP{")) {
                cf_vol_flag = true;
                break;
            }
        }
        if(cf_vol_flag == true) {
            dirs_to[0] = new File(pathsTo[0], "}CLP{");
            pathsTo[0] = new String(dirs_to[0].getAbsolutePath());
        }

        jToFolder1.setText(dirs_to[0].getAbsolutePath()); // update label
        // Rewritten from dirs_to, so pathsTo[0] matches the label whether or not the redirect
        // happened.
        pathsTo[0] = new String(dirs_to[0].getAbsolutePath());
        
        // The remaining selections go through the same redirect, each into its own slot.
        if (selected_files.length > 1) {
            dirs_to[1] = selected_files[1];
            pathsTo[1] = new String(dirs_to[1].getAbsolutePath());        
            files_list = Objects.requireNonNullElse(dirs_to[1].list(), new String[0]);

            // use the }CLP{ sub-folder if present
            cf_vol_flag = false;
            for(int x = 0; x < files_list.length; x++) {
                if(files_list[x].equals("}CLP{")) {
                    cf_vol_flag = true;
                    break;
                }
            }
            if(cf_vol_flag == true) {
                dirs_to[1] = new File(pathsTo[1], "}CLP{");
                pathsTo[1] = new String(dirs_to[1].getAbsolutePath());
            }

            jToFolder2.setText(dirs_to[1].getAbsolutePath()); // update label
            pathsTo[1] = new String(dirs_to[1].getAbsolutePath());        
        }
        if (selected_files.length > 2) {
            dirs_to[2] = selected_files[2];
            pathsTo[2] = new String(dirs_to[2].getAbsolutePath());
            files_list = Objects.requireNonNullElse(dirs_to[2].list(), new String[0]);

            // use the }CLP{ sub-folder if present
            cf_vol_flag = false;
            for(int x = 0; x < files_list.length; x++) {
                if(files_list[x].equals("}CLP{")) {
                    cf_vol_flag = true;
                    break;
                }
            }
            if(cf_vol_flag == true) {
                dirs_to[2] = new File(pathsTo[2], "}CLP{");
                pathsTo[2] = new String(dirs_to[2].getAbsolutePath());
            }

            jToFolder3.setText(dirs_to[2].getAbsolutePath()); // update label
            pathsTo[2] = new String(dirs_to[2].getAbsolutePath());        
        }
        if (selected_files.length > 3) {
            dirs_to[3] = selected_files[3];
            pathsTo[3] = new String(dirs_to[3].getAbsolutePath());
            files_list = Objects.requireNonNullElse(dirs_to[3].list(), new String[0]);

            // use the }CLP{ sub-folder if present
            cf_vol_flag = false;
            for(int x = 0; x < files_list.length; x++) {
                if(files_list[x].equals("}CLP{")) {
                    cf_vol_flag = true;
                    break;
                }
            }
            if(cf_vol_flag == true) {
                dirs_to[3] = new File(pathsTo[3], "}CLP{");
                pathsTo[3] = new String(dirs_to[3].getAbsolutePath());
            }

            jToFolder4.setText(dirs_to[3].getAbsolutePath()); // update label
            pathsTo[3] = new String(dirs_to[3].getAbsolutePath());        
        }
       }
}//GEN-LAST:event_jToFolderDrop1ActionPerformed

    /**
     * Replaces only destination slot 1, with the same }CLP{ redirect as the multi-select handler.
     */
    private void jToFolderDrop2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToFolderDrop2ActionPerformed
    // Handle Folder Drop Button presses
    fc.setMultiSelectionEnabled(false);
    fc.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

    fc.setApproveButtonText("Choose");
    int returnVal = fc.showOpenDialog(FileConverter.this);

    if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
        dirs_to[1] = fc.getSelectedFile();
        pathsTo[1] = new String(dirs_to[1].getAbsolutePath());

        // use the }CLP{ sub-folder if present
        files_list = Objects.requireNonNullElse(dirs_to[1].list(), new String[0]);
        cf_vol_flag = false;
        for(int x = 0; x < files_list.length; x++) {
            if(files_list[x].equals("}CLP{")) {
                cf_vol_flag = true;
                break;
            }
        }
        if(cf_vol_flag == true) {
            dirs_to[1] = new File(pathsTo[1], "}CLP{");
            pathsTo[1] = new String(dirs_to[1].getAbsolutePath());
        }


        // Taken from dirs_to, so the stored path and the label agree after any redirect.
        pathsTo[1] = new String(dirs_to[1].getAbsolutePath());
        jToFolder2.setText(dirs_to[1].getAbsolutePath());
    }
}//GEN-LAST:event_jToFolderDrop2ActionPerformed

    /**
     * Replaces only destination slot 2, with the same redirect.
     */
    private void jToFolderDrop3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToFolderDrop3ActionPerformed
    // Handle Folder Drop Button presses
    fc.setMultiSelectionEnabled(false);
    fc.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

    fc.setApproveButtonText("Choose");
    int returnVal = fc.showOpenDialog(FileConverter.this);

    if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
        dirs_to[2] = fc.getSelectedFile();
        pathsTo[2] = new String(dirs_to[2].getAbsolutePath());

        // use the }CLP{ sub-folder if present
        files_list = Objects.requireNonNullElse(dirs_to[2].list(), new String[0]);
        cf_vol_flag = false;
        for(int x = 0; x < files_list.length; x++) {
            if(files_list[x].equals("}CLP{")) {
                cf_vol_flag = true;
                break;
            }
        }
        if(cf_vol_flag == true) {
            dirs_to[2] = new File(pathsTo[2], "}CLP{");
            pathsTo[2] = new String(dirs_to[2].getAbsolutePath());
        }


        pathsTo[2] = new String(dirs_to[2].getAbsolutePath());

        jToFolder3.setText(dirs_to[2].getAbsolutePath());
    }
}//GEN-LAST:event_jToFolderDrop3ActionPerformed

    /**
     * Replaces only destination slot 3, with the same redirect.
     */
    private void jToFolderDrop4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToFolderDrop4ActionPerformed
    // Handle Folder Drop Button presses
    fc.setMultiSelectionEnabled(false);
    fc.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

    fc.setApproveButtonText("Choose");
    int returnVal = fc.showOpenDialog(FileConverter.this);

    if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
        dirs_to[3] = fc.getSelectedFile();
        pathsTo[3] = new String(dirs_to[3].getAbsolutePath());

        // use the }CLP{ sub-folder if present
        files_list = Objects.requireNonNullElse(dirs_to[3].list(), new String[0]);
        cf_vol_flag = false;
        for(int x = 0; x < files_list.length; x++) {
            if(files_list[x].equals("}CLP{")) {
                cf_vol_flag = true;
                break;
            }
        }
        if(cf_vol_flag == true) {
            dirs_to[3] = new File(pathsTo[3], "}CLP{");
            pathsTo[3] = new String(dirs_to[3].getAbsolutePath());
        }


        pathsTo[3] = new String(dirs_to[3].getAbsolutePath());

        jToFolder4.setText(dirs_to[3].getAbsolutePath());
    }
}//GEN-LAST:event_jToFolderDrop4ActionPerformed

    /**
     * With no run active it returns at once and the frame exits. Otherwise it raises the cancel
     * request through CloseWorker and holds the closing event in half-second sleeps until
     * convert_stop sets cancel_done, so the exit waits for the current file to finish.
     */
    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        if(cancel_done == true) return;
        // program is active
        new CloseWorker(this).start();

        // An interrupt is ignored, and the wait resumes until the run has stopped.
        while(cancel_done == false) {
            try {
            Thread.sleep(500);  // half sec
            }
            catch(InterruptedException ie) {}
        }
     
     
     }//GEN-LAST:event_formWindowClosing

    /**
     * Each press starts a new CancelWorker. Several can wait at once, and all finish when
     * cancel_done turns true.
     */
    private void cancel_buttonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancel_buttonActionPerformed
            new CancelWorker(this).start();
    }//GEN-LAST:event_cancel_buttonActionPerformed

    /**
     * Empties all four source and destination slots and resets the eight fields to a single space.
     * A null pathsFrom entry is what the workers treat as an empty slot.
     */
    private void clear_buttActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clear_buttActionPerformed
        for(int ctr = 0; ctr < 4; ctr++) {
            if(dirs_from[ctr] != null) 
                dirs_from[ctr] = null; // delete contents
            if(pathsFrom[ctr] != null) 
                pathsFrom[ctr] = null; // delete contents
            if(dirs_to[ctr] != null) 
                dirs_to[ctr] = null; // delete contents
            if(pathsTo[ctr] != null) 
                pathsTo[ctr] = null; // delete contents
        }
        jFolder1.setText(" ");
        jFolder2.setText(" ");
        jFolder3.setText(" ");
        jFolder4.setText(" ");
        jToFolder1.setText(" ");
        jToFolder2.setText(" ");
        jToFolder3.setText(" ");
        jToFolder4.setText(" ");

        // test converter dll library
        int ret = fileconvertToQt("foo", "foo");
        // Only printed to standard output; nothing else reads this return code.
        System.out.println("returned " + ret);

    }//GEN-LAST:event_clear_buttActionPerformed

    /**
     * Same start sequence as Convert, but it launches CopyWorker, which checks its destinations
     * before copying.
     */
    private void jCopyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCopyActionPerformed
        if(clicked == true) return;  // already clicked
        clicked = true;  // Hold off further presses
        convert_start();
        
        cancel_done = false;
        cancel_button.setVisible(true);
        new CopyWorker(this).start();
    }//GEN-LAST:event_jCopyActionPerformed


    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The frame is built and shown on the event dispatch thread, as Swing requires.
        // setLocationRelativeTo(null) centres it on the screen.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                FileConverter converter = new FileConverter();
                converter.setLocationRelativeTo(null);
                converter.setVisible(true);
            }
        });
    }
    
    
    /**
     * Opens FileConverterLog.txt in the parent directory of file_to, in append mode, and writes a
     * separator before the new entries. If the open fails, the user is told, and the slot's log
     * lines go nowhere.
     */
    void open_log()
    {
         try {
            // Opened in append mode in the folder of the current file_to, so each destination
            // folder keeps one FileConverterLog.txt that grows across runs. The path is joined
            // with "/".
            out = new java.io.BufferedWriter(new java.io.FileWriter(file_to.getParent() + "/FileConverterLog.txt", true));
            // Written once for each opening, that is, once for each slot that logs an error, so
            // each slot's entries start under their own marker.
            out.write("\n" + "\n" + " \t" + "** NEXT LOG **" + "\t" + "\n");  // separator
            // Set only after the separator was written, so a failed open goes to the catch
            // instead.
            log_open = true;
        }
        catch(java.io.IOException e) {
            javax.swing.JOptionPane.showMessageDialog(null,
                "Could not open log file:  \n" + e.getMessage(),
                "Could not open log file", javax.swing.JOptionPane.WARNING_MESSAGE);

            // error_check writes to out after this call, and the run still ends with "Check logs".
            out = new java.io.BufferedWriter(java.io.Writer.nullWriter());
            log_open = true;
        }
    }
    
    /**
     * Turns a return code into a line in the current slot's log, opening the log on first use. It
     * neither deletes files nor stops the run; its callers do both.
     */
    void error_check(int ret, String name_from)
    {
        switch(ret) {
            // The log is opened lazily on the first logged error of a slot. The size and MXF
            // messages name the destination file, and the Quicktime messages the source file.
            case ERR_TOO_LARGE:
                // The log stays open after this, so further errors in the same slot append to the
                // same writer.
                if(log_open == false) 
                    open_log();
                try {
                    out.write("\nUnsupported file: size is greater than 4 Gbytes: " + file_to.getName());
                    // Flushed at once, so the line reaches the file even if the run ends before
                    // the writer is closed.
                    out.flush();
                    log_written = true;
                }
                catch(java.io.IOException e) {
                }
                break;
            // Shows a dialog and closes the log without writing to it, so a full disk adds no log
            // line. The calling worker then ends the run.
            case ERR_FULLDISK:
                javax.swing.JOptionPane.showMessageDialog(null,
                "Destination Disk is full!",
                "Disk full", javax.swing.JOptionPane.WARNING_MESSAGE);
                if(log_open == true) {
                    try {
                    out.close();
                    }
                    catch(java.io.IOException e) {
                    }                    
                    log_open = false;
                }
                break;
                
            case ERR_QT_UNSUPPORTED:
                if(log_open == false) 
                    open_log();
                try {
                    // Names the destination file_to rather than the source.
                    out.write("\nUnsupported Quicktime file: not XDCAM HD 422 nor XDCAM EX file: " + file_to.getName());
                    out.flush();
                    log_written = true;
                }
                catch(java.io.IOException e) {
                }
                break;
                
            case ERR_MXF_XDR:
                if(log_open == false) 
                    open_log();
                try {
                    out.write("\nnot an XDR generated mxf file: " + file_to.getName());
                    out.flush();
                    log_written = true;
                }
                catch(java.io.IOException e) {
                }
                break;
                
                
            case ERR_MXF_PARSE:
                if(log_open == false) 
                    open_log();
                try {
                    out.write("\nerror parsing mxf file: " + file_to.getName());
                    out.flush();
                    log_written = true;
                }
                catch(java.io.IOException e) {
                }
                break;
            case ERR_MXF:
                if(log_open == false) {
                    open_log();
                }
                try {
                    out.write("\nerror accessing mxf file: " + file_to.getName());
                    out.flush();
                    log_written = true;
                }
                catch(java.io.IOException e) {
                }
                break;
            case ERR_QT_XDR:
                if(log_open == false) 
                    open_log();
                try {
                    // Names the source entry the worker passed in.
                    out.write("\nnot an XDR generated quicktime file: " + name_from);
                    out.flush();
                    log_written = true;
                }
                catch(java.io.IOException e) {
                }
                break;
            case ERR_QT_PARSE:
                if(log_open == false) 
                    open_log();
                try {
                    out.write("\nerror parsing quicktime file: " + name_from);
                    out.flush();
                    log_written = true;
                }
                catch(java.io.IOException e) {
                }
                break;
            case ERR_QT_ACC:
                if(log_open == false) 
                    open_log();
                try {
                    out.write("\nerror accessing quicktime file: " + name_from);
                    out.flush();
                    log_written = true;
                }
                catch(java.io.IOException e) {
                }
                break;
                
            // ERR_TEMPLATE, ERR_QT_UNSUPPORTED_AUDIO, MORE_FILES_TO_COME and any unlisted code end
            // up here and leave no trace in the log or in log_written.
            default:
                break;
                
        }
    }

    /**
     * Formats a byte count in decimal units, with one decimal digit that is cut off rather than
     * rounded. Examples: 2,345,678,901 gives 2.3 Gbytes; 1,999,999 gives 1.9 Mbytes, not 2.0; 999
     * gives 0.9 Kbytes; 0 gives 0.0 Kbytes.
     */
    String get_size_as_string(long length)
    {
        String size_str;
        if(length >= 1000000000) {
            long nums = length / 1000000000;  // display in Gb now
            // The tenths digit: for 2,345,678,901, dividing by 100,000,000 gives 23, and 23 % 10 =
            // 3.
            long fractions = (length / 100000000) % 10;  // tenths
            size_str = new String(nums + "." + fractions + " Gbytes");
        }
        else
            if(length >= 1000000) {
            long nums = length / 1000000;  // display in Mb now
            // For 2,500,000, dividing by 100,000 gives 25, and 25 % 10 = 5, so the result is 2.5
            // Mbytes.
            long fractions = (length / 100000) % 10;  // tenths
            size_str = new String(nums + "." + fractions + " Mbytes");
        }
        else {
            // kbytes
            long nums = length / 1000;  // kbytes
            long fractions = (length / 100) % 10;
            size_str = new String(nums + "." + fractions + " Kbytes");
        }
        
        return size_str;
    }
    
    /**
     * Puts the window into its running state. Cancel is shown, and every button that starts a run,
     * clears slots or changes them is disabled, so the slot fields stay fixed until convert_stop.
     */
    void convert_start()
    {
        cancel_done = false;  // false -- cancel in progress
        cancel_button.setVisible(true);
        
        clear_butt.setEnabled(false);
        convert_butt.setEnabled(false);
        jCopy.setEnabled(false);
        
        jFolderDrop1.setEnabled(false);
        jFolderDrop2.setEnabled(false);
        jFolderDrop3.setEnabled(false);
        jFolderDrop4.setEnabled(false);
        
        jToFolderDrop1.setEnabled(false);
        jToFolderDrop2.setEnabled(false);
        jToFolderDrop3.setEnabled(false);
        jToFolderDrop4.setEnabled(false);
    }
    
    /**
     * Reverses convert_start and is the one place that marks a run as over; it runs before every
     * return in both workers.
     */
    void convert_stop()
    {
        // Set first. CancelWorker and formWindowClosing poll this flag and carry on once it is
        // true.
        cancel_done = true;
        cancel_button.setVisible(false);
        
        clear_butt.setEnabled(true);
        convert_butt.setEnabled(true);
        jCopy.setEnabled(true);
        
        jFolderDrop1.setEnabled(true);
        jFolderDrop2.setEnabled(true);
        jFolderDrop3.setEnabled(true);
        jFolderDrop4.setEnabled(true);
        
        jToFolderDrop1.setEnabled(true);
        jToFolderDrop2.setEnabled(true);
        jToFolderDrop3.setEnabled(true);
        jToFolderDrop4.setEnabled(true);
        
        // A run that ended early (cancel, full disk) does not pass its logged state, or its open
        // log, to the next.
        log_written = false;
        if(log_open == true) {
            try {
                out.close();
            }
            catch(java.io.IOException e) {
            }

            log_open = false;
        }

        // Cleared last, so Convert and Copy accept presses again only after the rest of the state
        // is reset.
        clicked = false;
    }
}
