package cnrg.itx.datax.devices;

import cnrg.itx.datax.DataException;
import cnrg.itx.datax.Destination;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.datax.Stats;
import cnrg.itx.datax.jaudio.JAudioBlock;
import cnrg.itx.datax.jaudio.JAudioDevice;
import cnrg.itx.datax.jaudio.JAudioException;

/** 
 * A Destination that plays the data it receives through a JAudioDevice.
 */
public class SpeakerDestination implements Destination 
{
	/**
	 * write accepts only packets of exactly this many bytes.
	 */
	public static final int SAMPLE_SIZE = 64;
	/**
	 * Number of blocks allocated up front and recycled between the free and used queues.
	 */
	private static final int QUEUE_SIZE = 100;
	
	
    private JAudioDevice jad 		= null;
    private JAudioBlock jabLastBlock = null;
    private JABQueue qUsed 			= null;
    private JABQueue qFree 			= null;

    private boolean bMute 			= false;
    private boolean bOpen 			= false;
    private Stats speakerStats;

    int iDevice						= 0;
    private int bytesRead			= 0;
    
    private JAudioBlock jabTemp;
    private byte[] bData;
    


    /** 
     * Closes the audio device.
     */
    public void close()
    {
        try
        {
			this.bOpen = false;
            jad.close();
        }
        catch(JAudioException e){e.printStackTrace(); }
    }
    
    
    /**
     * Creates a new speaker destination 
     * 
     * Starts the JADevice.
     * Sets up the associated buffers and queues.
     */
    public SpeakerDestination() throws DataException
    {

        // Try and get a useable JAD
        while(jad == null)
        {
            // Devices are tried from 0 upward, and the first one that opens is kept.
            if( iDevice >= JAudioDevice.getNumDevices())
                break;

            try
            {
                jad = new JAudioDevice(iDevice, JAudioDevice.OUTPUT);
            }
            catch(JAudioException e)
            {
                e.printStackTrace();
            }

            // This also runs after a successful open, so iDevice ends one past the device in use
            // and the statistics label shows that number.
            iDevice++;
        }

        // No device could be opened.
        if(jad == null)
            throw new DataException("Couldn't find a free JAudioDevice");

        // Set up our buffer queues
        qFree = new JABQueue();
        qUsed = new JABQueue();

        // Prepare our buffers
        for(int i = 0; i < QUEUE_SIZE; i++)
            this.qFree.enqueue(new JAudioBlock(new byte[SAMPLE_SIZE]));

        // Set up our statistics
        speakerStats = new Stats();

        try
        {
            // bOpen becomes true only after output has started, and write plays nothing while it
            // is false.
            jad.out.start();
            this.bOpen = true;
        }
        catch(JAudioException e)
        {
            // The device opened above is closed again, so it is not held.
            close();
            throw new DataException("Error opening JAudioDevice");    
        }
    }

    
    /**
     * Returns statistics of processes done by this Source
     *
     * @see Stats
     */
	public Stats getStatistics()
	{
		return this.speakerStats;
	}
	

    /**
     * Has no effect on this device.
     */
	public void setPeerProperties(PropertiesCollection peerCollection)
    throws DataException
    {	}


    /**
     * Writes packet to output device
	 * Copies the data into a free block, then perform jad.out.putBlock
     *
     */
    public void write(byte[] packet) throws DataException 
    {
		if(packet.length != SAMPLE_SIZE)
			throw new DataException("Illegal sample size");

        try {
            // Try and get another free buffer
            this.jabTemp = this.qFree.dequeue();
            // With no free block, a used block is taken and waited on until it finishes playing.
            // If both queues are empty, the loop keeps polling.
            while (this.jabTemp == null)
            {
                this.jabTemp = qUsed.dequeue();
                if(this.jabTemp != null)
                    this.jabTemp.waitUntilFinished();
            }

            // Copy data to the output device
            bData = this.jabTemp.getData();
            // The packet is copied into the block, so the caller's array is not held.
            System.arraycopy(packet, 0, bData, 0, SAMPLE_SIZE);

            // Put the data in the output device
            if( !bMute && this.bOpen)
			{
                this.jad.out.putBlock(jabTemp);
				// Add the used buffers
            	this.qUsed.enqueue(jabTemp);
				this.jabLastBlock = this.jabTemp;
			}
			// Return the buffers
			else
				this.qFree.enqueue(this.jabTemp);
        }
        catch (Exception e) {
            // The block is not playing, so it goes back to the free queue, and the caller hears
            // of the failure.
            this.qFree.enqueue(this.jabTemp);
            throw new DataException(e.toString());
        }

        // Counted even when muted or closed.
        bytesRead += SAMPLE_SIZE;

        // Update our statistics
        speakerStats.addStat("<JaudioDevice  " + iDevice + "> Bytes read: ",
                new Integer(bytesRead));

    }
    
    /**
     * Returns null since there isn't anything describing this class
     */
    public PropertiesCollection getProperties() throws DataException
    {
        return null;
    }

    /**
     * Has no effect.
     */
    public void setProperties(PropertiesCollection p) throws DataException 
    {	}

    
    /**
     * Will mute or unmute the sound
     */
    public boolean mute(boolean mute)
    {
        bMute = mute;
        // Always returns true, whatever the new state.
        return true;
    }
}
