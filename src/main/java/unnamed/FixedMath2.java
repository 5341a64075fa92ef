/*
 * Signed fixed-point arithmetic on ints with 12 fraction bits, so 4096 is 1.0, plus decimal text
 * conversion. multiply and divide take exact integer shortcuts when one operand has no fraction.
 * Otherwise they work on absolute values, halving both operands until the intermediates fit in 31
 * bits, and restore the scale afterwards.
 */
package unnamed;

public abstract class FixedMath2 {
	
	// current fixed point shift
	private static int SHIFT = 12; // 4096 = 2^12

	// default number of decimal places used for printing
	private static int DECIMALS = 4;
	
	// 1.0 in the fixed point system
	private static int ONE = 1 << SHIFT;
	
	// bit mask for fractional part 
	private static int FRACTION_MASK = ONE - 1;
	
	// used for printing
	private static int DECIMAL_SCALE = 10000;
	
	private static int K_PI = 12868;
	
    private static int[] K_E_POWERS = {
		ONE, 11134, 30266, 82270, 223636
    };
    
    /**
     * Returns the rounded integer value of the input.
     */
    public static int round(int a) {
        // 1.5 (6144) plus half (2048) gives 8192, which shifts to 2; a negative value rounds as its magnitude.
        return a < 0 ? -(roundToPlaces(-a, 0) >> SHIFT) : roundToPlaces(a, 0) >> SHIFT;
    }
		
	/**
	 * Converts and int to a fixed point representation.
	 */
	public static int toFixed(int a) {
		return a << SHIFT;
	}
	
	/**
	 * Parses a fixed point number from a decimal string.
	 * It is up to the caller to ensure that the number will fit.
	 */
	public static int parse(String s) {
		int start = (s.charAt(0) == '-') ? 1 : 0;
		int point = s.indexOf('.');
		String decimal = s.substring(point+1, s.length());
		
		// The fraction text is padded or cut to exactly DECIMALS digits before it is scaled by
		// DECIMAL_SCALE.
		while (decimal.length() < DECIMALS) {
			decimal = decimal + "0";
		}
		if (decimal.length() > DECIMALS) {
			decimal = decimal.substring(0, DECIMALS);
		}
		if (point < 0) {
			point = s.length();
			decimal = "-1";
		}
		
		int whole = 0;
		if (start != point) {
			whole = Integer.parseInt(s.substring(start, point));
		}
		int dec = Integer.parseInt(decimal) + 1;
		
		int fixed = (whole << SHIFT) + 
			(dec << SHIFT) / DECIMAL_SCALE;

		return (start == 1) ? -fixed : fixed;
	}
	
	/**
	 * Returns the fixed point value as a String decimal representation.
	 */
	public static String toText(int a) {
		
		boolean neg = false;
		if (a < 0) {
			neg = true;
			a = -a;
		}
		
		int whole = a >> SHIFT;
		// For 1.5: the whole part is 1 and (10000 * 2048) >> 12 = 5000, so the text is "1.5000".
		int decimal = (DECIMAL_SCALE * (a & FRACTION_MASK)) >> SHIFT;
		String dec = Integer.toString(decimal);
		while (dec.length() < DECIMALS) {
			dec = "0" + dec;
		}
		
		return (neg ? "-" : "") + Integer.toString(whole) + "." + dec;
	}
	
	/**
	 * Returns the maximum of two numbers.
	 * @return a if a >= b else b
	 */
	public static int max(int a, int b) {
		return (a >= b) ? a : b;		
	}
	
	/**
	 * Returns the minimum of two numbers.
	 * @return a if b >= a else b
	 */
	public static int min(int a, int b) {
		return (b >= a)? a : b;		
	}
	/**
	 * Adds half a unit of the given decimal place, away from zero,
	 * so that a following truncation rounds.
	 * 
	 * @param a value to round
	 * @param places number of places
	 */
	public static int roundToPlaces(int a, int places) {
		
		int toBeRounded = a;
		
		int div = 10;
		for (int n = 0; n < places; n++) {
			div = 10 * div;
		}
		
		// For places 0, div is 10, and 5.0 / 10.0 takes divide's integer shortcut, 20480 / 10 =
		// 2048, which is one half. Each extra place multiplies div by ten.
		int floor_value = divide(toFixed(5), toFixed(div));		
		if (a < 0 ){
			floor_value = -floor_value;
		}
		return toBeRounded + floor_value;
	}
	
