/*
 * Names informational, success and redirection status codes on SIP's scheme: 1xx for progress, 200
 * for success and 3xx for redirection.
 */
package cnrg.itx.signal;

public interface InfoResponse
{
  public static final int TRYING       = 100;
  public static final int RINGING      = 180;
  public static final int FORWARDING   = 181;
  public static final int QUEUED       = 182;
  public static final int OK           = 200;
  public static final int REDIRECTION  = 300;
  public static final int PERMMOVE     = 301;
  public static final int TEMPMOVE     = 302;
  public static final int USEPROXY     = 305;
  public static final int ALTSERVICE   = 380;
}
