/*
 * Converts a decimal string into a signed fixed-point int with 12 fraction bits, where 1.0 is
 * 4096, by scaling the integer and fraction parts separately.
 */
package unnamed;

public abstract class FixedParser 
{
	private static int FRACTION_BITS = 12;
	private static int DECIMAL_DIGITS;
	private static int ONE;
	private static int DECIMAL_SCALE;

	static 
	{
		FRACTION_BITS = 12;
		ONE = 1<<FRACTION_BITS;
		DECIMAL_DIGITS = 0;
		DECIMAL_SCALE = 1;
		// Since 4096 has four digits, the loop sets DECIMAL_DIGITS to 4 and DECIMAL_SCALE to
		// 10000, so fractions are padded or cut to four digits.
		for (int i=ONE; i!=0; i/=10) 
		{
			DECIMAL_DIGITS++;
			DECIMAL_SCALE *= 10;
		}
	}
			
	public static int parseFixed(String floatString) 
	{
		int sign = 0;
		
		if (floatString.charAt(0) == '-')
			sign = 1;
			
		int dotIndex;
		String decs = "-1";
		if ((dotIndex = floatString.indexOf('.')) >= 0)
		{
			decs = floatString.substring(dotIndex + 1, floatString.length());
			while (decs.length() < DECIMAL_DIGITS)
				decs += '0';		
			if (decs.length() > DECIMAL_DIGITS)
				decs = decs.substring(0, DECIMAL_DIGITS);		
		}
		else
		 dotIndex = floatString.length();
	 	long readValue = 0;			
		if (sign != dotIndex)
			readValue = Long.parseLong(floatString.substring(sign, dotIndex));
		// Without a dot decs stays "-1", so decI is 0; with one, "1.5" gives 5001, and
		// (5001<<12)/10000 = 2048, so the result is 4096+2048 = 6144.
		long decI = Long.parseLong(decs) + 1;
		
		long value = (readValue << FRACTION_BITS) + ((decI << FRACTION_BITS) / DECIMAL_SCALE);
		
		if (sign == 1)
			value = -value;
		return (int) value;
	}
}
