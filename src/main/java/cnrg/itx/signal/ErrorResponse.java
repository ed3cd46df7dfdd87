/*
 * Names the numeric failure status codes used in signaling replies. The values follow SIP's
 * scheme: 4xx for request errors, 5xx for server errors and 6xx for global failures.
 */
package cnrg.itx.signal;

public interface ErrorResponse
{
  public static final int BADREQUEST   = 400;
  public static final int UNAUTHORIZED = 401;
  public static final int PAYREQUIRE   = 402;
  public static final int FORBIDDEN    = 403;
  public static final int NOTFOUND     = 404;
  public static final int BADMETHOD    = 405;
  public static final int NOTACCEPT    = 406;
  public static final int PROXYAUTHEN  = 407;
  public static final int TIMEOUT      = 408;
  public static final int CONFLICT     = 409;
  public static final int GONE         = 410;
  public static final int LENGTHREQUIRE= 411;
  public static final int REQUESTTOOBIG= 413;
  public static final int URITOOBIG    = 414;
  public static final int BADMEDIA     = 415;
  public static final int BADEXTENSION = 420;
  /**
   * Codes 480 to 486 report problems reaching the callee, such as loops, too many hops or a busy
   * line.
   */
  public static final int TEMPNOAVAIL  = 480;
  public static final int CALLLEGNOTEXIST = 481;
  public static final int LOOP         = 482;
  public static final int TOOMANYHOPS  = 483;
  public static final int INCMPLTADDRESS= 484;
  public static final int AMBIGUOUS    = 485;
  public static final int BUSYHERE     = 486;
  /**
   * The 5xx codes blame the server side rather than the request.
   */
  public static final int INTERNALERROR= 500;
  public static final int NOIMPLEMENT  = 501;
  public static final int BADGATEWAY   = 502;
  public static final int SERVNOTAVAIL = 503;
  public static final int GATETIMEOUT  = 504;
  public static final int BADSIPVERSION= 505;
  /**
   * The 6xx codes apply everywhere, unlike BUSYHERE, which covers only the one place that
   * answered.
   */
  public static final int BUSYEVERYWHERE= 600;
  public static final int DECLINE       = 603;
  public static final int NOTEXIST      = 604;
  public static final int NOTACCEPTABLE = 606;
}
