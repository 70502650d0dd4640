/*
 * Copies files onto destination }CLP{ folders through the native filecopyNonFrag. Each source slot
 * is either every entry of a source folder or a single chosen file. A counting pass totals every
 * entry. Before any copy starts, the run stops unless each filled source slot has a destination
 * and every destination path ends in }CLP{. For each file it reserves a unique name that keeps the
 * last four characters as the extension, copies, and sends failures to FileConverter.error_check.
 * A full disk, a failed file creation or a cancel ends the run, and convert_stop runs before each
 * return.
 */
import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Started by the Non-Fragmented Copy button after convert_start. Unlike ConvertWorker, it never
 * fills in a missing destination and never sets no_frag.
 */
class CopyWorker extends SwingWorker
{
        private final FileConverter converter;
        
        
        CopyWorker(FileConverter converter) {
            super();
            this.converter = converter;
        }
        
        public Object construct( )
        {
                boolean reset_path_to = false;

                // A local list and flag, so the frame's shared files_list and cf_vol_flag are left
                // untouched by this worker.
                String[] files_list;
                boolean cf_vol_flag = false;

                int num_files = 0;
                int files_completed = 0;
                int files_converted = 0;
                
                // Get number of files

                // update status
                converter.jStatus2.setText("Copying (non-fragmented) .. ");

                // Counting pass. Every entry of a folder counts, whatever its name or type,
                // because the copy loop copies each entry. A file slot counts one. A }CLP{
                // sub-folder replaces the slot's source for the rest of the run and for later
                // runs.
                for(int p = 0; p < 4; p++) {
                    if(converter.pathsFrom[p] != null) {
                        // directory/volume rather than a single file
                        if(converter.dirs_from[p].isFile() == false) {  

                            // use the }CLP{ sub-folder if present
                            files_list = Objects.requireNonNullElse(converter.dirs_from[p].list(), new String[0]);
                            // Reset per slot so an earlier slot's match cannot redirect this one.
                            cf_vol_flag = false;
                            for(int x = 0; x < files_list.length; x++) {
                                if(files_list[x].equals("}CLP{")) {
                                    cf_vol_flag = true;
                                    break;
                                }
                            }
                            if(cf_vol_flag == true) {
                                converter.dirs_from[p] = new File(converter.pathsFrom[p], "}CLP{");
                                converter.pathsFrom[p] = new String(converter.dirs_from[p].getAbsolutePath());
                                // list() gives null for a path that is not a readable directory,
                                // and requireNonNullElse turns that into an empty array, so such a
                                // slot counts zero files.
                                files_list = Objects.requireNonNullElse(converter.dirs_from[p].list(), new String[0]);
                            }


                            // Counts all entries, sub-folders included, with no name filter.
                            for(int x = 0; x < files_list.length; x++) {
                                    num_files++;
                            }
                        }
                        else {
                            num_files++;  // one file
                        }
                    }
                }


                // Require destination folders
                for(int p = 0; p < 4; p++) {
                    // && binds tighter than ||. The run stops if a filled source slot has no
                    // destination, or if any slot's destination, with or without a source, does
                    // not end in }CLP{. Example: pathsTo[0] = .../CARD fails, while
                    // .../CARD/}CLP{, as set by a to-folder button on a card that has that
                    // sub-folder, passes.
                    if(converter.pathsFrom[p] != null && converter.pathsTo[p] == null ||
                       converter.pathsTo[p] != null && !converter.pathsTo[p].endsWith("}CLP{")) {
                            System.out.println("could not create file");

                            // report the missing destination
                            converter.w_popup_window.showMessageDialog(null,
                                "Missing destination CF card volume(s)",
                                "Missing Destination folders", converter.w_popup_window.WARNING_MESSAGE);

                            if(converter.log_open == true) {
                                try {
                                    converter.out.close();
                                }
                                catch(java.io.IOException e) {
                                }

                                converter.log_open = false;
                            }

                            // Ends the run before any file is created. convert_stop frees the
                            // controls and sets cancel_done, and the status line is blanked.
                            converter.convert_stop();
                            converter.jStatus2.setText(" ");
                            return new Object();
                    }
                }




                int ret = 0;


                // Copying pass, slot by slot in index order.
                for(int p = 0; p < 4; p++) {
                        if(converter.pathsFrom[p] != null) {

                            // directory/volume rather than a single file
                            if(converter.dirs_from[p].isFile() == false) {  

                                // use the }CLP{ sub-folder if present
                                files_list = Objects.requireNonNullElse(converter.dirs_from[p].list(), new String[0]);
                                // The counting pass may already have moved this slot into }CLP{,
                                // so this search looks inside that sub-folder.
                                cf_vol_flag = false;
                                for(int x = 0; x < files_list.length; x++) {
                                    if(files_list[x].equals("}CLP{")) {
                                        cf_vol_flag = true;
                                        break;
                                    }
                                }
                                if(cf_vol_flag == true) {
                                    converter.dirs_from[p] = new File(converter.pathsFrom[p], "}CLP{");
                                    converter.pathsFrom[p] = new String(converter.dirs_from[p].getAbsolutePath());
                                    files_list = Objects.requireNonNullElse(converter.dirs_from[p].list(), new String[0]);
                                }

                                // Copies every entry of the listing, not just media files.
                                for(int x = 0; x < files_list.length; x++) {

                                        int name_length = files_list[x].length();
                                        String base_name, extension;
                                        
                                        // handle short names (no extension)
                                        if(files_list[x].length() < 5) {
                                            // Names shorter than five characters keep their whole
                                            // name and get no extension. A.MX stays A.MX, and a
                                            // clash gives A.MX_1.
                                            base_name = files_list[x];
                                            extension = "";
                                            converter.file_name = base_name;
                                        }
                                        else {
                                            // The extension is the last four characters whether or
                                            // not they start with a dot. CLIP0001.MXF splits into
                                            // CLIP0001 and .MXF, and DATA1234 into DATA and 1234.
                                            base_name = files_list[x].substring(0, (name_length - 4));
                                            extension = files_list[x].substring(name_length - 4);  // original extension
                                            converter.file_name = base_name.concat(extension);
                                        }

                                        // check if file already exists, append number if so
                                        try {
                                            // Example: if CLIP0001.MXF exists, CLIP0001_1.MXF is
                                            // tried next, then CLIP0001_2.MXF, until a free name
                                            // is found.
                                            converter.file_to = new File(converter.pathsTo[p], converter.file_name);
                                            int tag_on = 1;
                                            while (converter.file_to.exists()) { // until unique name
                                                converter.file_name = base_name.concat("_" + tag_on + extension);
                                                converter.file_to = new File(converter.pathsTo[p], converter.file_name);
                                                tag_on++;
                                            }

                                            // Reserves the name on disk before the copy. An
                                            // IOException ends the whole run in the catch below.
                                            converter.file_to.createNewFile();
                                        } catch (IOException exc) {
                                            // A creation failure warns the user, closes any open
                                            // log and stops the run, leaving the status line
                                            // blank.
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

                                            converter.convert_stop();
                                            converter.jStatus2.setText(" ");
                                            return new Object();
                                        }

                                        // File size needed for this file
                                        File file_from = new File(converter.pathsFrom[p] + "/" + files_list[x]);
                                        // Example: 3,200,000,000 bytes shows as 3.2 Gbytes.
                                        String size_str = converter.get_size_as_string(file_from.length());

                                        // update status
                                        converter.jStatus1.setForeground(converter.purpleColor);
                                        converter.jStatus2.setForeground(converter.greenColor);

                                        converter.jStatus1.setText(files_completed + " of " + num_files + " files completed." );
                                        converter.jStatus2.setText("Converting " + file_from.getName() + " to " + converter.file_name + ", " + size_str + " ...");

                                        // The copy limit is SIZE_4GIG alone, 3,950,000,000 bytes,
                                        // which is one eighth of the conversion limit. A larger
                                        // file is logged as ERR_TOO_LARGE, and its reserved name
                                        // is deleted below.
                                        if(file_from.length() > FileConverter.SIZE_4GIG) 
                                            ret = FileConverter.ERR_TOO_LARGE;
                                        else
                                            ret = converter.filecopyNonFrag(converter.pathsFrom[p] + "/" + files_list[x], 
                                                        converter.file_to.getAbsolutePath());

                                    // Standard output only; only the codes error_check knows reach
                                    // the log.
                                    System.out.println("returned " + ret);

                                    // log error codes
                                    if(ret != 0) {  // error in copy

                                        // For ERR_TOO_LARGE the log line names the destination
                                        // file_to rather than this source name.
                                        converter.error_check(ret, files_list[x]);

                                        // delete destination file
                                        if(ret == FileConverter.ERR_FULLDISK) {
                                            // A full disk ends the whole run after removing the
                                            // destination file.
                                            converter.file_to.delete();  // delete destination file
                                            converter.convert_stop();

                                            // update status
                                            converter.jStatus2.setForeground(converter.redColor);
                                            converter.jStatus2.setText("Disk is full, cancelled.");
                                            return new Object();  // Disk full -- done
                                        }
                                        else {

                                            // delete partial file ?
                                            converter.file_to.delete();  // delete destination file
                                        }
                                    }
                                    else {
                                        // Counted only for a 0 return from filecopyNonFrag.
                                        files_converted++;
                                    }
                                    // Counted for failures too, so the completed count can exceed
                                    // the copied count.
                                    files_completed++;

                                    // update cancel state in case done..
                                    if(converter.proceed_to_cancel == true) {

                                        // update status
                                        converter.jStatus2.setText("Cancelled");
                                        // The cancel request is checked only between files, so the
                                        // current copy finishes first.
                                        converter.jStatus1.setText(files_completed + " of " + num_files + " files completed." );

                                        converter.convert_stop();
                                        return new Object();
                                    }
                                }// FOR x
                            }
                            else {
                                // File slot. It is copied whatever its extension, unlike
                                // ConvertWorker's .mov-only test.
                                int name_length = converter.dirs_from[p].getName().length();
                                String base_name, extension;
                                
                                // handle short names (no extension)
                                if(converter.dirs_from[p].getName().length() < 5) {
                                    base_name = converter.dirs_from[p].getName();
                                    extension = "";
                                    converter.file_name = base_name;
                                }
                                else {
                                    base_name = converter.dirs_from[p].getName().substring(0, (name_length - 4));
                                    extension = converter.dirs_from[p].getName().substring(name_length - 4);  // original extension
                                    converter.file_name = base_name.concat(extension);
                                }
                                
                            // check if file already exists, append number if so
                            try {
                                // Starts from the source's own name, which equals file_name as
                                // built above, so the first candidate is that name.
                                converter.file_to = new File(converter.pathsTo[p], converter.dirs_from[p].getName());
                                int tag_on = 1;
                                while (converter.file_to.exists()) { // until unique name
                                    converter.file_name = base_name.concat("_" + tag_on + extension);
                                    converter.file_to = new File(converter.pathsTo[p], converter.file_name);
                                    tag_on++;
                                }

                                // Reserves the destination name. The copy is written into it
                                // below.
                                converter.file_to.createNewFile();
                            } catch (IOException exc) {
                                // A creation failure ends the run here as well.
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

                                converter.convert_stop();
                                converter.jStatus2.setText(" ");
                                return new Object();
                            }

                            // File size needed for this file
                            String size_str = converter.get_size_as_string(converter.dirs_from[p].length());

                            // update status
                            converter.jStatus1.setForeground(converter.purpleColor);
                            converter.jStatus2.setForeground(converter.greenColor);

                            converter.jStatus1.setText(files_completed + " of " + num_files + " completed." );
                            converter.jStatus2.setText("Copying (non-fragmented) " + converter.dirs_from[p].getName() + ", " + size_str + " ...");

                            // The same 3,950,000,000-byte limit applies to a single chosen file.
                            if(converter.dirs_from[p].length() > FileConverter.SIZE_4GIG) 
                                ret = FileConverter.ERR_TOO_LARGE;
                            else
                                ret = converter.filecopyNonFrag(converter.pathsFrom[p], converter.file_to.getAbsolutePath());

                            // Standard output only.
                            System.out.println("returned " + ret);

                            // log error codes
                            if(ret != 0) {  // error in copy

                                // The source's file name, not its path, goes into the log lines
                                // that name the source.
                                converter.error_check(ret, converter.dirs_from[p].getName());

                                // delete destination file
                                if(ret == FileConverter.ERR_FULLDISK) {
                                    // A full disk ends the run after deleting the destination
                                    // file.
                                    converter.file_to.delete();  // delete destination file
                                    converter.convert_stop();

                                    // update status
                                    converter.jStatus2.setForeground(converter.redColor);
                                    converter.jStatus2.setText("Disk is full, cancelled.");
                                    return new Object();  // Disk full -- done
                                }
                                else {
                                    // Other failures drop the destination file and carry on with
                                    // the next slot.
                                    converter.file_to.delete();  // delete destination file
                                }
                            }
                            else {
                                files_converted++;
                            }
                            // Counted whatever the outcome.
                            files_completed++;

                            // update cancel state in case done..
                            if(converter.proceed_to_cancel == true) {

                                // update status
                                converter.jStatus2.setText("Cancelled");
                                // The final count is shown before stopping.
                                converter.jStatus1.setText(files_completed + " of " + num_files + " files completed." );

                                 converter.convert_stop();
                                 return new Object();
                            }
                        }


                        // Closes this slot's log, so the next slot's errors go to a log in its own
                        // destination folder.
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
                        // Empty slots are skipped.
                        System.out.println("skip ");
                    }
                }

                // Finished
                if(converter.log_written == true) {
                    // Handle Log files warning
                    converter.w_popup_window.showMessageDialog(null,
                        files_converted + " of " + num_files + " files copied. \n" +
                        "Check logs in destination folder(s).",
                        "Check logs", converter.w_popup_window.WARNING_MESSAGE);

                    // Reset before convert_stop, which clears it too.
                    converter.log_written = false;

                    converter.jStatus2.setText(files_converted + " of " + num_files + " copied. See destination folder logs for details.");
                }
                else {
                    // Success ??
                    converter.w_popup_window.showMessageDialog(null,
                        files_converted + " of " + num_files + " files copied.",
                        "Success", converter.w_popup_window.INFORMATION_MESSAGE);

                    // Shown whenever nothing was logged. A failure that error_check does not log
                    // still ends here.
                    converter.jStatus2.setText(files_converted + " of " + num_files + " files copied.");
                }

                converter.jStatus1.setText(files_completed + " of " + num_files + " files completed." );

                // Normal end of a run. It sets cancel_done and re-enables the controls.
                converter.convert_stop();

                return new Object();
        }
    }
