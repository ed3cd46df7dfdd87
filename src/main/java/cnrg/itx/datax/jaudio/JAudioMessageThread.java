package cnrg.itx.datax.jaudio;

/**
 * <P>The JAudioMessageThread class serves every JAudioDevice and
 * handles all of the WaveIn and WaveOut message from Windows (thus the name)</P>
 *
 * <P>They are processed here because we only want device callbacks on the Java-side
 * when there is <b>no</b> native processing going on.</P>
 *
 * <P>A single thread is shared by all JAudioDevice instances; it is shut down
 * once all JAudioDevice instances are closed.</P>
 *
 */

class JAudioMessageThread extends Thread
{
    static native int getThreadIDN();
    static native int postThreadMessageN( int threadID, JAudioMessage msg );
    static native int getMessageN( JAudioMessage msg );

    /**
     * Set at the start of run. The constructor reads it after wait returns, and shutdown uses it
     * as the target.
     */
    protected int windowsID;

    protected boolean bRunning;

    protected JAudioMessageThread() {}

    /**
     * The messageLoop for this thread fetches messages and handles
     * them accordingly.
     */
    public void run()
    {
        JAudioMessage msg = new JAudioMessage();
        JAudioDevice.println("Message thread started (ID = "+windowsID+")");
        windowsID = getThreadIDN();
        // Wakes the constructor waiting on this thread's monitor. That constructor already
        // released the lock by waiting, so the wake-up is not lost.
        synchronized ( this )
        {
            // make sure that we are running before continuing to add devices
            this.notifyAll();
        }
        bRunning = true;
        while ( bRunning )
        {
            try
            {
                // sync with native stuff to see what the message is.
                msg.message = 0;
                // Cleared so that fields getMessageN leaves unset are not taken from the previous
                // message.
                msg.param1 = msg.param2 = 0;
                getMessageN( msg );
                switch (msg.message)
                {
                    case JAudioMessage.WM_STOP_JAUDIO: // to stop all devices
                        JAudioDevice.println("JAudioMessageThread: Exiting...");
                        bRunning = false;
                        break;

                    case JAudioMessage.WOM_OPEN:
                        JAudioDevice.println("Device output opened -> " + msg.toString());
                        break;

                    case JAudioMessage.WOM_CLOSE:
                        JAudioDevice.println("Device output closed -> " + msg.toString());
                        break;

                    case JAudioMessage.WOM_DONE:
                        JAudioDevice.println("Device done -> " + msg.toString());
                        JAudioDevice dev = JAudioDevice.getDeviceByHwo( msg.param1 );

                        // A handle with no registered instance, such as one closed meanwhile, has
                        // no block to mark, so only this message is skipped.
                        if ( dev == null )
                            break;

                        // Completions are assumed to arrive in submission order. The head is
                        // popped, and if its header differs from param2 that block is discarded
                        // without being marked finished.
                        JAudioBlock block = (JAudioBlock)dev.out.blockQueue.Pop();

                        if ( block != null && msg.param2 == block.wpHeader )
                        {
                            block.markAsFinished();
                        }
                        else
                            JAudioDevice.println("Can't find finished block");
                        break;

                    case JAudioMessage.WIM_OPEN:
                        JAudioDevice.println("Device input opened -> " + msg.toString());
                        break;

                    case JAudioMessage.WIM_CLOSE:
                        JAudioDevice.println("Device input closed -> " + msg.toString());
                        break;

                    case JAudioMessage.WIM_DATA:
                        JAudioDevice.println("Device data -> " + msg.toString());
                        dev = JAudioDevice.getDeviceByHwi( msg.param1 );

                        if ( dev == null )
                            break;

                        block = (JAudioBlock)dev.in.blockQueue.Pop();

                        if ( block != null && msg.param2 == block.wpHeader )
                        {
                            block.markAsFinished();
                        }
                        else
                            JAudioDevice.println("Can't find incoming block");
                        break;

                    default: // undefined messages
                        JAudioDevice.println("Unknown message -> " + msg.toString());
                }
            }
            catch ( NullPointerException npe )
            {
                JAudioDevice.println("JAudioMessageThread: Caught the null pointer.");
            }
            catch ( ThreadDeath td )
            {
                // ThreadDeath is rethrown so that stopping the thread still ends it.
                throw td;
            }
            catch ( Throwable t )
            {
                // Any other failure is printed and the loop keeps running.
                t.printStackTrace(System.out);
            }
        }
    }

    /**
     * Only posts the stop message; the loop exits later, which is why close joins the thread.
     */
    public void shutdown()
    {
        JAudioMessage msg = new JAudioMessage();
        msg.message = JAudioMessage.WM_STOP_JAUDIO;
        postThreadMessageN( windowsID, msg );
    }
}
