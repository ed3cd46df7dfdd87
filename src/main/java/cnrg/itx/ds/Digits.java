/*
 * Holds a non-negative decimal number as one int per digit, so leading zeros are kept: "007"
 * stores {0,0,7}, prints as 007 and compares unequal to "7". Instances built from rejected input
 * hold a null array, and every method except the constructors then throws NullPointerException.
 */
package cnrg.itx.ds;

import java.io.Serializable;

public class Digits implements Serializable {
    private int[] m_Number;
    
    /**
     * Goes through toString, so leading zeros vanish (007 gives 7). More digits than an int holds
     * throw NumberFormatException.
     */
    public int getValue(){ return Integer.parseInt(toString()); }
    public String toString()
    {
        String result = "";
        for(int i=0; i< m_Number.length; i++){
            result = (new StringBuffer(result)).append(m_Number[i]).toString();
        }
        return result;
    }
    /**
     * Input that Integer.parseInt rejects (letters, empty, beyond int range), or that starts with
     * a sign, leaves m_Number null.
     */
    public Digits(String in){
		    try{
  	  		// The parsed value is discarded: parseInt only screens the input, and the digits are
  	  		// then copied character by character.
  	  		Integer.parseInt(in);
  	  		if (!Character.isDigit(in.charAt(0))) throw new NumberFormatException(in);
    			m_Number = new int[in.length()];
    			for(int i=0; i<in.length(); i++){
      			m_Number[i] = in.charAt(i)-'0';
    			}
  		  }catch(NumberFormatException e)
        {
        }
  	}
    /**
     * Zero and negative values leave the array null.
     */
    public Digits(int in) {
        if(in > 0)
        {
            String tmp = String.valueOf(in);
            m_Number = new int[tmp.length()];
            for(int i=0; i<tmp.length(); i++) m_Number[i] = tmp.charAt(i)-'0';
        }
    }
    public Digits(int[] digits){
      m_Number=clone(digits);
    }
    public int[] getArray(){ return clone(m_Number); }
    public boolean equals(Digits d)
    {
            if(m_Number.length != d.count()) return false;
      for(int i=0; i < m_Number.length; i++)
            {
                if(m_Number[i] != d.m_Number[i]) return false;
            }
      return true;
    }
    public int count(){return m_Number.length;}
    private int[] clone(int[] in) {
	  int ret[] = new int[in.length];
	  for(int i=0; i < in.length; i++) {
	    ret[i] = in[i];
	  }
	  return ret;
    }
}
