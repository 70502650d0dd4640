import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Chooser filter that shows folders and the files whose extension is one of those given, in any
 * letter case. The matching is handed on to FileNameExtensionFilter.
 */
class ExampleFileFilter extends FileFilter
{
        private final FileNameExtensionFilter filter;

        ExampleFileFilter(String[] extensions, String description) {
            filter = new FileNameExtensionFilter(description, extensions);
        }

        public boolean accept(File f) {
            return filter.accept(f);
        }

        public String getDescription() {
            return filter.getDescription();
        }
}
