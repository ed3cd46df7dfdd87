package cnrg.itx.datax.jaudio;

import java.util.Hashtable;
import java.util.Vector;

/**
*
* <p>The JAudioDevice class is used to control access to a single
* Windows Wave device. It allows for recording/playback of data
* and hooks directly into the Windows Audio API. There can be many
* instances of JAudioDevice, one to control input and the other to
* control output... and it doesn't have to be the same Windows Wave
* device. Audio cards that have varying features can be handled
* differently, but if the most basic PCM wavein/waveout device is
* used, this class shouldn't much problems.</p>
*
* <p>The <code>inUse()</code> call is used to determine whether a
* requested Wave device is already in use and then takes appropriate action.
* Once a successful JAudioDevice instance is created, its <code>in</code>
* and/or <code>out</code> members target the Wave device contained by that instance.
* If we are in a duplex device mode, we can do both.</p>
*
*/

public class JAudioDevice
{
    public static boolean debug = false;

    /**
     * Cached number of devices. Essentially this limits
     * this class to only accessing static Windows Wave API
     * devices. Not plug/n/play like USB...
     */
    private static int numDevices;

    /**
     * Cache of device names, one per device ID.
     */
    protected static String[] deviceNames;

    /**
     * One Vector per device ID holding its open instances. The array itself is the lock that
     * serializes opening and closing.
     */
    protected static Vector[] devices;

    /**
     * Map native handles, boxed as Integer, to instances so the message thread can route a message
     * using its param1.
     */
    protected static Hashtable hwoDevices = new Hashtable();
    protected static Hashtable hwiDevices = new Hashtable();

    private static JAudioMessageThread messageThread;

    private static boolean initialized = false;

    /**
     * Identifier of the device which we control at the </i>native</i> level.
     */
    public int deviceID;

    public int mode;
    public String deviceName;

    /**
     * Input control for the JAudioDevice.
     */
    public JAudioIn in;

    /**
     * Output control for the JAudioDevice.
     */
    public JAudioOut out;

    private int lastError;

    /**
     * Errors at the Native level are given back here for a String message
     */
    private String lastErrorMsg;
    /**
     * Used as keys in hwiDevices and hwoDevices; they are read only after initN has run.
     */
    private int hwi;
    private int hwo;
    private boolean closed;

    /**
     * DUPLEX opens both in and out; INPUT and OUTPUT open only one side.
     */
    public static final int DUPLEX = 0;
    public static final int INPUT = 1;
    public static final int OUTPUT = 2;

    /**
     * At 8000 samples per second and 8 bits each, one second of one channel is 8000 bytes.
     */
    public static final int SAMPLE_RATE = 8000;
    public static final int SAMPLE_BITS = 8;

    /**
     * Closes the audio device so another instance
     * can control that device.
     *
     * @see #inUse()
     * @see #inUse(int,int)
     */
    public void close() throws JAudioException
    {
        // Repeated calls do nothing, which lets finalize call close on an instance that was
        // already closed.
        if ( closed )
            return;

        synchronized ( devices )
        {
            // Closed natively first, so no message names a handle once it leaves the tables.
            closeN();
            if ( in != null )
            {
                in.device = null;
                hwiDevices.remove( new Integer( hwi ) );
            }
            if ( out != null )
            {
                out.device = null;
                hwoDevices.remove( new Integer( hwo ) );
            }
            devices[deviceID].removeElement( this );
            // Closing the last open instance across all IDs stops the shared thread. The join
            // waits for its loop to end, so the next constructor starts a fresh thread.
            if ( inUse() == 0 )
            {
                messageThread.shutdown();
                try { messageThread.join(); }
                catch ( Exception e ) {}
                messageThread = null;
            }
        }
        // closed is set before checkError, so a native close error is still thrown but the
        // instance already counts as closed.
        closed = true;
        checkError();
    }