	/**
	 * Multiplies two fixed point numbers.  May crash or return values that are out of
	 * range without warning.
	 */
	public static int multiply(int a, int b){
		boolean neg = false;
		int shift = SHIFT;
		int mask = FRACTION_MASK;
		
		// An operand with no fraction bits multiplies exactly: 3.0 * 0.5 = 3 * 2048 = 6144.
		if ((a & mask) == 0) {
			int trunc_a = a >> shift;
			return trunc_a * b;
		}
		if ((b & mask) == 0) {
			int trunc_b = b >> shift;
			return a * trunc_b;
		}
		
		if ((a < 0 && b > 0) || (a > 0 && b < 0)) {
			neg = true;
		}
		a = (a < 0) ? -a : a; // abs
		b = (b < 0) ? -b : b; // abs
		
		// Operands of 128.0 or more (2^19 raw) are halved together, and each halving loses one
		// fraction bit. The final shift by SHIFT - shift restores the scale.
		while (max(a,b) >= (1 << (31-shift))) {
			a = a >> 1;
			b = b >> 1;
			shift--;
			mask = mask >> 1;
		}
		
		int ia = a >> shift; 
		int ma = a & mask;
		int ib = b >> shift;
		int mb = b &mask;
		
		// The product is summed from integer*integer, fraction*fraction, and each fraction times
		// the other operand's integer bits, with every term brought back to the current scale.
		int prod = (ia * ib) << shift;
		int m1 = (ma * mb) >> shift;
		int m2 = (ma * (b & ~mask)) >> shift;
		int m3 = (mb * (a & ~mask)) >> shift;
		
		prod = prod + m1 + m2 + m3;
		prod = prod << (SHIFT - shift);
		
		// A negative sum means the magnitude overflowed 31 bits.
		if (prod < 0) {
			throw new ArithmeticException("Overflow");
		}
		
		return(neg ? -prod : prod);
	}
	
	/**
	 * Divides one fixed point number by another. May crash or return values that are out of
	 * range without warning.
	 */
	public static int divide(int a, int b) {
		
		boolean neg = false;
		int shift = SHIFT;
		
		// 1.0 returns a unchanged. An integer divisor divides the raw value, so 6.0 / 2.0 = 24576
		// / 2 = 12288.
		if (b == ONE) {
			return a;
		}
		if ((b & FRACTION_MASK) == 0) {
			int trunc_b = b >> shift;
			return a /trunc_b;
		}
		
		if ((a < 0 && b > 0) || (a > 0 && b < 0)) {
			neg = true;
		}
		a = (a < 0) ? -a : a;
		b = (b < 0) ? -b : b;
		
		// Halving both operands keeps their ratio and leaves room for rem << shift. For example,
		// 1.0 / 1.5 = (4096 << 12) / 6144 = 2730, about 0.6665.
		while (max(a,b) >= (1 << (31-shift))) {
			a = a >> 1;
			b = b >> 1;
			shift--;
		}
		
		int rem = a;
		int divisor = b;
		int div = 0;
		div = (rem << shift)/divisor;
		div = div << (SHIFT - shift);
		
		return (neg? -div: div);
	}
	
	/**
	 * Adds two fixed point numbers.  May crash or return values that are out of
	 * range without warning.
	 */
	public static int add(int a, int b) {
		return a + b;
	}
	
	/**
	 * Subtracts two fixed point numbers.
	 */
	public static int subtract(int a, int b) {
		return a -b;
	}
	
	/**
	 * Returns the absolute value of a number.
	 */
	public static int abs(int a) {
		
		if (a < 0) {
			return -a;
		}
		else {
			return a;
		}
	}		
}
