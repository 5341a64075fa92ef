package unnamed;

public abstract class FixedMath {

    /**
     * Number of bits used to store decimal point *
     */
    private static int SHIFT = 12;
    /**
     * Number of decimals of precision *
     */
    private static int DECIMALS = 4;
    /**
     * value of 1 in fixed point notation *
     */
    private static int ONE = (1 << SHIFT);
    /**
     * bit mask for the fractional part *
     */
    private static int FRAC_MASK = ONE - 1;
    /**
     * Used to convert fractional part to a decimal *
     */
    private static int DECIMAL_SCALE;
    /**
     * Shift applied to the polynomial coefficients *
     */
    private static int EXTRA_SHIFT = 0;
    /**
     * Pi in Fixed Point Math *
     */
    private static int PI_RAW = 12868;
    /**
     * Coefficient table *
     */
    private static int[] TRIG_COEFFS = {ONE, 11134, 30266, 82270, 223636};
    /**
     * Frequently used value of PI *
     */
    public static int PI;

    // STATIC CONSTRUCTOR
    static {
        int i = 1;
        for (int j = 0; j < DECIMALS; j++) {
            i *= 10;
        }
        DECIMAL_SCALE = i;

        PI = PI_RAW;
    }

    /**
     * Converts fixed point number to an int *
     */
    public static int toInt(int i) {
        if (i < 0) {
            // negative
            return -(roundScale(-i, 0) >> SHIFT);
        }
        // positive
        return (roundScale(i, 0) >> SHIFT);
    }

    /**
     * Converts integer to fixed point *
     */
    public static int fromInt(int i) {
        return (i << SHIFT);
    }

    /**
     * Converts a String in the format [0-9]+.[0-9]* into a FIXED number *
     */
    public static int parse(String s) {
        int negative = 0;
        int r_dot = -1;
        String frac = "-1";
        int i, j;
        if (s.charAt(0) == '-') {
            negative = 1;
        }
        if ((r_dot = s.indexOf('.')) >= 0) {
            // get digits after the dot
            frac = s.substring(r_dot + 1, s.length());
            while (frac.length() < DECIMALS) {
                // pad on the right
                frac += "0";
            }

            if (frac.length() > DECIMALS) {
                // truncate
                frac = frac.substring(0, DECIMALS);
            }
        } else {
            // no decimal point
            r_dot = s.length();
        }

        i = 0;
        if (negative != r_dot) // only parse if there's a whole num
        {
            i = Integer.parseInt(s.substring(negative, r_dot));
        }

        j = Integer.parseInt(frac) + 1;
        i = (i << SHIFT);
        i += ((j << SHIFT) / DECIMAL_SCALE); // round
        if (negative == 1) {
            i = -i;
        }
        return i;
    }

    /**
     * returns a FixedDecimal represented as a String *
     */
    public static String toText(int i) {
        String str;
        int j;
        boolean negative = false;

        if (i < 0) {
            negative = true;
            i = -i;
        }

        // get whole part
        j = (i >> SHIFT);
        // get fractional part
        i = (DECIMAL_SCALE * (i & FRAC_MASK) >> SHIFT);

        str = Integer.toString(i);

        while (str.length() < DECIMALS) {
            // make sure right number of digits
            str = "0" + str;
        }

        // Put the left and right digits together
        return (((negative) ? "-" : "") + Integer.toString(j) + "." + str);
    }

    /**
     * return MAX OF ARG1 and ARG2 *
     */
    public static int max(int n1, int n2) {
        return (n1 >= n2) ? n1 : n2;
    }

    /**
     * return MIN OF ARG1 and ARG2 *
     */
    public static int min(int n1, int n2) {
        return (n2 >= n1) ? n1 : n2;
    }

    /**
     * Adds a rounding offset of 5 / 10^(p+1), signed like i
     */
    public static int roundScale(int i, int p) {
        int j, k;
        j = 10;
        k = 0;
        while (k < p) {
            j *= 10;
            k++;
        }
        j = divide(fromInt(5), fromInt(j));
        if (i < 0) {
            j = -j;
        }

        return i + j;
    }

