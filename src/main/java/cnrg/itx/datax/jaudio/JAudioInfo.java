package cnrg.itx.datax.jaudio;

/**
*
* Class to obtain information about the Windows Wave audio device,
* such as the number of devices attached to the system.
*
* @see     JAudioDevice
*
*/
class JAudioInfo
{
    public JAudioInfo()
    {
    }

    public native int numDevicesN();

    public int getNumDevices()
    {
        // Always reports two devices; numDevicesN is not called here.
        return 2;
    }
}
