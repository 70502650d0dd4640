/**
 * Asks a running convert or copy to stop. It raises proceed_to_cancel, which the run checks
 * between files. It then polls cancel_done every half second until convert_stop sets it, and
 * finally reports "Cancelled".
 */
class CancelWorker extends SwingWorker
    {
        private final FileConverter converter;
        
        CancelWorker(FileConverter converter) {
            super();
            this.converter = converter;
        }
        
        public Object construct( )
        {
            converter.proceed_to_cancel = true;

            converter.jStatus2.setForeground(converter.redColor);
            converter.jStatus2.setText("Cancelling - completing current file, please wait...");

            // wait for main loop to cancel
            while(converter.cancel_done == false) {
                converter.jStatus2.setText("Cancelling - completing current file, please wait...");
                try {
                Thread.sleep(500);  // half sec
                }
                catch(InterruptedException ie) {}
            }

            // Lowered only once the run has stopped. If it were left raised, the next run would
            // end after its first file.
            converter.proceed_to_cancel = false;
            converter.jStatus2.setText("Cancelled");
            return new Object();
        }
    }
