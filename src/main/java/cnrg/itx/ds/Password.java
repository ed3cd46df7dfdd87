/*
 * Turns a secret into a salted SHA digest and compares digests by their lowercase hex text.
 */
package cnrg.itx.ds;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Password
{
  private byte m_passwd[] = null;
  private static String keySALT = "ITX";

  private static final char[] digits =
    {
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  public String toString()
  {
    StringBuffer buf = new StringBuffer( m_passwd.length * 2);
    int bit;
    for (int i = 0; i < m_passwd.length ; i++) {
      // Masking before the shift keeps the signed byte's high nibble in 0-15: a byte 0xA3 gives 10
      // and then 3, which appends "a3".
      bit = (m_passwd[i] & 0xf0) >> 4;
      buf.append(digits[bit]);
      bit = (m_passwd[i] & 0xf);
      buf.append(digits[bit]);
    }
    return buf.toString();
  }

  public Password(String source)
  {
      try
      {
          MessageDigest md = MessageDigest.getInstance("SHA");
          // The fixed prefix goes before the secret, so the same secret gives the same digest
          // under the same default charset.
          String rawKey = Password.keySALT + source;

          md.reset();
          m_passwd = md.digest( rawKey.getBytes());
      }
      catch( NoSuchAlgorithmException nsae)
      {
          System.out.println(nsae.getMessage());
          nsae.printStackTrace();
      }
  }

  public boolean verified(Password to)
  {
    // Two passwords match only when their hex strings are identical, character for character.
    if (this.toString().compareTo(to.toString()) != 0)
      return false;
    return true;
  }

  boolean verified(AuthenticateRecord ar)
  {
    if (this.toString().compareTo(ar.getKey()) != 0)
       return false;
    return true;
  }
}
