    /**
     * Raises proceed_to_cancel and shows a closing notice, then returns at once. formWindowClosing
     * does the waiting on cancel_done while the current file finishes.
     */
    class CloseWorker extends SwingWorker
    {
        private final FileConverter converter;
        
        CloseWorker(FileConverter converter) {
            super();
            this.converter = converter;
        }

        public Object construct( )
        {
            converter.proceed_to_cancel = true;

            converter.jStatus2.setForeground(converter.redColor);
            converter.jStatus2.setText("Closing - completing current file, please wait...");
            return new Object();
        }
    }