    /**
     * Initialize the device.
     * @param dev in case we ever want to do something special for the first one. Not yet used
     */
    private static synchronized void initialize( JAudioDevice dev ) {
        // Runs once per class load. An Error such as a failed library load is rethrown and leaves
        // initialized false, so the next construction retries.
        if ( initialized ) // only happen once per session
            return;

        try
        {
            System.loadLibrary( "jaudio" );
            numDevices = new cnrg.itx.datax.jaudio.JAudioInfo().getNumDevices();
            deviceNames = new String[numDevices];
            devices = new Vector[numDevices];
            for ( int i = 0; i < numDevices; i++ ) {
                // Names are built from the index, for example "JAudioDevice 1"; the native device
                // name is not queried.
                deviceNames[i] = "JAudioDevice "+i;
                devices[i] = new Vector();
            }
        }
        catch ( Error e )
        {
            e.printStackTrace();
            throw e;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        initialized = true;
    }

    /**
     * Opens the given device in duplex mode.
     */
    public JAudioDevice( int deviceID ) throws JAudioException
    {
        this( deviceID, DUPLEX ); // just a default
    }

    /**
     * Constructor throws a JAudioException if anything goes wrong
     * with the opening of the device. If a device is already open,
     * you're probably hosed. JAudioDevice.DUPLEX or just plain
     * INPUT or OUTPUT modes. Also, if this thread is
     * the first time we're being loaded then basic native and
     * JAudioDevice tables are created for each device.
     * @exception JAudioException thrown if there is a problem.
     */
    public JAudioDevice( int deviceID, int deviceMode ) throws JAudioException
    {
        initialize( this );
        closed = false;
        try {
            synchronized ( devices )
            {
                // Valid IDs run from 0 to numDevices - 1; with two devices, that is 0 and 1.
                if ( deviceID < 0 || deviceID >= numDevices ) {
                    throw new JAudioException( "Illegal JAudioDevice ID (" + deviceID + ")" );
            	}
                if ( inUse( deviceID, deviceMode ) )
                    throw new JAudioException( "JAudioDevice ID (" + deviceID + ") already in use" );
                if ( messageThread == null )
                {
                    messageThread = new JAudioMessageThread();
                    // The lock is held before start, so the thread's notifyAll cannot run until
                    // wait releases the monitor. windowsID is therefore set before initN reads it.
                    synchronized( messageThread )
                    {
                        messageThread.start();
                        try
                        {
                            messageThread.wait();
                        }
                        catch ( InterruptedException ie )
                        {
                        }
                    }
                }
                checkError();
                // Registered before initN, so the close in the failure path removes it from the
                // list again.
                devices[deviceID].addElement( this );
                this.deviceID = deviceID;
                this.deviceName = deviceNames[ deviceID ];
                this.mode = deviceMode;
                // The message thread's native ID tells the native side where to post wave messages
                // for this device.
                initN( messageThread.windowsID, debug );
                checkError();
                in = null; out = null;
                if ( mode == DUPLEX || mode == INPUT )
                {
                    hwiDevices.put( new Integer( hwi ), this );
                    in = new JAudioIn( this );
                }
                if ( mode == DUPLEX || mode == OUTPUT )
                {
                    hwoDevices.put( new Integer( hwo ), this );
                    out = new JAudioOut( this );
                }
            }
        }
        catch ( JAudioException jae )
        {
            // Undoes registration on failure. Exceptions from close are ignored so the original
            // JAudioException propagates.
            try {
                close();
            } catch ( Throwable t ) {}
            throw jae;
        }
    }

    private native void initN( int windowsID, boolean debug );
    private native void closeN();

    /**
     * @return the instance containing a specific HWO
     */
    public static JAudioDevice getDeviceByHwo( int hwo )
    {
        return (JAudioDevice)hwoDevices.get( new Integer( hwo ) );
    }

    /**
     * @return the instance containing a specific HWI
     */
    public static JAudioDevice getDeviceByHwi( int hwi )
    {
        return (JAudioDevice)hwiDevices.get( new Integer( hwi ) );
    }

    /**
     *
     * Methods used to determine the number of devices currently in
     * use for a specific ID.
     *
     */
    public boolean inUse( int id, int deviceMode )
    {
        int size = 0;
        if ( (size = devices[id].size()) == 0 )
            return false;

        for ( int i = 0; i < size; i++ )
        {
            try
            {
                JAudioDevice dev = (JAudioDevice) devices[id].elementAt(i);
                // A conflict exists when an open instance has the requested mode, or either one is
                // DUPLEX. For example, INPUT and then OUTPUT on one ID are both allowed.
                if ( (dev.mode == deviceMode) || (dev.mode == DUPLEX) || (deviceMode == DUPLEX) )
                    return true;
            }
            catch( ArrayIndexOutOfBoundsException aioobe )
            {
                // An index that vanished because the list shrank meanwhile is treated as in use.
                return true;
            }
        }
        return false;
    }

    /**
     * Total open instances on all IDs; close stops the message thread when this reaches zero.
     */
    public static int inUse()
    {
        int inUse = 0;
        for ( int i = 0; i < numDevices; i++ )
            inUse += devices[i].size();
        return inUse;
    }

    /**
     * We've got a problem if lastError is anything but 0.
     * If the check fails, reset lastError and throw a pimpin' JAudioException.
     */
    protected void checkError() throws JAudioException
    {
        // lastError is cleared before throwing, so each pending error is reported once.
        if ( lastError != 0 )
        {
            lastError = 0;
            throw new JAudioException( "JAudioDevice " + deviceID + ": " + lastErrorMsg );
        }
    }

    /**
     * @return the total number of Audio Devices installed on the system
     */
    public static int getNumDevices()
    {
        // Builds a new JAudioInfo on each call instead of using the cached numDevices.
        return new JAudioInfo().getNumDevices();
    }

    /**
     * Leave no dead instances of JAudioDevice in core when
     * they are being garbage collected by the vm.
     */
    public void finalize()
    {
        try
        {
            close();
        } catch ( JAudioException jae ) {}
    }

    public static void println( String msg )
    {
        if ( debug )
            System.out.println( "JAudioDevice: "+msg );
    }
}
