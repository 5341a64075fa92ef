/*
 * Converts between fixed-point vectors and whole-degree angles, with positive x at 0 and positive
 * y at 90. angleBetween uses distance as the hypotenuse. offsetX and offsetY turn a length and an
 * angle back into fixed-point components.
 */
package unnamed;

public final class Angles {
	/**
	 * Considers a 360 degree angle.
	 * 
	 * @return angle in degrees
	 */
	public static int angleBetween(int y, int x) {
		int intY = FixedMath.toInt(y);
		int intX = FixedMath.toInt(x);

		// Axis and zero cases are judged on whole parts, so a component whose whole part is zero
		// counts as zero; this also keeps hyp nonzero below.
		if (intX == 0 && intY == 0) return 0;
		
		// handle edge cases
		if (intY == 0) {
			if (intX > 0) return 0;
			else return 180;
		}

		if (intX == 0) {
			if (intY > 0) return 90;
			else return 270;
		}
		
		int givenY = FixedMath.abs(y);
		int givenX = FixedMath.abs(x);

		int hyp = 1;
		try {
			hyp = distance(givenX, givenY);
        }
        catch (Exception e) { e.printStackTrace(); }

		// The asin gives a reference angle in 0..90, which is then mapped to its quadrant; e.g. x
		// = -3, y = 4 gives about 53, and 180 - 53 = 127.
		int deg = 0;
		try {
            deg = FixedMath.toInt(FixedMath.divide(FixedMath.multiply(FixedMath
 					.fromInt(180), FixedMath.asin(FixedMath.divide(givenY, hyp))),
 					FixedMath.PI));
        }
        catch (Exception e) { e.printStackTrace(); }
		
		if (intX < 0) {
			if (intY > 0)deg = 180 - deg;
			else deg = 180 + deg;
		}
		else {
			if (intY < 0) deg = 360 - deg;
		}
		return deg;
	}

	public static int offsetX(int length, int angle) {
		return FixedMath.multiply(length, FixedMath.cos(radians(angle)));
	}

	public static int offsetY(int length, int angle) {
		return FixedMath.multiply(length, FixedMath.sin(radians(angle)));
	}

	private static int radians(int degrees) {
		return FixedMath.divide(FixedMath.multiply(FixedMath.fromInt(degrees),
				FixedMath.PI), FixedMath.fromInt(180));
	}

	public static int distance(int x, int y) {
		return FixedMath.sqrt(FixedMath.add(FixedMath.multiply(x, x), FixedMath
				.multiply(y, y)));
	}

}
