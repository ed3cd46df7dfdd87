/*
 * Java face of the native DSComm library, which is loaded when the class initializes. addRecord,
 * deleteRecord, getRecord and setConfigPath run natively on byte-array keys and records. The
 * String fields are suffixes that callers append to an extension or user ID to build those keys,
 * as CleanUpThread does with the dynamic location list suffix. The native methods are
 * synchronized, so calls on one instance never overlap.
 */
package cnrg.itx.ds;

public class DSComm {

  private String PREFIX_EXTDISTRIB_DOMAIN="ds.extdistrib";
  private int MIN_INFIX_EXTDISTRIB=1;
  private int MAX_INFIX_EXTDISTRIB=7;
  private String POSTFIX_EXTDISTRIB_DOMAIN=".itx.cnrg.";

  private String USERID2SEC_DOMAIN=".userid.to.sec.";
  private String USERID2EXT_DOMAIN=".userid.to.ext.";
  private String EXT2USER_DOMAIN=".ext.to.user.";
  private String EXT2ROAMLOC_DOMAIN=".ext.to.roamloc.";
  private String EXT2DYNAMICLOCLIST_DOMAIN=".ext.to.dynamicloclist.";
  private String EXT2DEFAULTLOCLIST_DOMAIN=".ext.to.defaultloclist.";
  private String EXT2CUSTOMLOCLIST_DOMAIN=".ext.to.customloclist.";
	private String CUSTOMLOC_DOMAIN=".custom.loc.";

  private String GATEWAY_USERID="gatewaysrv";

  public String getGatewayUserID(){ return GATEWAY_USERID; }

  public String getUserID2ExtDomain(){ return USERID2EXT_DOMAIN; }
  public int getMinSubDomain(){ return MIN_INFIX_EXTDISTRIB; }
  public String getExt2UserDomain(){ return EXT2USER_DOMAIN; }
  public String getExt2DefaultLocListDomain(){ return EXT2DEFAULTLOCLIST_DOMAIN; }

  public synchronized native void addRecord(byte[] key, byte[] record);
  public synchronized native void deleteRecord(byte[] key, byte[] record);
  public int getMaxSubDomain(){ return MAX_INFIX_EXTDISTRIB; }
  public String getExt2RoamLocDomain(){ return EXT2ROAMLOC_DOMAIN; }
  public String getExt2DynamicLocListDomain(){ return EXT2DYNAMICLOCLIST_DOMAIN; }
  public String getExt2CustomLocListDomain(){ return EXT2CUSTOMLOCLIST_DOMAIN; }
	public String getCustomLocDomain(){ return CUSTOMLOC_DOMAIN; }
  public synchronized native ArrayRecords getRecord(byte[] key);

  /**
   * Example: length 4 gives "ds.extdistrib4.itx.cnrg.". getMinSubDomain and getMaxSubDomain give
   * the 1 to 7 range for length.
   */
  public String getExtDistribDomain(int length){
    return (new StringBuffer(PREFIX_EXTDISTRIB_DOMAIN)).append(String.valueOf(length)).append(POSTFIX_EXTDISTRIB_DOMAIN).toString();
  }
  public String getUserID2SecDomain(){ return USERID2SEC_DOMAIN; }

  public synchronized native void setConfigPath(byte[] s);

  static {
      // If the library cannot be found, class initialization fails with UnsatisfiedLinkError.
      System.loadLibrary("DSComm");
  }

}