    /**
     * Multiply Two fixed point Numbers. Whole numbers take a shortcut; large operands are shifted down
     * until they fit before the parts are multiplied and added together.
     *
     * @exception ArithmeticException on overflow
     */
    public static int multiply(int m, int n) {
        int lm = SHIFT;
        int rn = FRAC_MASK;
        int sign = 0;
        if ((m & rn) == 0) { // multiply integer
            return (m >> lm) * n;
        } else if ((n & rn) == 0) {
            return m * (n >> lm);
        } else if (m < 0 && n > 0 || m > 0 && n < 0) {
            // negative answer
            sign = 1;
        }
        if (m < 0) {
            m = -m;
        }
        if (n < 0) {
            n = -n;
        }

        // prevent overflow
        while (max(m, n) >= (1 << (31 - lm))) {
            lm--;
            m >>= 1;
            n >>= 1;
            rn >>= 1;
        }

        m = (((m >> lm) * (n >> lm)) << lm)
                + ((m & rn) * (n & rn) >> lm) + ((m & (~rn)) * (n & rn) >> lm)
                + (((m & rn) * (n & ~rn)) >> lm);
        m = (m << (SHIFT - lm));

        if (m < 0) {
            throw new ArithmeticException("Overflow");
        }
        if (sign == 1) {
            return -m;
        } else {
            return m;
        }
    }

    /**
     * Divide Two fixed point Numbers. Large operands are shifted down until they fit.
     *
     * @exception ArithmeticException division by zero
     */
    public static int divide(int m, int n) {
        int lm, q;
        int sign = 0;
        lm = SHIFT;

        if (n == ONE) {
            return m;
        } else if ((n & FRAC_MASK) == 0) // a whole divisor divides by its integer part
        {
            return m / (n >> lm);
        } else if (m < 0 && n > 0 || m > 0 && n < 0) {
            // negative answer
            sign = 1;
        }
        if (m < 0) {
            m = -m;
        }
        if (n < 0) {
            n = -n;
        }

        while (max(m, n) >= (1 << (31 - lm))) {
            // prevent overflow
            m >>= 1;
            n >>= 1;
            lm--;
        }
        q = (m << lm) / n;
        q = (q << (SHIFT - lm));

        if (sign == 1) {
            return -q;
        } else {
            return q;
        }
    }

    /**
     * Add two values
     */
    public static int add(int m, int n) {
        return m + n;
    }

    /**
     * Subtract two values
     */
    public static int subtract(int m, int n) {
        return m - n;
    }

    /**
     * Absolute Value
     */
    public static int abs(int m) {
        return ((m < 0) ? -m : m);
    }

    /**
     * Square Root using n Newton iterations *
     */
    public static int sqrtIterated(int m, int n) {
        int g;
        int k;
        if (m < 0) {
            throw new ArithmeticException("Bad Input");
        }
        if (m == 0) {
            return 0;
        }

        // initial guess
        g = (m + ONE) >> 1;

        for (k = 0; k < n; k++) {
            g = (g + divide(m, g)) >> 1;
        }

        if (g < 0) {
            throw new ArithmeticException("Overflow");
        }
        return g;
    }

    /**
     * Square root with 16 iterations
     */
    public static int sqrt(int m) {
        return sqrtIterated(m, 16);
    }

    /**
     * Polynomial approximation on an angle in fixed point radians, folded into [-90, 90] degrees
     */
    public static int sin(int n) {
        // radians to degrees
        n = multiply(n, divide(fromInt(180), PI));

        n = n % fromInt(360);
        if (n < 0) {
            n = fromInt(360) + n;
        }
        if (n >= fromInt(90) && n < fromInt(270)) {
            n = fromInt(180) - n;
        } else if (n >= fromInt(270) && n < fromInt(360)) {
            n = -(fromInt(360) - n);
        }

        int t1 = n / 90;
        int t2 = multiply(t1, t1);
        int res = multiply(multiply(multiply(multiply(-18 >> EXTRA_SHIFT, t2)
                + (326 >> EXTRA_SHIFT), t2)
                - (2646 >> EXTRA_SHIFT), t2)
                + (6434 >> EXTRA_SHIFT), t1);
        return res;
    }

    /**
     * Polynomial approximation on a value in [-1, 1], returning fixed point radians
     */
    public static int asin(int n) {
        if (abs(n) > ONE) // range is [-1,1]
        {
            throw new ArithmeticException("Bad Input");
        }
        int i;
        boolean neg = n < 0;
        if (n < 0) {
            n = -n;
        }

        i = multiply(multiply(multiply(multiply(35 >> EXTRA_SHIFT, n)
                - (146 >> EXTRA_SHIFT), n)
                + (347 >> EXTRA_SHIFT), n)
                - (877 >> EXTRA_SHIFT), n)
                + (6434 >> EXTRA_SHIFT);

        i = PI / 2 - multiply(sqrt(ONE - n), i);

        if (neg) {
            return -i;
        } else {
            return i;
        }
    }

    /**
     * sin of (PI / 2 - n) *
     */
    public static int cos(int n)
    {
        return sin(PI / 2 - n);
    }
}
