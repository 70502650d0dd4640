/**
 * Base of the run workers. start() runs construct() on a thread of its own, so the window stays
 * live during a run.
 */
abstract class SwingWorker
{
        public abstract Object construct( );

        public void start()
        {
            new Thread(new Runnable() {
                public void run() {
                    construct();
                }
            }).start();
        }
}
