/*
 * Converts the .mov files of up to four source slots into .mxf files through FileConverter's
 * native methods, and shows progress in the frame's status labels. A counting pass totals the .mov
 * files for the "n of total" messages. The converting pass then works slot by slot: it reserves a
 * unique .mxf name and calls fileconvertToMxf, and while that call answers MORE_FILES_TO_COME it
 * creates further numbered files for genNextMxf. Failures go to error_check, which writes the
 * slot's log. The worker reads and rewrites the frame's slot arrays, file_to, file_name,
 * files_list and log state, and convert_stop, which sets cancel_done, runs before each of its
 * returns.
 */
import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Started by the Convert button after convert_start has disabled every chooser and Clear All, so
 * the slot fields this class reads and rewrites cannot be changed by the user during the run.
 */
class ConvertWorker extends SwingWorker
{
        private final FileConverter converter;
        
        ConvertWorker(FileConverter converter) {
            super();
            this.converter = converter;
        }

        /**
         * Runs the whole conversion and returns an empty Object that carries no result. Outcomes
         * show only in dialogs, the status labels, the per-folder logs and the files left in the
         * destination folders.
         */
        public Object construct( )
        {
            // Set when a slot's missing destination has been filled in from the source, so that
            // the filled-in value is cleared again after that slot, where the flag is lowered too,
            // or when the run ends within that slot.
            boolean reset_path_to = false;

            // num_files comes from the counting pass alone. files_completed counts every attempted
            // file, whether it succeeded or failed. files_converted counts only files whose final
            // code was 0.
            int num_files = 0;
            int files_completed = 0;
            int files_converted = 0;
            
            // Get number of files
            converter.jStatus2.setText("Converting Qt to MXF.. ");

            // Counting pass. A folder slot adds its entries ending in .mov, and a file slot adds
            // one whatever its name. This pass also moves a folder slot into its }CLP{ sub-folder,
            // and it changes dirs_from and pathsFrom for the converting pass and for later runs.
            for(int p = 0; p < 4; p++) {
                if(converter.pathsFrom[p] != null) {
                    // directory/volume rather than a single file
                    if(converter.dirs_from[p].isFile() == false) {  

                        // use the }CLP{ sub-folder if present
                        converter.files_list = Objects.requireNonNullElse(converter.dirs_from[p].list(), new String[0]);
                        // Reset for each slot, so a }CLP{ found in an earlier slot cannot redirect
                        // this one.
                        converter.cf_vol_flag = false;
                        for(int x = 0; x < converter.files_list.length; x++) {
                            // equals is exact and case-sensitive, so only an entry named exactly
                            // }CLP{ triggers the redirect.
                            if(converter.files_list[x].equals("}CLP{")) {
                                converter.cf_vol_flag = true;
                                break;
                            }
                        }
                        if(converter.cf_vol_flag == true) {
                            // The redirect stays in the slot after the run. A second run on the
                            // same slot therefore looks for }CLP{ inside the sub-folder rather
                            // than at the volume root.
                            converter.dirs_from[p] = new File(converter.pathsFrom[p], "}CLP{");
                            converter.pathsFrom[p] = new String(converter.dirs_from[p].getAbsolutePath());
                            // Re-listed so the count covers the sub-folder's entries. list() gives
                            // null when the path is not a readable directory, and
                            // requireNonNullElse turns that into an empty array, so such a slot
                            // counts zero files.
                            converter.files_list = Objects.requireNonNullElse(converter.dirs_from[p].list(), new String[0]);
                        }


                        for(int x = 0; x < converter.files_list.length; x++) {
                            // Any letter case matches, e.g. CLIP01.MOV. The converting loop uses
                            // the same test, so both passes agree on which entries of a folder
                            // slot count.
                            if(converter.files_list[x].toLowerCase().endsWith(".mov")) {
                                num_files++;
                            }
                        }
                    }
                    else {
                        // A chosen file counts as one even when it does not end in .mov. The
                        // converting pass skips such a file, so the completed totals then end
                        // below num_files.
                        num_files++;  // one file
                    }
                }
            }


            // Last return code. 0 is success, MORE_FILES_TO_COME (1) asks for one more output
            // file, and the negative ERR_ constants are failures.
            int ret = 0;


            // Converting pass. Slots run in index order 0 to 3, and within a folder slot the
            // entries run in the order list() returned them.
            for(int p = 0; p < 4; p++) {
                    if(converter.pathsFrom[p] != null) {

                        // directory/volume rather than a single file
                        if(converter.dirs_from[p].isFile() == false) {  

                            // use the }CLP{ sub-folder if present
                            converter.files_list = Objects.requireNonNullElse(converter.dirs_from[p].list(), new String[0]);
                            // The counting pass may already have moved this slot into }CLP{, so
                            // this search now looks inside that sub-folder. It redirects again
                            // only if the sub-folder has its own }CLP{ entry.
                            converter.cf_vol_flag = false;
                            for(int x = 0; x < converter.files_list.length; x++) {
                                if(converter.files_list[x].equals("}CLP{")) {
                                    converter.cf_vol_flag = true;
                                    break;
                                }
                            }
                            if(converter.cf_vol_flag == true) {
                                converter.dirs_from[p] = new File(converter.pathsFrom[p], "}CLP{");
                                converter.pathsFrom[p] = new String(converter.dirs_from[p].getAbsolutePath());
                                converter.files_list = Objects.requireNonNullElse(converter.dirs_from[p].list(), new String[0]);
                            }

                            // no folder dest given
                            if(converter.pathsTo[p] == null) {
                                // Example: source .../CARD holding }CLP{ has become
                                // .../CARD/}CLP{, so the .mxf files are written beside the .mov
                                // files in that sub-folder.
                                converter.pathsTo[p] = new String(converter.pathsFrom[p]);
                                reset_path_to = true;
                            }

                            // Cleared first so a value from an earlier run on this slot does not
                            // carry over. A destination picked through a to-folder button that was
                            // redirected into }CLP{ ends with that name and gets 1.
                            converter.no_frag[p] = 0;
                            // destination is a CF card volume, so set the no-fragment flag
                            if(converter.pathsTo[p].endsWith("}CLP{")) {
                                converter.no_frag[p] = 1;
                            }
                            
                            for(int x = 0; x < converter.files_list.length; x++) {
                                if(converter.files_list[x].toLowerCase().endsWith(".mov")) {

                                    int name_length = converter.files_list[x].length();
                                    // Drops the last four characters, which the test above
                                    // guarantees are .mov in some case. CLIP01.MOV gives base
                                    // CLIP01 and file_name CLIP01.mxf.
                                    String base_name = converter.files_list[x].substring(0, (name_length - 4));
                                    converter.file_name = base_name.concat(".mxf");

                                    // check if file already exists, append number if so
                                    int tag_on = 1;
                                    // tag_on is not reset before the partial loop below, so
                                    // partial numbering carries on from where this search stopped.
                                    // Example: if CLIP01.mxf and CLIP01_1.mxf exist, the search
                                    // ends on CLIP01_2.mxf with tag_on at 3.
                                    try {
                                        converter.file_to = new File(converter.pathsTo[p], converter.file_name);
                                        while (converter.file_to.exists()) { // until unique name
                                            converter.file_name = base_name.concat("_" + tag_on + ".mxf");
                                            converter.file_to = new File(converter.pathsTo[p], converter.file_name);
                                            tag_on++;
                                        }

                                        // The empty file reserves the name on disk, so later
                                        // searches, including the partial loop's, treat it as
                                        // taken. An IOException here is caught below and ends the
                                        // whole run, not just this file.
                                        converter.file_to.createNewFile();
                                    } catch (IOException exc) {
                                        // The creation-failure path warns the user and closes any
                                        // open log. It clears a destination that was only filled
                                        // in from the source, then stops the run.
                                        System.out.println("could not create file");

                                        // report the creation failure
                                        converter.w_popup_window.showMessageDialog(null,
                                            "Could not create file:" + converter.file_name + ":  \n" + exc.getMessage(),
                                            "Could not create file", converter.w_popup_window.WARNING_MESSAGE);

                                        if(converter.log_open == true) {
                                            try {
                                                converter.out.close();
                                            }
                                            catch(java.io.IOException e) {
                                            }

                                            converter.log_open = false;
                                        }

                                        if(reset_path_to == true)
                                            converter.pathsTo[p] = null;
                                        // Must run before the return so that cancel_done becomes
                                        // true. Otherwise CancelWorker and formWindowClosing would
                                        // keep waiting, and the buttons would stay disabled.
                                        converter.convert_stop();
                                        return new Object();
                                    }

                                    // File size needed for this file
                                    
                                    File file_from = new File(converter.pathsFrom[p] + "/" + converter.files_list[x]);
                                    // For the status text only. Example: 2,345,678,901 bytes shows
                                    // as 2.3 Gbytes. File.length gives 0 for a missing file, which
                                    // shows as 0.0 Kbytes.
                                    String size_str = converter.get_size_as_string(file_from.length());


                                    // update status
                                    converter.jStatus1.setForeground(converter.purpleColor);
                                    converter.jStatus2.setForeground(converter.greenColor);

                                    // The count is shown before this file starts, so the first
                                    // file reads "0 of n files completed."
                                    converter.jStatus1.setText(files_completed + " of " + num_files + " files completed." );
                                    converter.jStatus2.setText("Converting to " + converter.file_name + ", " + size_str + " ...");
                                    
                                    
                                    // The conversion limit is SIZE_4GIG × MULTIPLE_4GIG =
                                    // 3,950,000,000 × 8 = 31,600,000,000 bytes. A larger source
                                    // never reaches the native code: it is logged as
                                    // ERR_TOO_LARGE, and its reserved empty .mxf is deleted below.
                                    if(file_from.length() > FileConverter.SIZE_4GIG * FileConverter.MULTIPLE_4GIG) 
                                        ret = FileConverter.ERR_TOO_LARGE;
                                    else {
                                        // The native call writes into the file reserved above.
                                        // no_frag[p] passes this slot's flag, which is 0 or 1.
                                        ret = converter.fileconvertToMxf(converter.pathsFrom[p] + "/" + converter.files_list[x],
                                                    converter.file_to.getAbsolutePath(), converter.no_frag[p]);

                                        // check if more files to come
                                        while((ret == FileConverter.MORE_FILES_TO_COME) && (converter.proceed_to_cancel == false)) {

                                            // create new 'partial' sub-file
                                            try {
                                                // file_to still names the file just written, so it
                                                // exists and the search moves on. After CLIP01.mxf
                                                // the first partial is CLIP01_1.mxf, then
                                                // CLIP01_2.mxf, and so on until genNextMxf stops
                                                // returning MORE_FILES_TO_COME or a cancel is
                                                // raised.
                                                while (converter.file_to.exists()) {  // do until unique name
                                                    converter.file_name = base_name.concat("_" + tag_on + ".mxf");
                                                    converter.file_to = new File(converter.pathsTo[p], converter.file_name);
                                                    tag_on++;
                                                }

                                                // Reserves the partial's name before genNextMxf is
                                                // handed its path.
                                                converter.file_to.createNewFile();
                                            } catch (IOException exc) {
                                                // A partial that cannot be created ends the run the
                                                // same way as the first creation failure. Partials
                                                // already written stay on disk.
                                                System.out.println("could not create file");

                                                // report the creation failure
                                                converter.w_popup_window.showMessageDialog(null,
                                                    "Could not create file:" + converter.file_name + ":  \n" + exc.getMessage(),
                                                    "Could not create file", converter.w_popup_window.WARNING_MESSAGE);

                                                if(converter.log_open == true) {
                                                    try {
                                                        converter.out.close();
                                                    }
                                                    catch(java.io.IOException e) {
                                                    }

                                                    converter.log_open = false;
                                                }

                                                // Only a destination filled in from the source is
                                                // cleared; a chosen destination stays in its slot.
                                                if(reset_path_to == true)
                                                    converter.pathsTo[p] = null;
                                                converter.convert_stop();
                                                return new Object();
                                            }

                                            // update status
                                            converter.jStatus2.setText("Converting to partial: " + converter.file_name + ", 3.5 Gbytes ...");

                                            // generate next file
                                            ret = converter.genNextMxf(converter.file_to.getAbsolutePath(), 0, converter.no_frag[p]);
                                        }
                                    }

                                // Goes to standard output only. The log records just the codes
                                // that error_check has a case for.
                                System.out.println("returned " + ret);

                                    // log error codes
                                    if(ret != 0) {  // error in conversion

                                        // error_check writes a log line for the codes it knows.
                                        // Others, such as ERR_TEMPLATE, or a MORE_FILES_TO_COME
                                        // left in ret when a cancel stopped the partial loop,
                                        // write nothing but still reach the deletion below.
                                        converter.error_check(ret, converter.files_list[x]);

                                        // delete existing mxf file
                                        if(ret == FileConverter.ERR_FULLDISK) {
                                            // A full disk ends the whole run after deleting the
                                            // current file_to. error_check has already shown its
                                            // dialog and closed the log.
                                            converter.file_to.delete();  // delete mxf file
                                            if(reset_path_to == true)
                                                converter.pathsTo[p] = null;
                                            converter.convert_stop();

                                            // update status
                                            converter.jStatus2.setForeground(converter.redColor);
                                            converter.jStatus2.setText("Disk is full, cancelled.");
                                            return new Object();  // Disk full -- done
                                        }
                                        else {

                                            // delete partial file ?
                                            converter.file_to.delete();  // delete mxf file
                                        }
                                    }
                                    else {
                                        // Reached only when the final call returned 0. After
                                        // partials, that is the last genNextMxf call.
                                        files_converted++;
                                    }
                                    // Counted for failures too. Example: with five files and one
                                    // failure, the status reaches 5 of 5 completed while
                                    // files_converted stays 4.
                                    files_completed++;

                                    // update cancel state in case done..
                                    if(converter.proceed_to_cancel == true) {

                                        // update status
                                        converter.jStatus2.setText("Cancelled");
                                        // The cancel request is checked only between files. A
                                        // cancel raised during a native call therefore takes
                                        // effect once that file's calls return, and a file that
                                        // finished with 0 is kept.
                                        converter.jStatus1.setText(files_completed + " of " + num_files + " files completed." );

                                         // finished 
                                        if(reset_path_to == true)
                                            converter.pathsTo[p] = null;
                                        // Sets cancel_done, which ends CancelWorker's wait and
                                        // lets it show "Cancelled".
                                        converter.convert_stop();
                                        return new Object();
                                    }
                                }
                            }// FOR x
                        } 
                        else {
                            // File slot. Only a path ending in .mov, in any case, is converted;
                            // any other chosen file is skipped silently.
                            if(converter.pathsFrom[p].toLowerCase().endsWith(".mov")) {

                                // no folder dest given
                                if(converter.pathsTo[p] == null) {
                                    // Defaults to the folder holding the source. For a file chosen
                                    // inside .../CARD/}CLP{, that is the sub-folder itself.
                                    converter.pathsTo[p] = converter.dirs_from[p].getParent();
                                    reset_path_to = true;
                                }

                                // Cleared for this slot, then set to 1 when the destination path
                                // contains }CLP{ anywhere. Unlike the folder branch's endsWith,
                                // this also gives 1 for a path such as .../CARD/}CLP{/SUB.
                                converter.no_frag[p] = 0;
                                // destination is a CF card volume, so set the no-fragment flag
                                if(converter.pathsTo[p].indexOf("}CLP{") > -1) {
                                    converter.no_frag[p] = 1;
                                }

                                int name_length = converter.dirs_from[p].getName().length();
                                // Strips the last four characters, the .mov suffix tested above:
                                // C0001.MOV gives base C0001.
                                String base_name = converter.dirs_from[p].getName().substring(0, (name_length - 4));
                                
                                converter.file_name = base_name.concat(".mxf");
                                // check if file already exists, append number if so
                                int tag_on = 1;
                                // Same unique-name search as in the folder branch, and tag_on
                                // again carries on into the partial loop.
                                try {
                                    converter.file_to = new File(converter.pathsTo[p], converter.file_name);
                                    while (converter.file_to.exists()) { // until unique name
                                        converter.file_name = base_name.concat("_" + tag_on + ".mxf");
                                        converter.file_to = new File(converter.pathsTo[p], converter.file_name);
                                        tag_on++;
                                    }

                                    converter.file_to.createNewFile();
                                } catch (IOException exc) {
                                    // A creation failure here also ends the run, not just this
                                    // slot.
                                    System.out.println("could not create file");

                                        // report the creation failure
                                        converter.w_popup_window.showMessageDialog(null,
                                            "Could not create file:" + converter.file_name + ":  \n" + exc.getMessage(),
                                            "Could not create file", converter.w_popup_window.WARNING_MESSAGE);

                                        if(converter.log_open == true) {
                                            try {
                                                converter.out.close();
                                            }
                                            catch(java.io.IOException e) {
                                            }

                                            converter.log_open = false;
                                        }

                                        if(reset_path_to == true)
                                            converter.pathsTo[p] = null;
                                        converter.convert_stop();
                                        return new Object();
                                }

                                // File size needed for this file
                                String size_str = converter.get_size_as_string(converter.dirs_from[p].length());

                                // update status
                                converter.jStatus1.setForeground(converter.purpleColor);
                                converter.jStatus2.setForeground(converter.greenColor);

                                // Same progress display as the folder branch, taken before the
                                // file starts.
                                converter.jStatus1.setText(files_completed + " of " + num_files + " completed." );
                                converter.jStatus2.setText("Converting to " + converter.file_name + ", " + size_str + " ...");


                                // Same 31,600,000,000-byte limit as for folder entries.
                                if(converter.dirs_from[p].length() > FileConverter.SIZE_4GIG * FileConverter.MULTIPLE_4GIG) 
                                    ret = FileConverter.ERR_TOO_LARGE;
                                else {
                                    // The full source path is passed as chosen, or as redirected
                                    // into }CLP{ when that applies.
                                    ret = converter.fileconvertToMxf(converter.pathsFrom[p], converter.file_to.getAbsolutePath(),
                                    converter.no_frag[p]);

                                    // check if more files to come
                                    while((ret == FileConverter.MORE_FILES_TO_COME) && (converter.proceed_to_cancel == false)) {

                                        // create new 'partial' sub-file
                                        try {
                                            // The search starts from the file just written, so it
                                            // always moves to a new numbered name.
                                            while (converter.file_to.exists()) {  // until unique name
                                                converter.file_name = base_name.concat("_" + tag_on + ".mxf");
                                                converter.file_to = new File(converter.pathsTo[p], converter.file_name);
                                                tag_on++;
                                            }

                                            converter.file_to.createNewFile();
                                        } catch (IOException exc) {
                                            // Same run-ending path as the other creation failures.
                                            System.out.println("could not create file");

                                                // report the creation failure
                                                converter.w_popup_window.showMessageDialog(null,
                                                    "Could not create file:" + converter.file_name + ":  \n" + exc.getMessage(),
                                                    "Could not create file", converter.w_popup_window.WARNING_MESSAGE);

                                                if(converter.log_open == true) {
                                                    try {
                                                        converter.out.close();
                                                    }
                                                    catch(java.io.IOException e) {
                                                    }

                                                    converter.log_open = false;
                                                }

                                                if(reset_path_to == true)
                                                    converter.pathsTo[p] = null;
                                                converter.convert_stop();
                                                return new Object();
                                        }

                                        // update status
                                        converter.jStatus2.setText("Converting to partial: " + converter.file_name + ", 3.5 Gbytes ...");

                                        // generate next file
                                        ret = converter.genNextMxf(converter.file_to.getAbsolutePath(), 0, converter.no_frag[p]);
                                    }
                                }
                                // Standard output only, as in the folder branch.
                                System.out.println("returned " + ret);

                                // log error codes
                                if(ret != 0) {  // error in conversion

                                    // The source is named by its file name alone, not its full
                                    // path, in the log lines that name the source.
                                    converter.error_check(ret, converter.dirs_from[p].getName());

                                    // delete existing mxf file
                                    if(ret == FileConverter.ERR_FULLDISK) {
                                        // A full disk ends the run after deleting the current
                                        // output file.
                                        converter.file_to.delete();  // delete mxf file
                                        if(reset_path_to == true)
                                            converter.pathsTo[p] = null;
                                        converter.convert_stop();

                                        // update status
                                        converter.jStatus2.setForeground(converter.redColor);
                                        converter.jStatus2.setText("Disk is full, cancelled.");
                                        return new Object();  // Disk full -- done
                                    }
                                    else {
                                        // Only the latest file_to is deleted; partials created
                                        // before it stay in the destination.
                                        converter.file_to.delete();  // delete mxf file
                                    }
                                }
                                else {
                                    files_converted++;
                                }
                                // A chosen file counts as completed whether or not it converted.
                                files_completed++;

                                // update cancel state in case done..
                                if(converter.proceed_to_cancel == true) {

                                    // update status
                                    converter.jStatus2.setText("Cancelled");
                                    // Cancel takes effect only after this single file, as in the
                                    // folder branch.
                                    converter.jStatus1.setText(files_completed + " of " + num_files + " files completed." );

                                    if(reset_path_to == true)
                                        converter.pathsTo[p] = null;
                                    converter.convert_stop();
                                    return new Object();
                                }

                            }
                        }

                        // reset flag
                        if(reset_path_to == true) {
                            // Without this, a destination filled in from the source would persist
                            // into later runs, even after the user changes that slot's source.
                            converter.pathsTo[p] = null;
                            reset_path_to = false;
                        }

                        // Closes this slot's log, so the next slot's first error opens a new
                        // FileConverterLog.txt in that slot's own destination folder.
                        if(converter.log_open == true) {
                            try {
                                converter.out.close();
                            }
                            catch(java.io.IOException e) {
                            }

                            converter.log_open = false;
                        }
                    }
                    else {
                        // Empty slots are skipped, so the four rows need not be filled in order.
                        System.out.println("skip ");
                    }
                }

            // Finished
            if(converter.log_written == true) {
                // Handle Log files warning
                converter.w_popup_window.showMessageDialog(null,
                    files_converted + " of " + num_files + " files converted. \n" +
                    "Check logs in destination folder(s).",
                    "Check logs", converter.w_popup_window.WARNING_MESSAGE);

                // Reset before convert_stop, which clears it as well, so the next run starts
                // without logged errors.
                converter.log_written = false;

                // This message is shown only when at least one error was logged during the run.
                converter.jStatus2.setText(files_converted + " of " + num_files + " converted. See destination folder logs for details.");
            }
            else {
                // Success ??
                converter.w_popup_window.showMessageDialog(null,
                    files_converted + " of " + num_files + " files converted.",
                    "Success", converter.w_popup_window.INFORMATION_MESSAGE);

                // Chosen whenever nothing was logged. A failure that error_check does not log
                // still ends here, with files_converted below num_files.
                converter.jStatus2.setText(files_converted + " of " + num_files + " files converted.");
            }

            // Final count, now covering every attempted file.
            converter.jStatus1.setText(files_completed + " of " + num_files + " files completed." );

            // Normal end of a run. cancel_done turns true here, so a CancelWorker started late
            // also finishes.
            converter.convert_stop();

            return new Object();
        }
    }
