package cnrg.itx.datax.jaudio;

/**
*
* The JAudioMessage class encapsulates a C struct partially pertaining to all
* <i>Windows Wave (such as wave<b>in</b> or wave<b>out</b>)</i> native audio
* related library calls.
*
* @see     Thread
* @see     JAudioMessageThread
*
*/

class JAudioMessage
{
    /**
    * WM_ prefixed messages are standard Windows messages, leave them alone
    */
    public static final int WM_USER = 0x0400; // also used for our stop message

    /**
    * These are vanilla Windows Wave specific messages.
    */
    public static final int WIM_CLOSE = 959;
    /**
     * These codes must agree with the values getMessageN writes into message.
     */
    public static final int WIM_DATA = 960;
    public static final int WIM_OPEN = 958;
    public static final int WOM_CLOSE = 956;
    public static final int WOM_DONE = 957;
    public static final int WOM_OPEN = 955;

    /**
    * message type (WOM_DONE, etc.)
    */
    public int message;
    /**
    * this and param2 used only in some cases...
    */
    public int param1; // used for ID of  hwiDevice or hwoDevice

    /**
    * Second message parameter; compared against the header of the
    * block at the head of the device queue.
    */
    public int param2;

    /**
     * WM_USER + 1, posted by shutdown to end the message loop.
     */
    public static final int WM_STOP_JAUDIO = WM_USER+1;		// indicate we want to stop all audio

    /*
    * helper method for debugging...
    */
    public String toString()
    {
        return "JAudioMessage: "+ message +" ("+param1+","+param2+")";
    }
}
